/*
 * Shows a hero's six active and four passive skills inside a host screen, with a toggle that
 * switches to an editable simulator copy of those skills. onCreate binds the views, reads the
 * Bundle start parameters and loads the hero through ArmoryDataManager. If loading fails it shows
 * an error dialog that returns to HeroSummaryActivity; otherwise it wires the click listeners and
 * renders. The toggle and the slot click handlers share simulatorSkills and the two cached skill
 * lists, and every change ends in refreshUI. refreshUI draws either the simulator copy or the
 * hero's real skills through HeroSkillView.
 */
package info.obteto.android.apps.d3armory;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import info.obteto.android.application.ThisApplicationBase;
import info.obteto.purejava.utility.d3armory.api.Hero;
import info.obteto.purejava.utility.d3armory.api.HeroActiveSkill;
import info.obteto.purejava.utility.d3armory.api.HeroPassiveSkill;
import info.obteto.purejava.utility.d3armory.translation.HeroActiveSkillDesc;
import info.obteto.purejava.utility.d3armory.translation.HeroPassiveSkillDesc;

import java.util.ArrayList;

public class HeroSkillActivity implements IEmbededActivity {
	private EmbededHostActivity frameActivity;
	
	private LinearLayout llActivitySkillContainer_1;
	private LinearLayout llActivitySkillContainer_2;
	private LinearLayout llActivitySkillContainer_3;
	private LinearLayout llActivitySkillContainer_4;
	private LinearLayout llActivitySkillContainer_5;
	private LinearLayout llActivitySkillContainer_6;
	private LinearLayout llPassiveSkillContainer_1;
	private LinearLayout llPassiveSkillContainer_2;
	private LinearLayout llPassiveSkillContainer_3;
	private LinearLayout llPassiveSkillContainer_4;
	private Button btnShare;

	private ToggleButton tbtnSkillCalculator;

	private String region;
	private String language;
	private String tagName;
	private String tagNum;
	private String heroId;
	private Hero heroInfo;

	/**
	 * Editable copy of the hero's skills, non-null only while the toggle is checked; the simulator
	 * pick handlers write into it, never into heroInfo.skills.
	 */
	private Hero.Skills simulatorSkills;
	/**
	 * Both skill lists are fetched on the first switch to simulator mode and kept for later
	 * toggles; the pick dialog only opens while checked, so by then they have been requested.
	 */
	private ArrayList<HeroActiveSkillDesc> hasList;
	private ArrayList<HeroPassiveSkillDesc> hpsList;

	@Override
	public void onCreate(LinearLayout llActivityContainer, Object startParameter, EmbededHostActivity frameActivity) {
		this.frameActivity = frameActivity;

		// The layout is set before any lookup below, so the findViewById calls resolve ids from
		// this screen's layout.
		frameActivity.setEmbededView(R.layout.hero_skill_activity);
		
		tbtnSkillCalculator = (ToggleButton) this.frameActivity.findViewById(R.id.tbtnSkillCalculator);
		tbtnSkillCalculator.setOnCheckedChangeListener(
				new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							// Each switch-on starts again from a fresh clone of the real skills,
							// so edits from an earlier simulator session are dropped.
							simulatorSkills = ArmoryDataManager.cloneHeroSkills(heroInfo);
							if (hasList == null) {
								hasList = ArmoryDataManager.getInstance().getHeroActiveSkillList(
										region,
										language,
										Hero.normalizeCareer(heroInfo.career));							
							}
							if (hpsList == null) {
								hpsList = ArmoryDataManager.getInstance().getHeroPassiveSkillList(
										region,
										language,
										Hero.normalizeCareer(heroInfo.career));
							}
							refreshUI();
						} else {
							// With the copy gone, refreshUI falls back to heroInfo.skills.
							simulatorSkills = null;
							refreshUI();
						}
					}
				});
		
		llActivitySkillContainer_1 = (LinearLayout) this.frameActivity.findViewById(R.id.llActivitySkillContainer_1);
		llActivitySkillContainer_2 = (LinearLayout) this.frameActivity.findViewById(R.id.llActivitySkillContainer_2);
		llActivitySkillContainer_3 = (LinearLayout) this.frameActivity.findViewById(R.id.llActivitySkillContainer_3);
		llActivitySkillContainer_4 = (LinearLayout) this.frameActivity.findViewById(R.id.llActivitySkillContainer_4);
		llActivitySkillContainer_5 = (LinearLayout) this.frameActivity.findViewById(R.id.llActivitySkillContainer_5);
		llActivitySkillContainer_6 = (LinearLayout) this.frameActivity.findViewById(R.id.llActivitySkillContainer_6);
		llPassiveSkillContainer_1 = (LinearLayout) this.frameActivity.findViewById(R.id.llPassiveSkillContainer_1);
		llPassiveSkillContainer_2 = (LinearLayout) this.frameActivity.findViewById(R.id.llPassiveSkillContainer_2);
		llPassiveSkillContainer_3 = (LinearLayout) this.frameActivity.findViewById(R.id.llPassiveSkillContainer_3);
		llPassiveSkillContainer_4 = (LinearLayout) this.frameActivity.findViewById(R.id.llPassiveSkillContainer_4);
		
		btnShare = (Button) this.frameActivity.findViewById(R.id.btnShare);

		// startParameter must be a Bundle carrying these five string keys; the same keys are
		// rebuilt below and in backAction when going back to the summary screen.
		Bundle thisActivityStartParameter = (Bundle) startParameter;
		region = thisActivityStartParameter.getString("Region");
		language = thisActivityStartParameter.getString("Language");
		tagName = thisActivityStartParameter.getString("TagName");
		tagNum = thisActivityStartParameter.getString("TagNum");
		heroId = thisActivityStartParameter.getString("HeroId");

		// A null result means the hero could not be loaded and takes the error branch.
		heroInfo = ArmoryDataManager.getInstance().getHero(heroId, tagName, tagNum, region, language);

		if ((heroInfo == null)) {
			new ShowMessageDialog(
					this.frameActivity,
					ThisApplicationBase.getInstance().getResString("dlg_title_error"),
					ThisApplicationBase.getInstance().getResString("msg_unableto_get_hero_info"),
					new info.obteto.android.apps.d3armory.ShowMessageDialog.IOnUserSelect() {
						@Override
						public boolean onSelect(boolean positive) {
							Bundle bundle = new Bundle();
							bundle.putString("Region", region);
							bundle.putString("Language", language);
							bundle.putString("TagName", tagName);
							bundle.putString("TagNum", tagNum);
							bundle.putString("HeroId", heroId);
							HeroSkillActivity.this.frameActivity.switchAcitity(
									HeroSummaryActivity.class, bundle);
							return true;
						}
					})
					.show();
		} else {
			this.frameActivity.setTitle(ArmoryDataManager.getHeroTitleString(heroInfo));
			// Assumes at least six active and four passive entries, since get throws on a shorter
			// list. A null entry leaves its container without a click listener in both modes.
			setSkillContainerLayout(0, heroInfo.skills.active.get(0), llActivitySkillContainer_1);
			setSkillContainerLayout(1, heroInfo.skills.active.get(1), llActivitySkillContainer_2);
			setSkillContainerLayout(2, heroInfo.skills.active.get(2), llActivitySkillContainer_3);
			setSkillContainerLayout(3, heroInfo.skills.active.get(3), llActivitySkillContainer_4);
			setSkillContainerLayout(4, heroInfo.skills.active.get(4), llActivitySkillContainer_5);
			setSkillContainerLayout(5, heroInfo.skills.active.get(5), llActivitySkillContainer_6);
			setPassiveSkillContainerLayout(0, heroInfo.skills.passive.get(0), llPassiveSkillContainer_1);
			setPassiveSkillContainerLayout(1, heroInfo.skills.passive.get(1), llPassiveSkillContainer_2);
			setPassiveSkillContainerLayout(2, heroInfo.skills.passive.get(2), llPassiveSkillContainer_3);
			setPassiveSkillContainerLayout(3, heroInfo.skills.passive.get(3), llPassiveSkillContainer_4);
			
			btnShare.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The simulator build is shared only while the toggle is checked;
							// otherwise null goes in its place.
							new ShareHeroSkillBuildImageDialog(
									frameActivity,
									heroInfo,
									tbtnSkillCalculator.isChecked() ? simulatorSkills : null,
									tagName + "#" + tagNum,
									region,
									language).show();
						}
					});

			// Initial render; the toggle starts unchecked here unless the layout checks it, so the
			// real skills are normally shown first.
			refreshUI();
		}
	}
	
	/**
	 * Both branches differ only in which skill set they pass; the view finder just delegates
	 * lookups to the host screen.
	 */
	private void refreshUI() {
		if (tbtnSkillCalculator.isChecked()) {
			HeroSkillView.setHeroSkillViewData(
					frameActivity,
					new IViewFinder() {
						@Override
						public View findViewById(int id) {
							return frameActivity.findViewById(id);
						}
					},
					simulatorSkills,
					heroInfo.career,
					region,
					language);
		} else {
			HeroSkillView.setHeroSkillViewData(
					frameActivity,
					new IViewFinder() {
						@Override
						public View findViewById(int id) {
							return frameActivity.findViewById(id);
						}
					},
					heroInfo.skills,
					heroInfo.career,
					region,
					language);
		}
	}

	/**
	 * skillIndex and the originally loaded skill are captured in the listener. In simulator mode a
	 * click opens the picker for active skills (flag true); in normal mode it shows details of the
	 * captured original skill, not the simulator one.
	 */
	private void setSkillContainerLayout(final int skillIndex, final HeroActiveSkill skill, LinearLayout llActivitySkillContainer) {
		if (skill != null) {
			llActivitySkillContainer.setOnClickListener(
				new OnClickListener() {
    				@Override
					public void onClick(View v) {
    					if (tbtnSkillCalculator.isChecked()) {
    						new SkillSimulatorSkillListDialog(
    								frameActivity,
    								heroInfo.career,
    								hasList,
    								hpsList,
    								true,
    								new SkillSimulatorSkillListDialog.IOnUserSelect() {
    									@Override
										public void onSelect(Object skill) {
											if (skill != null && skill instanceof HeroActiveSkill) {
												HeroActiveSkill has = (HeroActiveSkill) skill;
												
												// Clears any slot already holding the picked skill's
												// slug so a skill appears in only one slot. For
												// example, with X in slot 2 and X picked for slot 0,
												// slot 2 becomes an empty skill. An empty pick skips
												// this and just clears the target slot.
												if (!has.isEmpty()) {
    												for (int i = 0; i < simulatorSkills.active.size(); i++) {
    													HeroActiveSkill hasInUse = simulatorSkills.active.get(i);
    													if (!hasInUse.isEmpty()) {
    														if (hasInUse.skill.slug.equals(has.skill.slug)) {
    															simulatorSkills.active.set(i, new HeroActiveSkill());
    														}
    													}
    												}
												}

												// Written after the loop, so the target slot ends
												// with the pick even if the loop emptied it for
												// having the same slug.
												simulatorSkills.active.set(skillIndex, (HeroActiveSkill) skill);
												refreshUI();
											}
										}
									}).show();
    					} else {
	    					// Empty skills open nothing in normal mode.
	    					if (!skill.isEmpty()) {
								new SkillDetailInfoDialog(frameActivity, heroInfo.career, skill).show();
	    					}
    					}
					}
				});
		}
	}
	
	/**
	 * Passive counterpart of setSkillContainerLayout: same capture rules, picker opened for
	 * passive skills (flag false), same slug dedup over the passive list.
	 */
	private void setPassiveSkillContainerLayout(final int skillIndex, final HeroPassiveSkill skill, LinearLayout llActivitySkillContainer) {
		if (skill != null) {
			llActivitySkillContainer.setOnClickListener(
				new OnClickListener() {
    				@Override
					public void onClick(View v) {
    					if (tbtnSkillCalculator.isChecked()) {
    						new SkillSimulatorSkillListDialog(
    								frameActivity,
    								heroInfo.career,
    								hasList,
    								hpsList,
    								false,
    								new SkillSimulatorSkillListDialog.IOnUserSelect() {
    									@Override
										public void onSelect(Object skill) {
											if (skill != null && skill instanceof HeroPassiveSkill) {
												HeroPassiveSkill hps = (HeroPassiveSkill) skill;
												
												if (!hps.isEmpty()) {
    												for (int i = 0; i < simulatorSkills.passive.size(); i++) {
    													HeroPassiveSkill hpsInUse = simulatorSkills.passive.get(i);
    													if (!hpsInUse.isEmpty()) {
    														if (hpsInUse.skill.slug.equals(hps.skill.slug)) {
    															simulatorSkills.passive.set(i, new HeroPassiveSkill());
    														}
    													}
    												}
												}

												// Set after deduplication so the chosen slot keeps
												// the pick.
												simulatorSkills.passive.set(skillIndex, hps);
												refreshUI();
											}
										}
									}).show();
							} else {
		    					// Only a non-empty original passive skill opens its detail dialog.
		    					if (!skill.isEmpty()) {
    								new SkillDetailInfoDialog(frameActivity, heroInfo.career, skill).show();
		    					}
    						}
					}
				});
		}
	}

	@Override
	public void onPrepareMenu(Menu menu) {
	}

	/**
	 * Always goes back to the summary screen with the same five parameters and returns true.
	 */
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
	public void onDestroy() {
	}

	@Override
	public int getMenuResId() {
		return R.menu.menu_default;
	}

	/**
	 * Menu ids not matched here are ignored.
	 */
	@Override
	public void onMenuSelected(int id) {
		if (id == R.id.menuExit) {
			frameActivity.exitApp();
		} else if (id == R.id.menuRecommand) {
			String message = ThisApplicationBase.getInstance().getResString("msg_recommendwords");

			// Shares a plain-text recommendation message through the system chooser.
			Intent recommand = new Intent(android.content.Intent.ACTION_SEND);
			recommand.setType("text/plain");
			recommand.putExtra(android.content.Intent.EXTRA_TEXT, message);

			frameActivity.startActivity(Intent.createChooser(recommand,
					ThisApplicationBase.getInstance().getResString("msg_pleasechoosesendmethod")));
		} else if (id == R.id.menuRating) {
			// Opens the app-store page for this package through a market: URI.
			frameActivity.startActivity(
					new Intent(
							Intent.ACTION_VIEW, Uri.parse(
								"market://details?id=" + ThisApplicationBase.getInstance().getPackageName())));
		} else if (id == R.id.menuPreference) {
			new AppConfigDialog(frameActivity, false).show();
		} else if (id == R.id.menuConfigWidget) {
			new WidgetConfigDialog(frameActivity).show();
		}
	}
}
