/*
 * Embedded screen that shows the statistics of one hero. onCreate reads five string keys from the
 * Bundle it receives and fetches the hero through ArmoryDataManager. When the hero and its stats
 * exist, it sets the title, wires the share button and fills the stat views through
 * HeroDetailView. Otherwise an error dialog sends the user back to HeroSummaryActivity. The back
 * key also returns to that summary screen with the same five keys, and the menu offers exit,
 * recommend, rating, preferences and widget setup.
 */
package info.obteto.android.apps.d3armory;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import info.obteto.android.application.ThisApplicationBase;
import info.obteto.purejava.utility.d3armory.api.Hero;

public class HeroDetailActivity implements IEmbededActivity {
	/**
	 * Host passed into onCreate; every view lookup and screen switch goes through it, since this
	 * class holds no views of its own.
	 */
	private EmbededHostActivity frameActivity;
	/**
	 * These five keys identify the hero and are kept so that the back key and the error dialog can
	 * rebuild the summary screen's Bundle.
	 */
	private String region;
	private String language;
	private String tagName;
	private String tagNum;
	private String heroId;
	
	private Button btnShare;
	private Hero apiHero;
	
	@Override
	public void onCreate(LinearLayout llActivityContainer, Object startParameter, EmbededHostActivity frameActivity) {
		this.frameActivity = frameActivity;
		this.frameActivity.setEmbededView(R.layout.hero_detail_activity);
		
		// Found only after setEmbededView, because the lookup searches the host's window, which
		// contains this layout only from that point.
		btnShare = (Button)this.frameActivity.findViewById(R.id.btnShare);
		
		// The start parameter must be a Bundle; a null or different object fails at the cast or at
		// the first getString.
		Bundle thisActivityStartParameter = (Bundle)startParameter;
		
		region = thisActivityStartParameter.getString("Region");
		language = thisActivityStartParameter.getString("Language");
		tagName = thisActivityStartParameter.getString("TagName");
		tagNum = thisActivityStartParameter.getString("TagNum");
		heroId = thisActivityStartParameter.getString("HeroId");
		apiHero = ArmoryDataManager.getInstance().getHero(heroId, tagName, tagNum, region, language);
		// Both checks are needed because HeroDetailView reads apiHero.stats without checking it.
		if (apiHero != null && apiHero.stats != null) {
			this.frameActivity.setTitle(ArmoryDataManager.getHeroTitleString(apiHero));
			btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The share label joins the two tag parts, e.g. "Name" and "1234" give
					// "Name#1234".
					ShareHeroDetailImageDialog shareHeroDetailImageDialog = new ShareHeroDetailImageDialog(frameActivity, apiHero, new StringBuilder().append(tagName).append("#").append(tagNum).toString());
					shareHeroDetailImageDialog.show();
				}
			});
			
			// Adapts the host's findViewById to IViewFinder so the view-filling code does not
			// depend on an activity.
			HeroDetailView.setHeroDetailViewData(this.frameActivity, new IViewFinder() {
				@Override
				public View findViewById(int resId) {
					return HeroDetailActivity.this.frameActivity.findViewById(resId);
				}
			}, apiHero);
		}
		else {
			ShowMessageDialog dlg = new ShowMessageDialog(frameActivity,
				ThisApplicationBase.getInstance().getResString("dlg_title_error"),
				ThisApplicationBase.getInstance().getResString("msg_unableto_get_hero_info"),
				new ShowMessageDialog.IOnUserSelect() {
					@Override
					public boolean onSelect(boolean positiveOrNegative) {
						Bundle bundle = new Bundle();
						bundle.putString("Region", region);
						bundle.putString("Language", language);
						bundle.putString("TagName", tagName);
						bundle.putString("TagNum", tagNum);
						bundle.putString("HeroId", heroId);
						frameActivity.switchAcitity(HeroSummaryActivity.class, bundle);
						return true;
					}
				});
			dlg.show();
		}
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public boolean backAction() {
		Bundle bundle = new Bundle();
		bundle.putString("Region", region);
		bundle.putString("Language", language);
		bundle.putString("TagName", tagName);
		bundle.putString("TagNum", tagNum);
		bundle.putString("HeroId", heroId);
		frameActivity.switchAcitity(HeroSummaryActivity.class, bundle);
		return true;
	}

	@Override
	public int getMenuResId() {
		return R.menu.menu_default;
	}

	@Override
	public void onPrepareMenu(Menu menu) {
	}

	@Override
	public void onMenuSelected(int menuItemId) {
		// Dispatches on the ids of menu_default; ids it does not list are ignored.
		if (menuItemId == R.id.menuExit) {
			frameActivity.exitApp();
		}
		else if (menuItemId == R.id.menuRecommand) {
			String recommendWords = ThisApplicationBase.getInstance().getResString("msg_recommendwords");
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, recommendWords);
			frameActivity.startActivity(Intent.createChooser(sendIntent,
	        		ThisApplicationBase.getInstance().getResString("msg_pleasechoosesendmethod")));
		}		
		else if (menuItemId == R.id.menuRating) {
			// A market: URI for this app's package, which opens the app's store page.
			frameActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
	        		+ ThisApplicationBase.getInstance().getPackageName())));
		}
		else if (menuItemId == R.id.menuPreference) {
			AppConfigDialog appConfigDialog = new AppConfigDialog(frameActivity, false);
			appConfigDialog.show();
		}
		else if (menuItemId == R.id.menuConfigWidget) {
			WidgetConfigDialog widgetConfigDialog = new WidgetConfigDialog(frameActivity);
			widgetConfigDialog.show();
		}
	}
}
