/*
 * A multi-step Android dialog that lets the user add dead hardcore heroes from saved profiles to
 * the fallen-hero widget list, or remove entries from that list. Step 0 picks the action from a
 * radio group, and Next then creates one of two inner controllers that share the dialog's
 * currentStep and view fields and draw every later step. After step 0, each Next press calls
 * collectUserInput, then either runs executeConfig on the last step, closing only on success, or
 * advances and redraws. The stored list is read and written through ArmoryDataManager, and widgets
 * are refreshed with FallenHeroWidgetProvider.updateWidget.
 */
package info.obteto.android.apps.d3armory;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import info.obteto.android.application.ThisApplicationBase;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;
import info.obteto.purejava.utility.d3armory.api.Hero;
import info.obteto.purejava.utility.d3armory.api.Profile;
import info.obteto.purejava.utility.d3armory.api.Profile.HeroInfoInProfile;

import java.util.ArrayList;
import java.util.List;

public class WidgetConfigDialog extends Dialog {

	/**
	 * Contract for one action. showUI draws the panel for currentStep and returns false when
	 * nothing can be chosen, which disables Next. collectUserInput copies the current step's
	 * widget state into controller fields and runs before isLastStep is checked. executeConfig
	 * returns true only when the dialog may close.
	 */
	private static interface IWidgetConfigController {
		boolean showUI();
		boolean isLastStep();
		boolean executeConfig();
		void collectUserInput();
	}
	
	/**
	 * Two steps: step 1 picks a user tag whose profile has fallen heroes, step 2 ticks heroes, and
	 * executing merges them into the stored widget list.
	 */
	private class AddFallenHerosConfigController implements IWidgetConfigController {
		
		@Override
		public boolean showUI() {
			if (currentStep == 1) {
				tvTitle.setText(ThisApplicationBase.getInstance().getResString("dlg_title_pleaseselect"));
				rgSelectUserTag.removeAllViews();
				int iAddedTagCount = 0;
				List<UserTagInfo> tagList = ArmoryDataManager.getInstance().getUserTagList();
				for (UserTagInfo tag : tagList) {
					ProfileCover profile = ArmoryDataManager.getInstance().getProfile(tag.TagName, tag.TagNum, tag.LastAccessRegion, tag.LastAccessLanguage, true);
					if (profile != null && profile.ApiProfile != null) {
						// A profile qualifies if fallenHeroes is non-empty, or otherwise if any
						// entry in heroes is both hardcore and dead. Profiles that meet neither
						// test are skipped by continue, and a null profile is skipped entirely.
						if (profile.ApiProfile.fallenHeroes == null || profile.ApiProfile.fallenHeroes.size() == 0) {
							// Now check the Fallen Hero directly
							HeroInfoInProfile deathHero = Iterators.find(profile.ApiProfile.heroes.iterator(), new Predicate<HeroInfoInProfile>() {

								@Override
								public boolean apply(HeroInfoInProfile input) {
									return input.hardcore && input.dead;
								}}, null);
							if (deathHero != null) {
								// this is indeed a Fallen Hero
							} else {
								continue;
							}
						}
						RadioButton rb = new RadioButton(getContext());
						rb.setTag(tag);
						rb.setText(tag.TagName + "#" + tag.TagNum);
						// Checking the first added button guarantees collectUserInput finds a
						// checked id on step 1.
						if (iAddedTagCount == 0) {
							rb.setChecked(true);
						}
						rb.setId(iAddedTagCount);
						rgSelectUserTag.addView(rb);
						iAddedTagCount++;
					}
				}
				// With no qualifying tag a message replaces the radio group and false is returned,
				// so the outer showUI disables Next.
				if (iAddedTagCount == 0) {
					tvNoUerTag.setText(ThisApplicationBase.getInstance().getResString("lbl_nousertag_fallenheros"));
					tvNoUerTag.setVisibility(View.VISIBLE);
					rgSelectUserTag.setVisibility(View.GONE);
					llSelectUserTag.setVisibility(View.VISIBLE);
					return false;
				} else {
					tvNoUerTag.setVisibility(View.GONE);
					rgSelectUserTag.setVisibility(View.VISIBLE);
					llSelectUserTag.setVisibility(View.VISIBLE);
				}
			} else if (currentStep == 2) {
				tvTitle.setText(ThisApplicationBase.getInstance().getResString("dlg_title_pleaseselect"));
				// Relies on selectedTag, which collectUserInput stored when Next was pressed on
				// step 1.
				ProfileCover profile = ArmoryDataManager.getInstance().getProfile(selectedTag.TagName, selectedTag.TagNum, selectedTag.LastAccessRegion, selectedTag.LastAccessLanguage, true);
				llFallenHerosCheckBoxContainer.removeAllViews();
				
				// Dead hardcore heroes are tagged with HeroInfoInProfile and fallenHeroes entries
				// with Hero. collectUserInput relies on that tag type to sort checked boxes into
				// selectedProfileHeros and selectedFallenHeros.
				for (HeroInfoInProfile hiip : profile.ApiProfile.heroes) {
					if (hiip.hardcore && hiip.dead) {
					CheckBox cb = new CheckBox(getContext());
					cb.setTag(hiip);
					cb.setText(hiip.name);
					llFallenHerosCheckBoxContainer.addView(cb);
					}
				}
				
				if (profile.ApiProfile.fallenHeroes != null) {
					for (Hero fh : profile.ApiProfile.fallenHeroes) {
						CheckBox cb = new CheckBox(getContext());
						cb.setTag(fh);
						cb.setText(fh.name);
						llFallenHerosCheckBoxContainer.addView(cb);
					}
				}
				llFallenHerosCheckBoxContainer.setVisibility(View.VISIBLE);
				llSelectFallenHeros.setVisibility(View.VISIBLE);
			}
			return true;
		}

		@Override
		public boolean isLastStep() {
			// Step 2 is the final step, so Next there runs executeConfig and its label reads OK.
			return currentStep >= 2;
		}

		@Override
		public boolean executeConfig() {
			// Returning false after the warning keeps the dialog open on the same step.
			if (selectedTag == null || selectedProfileHeros == null || selectedFallenHeros == null || (selectedProfileHeros.size() + selectedFallenHeros.size()) == 0) {
				new ShowMessageDialog(getContext(), ThisApplicationBase.getInstance().getResString("dlg_title_warning"), ThisApplicationBase.getInstance().getResString("msg_nofallenherosselected")).show();
				return false;
			} else {
				ArrayList<FallenHeroInfoForWidget> heroList = ArmoryDataManager.getInstance().getFallenHeroListOfWidget();
				if (heroList == null) {
					heroList = new ArrayList<FallenHeroInfoForWidget>();
				}
				// A profile hero is added only if no stored entry matches its id, tag name and tag
				// number, compared case-insensitively. An existing match is left as it is.
				for (HeroInfoInProfile fhiip : selectedProfileHeros) {
					FallenHeroInfoForWidget existedFH = Iterators.find(heroList.iterator(), new Predicate<FallenHeroInfoForWidget>() {

						@Override
						public boolean apply(FallenHeroInfoForWidget input) {
							return input.Id.equalsIgnoreCase(fhiip.id) && input.TagName.equalsIgnoreCase(selectedTag.TagName) && input.TagNum.equalsIgnoreCase(selectedTag.TagNum);
						}
					}, null);
					if (existedFH == null) {
						heroList.add(new FallenHeroInfoForWidget(selectedTag, fhiip));
					}
				}
				
				
				
				// Fallen heroes use the same match, but an existing entry gets its TimeOfDeath
				// refreshed from death.time. For example, ticking id "abc" that is already stored
				// for the same tag adds nothing and only updates the time.
				for (Hero fh : selectedFallenHeros) {
					FallenHeroInfoForWidget existedFH = Iterators.find(heroList.iterator(), new Predicate<FallenHeroInfoForWidget>() {

						@Override
						public boolean apply(FallenHeroInfoForWidget input) {
							return input.Id.equalsIgnoreCase(fh.id) && input.TagName.equalsIgnoreCase(selectedTag.TagName) && input.TagNum.equalsIgnoreCase(selectedTag.TagNum);
						}
					}, null);
					if (existedFH == null) {
						heroList.add(new FallenHeroInfoForWidget(selectedTag, fh));
					} else {
						existedFH.TimeOfDeath = fh.death.time;
					}
				}
				
				// The merged list is written back before the widgets are refreshed, so they show
				// the new entries.
				ArmoryDataManager.getInstance().setFallenHeroListOfWidget(heroList);
				
				FallenHeroWidgetProvider.updateWidget(getContext());
				
				return true;
			}
		}

		@Override
		public void collectUserInput() {
			if (currentStep == 1) {
				// Assumes a checked button exists; showUI checks the first one and disables Next
				// when there are none.
				RadioButton rb = (RadioButton)rgSelectUserTag.findViewById(rgSelectUserTag.getCheckedRadioButtonId());
				selectedTag = (UserTagInfo)rb.getTag();
			} else if (currentStep == 2) {
				// The lists are cleared on each call, so moving back and forth does not pile up
				// old ticks.
				if (selectedProfileHeros == null) {
					selectedProfileHeros = new ArrayList<Profile.HeroInfoInProfile>();
				} else {
					selectedProfileHeros.clear();
				}
				if (selectedFallenHeros == null) {
					selectedFallenHeros = new ArrayList<Hero>();
				} else {
					selectedFallenHeros.clear();
				}
				for (int i = 0; i < llFallenHerosCheckBoxContainer.getChildCount(); i++) {
					CheckBox cb = (CheckBox)llFallenHerosCheckBoxContainer.getChildAt(i);
					if (cb.isChecked()) {
						if (cb.getTag() instanceof HeroInfoInProfile) {
							selectedProfileHeros.add((HeroInfoInProfile)cb.getTag());
						} else if (cb.getTag() instanceof Hero){
							selectedFallenHeros.add((Hero)cb.getTag());
						}
					}
				}
			}
		}
		
		private UserTagInfo selectedTag;
		private ArrayList<HeroInfoInProfile> selectedProfileHeros;
		private ArrayList<Hero> selectedFallenHeros;
	}
	
	/**
	 * Single step: lists every stored widget entry as a checkbox and removes the ticked ones from
	 * the stored list.
	 */
	private class DeleteFallenHerosConfigController implements IWidgetConfigController {
		
		@Override
		public boolean showUI() {
			boolean result = false;
			if (currentStep == 1) {
				tvTitle.setText(ThisApplicationBase.getInstance().getResString("dlg_title_pleaseselect"));
				
				llFallenHerosCheckBoxContainer.removeAllViews();
				ArrayList<FallenHeroInfoForWidget> fhList = ArmoryDataManager.getInstance().getFallenHeroListOfWidget();
				// An empty or null stored list shows a message and returns false, which disables
				// OK.
				if (fhList != null && fhList.size() > 0) {
					for (FallenHeroInfoForWidget fh : fhList) {
						CheckBox cb = new CheckBox(getContext());
						cb.setTag(fh);
						cb.setText(fh.Name + " [" + fh.TagName + "#" + fh.TagNum + "]");
						llFallenHerosCheckBoxContainer.addView(cb);
					}
					llFallenHerosCheckBoxContainer.setVisibility(View.VISIBLE);
					tvNoUerTag.setVisibility(View.GONE);
					llSelectFallenHeros.setVisibility(View.VISIBLE);
					result = true;
				} else {
					llFallenHerosCheckBoxContainer.setVisibility(View.GONE);
					tvNoUerTag.setText(ThisApplicationBase.getInstance().getResString("lbl_nousertag_todelete"));
					tvNoUerTag.setVisibility(View.VISIBLE);
					llSelectFallenHeros.setVisibility(View.VISIBLE);
					result = false;
				}
			} else {
				// Steps other than 1 draw nothing and report success.
				result = true;
			}
			return result;
		}

		@Override
		public boolean isLastStep() {
			// Step 1 is already the last step, so the first Next after choosing this action
			// executes the delete.
			return currentStep >= 1;
		}

		@Override
		public boolean executeConfig() {
			boolean result = true;
			if (herosToDelete == null || herosToDelete.size() == 0) {
				new ShowMessageDialog(getContext(), ThisApplicationBase.getInstance().getResString("dlg_title_warning"), ThisApplicationBase.getInstance().getResString("msg_nofallenherosselected")).show();
				result = false;
			} else {
				final ArrayList<FallenHeroInfoForWidget> heroList = ArmoryDataManager.getInstance().getFallenHeroListOfWidget();
				// With nothing stored there is nothing to remove, so the dialog closes without
				// writing.
				if (heroList == null || heroList.size() == 0) {
					result = true;
				} else {
					for (final FallenHeroInfoForWidget deleteFH : herosToDelete) {
						// removeIf drops every stored entry that isSame reports as equal to the
						// ticked one. Because heroList is changed in place, that same list is then
						// saved.
						Iterators.removeIf(heroList.iterator(), new Predicate<FallenHeroInfoForWidget>() {

							@Override
							public boolean apply(FallenHeroInfoForWidget input) {
								return input.isSame(deleteFH);
							}});
					}
					ArmoryDataManager.getInstance().setFallenHeroListOfWidget(heroList);
					
					FallenHeroWidgetProvider.updateWidget(getContext());
				}
			}
			return result;
		}

		@Override
		public void collectUserInput() {
			if (currentStep == 1) {
				if (herosToDelete == null) {
					herosToDelete = new ArrayList<FallenHeroInfoForWidget>();
				} else {
					herosToDelete.clear();
				}
				for (int i = 0; i < llFallenHerosCheckBoxContainer.getChildCount(); i++) {
					CheckBox cb = (CheckBox)llFallenHerosCheckBoxContainer.getChildAt(i);
					if (cb.isChecked()) {
						herosToDelete.add((FallenHeroInfoForWidget)cb.getTag());
					}
				}
			}
		}
		
		private ArrayList<FallenHeroInfoForWidget> herosToDelete;
	}
	
	public WidgetConfigDialog(Context context) {
		super(context);
		
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.widget_config_dialog);
		
		// Widening the window to the parent's width overrides the default dialog width.
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		this.getWindow().setAttributes(params);
	
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		llSelectConfigType = (LinearLayout)findViewById(R.id.llSelectConfigType);
		tvNoUerTag = (TextView)findViewById(R.id.tvNoUerTag);
		rgSelectConfigType = (RadioGroup)findViewById(R.id.rgSelectConfigType);
		
		llSelectUserTag = (LinearLayout)findViewById(R.id.llSelectUserTag);
		rgSelectUserTag = (RadioGroup)findViewById(R.id.rgSelectUserTag);
		
		llSelectFallenHeros = (LinearLayout)findViewById(R.id.llSelectFallenHeros);
		llFallenHerosCheckBoxContainer = (LinearLayout)findViewById(R.id.llFallenHerosCheckBoxContainer);
		
		btnPrevious = (Button)findViewById(R.id.btnPrevious);
		btnPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Previous is disabled at step 0, so the else branch only resets state. Going back
				// to step 0 keeps the controller, but the next press of Next replaces it, which
				// discards earlier choices.
				if (currentStep > 0) {
					currentStep--;
					showUI();
				} else {
					currentStep = 0;
					configController = null;
					showUI();		
				}
			}});
		btnNextOk = (Button)findViewById(R.id.btnNextOk);
		btnNextOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// From step 0 the checked radio picks the controller. If neither known button is
				// checked a RuntimeException is thrown, so the layout's group must always have one
				// of them selected.
				if (currentStep < 1) {
					int rid = rgSelectConfigType.getCheckedRadioButtonId();
					
					if (rid == R.id.rAddFallenHeros) {
						configController = new AddFallenHerosConfigController();
					} else if (rid == R.id.rDeleteFallenHeros) {
						configController = new DeleteFallenHerosConfigController();
					} else {
						throw new RuntimeException("Unknown widget config type.");
					}
					currentStep++;
					showUI();
				} else {
					// Input is collected before isLastStep decides whether to execute. A failed
					// executeConfig leaves the dialog on the same step so the user can correct the
					// choice.
					configController.collectUserInput();
					if (configController.isLastStep()) {
						boolean configResult = configController.executeConfig();
						if (configResult) {
							WidgetConfigDialog.this.dismiss();
						}
					} else {
						currentStep++;
						showUI();
					}
				}
				
			}
		});
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WidgetConfigDialog.this.dismiss();				
			}
		});

		// Every dialog starts at the action-choice step with no controller.
		currentStep = 0;
		configController = null;
		showUI();		
	}
	
	/**
	 * Rebuilds the view for currentStep. All three panels are hidden first so only the panel for
	 * the current step is visible, then the buttons are reset.
	 */
	private void showUI() {
		llSelectConfigType.setVisibility(View.GONE);
		llSelectUserTag.setVisibility(View.GONE);
		llSelectFallenHeros.setVisibility(View.GONE);
		
		boolean controllerShowUIResult = true;
		
		if (currentStep == 0) {
			tvTitle.setText(ThisApplicationBase.getInstance().getResString("dlg_title_pleaseselect"));
			llSelectConfigType.setVisibility(View.VISIBLE);
		} else {
			// At step 0 the result stays true, so Next is never disabled while choosing an action.
			controllerShowUIResult = configController.showUI();
		}

		btnNextOk.setText(ThisApplicationBase.getInstance().getResString("btn_next"));
		btnNextOk.setEnabled(true);
		btnPrevious.setEnabled(true);
		// Previous is disabled only at step 0, where there is nothing to go back to.
		if (currentStep == 0) {
			btnPrevious.setEnabled(false);
		}

		// The label becomes OK on the last step, for example step 2 of the add flow, and Next is
		// disabled when the controller reported nothing to select.
		if (configController != null) {
			if (configController.isLastStep()) {
				btnNextOk.setText(ThisApplicationBase.getInstance().getResString("btn_ok"));
			}
			if (!controllerShowUIResult) {
				btnNextOk.setEnabled(false);
			}
		}
	}
	
	/**
	 * 0 means choosing the action; 1 and up are controller steps. The inner controllers read this
	 * field directly.
	 */
	private int currentStep;
	/**
	 * Null until Next is pressed at step 0.
	 */
	private IWidgetConfigController configController;

	private TextView tvTitle;
	
	private LinearLayout llSelectConfigType;
	private RadioGroup rgSelectConfigType;

	private LinearLayout llSelectUserTag;
	private TextView tvNoUerTag;
	private RadioGroup rgSelectUserTag;
	
	private LinearLayout llSelectFallenHeros; 
	private LinearLayout llFallenHerosCheckBoxContainer;
	
	private Button btnPrevious;
	private Button btnNextOk;
	private Button btnCancel;
}
