/*
 * Hosts one embedded screen at a time inside a container layout and forwards the back key, the
 * options menu and app exit to whichever screen is current. onCreate must run first. It records
 * the display density, finds both containers, loads a banner ad when the app configuration has an
 * ad controller, prepares the inflaters and then opens the start screen. Switching screens
 * destroys the current one, builds the next one from its class, empties the container and calls
 * the new screen's onCreate. That onCreate calls back into setEmbededView to place its layout in
 * the container.
 */
package info.obteto.android.apps.d3armory;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import info.obteto.android.application.ThisApplicationBase;

public class FrameActivity extends EmbededHostActivity {

	/**
	 * Screen class opened by onCreate when the host starts.
	 */
	private static final Class<? extends IEmbededActivity> StartActivityClass = TagListActivity.class;
	
	private LinearLayout llActivityContainer;
	private LinearLayout llAdContainer;
	
	private LayoutInflater inflater;
	private MenuInflater menuInflater;

	/**
	 * The only live embedded screen; the menu, back and exit methods dereference it, so they rely
	 * on onCreate having set it.
	 */
	private IEmbededActivity currentEmbededActivity;
	
	/**
	 * Static so any code can read it through getDensity(); it stays 0 until the first onCreate
	 * runs and is overwritten by each later onCreate.
	 */
	private static float density;
	
	private D3ArmoryConfiguration configuration;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_activity);
		
		density = getDensity(this);
		
		llActivityContainer = (LinearLayout)findViewById(R.id.llActivityContainer);
		llAdContainer = (LinearLayout)findViewById(R.id.llAdContainer);
		
		configuration = (D3ArmoryConfiguration)ThisApplicationBase.getInstance().getConfiguraion();
		if (configuration != null && configuration.getAdController() != null) {
			configuration.getAdController().loadReadArticleBannerAd(this, llAdContainer);
		}

		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		menuInflater = getMenuInflater();
		
		switchEmbededActivity(StartActivityClass, null);		
	}

	/**
	 * The old screen's onDestroy runs before the field is replaced, otherwise it would never be
	 * called. newInstance needs an accessible no-argument constructor, and a failure is rethrown
	 * as an Error, which stops the app. The container is emptied before the new onCreate so that
	 * setEmbededView adds the new layout to an empty container.
	 */
	private void switchEmbededActivity(Class<? extends IEmbededActivity> activityClass, Object startParameter) {
		if (currentEmbededActivity != null)
			currentEmbededActivity.onDestroy();
		try {
			currentEmbededActivity = activityClass.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			throw new Error("Unable to create embeded activity.", e);
		}
		llActivityContainer.removeAllViews();
		currentEmbededActivity.onCreate(llActivityContainer, startParameter, this);
		
	}
	
	@Override
	public void switchAcitity(Class<? extends IEmbededActivity> nextActivityClass, Object startParameter) {
		switchEmbededActivity(nextActivityClass, startParameter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press counts, so holding the key does not step back
		// several times; the event is consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
			&& (event.getRepeatCount() == 0)) {
			backAction();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public static float getDensity() {
		return density;
	}
	
	/**
	 * A screen returns false to say it has nowhere to go back to; it is then destroyed and the
	 * process ends. A null screen ends the process before the dereference.
	 */
	private void backAction() {
		if (currentEmbededActivity == null) {
			System.exit(0);
		}
		if (!currentEmbededActivity.backAction()) {
			currentEmbededActivity.onDestroy();
			System.exit(0);
		}
	}
	
	/**
	 * Reads the logical density of the default display, e.g. 1.0 at 160 dpi and 1.5 at 240 dpi.
	 */
	public static float getDensity(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}
	
	@Override
	protected void onDestroy() {
		// Releases the banner loaded in onCreate, under the same configuration check.
		if (configuration != null && configuration.getAdController() != null) {
			configuration.getAdController().destroyReadArticleBannerAd();
		}
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = true;
		// The menu is rebuilt each time it is shown, so each screen's own items replace the
		// previous screen's. A resource id of 0 means the screen has no menu, and returning false
		// keeps it from opening.
		menu.clear();
		int menuResId = currentEmbededActivity.getMenuResId();
		if (menuResId != 0) {
			menuInflater.inflate(menuResId, menu);
			currentEmbededActivity.onPrepareMenu(menu);
		}
		else {
			result = false;
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuItemId = item.getItemId();
		// Every selection is handed to the current screen, and the event is always reported as
		// handled.
		currentEmbededActivity.onMenuSelected(menuItemId);
		return true;
	}

	@Override
	public void setEmbededView(int resId) {
		// The layout is inflated against the container but not attached to it, then added filling
		// both directions.
		View embededView = inflater.inflate(resId, llActivityContainer, false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		llActivityContainer.addView(embededView, params);
		llActivityContainer.invalidate();
	}

	@Override
	public void exitApp() {
		// Gives the current screen its onDestroy before ending the process.
		currentEmbededActivity.onDestroy();
		System.exit(0);
	}
}
