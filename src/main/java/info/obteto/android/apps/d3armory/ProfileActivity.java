/*
 * Shows a saved player profile inside a host screen: region and language, last update time, act
 * progress images, artisan levels and a clickable list of living and fallen heroes. showUI fills
 * the views from a given stale profile or from the ArmoryDataManager cache; when the cache has
 * nothing it starts RetrieveProfileHomePageTask, which downloads in the background and calls
 * showUI again on success. The region and language fields are shared state: tasks carry their own
 * pair and copy it into the activity only after a successful load or after the user accepts an old
 * cached copy. Tapping a hero row opens HeroSummaryActivity with a Bundle describing that hero.
 */
package info.obteto.android.apps.d3armory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import info.obteto.android.application.ThisApplicationBase;
import info.obteto.android.apps.d3armory.ArmoryDataManager.RetrieveWebInfoResult;
import info.obteto.purejava.datatype.ByRef;
import info.obteto.purejava.utility.d3armory.api.Hero;
import info.obteto.purejava.utility.d3armory.api.Profile;
import info.obteto.purejava.utility.d3armory.api.Profile.HeroInfoInProfile;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ProfileActivity implements IEmbededActivity {
	/**
	 * Host that supplies the layout, view lookup, dialogs' context and navigation through
	 * switchAcitity.
	 */
	private EmbededHostActivity frameActivity;

	private String tagName;
	private String tagNum;
	/**
	 * Region and language of the profile on screen; a failed switch leaves them at the previous
	 * selection.
	 */
	private String region;
	private String language;

	private TextView tvRegion;
	private TextView tvLanguage;
	private Button btnChangeRegionLanguage;

	private TextView tvLastUpdateTime;
	private Button btnUpdate;

	private ImageView ivProgressAct1;
	private ImageView ivProgressAct2;
	private ImageView ivProgressAct3;
	private ImageView ivProgressAct4;
	private ImageView ivProgressAct5;

	private TextView tvBlacksmithLevel;
	private TextView tvJewelerLevel;
	private TextView tvHCBlacksmithLevel;
	private TextView tvHCJewelerLevel;

	private LinearLayout llHeroListContainer;

	/**
	 * Sprite sheet decoded once per class load and shared by all instances; getActBossImage cuts
	 * it into a grid of 5 columns by 2 rows.
	 */
	private static Bitmap imgActBosses = BitmapFactory.decodeResource(ThisApplication.getInstance().getResources(),
			R.drawable.bosses);

	private static final SimpleDateFormat lastUpdateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.ENGLISH);

	private LayoutInflater inflater;

	/**
	 * Profile last shown; the hero row click handler and the task's update check read its
	 * GeneratedFromWebPage flag.
	 */
	private ProfileCover profileInfo;

	/**
	 * Cell size comes from integer division, so a sheet 500 wide and 200 high gives 100 by 100
	 * cells, and col 2, row 1 starts at x 200, y 100; any remainder pixels on the right or bottom
	 * are never used.
	 */
	public Bitmap getActBossImage(final int col, final int row) {
		final int w = imgActBosses.getWidth() / 5;
		final int h = imgActBosses.getHeight() / 2;
		return Bitmap.createBitmap(imgActBosses, w * col, h * row, w, h);
	}

	@Override
	public void onCreate(final LinearLayout llActivityContainer, final Object startParameter,
			final EmbededHostActivity frameActivity) {
		this.frameActivity = frameActivity;

		// Must run before the findViewById calls below, since they look up views in this layout.
		frameActivity.setEmbededView(R.layout.profile_activity);

		// The start parameter must be a Bundle carrying TagName, TagNum, LastAccessRegion and
		// LastAccessLanguage.
		final Bundle thisActivityStartParameter = (Bundle) startParameter;

		this.tagName = thisActivityStartParameter.getString("TagName");
		this.tagNum = thisActivityStartParameter.getString("TagNum");

		// Region & Language part
		this.region = thisActivityStartParameter.getString("LastAccessRegion");
		this.language = thisActivityStartParameter.getString("LastAccessLanguage");

		tvRegion = (TextView) this.frameActivity.findViewById(R.id.tvRegion);
		tvLanguage = (TextView) this.frameActivity.findViewById(R.id.tvLanguage);
		btnChangeRegionLanguage = (Button) this.frameActivity.findViewById(R.id.btnChangeRegionLanguage);
		btnChangeRegionLanguage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The dialog's picked region and language go only to the new task; the dialog
				// object is passed along so the task can close it once the profile is usable.
				final ChangeRegionLanguageDialog dlg = new ChangeRegionLanguageDialog(ProfileActivity.this.frameActivity,
						ProfileActivity.this.region, ProfileActivity.this.language,
						new ChangeRegionLanguageDialog.IInputCompleted() {

							@Override
							public void onCompleted(final String region, final String language,
									final ChangeRegionLanguageDialog changeRegionLanguageDialog) {
								final RetrieveProfileHomePageTask task = new RetrieveProfileHomePageTask(region,
										language, changeRegionLanguageDialog, false);
								task.execute();
							}
						});
				dlg.show();
			}
		});

		tvLastUpdateTime = (TextView) this.frameActivity.findViewById(R.id.tvLastUpdateTime);
		btnUpdate = (Button) this.frameActivity.findViewById(R.id.btnUpdate);
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Do update
				final RetrieveProfileHomePageTask task = new RetrieveProfileHomePageTask(ProfileActivity.this.region,
						ProfileActivity.this.language, null, true);
				// update true asks addUserTag to refresh the current region and language instead
				// of relying on the cache.
				task.execute();
			}
		});

		ivProgressAct1 = (ImageView) this.frameActivity.findViewById(R.id.ivProgressAct1);
		ivProgressAct2 = (ImageView) this.frameActivity.findViewById(R.id.ivProgressAct2);
		ivProgressAct3 = (ImageView) this.frameActivity.findViewById(R.id.ivProgressAct3);
		ivProgressAct4 = (ImageView) this.frameActivity.findViewById(R.id.ivProgressAct4);
		ivProgressAct5 = (ImageView) this.frameActivity.findViewById(R.id.ivProgressAct5);

		tvBlacksmithLevel = (TextView) this.frameActivity.findViewById(R.id.tvBlacksmithLevel);
		tvJewelerLevel = (TextView) this.frameActivity.findViewById(R.id.tvJewelerLevel);
		tvHCBlacksmithLevel = (TextView) this.frameActivity.findViewById(R.id.tvHCBlacksmithLevel);
		tvHCJewelerLevel = (TextView) this.frameActivity.findViewById(R.id.tvHCJewelerLevel);

		llHeroListContainer = (LinearLayout) this.frameActivity.findViewById(R.id.llHeroListContainer);

		// Set before showUI because addHero2UIList inflates each row with it.
		inflater = (LayoutInflater) this.frameActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Null means use the cached profile, or download when none is cached.
		this.showUI(null);

	}

	/**
	 * A non-null argument is shown as is, which is how an old cached profile is displayed after a
	 * failed download; otherwise the cache is read for the current tag, region and language.
	 */
	private void showUI(final ProfileCover forceOutdateProfile) {
		// Profile part
		if (forceOutdateProfile != null) {
			profileInfo = forceOutdateProfile;
		} else {
			profileInfo = ArmoryDataManager.getInstance().getProfile(tagName, tagNum, region, language, false);
		}
		if (profileInfo != null) {
			// Resource keys are built from the code, so region "eu" reads lbl_server_region_eu.
			tvRegion.setText(ThisApplicationBase.getInstance().getResString("lbl_server_region_" + region));
			tvLanguage.setText(ThisApplicationBase.getInstance().getResString("lbl_language_" + language));

			tvLastUpdateTime.setText(lastUpdateTimeFormat.format(profileInfo.ApiProfile.lastUpdated));

			// Row 1 of the sprite sheet is used for a completed act and row 0 otherwise; the
			// column is the act number minus one.
			ivProgressAct1.setImageBitmap(this.getActBossImage(0, profileInfo.ApiProfile.progression.act1 ? 1 : 0));
			ivProgressAct2.setImageBitmap(this.getActBossImage(1, profileInfo.ApiProfile.progression.act2 ? 1 : 0));
			ivProgressAct3.setImageBitmap(this.getActBossImage(2, profileInfo.ApiProfile.progression.act3 ? 1 : 0));
			ivProgressAct4.setImageBitmap(this.getActBossImage(3, profileInfo.ApiProfile.progression.act4 ? 1 : 0));
			ivProgressAct5.setImageBitmap(this.getActBossImage(4, profileInfo.ApiProfile.progression.act5 ? 1 : 0));

			int iLevel = profileInfo.ApiProfile.getBlacksmithLevel();
			// A level of zero or below is shown as a dash rather than a number.
			tvBlacksmithLevel.setText(iLevel > 0 ? String.valueOf(iLevel) : "-");
			iLevel = profileInfo.ApiProfile.getJewelerLevel();
			tvJewelerLevel.setText(iLevel > 0 ? String.valueOf(iLevel) : "-");
			iLevel = profileInfo.ApiProfile.getHCBlacksmithLevel();
			tvHCBlacksmithLevel.setText(iLevel > 0 ? String.valueOf(iLevel) : "-");
			iLevel = profileInfo.ApiProfile.getHCJewelerLevel();
			tvHCJewelerLevel.setText(iLevel > 0 ? String.valueOf(iLevel) : "-");

			final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			// Clearing first keeps rows from piling up when showUI runs again after a reload.
			llHeroListContainer.removeAllViews();
			for (final Profile.HeroInfoInProfile heroInfo : profileInfo.ApiProfile.heroes) {
				this.addHero2UIList(layoutParams, heroInfo);
			}

			// The divider is added only when at least one fallen hero exists, so it never sits
			// alone at the end of the list.
			if (profileInfo.ApiProfile.fallenHeroes != null && profileInfo.ApiProfile.fallenHeroes.size() > 0) {
				final View fallenherosSpliterView = inflater.inflate(R.layout.fallenheros_spliter, null);
				llHeroListContainer.addView(fallenherosSpliterView, layoutParams);

				for (final Hero fh : profileInfo.ApiProfile.fallenHeroes) {
					this.addHero2UIList(layoutParams, fh);
				}
			}
		} else {
			// No cached profile, download it
			final RetrieveProfileHomePageTask task = new RetrieveProfileHomePageTask(this.region, this.language, null,
					false);
			// Reached on first show with an empty cache; update false and no dialog to close.
			task.execute();
		}
	}

	/**
	 * Builds one list row for a fallen hero; unlike the living-hero variant it has no seasonal
	 * marker and sends no last-updated time.
	 */
	private void addHero2UIList(final LayoutParams layoutParams, final Hero fallenHero) {
		final View heroItemView = inflater.inflate(R.layout.hero_list_item, null);
		final ImageView ivHeroAvatar = (ImageView) heroItemView.findViewById(R.id.ivHeroAvatar);
		final TextView tvHeroName = (TextView) heroItemView.findViewById(R.id.tvHeroName);
		final TextView tvHeroCareer = (TextView) heroItemView.findViewById(R.id.tvHeroCareer);
		final TextView tvHeroLevel = (TextView) heroItemView.findViewById(R.id.tvHeroLevel);
		final LinearLayout llParagonLevelContainer = (LinearLayout) heroItemView
				.findViewById(R.id.llParagonLevelContainer);
		final TextView tvParagonLevel = (TextView) heroItemView.findViewById(R.id.tvParagonLevel);
		final TextView tvHardCoreMode = (TextView) heroItemView.findViewById(R.id.tvHardCoreMode);

		// The drawable name joins the normalized career with the gender, so a normalized career of
		// wizard for a female hero looks up drawable.wizard_female.
		ivHeroAvatar.setImageResource(ThisApplicationBase.getInstance()
				.R("drawable." + Hero.normalizeCareer(fallenHero.career) + "_" + (fallenHero.male ? "male" : "female")));
		tvHeroName.setText(fallenHero.name);
		tvHeroCareer.setText(ThisApplicationBase.getInstance().getResString(
				"msg_herocareer_" + Hero.normalizeCareer(fallenHero.career)));
		tvHeroLevel.setText(String.valueOf(fallenHero.level));
		// INVISIBLE keeps the hardcore label's space so rows line up, while the paragon container
		// is removed with GONE and collapses.
		tvHardCoreMode.setVisibility(fallenHero.hardcore ? View.VISIBLE : View.INVISIBLE);
		if (fallenHero.paragonLevel > 0) {
			tvParagonLevel.setText(String.valueOf(fallenHero.paragonLevel));
		} else {
			llParagonLevelContainer.setVisibility(View.GONE);
		}

		// The hero is stored on the view so the shared listener reads it back from the clicked
		// row.
		heroItemView.setTag(fallenHero);
		heroItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Hero fh = (Hero) v.getTag();

				final Bundle bundle = new Bundle();

				bundle.putString("Region", ProfileActivity.this.region);
				bundle.putString("Language", ProfileActivity.this.language);
				bundle.putString("TagName", ProfileActivity.this.tagName);
				bundle.putString("TagNum", ProfileActivity.this.tagNum);
				bundle.putString("HeroId", fh.id);
				// Marks the hero as fallen so the summary screen knows which list the id belongs
				// to.
				bundle.putBoolean("FallenHero", true);

				ProfileActivity.this.frameActivity.switchAcitity(HeroSummaryActivity.class, bundle);
			}
		});

		llHeroListContainer.addView(heroItemView, layoutParams);
	}

	/**
	 * Builds one row for a living hero, with the same fields as the fallen variant plus the
	 * seasonal leaf.
	 */
	private void addHero2UIList(final LayoutParams layoutParams, final Profile.HeroInfoInProfile heroInfo) {
		final View heroItemView = inflater.inflate(R.layout.hero_list_item, null);
		final ImageView ivHeroAvatar = (ImageView) heroItemView.findViewById(R.id.ivHeroAvatar);
		final TextView tvHeroName = (TextView) heroItemView.findViewById(R.id.tvHeroName);
		final TextView tvHeroCareer = (TextView) heroItemView.findViewById(R.id.tvHeroCareer);
		final TextView tvHeroLevel = (TextView) heroItemView.findViewById(R.id.tvHeroLevel);
		final LinearLayout llParagonLevelContainer = (LinearLayout) heroItemView
				.findViewById(R.id.llParagonLevelContainer);
		final TextView tvParagonLevel = (TextView) heroItemView.findViewById(R.id.tvParagonLevel);
		final TextView tvHardCoreMode = (TextView) heroItemView.findViewById(R.id.tvHardCoreMode);
		final ImageView ivSeasonalLeaf = (ImageView) heroItemView.findViewById(R.id.ivSeasonalLeaf);

		ivHeroAvatar.setImageResource(ThisApplicationBase.getInstance().R(
				"drawable." + Hero.normalizeCareer(heroInfo.career) + "_" + (heroInfo.male ? "male" : "female")));
		tvHeroName.setText(heroInfo.name);
		tvHeroCareer.setText(ThisApplicationBase.getInstance().getResString(
				"msg_herocareer_" + Hero.normalizeCareer(heroInfo.career)));
		tvHeroLevel.setText(String.valueOf(heroInfo.level));
		tvHardCoreMode.setVisibility(heroInfo.hardcore ? View.VISIBLE : View.INVISIBLE);
		if (heroInfo.paragonLevel > 0) {
			tvParagonLevel.setText(String.valueOf(heroInfo.paragonLevel));
		} else {
			llParagonLevelContainer.setVisibility(View.GONE);
		}

		ivSeasonalLeaf.setVisibility(heroInfo.seasonal ? View.VISIBLE : View.GONE);

		heroItemView.setTag(heroInfo);
		heroItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Profile.HeroInfoInProfile heroInfo = (HeroInfoInProfile) v.getTag();

				final Bundle bundle = new Bundle();

				bundle.putString("Region", ProfileActivity.this.region);
				bundle.putString("Language", ProfileActivity.this.language);
				bundle.putString("TagName", ProfileActivity.this.tagName);
				bundle.putString("TagNum", ProfileActivity.this.tagNum);
				bundle.putString("HeroId", heroInfo.id);
				// For a profile built from a web page the time is sent as 1 instead of the hero's
				// own lastUpdated milliseconds.
				bundle.putLong("HeroLastUpdated",
						profileInfo.GeneratedFromWebPage ? 1 : heroInfo.lastUpdated.getTime());

				ProfileActivity.this.frameActivity.switchAcitity(HeroSummaryActivity.class, bundle);
			}
		});

		llHeroListContainer.addView(heroItemView, layoutParams);
	}

	@Override
	public boolean backAction() {
		// Also used by the error dialogs to leave this screen when no profile can be shown.
		frameActivity.switchAcitity(TagListActivity.class, null);
		return true;
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public int getMenuResId() {
		return R.menu.menu_default;
	}

	@Override
	public void onMenuSelected(final int id) {
		// Ids not listed here are ignored.
		if (id == R.id.menuExit) {
			frameActivity.exitApp();
		} else if (id == R.id.menuRecommand) {
			final String message = ThisApplicationBase.getInstance().getResString("msg_recommendwords");
			final Intent recommand = new Intent(Intent.ACTION_SEND);
			recommand.setType("text/plain");
			recommand.putExtra(Intent.EXTRA_TEXT, message);
			frameActivity.startActivity(Intent.createChooser(recommand,
					ThisApplicationBase.getInstance().getResString("msg_pleasechoosesendmethod")));
		} else if (id == R.id.menuRating) {
			// Opens the store page for this app's own package name.
			frameActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + ThisApplicationBase.getInstance().getPackageName())));
		} else if (id == R.id.menuPreference) {
			final AppConfigDialog dialog = new AppConfigDialog(frameActivity, false);
			dialog.show();
		} else if (id == R.id.menuConfigWidget) {
			final WidgetConfigDialog dialog = new WidgetConfigDialog(frameActivity);
			dialog.show();
		}
	}

	@Override
	public void onPrepareMenu(final Menu menu) {

	}

	/**
	 * Downloads or refreshes the profile off the UI thread with a progress dialog, then either
	 * redisplays it, offers an old cached copy, or reports the error and goes back.
	 */
	private class RetrieveProfileHomePageTask extends AsyncTask<Void, String, RetrieveWebInfoResult> {
		private ProgressDialog pWait;
		private ProfileCover outdateProfile;

		private String region;
		private String language;
		private ChangeRegionLanguageDialog changeRegionLanguageDialog;
		private boolean update;

		/**
		 * region and language are the requested values, not yet applied; the dialog may be null,
		 * and update selects a forced refresh.
		 */
		public RetrieveProfileHomePageTask(final String region, final String language,
				final ChangeRegionLanguageDialog changeRegionLanguageDialog, final boolean update) {
			super();

			this.region = region;
			this.language = language;
			this.changeRegionLanguageDialog = changeRegionLanguageDialog;
			this.update = update;
		}

		@Override
		protected void onPostExecute(final RetrieveWebInfoResult result) {
			super.onPostExecute(result);

			// The dialog is dismissed only while the host is still alive, but the reference is
			// cleared either way.
			if (pWait != null) {
				if (ProfileActivity.this != null && ProfileActivity.this.frameActivity != null
						&& !ProfileActivity.this.frameActivity.isFinishing()) {
					pWait.dismiss();
				}

				pWait = null;
			}

			// The requested region and language become current before showUI, which reads them
			// from the activity fields.
			if (result == RetrieveWebInfoResult.OK) {
				ProfileActivity.this.region = this.region;
				ProfileActivity.this.language = this.language;
				// The download has filled the cache, so showUI(null) now finds the profile there.
				ProfileActivity.this.showUI(null);

				if (this.changeRegionLanguageDialog != null) {
					this.changeRegionLanguageDialog.dismiss();
				}

				// Check the hero list, display if any of them need update
				final ProfileCover newProfileInfo = ArmoryDataManager.getInstance().getProfile(tagName, tagNum,
						region, language, false);
				// Names are joined with a comma and space, so heroes A and B give "A, B".
				String needUpdateHerosNames = "";
				for (final HeroInfoInProfile hiip : newProfileInfo.ApiProfile.heroes) {
					final Hero existedHero = ArmoryDataManager.getInstance().getHero(hiip.id,
							newProfileInfo.TagName, newProfileInfo.TagNum, newProfileInfo.Region,
							newProfileInfo.Language);
					if (existedHero == null
							|| existedHero.lastUpdated.getTime() >= hiip.lastUpdated.getTime()) {
						// Hero not cached or already up to date, don't notify user to update
						continue;
					}

					// For a profile generated from web page, only heroes whose last updated is 0 are reported
					if (profileInfo.GeneratedFromWebPage) {
						if (existedHero.lastUpdated.getTime() == 0) {
							if (needUpdateHerosNames.length() == 0) {
								needUpdateHerosNames += hiip.name;
							} else {
								needUpdateHerosNames += (", " + hiip.name);
							}
						}
					} else {
						if (existedHero.lastUpdated.getTime() < hiip.lastUpdated.getTime()) {
							// Notify user to update the hero
							if (needUpdateHerosNames.length() == 0) {
								needUpdateHerosNames += hiip.name;
							} else {
								needUpdateHerosNames += (", " + hiip.name);
							}
						}
					}
				}
				// Either lists the heroes whose cached copy is older than the profile's entry, or
				// says none need updating.
				if (needUpdateHerosNames.length() > 0) {
					Toast.makeText(frameActivity, ThisApplicationBase.getInstance().getResString(
							"msg_followingherosneedupdate")
							+ "\n" + needUpdateHerosNames, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(frameActivity,
							ThisApplicationBase.getInstance().getResString("msg_noheroneedupdate"), Toast.LENGTH_LONG)
							.show();
				}
			} else {
				// addUserTag supplied an older cached profile, so the user may view that copy
				// instead of leaving.
				if (outdateProfile != null) {
					String msg = ThisApplicationBase.getInstance().getResString(
							"msg_download_profile_failed_oldcacheavailable");
					// The generic message is replaced for network and parse failures; the parse
					// message has the region label formatted into it.
					if (result == RetrieveWebInfoResult.NetworkFailed) {
						msg = ThisApplicationBase.getInstance().getResString(
								"msg_download_profile_failed_oldcacheavailable_network");
					} else if (result == RetrieveWebInfoResult.InfoParseFailed) {
						msg = String.format(ThisApplicationBase.getInstance().getResString(
								"msg_download_profile_failed_oldcacheavailable_infoparse"),
								ThisApplicationBase.getInstance().getResString(
										"lbl_server_region_" + this.region));
					}

					final ShowYesOrNoDialog dlg = new ShowYesOrNoDialog(frameActivity, ThisApplicationBase.getInstance()
							.getResString("dlg_title_error"),
							msg, new ShowYesOrNoDialog.IOnUserSelect() {
								@Override
								public boolean onSelect(final boolean positive) {
									// Yes applies the requested region and language and shows the
									// stale profile; no returns to the tag list.
									if (positive) {
										ProfileActivity.this.region = RetrieveProfileHomePageTask.this.region;
										ProfileActivity.this.language = RetrieveProfileHomePageTask.this.language;
										ProfileActivity.this.showUI(RetrieveProfileHomePageTask.this.outdateProfile);

										if (RetrieveProfileHomePageTask.this.changeRegionLanguageDialog != null) {
											RetrieveProfileHomePageTask.this.changeRegionLanguageDialog.dismiss();
										}
									} else {
										ProfileActivity.this.backAction();
									}

									return true;
								}
							});
					dlg.show();
				} else {
					// Nothing cached to fall back on, so after the message the screen always
					// returns to the tag list.
					String msg = ThisApplicationBase.getInstance().getResString(
							"msg_download_profile_info_error");
					if (result == RetrieveWebInfoResult.NetworkFailed) {
						msg = ThisApplicationBase.getInstance().getResString(
								"msg_download_profile_info_error_network");
					} else if (result == RetrieveWebInfoResult.InfoParseFailed) {
						msg = String.format(ThisApplicationBase.getInstance().getResString(
								"msg_download_profile_info_error_infoparse"),
								ThisApplicationBase.getInstance().getResString(
										"lbl_server_region_" + this.region));
					}

					final ShowMessageDialog dlg = new ShowMessageDialog(frameActivity, ThisApplicationBase.getInstance()
							.getResString("dlg_title_error"),
							msg, new ShowMessageDialog.IOnUserSelect() {
								@Override
								public boolean onSelect(final boolean positive) {
									ProfileActivity.this.backAction();

									return true;
								}
							});
					dlg.show();
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Created on the UI thread before doInBackground starts; onPostExecute dismisses it.
			pWait = new ProgressDialog(ProfileActivity.this.frameActivity,
					ThisApplicationBase.getInstance().getResString("dlg_title_pleasewait"), ThisApplicationBase
							.getInstance().getResString("msg_download_profile_info"));
			pWait.show();
		}

		@Override
		protected RetrieveWebInfoResult doInBackground(final Void... params) {
			RetrieveWebInfoResult result;

			try {
				final ByRef<ProfileCover> outdateProfileRef = new ByRef<ProfileCover>();
				// addUserTag returns the result code and may fill the ByRef with an older cached
				// profile for the failure path.
				result = ArmoryDataManager.getInstance().addUserTag(tagName, tagNum, this.region, this.language,
						this.update, outdateProfileRef);
				// Written on the worker thread; AsyncTask makes it visible to onPostExecute on the
				// UI thread.
				outdateProfile = outdateProfileRef.getValue();
			} catch (final Exception e) {
				// Any exception becomes Failed, so onPostExecute shows the generic error message.
				e.printStackTrace();
				result = RetrieveWebInfoResult.Failed;
			}
			return result;
		}

	}
}
