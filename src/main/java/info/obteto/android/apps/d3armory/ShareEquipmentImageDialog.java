/*
 * Builds a shareable image of one piece of a hero's gear through a four-step dialog and hands it
 * to the system share chooser. The dialog moves through four steps: pick a slot, choose whether
 * hero info goes in the image, choose the subject text parts, then preview. currentStep drives
 * showUI, which hides all four panels, shows the one for the current step and sets the button
 * states. Checkbox and radio listeners write into the dialog's include flags and selected gear,
 * and createPreviewImage and the OK handler read them. On OK at the last step, the previewed
 * bitmap is saved to a temporary file and sent with ACTION_SEND.
 */
package info.obteto.android.apps.d3armory;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import info.obteto.android.application.ThisApplicationBase;
import info.obteto.purejava.utility.d3armory.EquipmentInfo;
import info.obteto.purejava.utility.d3armory.api.Hero;

import java.io.File;

public class ShareEquipmentImageDialog extends Dialog {
	private Hero heroInfo;
	private EquipmentInfo specifiedEquipment;
	/**
	 * Gear picked on the slot step. It is read only when specifiedEquipment is null, and it is set
	 * either by the first radio button added or by the radio listener.
	 */
	private EquipmentInfo selectedEquipment;
	private String tagName;
	private String tagNum;
	private String region;
	private String language;
	/**
	 * Passed to EquipmentDetailView when rendering. Picking a slot overwrites it with that slot's
	 * flag, so the constructor value only holds for a single-gear dialog.
	 */
	private boolean equipmentIconShapeSquare;

	private TextView tvTitle;
	private LinearLayout incSelectGear;
	private LinearLayout incImgSetting;
	private LinearLayout incTextSetting;
	private LinearLayout incImgConfirm;
	private RadioGroup rgSelectEquipmentSlot;
	private CheckBox cbIncludeHeroInfo;
	private CheckBox cbTextIncludeHeroName;
	private CheckBox cbTextIncludeTag;
	private CheckBox cbTextIncludeGearName;
	private ImageView ivPreviewImage;
	private ScrollView svRadioGroupContainer;
	private Button btnPrevious;
	private Button btnNextOk;
	private Button btnCancel;

	/**
	 * Ranges from 0 to 3. Previous and Next keep it inside that range, and showUI draws the
	 * matching panel.
	 */
	private int currentStep;
	private boolean includeHeroInfo;
	private boolean includeTextHeroName;
	private boolean includeTextTag;
	private boolean includeGearName;
	/**
	 * Rendered each time step 3 is shown. The OK handler saves this same bitmap, so the shared
	 * file matches what the user previewed.
	 */
	private Bitmap lastImage;

	/**
	 * Constructor for sharing a gear chosen from all of the hero's slots
	 */
	public ShareEquipmentImageDialog(Context context, Hero heroInfo, String tagName, String tagNum, String region, String language) {
		super(context);
		// With no gear given, the dialog starts on the slot picker. The false shape flag is
		// replaced once a slot is selected.
		constructorImpl(context, heroInfo, tagName, tagNum, region, language, null, false);
	}

	/**
	 * Constructor for one gear's sharing
	 */
	public ShareEquipmentImageDialog(Context context, Hero heroInfo, String tagName, String tagNum, String region, String language
			, EquipmentInfo specifiedEquipment, boolean equipmentIconShapeSquare) {
		super(context);
		constructorImpl(context, heroInfo, tagName, tagNum, region, language, specifiedEquipment, equipmentIconShapeSquare);
	}

	private void constructorImpl(Context context, Hero heroInfo, String tagName, String tagNum, String region, String language
			, EquipmentInfo specifiedEquipment, boolean equipmentIconShapeSquare) {
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.share_equipment_image_dialog);

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Widens the dialog to the full window width, because dialogs otherwise wrap their
		// content.
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		this.getWindow().setAttributes(lp);

		lastImage = null;

		this.specifiedEquipment = specifiedEquipment;
		this.heroInfo = heroInfo;
		this.tagName = tagName;
		this.tagNum = tagNum;
		this.region = region;
		this.language = language;
		this.equipmentIconShapeSquare = equipmentIconShapeSquare;
		this.tvTitle = (TextView)this.findViewById(R.id.tvTitle);
		this.incSelectGear = (LinearLayout)this.findViewById(R.id.incSelectGear);
		this.incImgSetting = (LinearLayout)this.findViewById(R.id.incImgSetting);
		this.incTextSetting = (LinearLayout)this.findViewById(R.id.incTextSetting);
		this.incImgConfirm = (LinearLayout)this.findViewById(R.id.incImgConfirm);
		this.svRadioGroupContainer = (ScrollView)this.findViewById(R.id.svRadioGroupContainer);
		this.rgSelectEquipmentSlot = (RadioGroup)this.findViewById(R.id.rgSelectEquipmentSlot);
		this.cbIncludeHeroInfo = (CheckBox)this.findViewById(R.id.cbIncludeHeroInfo);
		this.cbTextIncludeHeroName = (CheckBox)this.findViewById(R.id.cbTextIncludeHeroName);
		this.cbTextIncludeTag = (CheckBox)this.findViewById(R.id.cbTextIncludeTag);
		this.cbTextIncludeGearName = (CheckBox)this.findViewById(R.id.cbTextIncludeGearName);
		// Shows the gear-name option whatever visibility the layout gives it.
		this.cbTextIncludeGearName.setVisibility(View.VISIBLE);
		this.ivPreviewImage = (ImageView)this.findViewById(R.id.ivPreview);

		this.btnPrevious = (Button)this.findViewById(R.id.btnPrevious);
		this.btnPrevious.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Stops Previous at step 0. showUI still runs and redraws the current step.
				if (currentStep > 0)
					currentStep--;
				showUI();
			}
		});
		this.btnNextOk = (Button)this.findViewById(R.id.btnNextOk);
		this.btnNextOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// At steps 0 to 2 this button means Next. At step 3 it becomes OK and shares
				// lastImage.
				if (currentStep < 3) {
					currentStep++;
					showUI();
				} else {
					// Dismisses first, so the dialog is closed by the time the chooser activity
					// opens.
					dismiss();

					File newsavefile =
							ArmoryDataManager.getInstance().saveShareTempImageFile(lastImage);
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);

					// Builds a file scheme Uri from the absolute path of the saved temporary file.
					Uri shareImageUri = Uri.parse("file://" + newsavefile.getAbsolutePath());

					// The subject extra is added only when at least one text option is checked.
					// With all three checked and gear "Helm", hero "Ann" and tag "Tag#1234", the
					// subject is "Helm [Ann - Tag#1234]". Without the gear name it is "Ann -
					// Tag#1234". With only the tag it is "Tag#1234".
					if (includeTextHeroName || includeTextTag || includeGearName) {
						String shareSubject = "";
						if (includeGearName) {
							// Takes the name from the fixed gear when one was given, and otherwise
							// from the slot picked on step 0.
							shareSubject =
									(specifiedEquipment == null
											? selectedEquipment
											: specifiedEquipment).Name;
							if (includeTextHeroName || includeTextTag) {
								shareSubject += " [";
								if (includeTextHeroName) {
									shareSubject += heroInfo.name;
									if (includeTextTag) {
										shareSubject += " - ";
										shareSubject += tagName + "#" + tagNum;
									}
								} else if (includeTextTag) {
									shareSubject +=tagName + "#" + tagNum;
								}
								shareSubject += "]";
							}
						} else if (includeTextHeroName) {
							shareSubject += heroInfo.name;
							if (includeTextTag) {
								shareSubject += " - ";
								shareSubject += tagName + "#" + tagNum;
							}
						} else if (includeTextTag) {
							shareSubject +=tagName + "#" + tagNum;
						}
						sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
					}
					// Declares the stream as a JPEG image, so the chooser offers apps that accept
					// images.
					sharingIntent.setType("image/jpg");
					sharingIntent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
					getContext().startActivity(
							Intent.createChooser(
									sharingIntent
									, ThisApplicationBase.getInstance().getResString("msg_pleasechoosesendmethod")));
				}
			}
		});
		this.btnCancel = (Button)this.findViewById(R.id.btnCancel);
		this.btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});

		// A dialog created for one gear has nothing to pick, so it starts at the hero-info step.
		if (this.specifiedEquipment == null)
			this.currentStep = 0;
		else
			this.currentStep = 1;

		// Every option starts unchecked. showUI copies these flags into the checkboxes when each
		// step is shown.
		this.includeHeroInfo = false;
		this.includeTextHeroName = false;
		this.includeTextTag = false;
		this.includeGearName = false;

		showUI();
	}

	/**
	 * Resets all four panels to GONE and then makes only the current step's panel visible. Because
	 * of this, a step change never leaves two panels showing. The second chain sets the enabled
	 * state and label of the buttons for the same step.
	 */
	private void showUI() {
		this.incSelectGear.setVisibility(View.GONE);
		this.incImgSetting.setVisibility(View.GONE);
		this.incTextSetting.setVisibility(View.GONE);
		this.incImgConfirm.setVisibility(View.GONE);
		if (this.currentStep == 0) {
			this.tvTitle.setText(
					ThisApplicationBase.getInstance().getResString("title_please_select_slot"));
			// Rebuilds the slot list on every visit to step 0. selectedEquipment is kept, so the
			// previous choice can be rechecked by addRadioButtonForEquipmentSlot.
			this.rgSelectEquipmentSlot.removeAllViews();
			// A slot gets a button only when its item and a non-empty tooltipParams exist. Buttons
			// appear in the order written here. Neck, both fingers and waist pass true as the
			// square-icon flag, and every other slot passes false.
			if (this.heroInfo.items.head != null
					&& this.heroInfo.items.head.tooltipParams != null
					&& this.heroInfo.items.head.tooltipParams.length() > 0) {
				this.addRadioButtonForEquipmentSlot(
						this.heroInfo.items.head.tooltipParams
						, "lbl_equipmentslot_head"
						, false);
			}
			if (this.heroInfo.items.shoulders != null
					&& this.heroInfo.items.shoulders.tooltipParams != null
					&& this.heroInfo.items.shoulders.tooltipParams.length() > 0) {
				this.addRadioButtonForEquipmentSlot(
						this.heroInfo.items.shoulders.tooltipParams
						, "lbl_equipmentslot_shoulders"
						, false);
			}
			if (this.heroInfo.items.neck != null
					&& this.heroInfo.items.neck.tooltipParams != null
					&& this.heroInfo.items.neck.tooltipParams.length() > 0) {
				this.addRadioButtonForEquipmentSlot(
						this.heroInfo.items.neck.tooltipParams
						, "lbl_equipmentslot_neck"
						, true);
			}
			if (this.heroInfo.items.hands != null
					&& this.heroInfo.items.hands.tooltipParams != null
					&& this.heroInfo.items.hands.tooltipParams.length() > 0) {
				this.addRadioButtonForEquipmentSlot(
						this.heroInfo.items.hands.tooltipParams
						, "lbl_equipmentslot_hands"
						, false);
			}
			if (this.heroInfo.items.torso != null
					&& this.heroInfo.items.torso.tooltipParams != null
					&& this.heroInfo.items.torso.tooltipParams.length() > 0) {
				this.addRadioButtonForEquipmentSlot(
						this.heroInfo.items.torso.tooltipParams
						, "lbl_equipmentslot_torso"
						, false);
			}
			if (this.heroInfo.items.bracers != null
					&& this.heroInfo.items.bracers.tooltipParams != null
					&& this.heroInfo.items.bracers.tooltipParams.length() > 0) {
				this.addRadioButtonForEquipmentSlot(
						this.heroInfo.items.bracers.tooltipParams
						, "lbl_equipmentslot_bracers"
						, false);
			}
			if (this.heroInfo.items.leftFinger != null
					&& this.heroInfo.items.leftFinger.tooltipParams != null
					&& this.heroInfo.items.leftFinger.tooltipParams.length() > 0) {
				this.addRadioButtonForEquipmentSlot(
						this.heroInfo.items.leftFinger.tooltipParams
						, "lbl_equipmentslot_leftfinger"
						, true);
			}
			if (this.heroInfo.items.waist != null
					&& this.heroInfo.items.waist.tooltipParams != null
					&& this.heroInfo.items.waist.tooltipParams.length() > 0) {
				this.addRadioButtonForEquipmentSlot(
						this.heroInfo.items.waist.tooltipParams
						, "lbl_equipmentslot_waist"
						, true);
			}
			if (this.heroInfo.items.rightFinger != null
					&& this.heroInfo.items.rightFinger.tooltipParams != null
					&& this.heroInfo.items.rightFinger.tooltipParams.length() > 0) {
				this.addRadioButtonForEquipmentSlot(
						this.heroInfo.items.rightFinger.tooltipParams
						, "lbl_equipmentslot_rightfinger"
						, true);
			}
			if (this.heroInfo.items.mainHand != null
					&& this.heroInfo.items.mainHand.tooltipParams != null
					&& this.heroInfo.items.mainHand.tooltipParams.length() > 0) {
				this.addRadioButtonForEquipmentSlot(
						this.heroInfo.items.mainHand.tooltipParams
						, "lbl_equipmentslot_mainhand"
						, false);
			}
			if (this.heroInfo.items.legs != null
					&& this.heroInfo.items.legs.tooltipParams != null
					&& this.heroInfo.items.legs.tooltipParams.length() > 0) {
				this.addRadioButtonForEquipmentSlot(
						this.heroInfo.items.legs.tooltipParams
						, "lbl_equipmentslot_legs"
						, false);
			}
			if (this.heroInfo.items.offHand != null
					&& this.heroInfo.items.offHand.tooltipParams != null
					&& this.heroInfo.items.offHand.tooltipParams.length() > 0) {
				this.addRadioButtonForEquipmentSlot(
						this.heroInfo.items.offHand.tooltipParams
						, "lbl_equipmentslot_offhand"
						, false);
			}
			if (this.heroInfo.items.feet != null
					&& this.heroInfo.items.feet.tooltipParams != null
					&& this.heroInfo.items.feet.tooltipParams.length() > 0) {
				this.addRadioButtonForEquipmentSlot(
						this.heroInfo.items.feet.tooltipParams
						, "lbl_equipmentslot_feet"
						, false);
			}

			// Shown after the group is filled. A hero with no qualifying slot gets an empty list.
			this.incSelectGear.setVisibility(View.VISIBLE);
		} else if (this.currentStep == 1) {
			this.tvTitle.setText(
					ThisApplicationBase.getInstance().getResString("title_dose_include_hero_info"));

			// Restores the box from the flag, so going back and forth keeps the choice. A new
			// listener replaces the old one on each visit and writes into the same field.
			this.cbIncludeHeroInfo.setChecked(this.includeHeroInfo);
			this.cbIncludeHeroInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					includeHeroInfo = isChecked;
				}
			});

			this.incImgSetting.setVisibility(View.VISIBLE);
		} else if (this.currentStep == 2) {
			this.tvTitle.setText(
					ThisApplicationBase.getInstance().getResString("title_dose_include_below_text"));

			// Each of the three text options follows the same restore-then-listen pattern as the
			// hero-info box.
			this.cbTextIncludeHeroName.setChecked(this.includeTextHeroName);
			this.cbTextIncludeHeroName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					includeTextHeroName = isChecked;
				}
			});

			this.cbTextIncludeTag.setChecked(this.includeTextTag);
			this.cbTextIncludeTag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					includeTextTag = isChecked;
				}
			});

			this.cbTextIncludeGearName.setChecked(this.includeGearName);
			this.cbTextIncludeGearName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					includeGearName = isChecked;
				}
			});

			this.incTextSetting.setVisibility(View.VISIBLE);
		} else if (this.currentStep == 3) {
			this.tvTitle.setText(
					ThisApplicationBase.getInstance().getResString("title_image_preview"));

			// Re-renders on every entry to step 3, so changes made after going back show up in the
			// preview and in the shared image.
			this.lastImage = this.createPreviewImage();
			this.ivPreviewImage.setImageBitmap(this.lastImage);
			this.incImgConfirm.setVisibility(View.VISIBLE);
		}

		if (this.currentStep == 0) {
			this.btnPrevious.setEnabled(false);
			// A hero with no gear has no slot to pick, so Next stays disabled.
			this.btnNextOk.setEnabled(this.selectedEquipment != null);
			this.btnNextOk.setText(ThisApplicationBase.getInstance().getResString("btn_next"));
		} else if (this.currentStep == 1) {
			// A single-gear dialog has no slot step, so Previous is disabled on its first step.
			if (this.specifiedEquipment == null)
				this.btnPrevious.setEnabled(true);
			else
				this.btnPrevious.setEnabled(false);
			this.btnNextOk.setText(ThisApplicationBase.getInstance().getResString("btn_next"));
		} else if (this.currentStep == 2) {
			this.btnPrevious.setEnabled(true);
			this.btnNextOk.setText(ThisApplicationBase.getInstance().getResString("btn_next"));
		} else if (this.currentStep == 3) {
			this.btnPrevious.setEnabled(true);
			// Only the last step relabels the button to OK, matching the branch in its click
			// handler.
			this.btnNextOk.setText(ThisApplicationBase.getInstance().getResString("btn_ok"));
		}
	}

	/**
	 * One listener instance is shared by every slot radio button. It finds the clicked button
	 * through the view argument.
	 */
	private final EquipmentSlotRadioButtonOnCheckedChangeListener
		equipmentSlotRadioButtonOnCheckedChangeListener = new EquipmentSlotRadioButtonOnCheckedChangeListener();

	/**
	 * Unchecks every other button in the group by hand, so only one slot stays checked. It then
	 * copies the clicked button's tag into selectedEquipment and equipmentIconShapeSquare.
	 * Unchecking events are ignored, so the last checked slot stays selected.
	 */
	private class EquipmentSlotRadioButtonOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				for (int i = 0; i < rgSelectEquipmentSlot.getChildCount(); ++i) {
					RadioButton rb = (RadioButton)rgSelectEquipmentSlot.getChildAt(i);
					if (rb != buttonView)
						if (rb.isChecked())
							rb.setChecked(false);
				}
				RadioButtonEquipmentTag btnTag = (RadioButtonEquipmentTag)buttonView.getTag();
				selectedEquipment = btnTag.ei;
				equipmentIconShapeSquare = btnTag.equipmentIconShapeSquare;
			}
		}
	}

	/**
	 * Attached to each slot radio button as its view tag. It carries the gear and its icon-shape
	 * flag to the checked listener.
	 */
	private static class RadioButtonEquipmentTag {
		public EquipmentInfo ei;
		public boolean equipmentIconShapeSquare;

		public RadioButtonEquipmentTag(EquipmentInfo ei, boolean equipmentIconShapeSquare) {
			this.ei = ei;
			this.equipmentIconShapeSquare = equipmentIconShapeSquare;
		}
	}

	/**
	 * Looks up translated gear info for the slot and adds nothing when the lookup yields null. The
	 * first button added becomes the default selection when none exists. For a hero with an empty
	 * head slot and a filled shoulders slot, shoulders is checked, and Next is enabled on step 0.
	 */
	private void addRadioButtonForEquipmentSlot(
			String equipmentId, String lableId, boolean equipmentIconShapeSquare) {
		EquipmentInfo ei = null;
		if (equipmentId != null && equipmentId.length() > 0) {
			ei = ArmoryDataManager.getInstance().getTranslatedEquipmentInfo(
					equipmentId, this.tagName, this.tagNum, this.region, this.language);
		}

		if (ei != null) {
			RadioButton radio = new RadioButton(this.getContext());
			radio.setTag(new RadioButtonEquipmentTag(ei, equipmentIconShapeSquare));
			radio.setText(ThisApplicationBase.getInstance().getResString(lableId));
			if (this.selectedEquipment == null) {
				this.selectedEquipment = ei;
				this.equipmentIconShapeSquare = equipmentIconShapeSquare;
			}
			// Checks the button whose gear is the very object held in selectedEquipment, comparing
			// by reference rather than by content.
			radio.setChecked(this.selectedEquipment == ei);
			// Set after setChecked, so building the list does not fire the listener.
			radio.setOnCheckedChangeListener(this.equipmentSlotRadioButtonOnCheckedChangeListener);
			this.rgSelectEquipmentSlot.addView(radio);
		}
	}

	/**
	 * Inflates the gear layout off-screen with no parent and fills it through EquipmentDetailView.
	 * It then fills or hides the hero block, lays the view out at a fixed width and draws it into
	 * a new bitmap.
	 */
	private Bitmap createPreviewImage() {
		LayoutInflater inflater =
				(LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View equipmentImageView = inflater.inflate(R.layout.equipment_image_view, null);
		// The IViewFinder wrapper lets the shared fill routine look up views inside this detached
		// layout instead of a window.
		EquipmentDetailView.setEquipmentDataInView(
				this.getContext(),
				new IViewFinder() {
					@Override
					public View findViewById(int id) {
						return equipmentImageView.findViewById(id);
					}
				},
				this.specifiedEquipment == null
						? this.selectedEquipment
						: this.specifiedEquipment,
				this.equipmentIconShapeSquare,
				true
		);
		if (this.includeHeroInfo) {
			TextView tvHeroName = (TextView)equipmentImageView.findViewById(R.id.tvHeroName);
			TextView tvTag = (TextView)equipmentImageView.findViewById(R.id.tvTag);
			TextView tvCareer = (TextView)equipmentImageView.findViewById(R.id.tvCareer);
			TextView tvLevel = (TextView)equipmentImageView.findViewById(R.id.tvLevel);
			LinearLayout llParagonLevelContainer =
					(LinearLayout)equipmentImageView.findViewById(R.id.llParagonLevelContainer);
			TextView tvParagonLevel =
					(TextView)equipmentImageView.findViewById(R.id.tvParagonLevel);

			tvHeroName.setText(this.heroInfo.name);
			// Shows the tag joined by #. For tag name Ann and number 1234, the text is Ann#1234.
			tvTag.setText(this.tagName + "#" + this.tagNum);
			tvCareer.setText(
					ThisApplicationBase.getInstance().getResString(
							"msg_herocareer_" +
							Hero.normalizeCareer(this.heroInfo.career)));
			tvLevel.setText(String.valueOf(this.heroInfo.level));
			// A paragon level of 0 or less hides its whole container instead of showing 0.
			if (this.heroInfo.paragonLevel > 0)
				tvParagonLevel.setText(String.valueOf(this.heroInfo.paragonLevel));
			else
				llParagonLevelContainer.setVisibility(View.GONE);
		} else {
			// Without hero info, the whole hero block is removed from the image.
			equipmentImageView.findViewById(R.id.llHeroInfo).setVisibility(View.GONE);
		}
		// Fixes the width at exactly 400 px and leaves the height unconstrained, so the view takes
		// its natural height. layout must follow measure before draw, or the children have no
		// positions.
		equipmentImageView.measure(
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		equipmentImageView.layout(0, 0, 400, equipmentImageView.getMeasuredHeight());

		// Sizes the bitmap to the measured view, with 4 bytes per pixel. A 400 by 600 view takes
		// 960,000 bytes.
		Bitmap bmp = Bitmap.createBitmap(400, equipmentImageView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		// Writes density values to standard output for inspection. The image does not use them.
		System.out.println("Activity Density: " + FrameActivity.getDensity());
		System.out.println("Bitmap Density: " + bmp.getDensity());
		System.out.println("Bitmap Density2: " + bmp.getDensity());
		Canvas canvas = new Canvas(bmp);
		// Sets the density the canvas reports to DENSITY_HIGH. Android uses this density when it
		// scales bitmaps drawn into the canvas.
		canvas.setDensity(DisplayMetrics.DENSITY_HIGH);
		equipmentImageView.draw(canvas);

		return bmp;
	}
}
