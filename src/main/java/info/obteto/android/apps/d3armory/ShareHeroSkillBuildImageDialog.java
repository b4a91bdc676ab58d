/*
 * Runs a three-step share wizard for one hero's skill build. Step 0 asks whether the hero info
 * block goes into the image, step 1 asks whether the hero name and tag go into the share subject,
 * and step 2 renders and previews the image. The Previous and Next/OK buttons move currentStep,
 * and showUI redraws the dialog for that step. Checkbox listeners write the include flags and the
 * code reads them later, so choices survive moving back and forth. createPreviewImage inflates a
 * skill layout off screen and fills it from a chosen skill set, career, region and language. It
 * then draws the layout into a bitmap kept in lastImage, which the OK press at step 2 saves to a
 * temp file and sends through an ACTION_SEND chooser.
 */
package info.obteto.android.apps.d3armory;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.obteto.android.application.ThisApplicationBase;
import info.obteto.purejava.utility.d3armory.api.Hero;

import java.io.File;

/**
 * The Class ShareHeroSkillBuildImageDialog.
 */
public class ShareHeroSkillBuildImageDialog extends Dialog {

	/** The current step. */
	private int currentStep;

	/** The last image. */
	private Bitmap lastImage;

	/** The hero info. */
	private Hero heroInfo;
	
	/** The specific skills. */
	private Hero.Skills specificSkills;
	
	/** The region. */
	private String region;
	
	/** The language. */
	private String language;

	/** The tag. */
	private String tag;

	/** The include hero info. */
	private boolean includeHeroInfo;

	/** The include text hero name. */
	private boolean includeTextHeroName;

	/** The include text tag. */
	private boolean includeTextTag;

	/** The cb include hero info. */
	private CheckBox cbIncludeHeroInfo;

	/** The cb text include hero name. */
	private CheckBox cbTextIncludeHeroName;

	/** The cb text include tag. */
	private CheckBox cbTextIncludeTag;

	/** The tv title. */
	private TextView tvTitle;

	/** The inc img setting. */
	private LinearLayout incImgSetting;

	/** The inc text setting. */
	private LinearLayout incTextSetting;

	/** The inc img confirm. */
	private LinearLayout incImgConfirm;

	/** The iv preview image. */
	private ImageView ivPreviewImage;

	/** The btn previous. */
	private Button btnPrevious;

	/** The btn next ok. */
	private Button btnNextOk;

	/** The btn cancel. */
	private Button btnCancel;

	/**
	 * Instantiates a new share hero skill build image dialog.
	 * 
	 * @param context
	 *            the context
	 * @param heroInfo
	 *            the hero info
	 * @param specificSkills
	 *            the skills to show, or null for the hero's own skills
	 * @param tag
	 *            the tag
	 * @param region
	 *            the region
	 * @param language
	 *            the language
	 */
	public ShareHeroSkillBuildImageDialog(Context context, Hero heroInfo, Hero.Skills specificSkills, String tag, String region,
			String language) {
		super(context);
		constructorImpl(context, heroInfo, specificSkills, tag, region, language);
	}

	private void constructorImpl(Context context, Hero heroInfo, Hero.Skills specificSkills, String tag, String region,
			String language) {
		// Must run before setContentView, since Android rejects window feature requests once
		// content is set; the FILL_PARENT width below makes the dialog span the screen width.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.share_commoninfo_image_dialog);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);

		// Initialize variables
		lastImage = null;
		this.heroInfo = heroInfo;
		// May be null, in which case createPreviewImage falls back to the hero's own skills.
		this.specificSkills = specificSkills;
		this.tag = tag;
		// Region and language are only passed through to the skill view fill-in when the image is
		// built.
		this.region = region;
		this.language = language;

		// find views by id
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		incImgSetting = (LinearLayout) findViewById(R.id.incImgSetting);
		incTextSetting = (LinearLayout) findViewById(R.id.incTextSetting);
		incImgConfirm = (LinearLayout) findViewById(R.id.incImgConfirm);
		cbIncludeHeroInfo = (CheckBox) findViewById(R.id.cbIncludeHeroInfo);
		cbTextIncludeHeroName = (CheckBox) findViewById(R.id.cbTextIncludeHeroName);
		cbTextIncludeTag = (CheckBox) findViewById(R.id.cbTextIncludeTag);
		ivPreviewImage = (ImageView) findViewById(R.id.ivPreview);
		btnPrevious = (Button) findViewById(R.id.btnPrevious);
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays at 0 on the first step, where showUI also disables this button.
				if (currentStep > 0) {
					currentStep--;
				}
				showUI();
			}
		});
		btnNextOk = (Button) findViewById(R.id.btnNextOk);
		btnNextOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps run from 0 to 2, and only a press at the last step shares instead of
				// advancing.
				if (currentStep < 2) {
					currentStep++;
					showUI();
				} else {
					// The dialog closes first, then lastImage, built when showUI entered step 2,
					// is written to a temp file whose absolute path becomes the file URI attached
					// as the stream.
					ShareHeroSkillBuildImageDialog.this.dismiss();
					// share hero info
					File tempImageFile = ArmoryDataManager.getInstance().saveShareTempImageFile(lastImage);
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					Uri screenshotUri = Uri.parse("file://" + tempImageFile.getAbsolutePath());
					// Subject text is built only when a box is ticked: name and tag give "name -
					// tag", name alone gives the name, and tag alone gives the tag; with neither
					// ticked, no subject extra is added.
					if (includeTextHeroName || includeTextTag) {
						String shareText = "";
						if (includeTextHeroName) {
							shareText += heroInfo.name;
							if (includeTextTag) {
								shareText += " - ";
								shareText += tag;
							}
						} else {
							if (includeTextTag) {
								shareText += tag;
							}
						}
						sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareText);
					}
					// The chooser title is looked up by resource name, and the chooser lets the
					// user pick the receiving app.
					sharingIntent.setType("image/jpg");
					sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
					getContext().startActivity(
							Intent.createChooser(sharingIntent, ThisApplicationBase.getInstance().getResString("msg_pleasechoosesendmethod")));
				}
			}
		});
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareHeroSkillBuildImageDialog.this.dismiss();
			}
		});

		// Set default value
		currentStep = 0;
		// The two text flags keep Java's default of false, so every box starts unticked; showUI
		// then draws step 0.
		includeHeroInfo = false;
		showUI();
	}

	private void showUI() {
		// All three panels are hidden first, so exactly one panel shows for each of steps 0 to 2.
		incImgSetting.setVisibility(View.GONE);
		incTextSetting.setVisibility(View.GONE);
		incImgConfirm.setVisibility(View.GONE);
		if (currentStep == 0) {
			tvTitle.setText(ThisApplicationBase.getInstance().getResString("title_dose_include_hero_info"));
			// The box is set from the flag before its listener is replaced; because the listener
			// keeps the flag in step with the box, this call changes no state and the flag stays
			// put.
			cbIncludeHeroInfo.setChecked(includeHeroInfo);
			cbIncludeHeroInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					includeHeroInfo = isChecked;
				}
			});
			incImgSetting.setVisibility(View.VISIBLE);
		} else if (currentStep == 1) {
			tvTitle.setText(ThisApplicationBase.getInstance().getResString("title_dose_include_below_text"));
			cbTextIncludeHeroName.setChecked(includeTextHeroName);
			cbTextIncludeHeroName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					includeTextHeroName = isChecked;
				}
			});
			cbTextIncludeTag.setChecked(includeTextTag);
			cbTextIncludeTag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					includeTextTag = isChecked;
				}
			});
			incTextSetting.setVisibility(View.VISIBLE);
		} else if (currentStep == 2) {
			tvTitle.setText(ThisApplicationBase.getInstance().getResString("title_image_preview"));
			// Create preview image
			lastImage = createPreviewImage();
			ivPreviewImage.setImageBitmap(lastImage);
			incImgConfirm.setVisibility(View.VISIBLE);
		}
		// Previous is disabled only at step 0, and the last step relabels Next as OK.
		if (currentStep == 0) {
			btnPrevious.setEnabled(false);
			btnNextOk.setText(ThisApplicationBase.getInstance().getResString("btn_next"));
		} else if (currentStep == 1) {
			btnPrevious.setEnabled(true);
			btnNextOk.setText(ThisApplicationBase.getInstance().getResString("btn_next"));
		} else if (currentStep == 2) {
			btnPrevious.setEnabled(true);
			btnNextOk.setText(ThisApplicationBase.getInstance().getResString("btn_ok"));
		}
	}

	/**
	 * Creates the preview image.
	 * 
	 * @return the bitmap
	 */
	private Bitmap createPreviewImage() {
		// Inflated with no parent, so the view is never on screen and must be measured and laid
		// out by hand below. It is then filled from specificSkills, or from heroInfo.skills when
		// specificSkills is null, along with the hero's career, region and language.
		final View heroSkillImageView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.hero_skill_image_view, null);

		// Set skill data
		HeroSkillView.setHeroSkillViewData(getContext(), new IViewFinder() {
			// Lookups go to the inflated view instead of the dialog's own content, so the shared
			// fill-in code works on the off-screen layout.
			@Override
			public View findViewById(int id) {
				return heroSkillImageView.findViewById(id);
			}
		}, specificSkills == null ? heroInfo.skills : specificSkills, heroInfo.career, region, language);
		
		// When requested, the info block is filled from the hero and tag; otherwise the whole
		// block is hidden so it takes no space in the image.
		if (includeHeroInfo) {
			TextView tvHeroName = (TextView) heroSkillImageView.findViewById(R.id.tvHeroName);
			TextView tvTag = (TextView) heroSkillImageView.findViewById(R.id.tvTag);
			TextView tvCareer = (TextView) heroSkillImageView.findViewById(R.id.tvCareer);
			TextView tvLevel = (TextView) heroSkillImageView.findViewById(R.id.tvLevel);
			LinearLayout llParagonLevelContainer = (LinearLayout) heroSkillImageView.findViewById(R.id.llParagonLevelContainer);
			TextView tvParagonLevel = (TextView) heroSkillImageView.findViewById(R.id.tvParagonLevel);
			tvHeroName.setText(heroInfo.name);
			tvTag.setText(tag);
			tvCareer.setText(heroInfo.career);
			tvLevel.setText(String.valueOf(heroInfo.level));
			// A paragon level of 0 or less hides its whole row instead of printing the number.
			if (heroInfo.paragonLevel > 0) {
				tvParagonLevel.setText(String.valueOf(heroInfo.paragonLevel));
			} else {
				llParagonLevelContainer.setVisibility(View.GONE);
			}
		} else {
			heroSkillImageView.findViewById(R.id.llHeroInfo).setVisibility(View.GONE);
		}
		
		// Width is fixed in pixels so the image has the same width on any screen; height is
		// UNSPECIFIED so the view measures to its full content height.
		int fixedWidth = 450; 
		heroSkillImageView.measure(View.MeasureSpec.makeMeasureSpec(fixedWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Layout must follow measure and come before draw, or the children have no positions or
		// size and nothing is drawn.
		heroSkillImageView.layout(0, 0, fixedWidth, heroSkillImageView.getMeasuredHeight());

		// ARGB_8888 uses 4 bytes per pixel, so a view measured 800 high gives 450 × 800 × 4 =
		// 1,440,000 bytes.
		Bitmap bmp = Bitmap.createBitmap(fixedWidth, heroSkillImageView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);  
		Canvas canvas = new Canvas(bmp);
		heroSkillImageView.draw(canvas);
		return bmp;
	}
}
