/*
 * Shows a full-width, untitled dialog with one skill's name, icon and description, plus the rune's
 * icon, name and description for an active skill that has a rune. The constructor does all the
 * work: it inflates the layout, looks up the views, then branches on the runtime type of the skill
 * argument. That argument must be a HeroActiveSkill, HeroPassiveSkill or Follower.FollowerSkill;
 * any other type throws a RuntimeException. Tapping anywhere on the container closes the dialog.
 */
package info.obteto.android.apps.d3armory;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.obteto.android.application.ThisApplicationBase;
import info.obteto.purejava.utility.d3armory.api.Follower;
import info.obteto.purejava.utility.d3armory.api.Hero;
import info.obteto.purejava.utility.d3armory.api.HeroActiveSkill;
import info.obteto.purejava.utility.d3armory.api.HeroPassiveSkill;

public class SkillDetailInfoDialog extends Dialog {

	private LinearLayout llDialogContainer;
	
	private TextView tvSkillName;
	private ImageView ivSkillIcon;
	private TextView tvSkillDescription;
	
	private LinearLayout llRuneContainer;
	private ImageView ivRuneIcon;
	private TextView tvRuneName;
	private TextView tvRuneDescription;
	
	public SkillDetailInfoDialog(Context context, String career, Object skill) {
		super(context);
		
		// The window feature must be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.skill_detail_info_dialog);

		// Rewrites the window's layout attributes so the dialog spans the parent's full width.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;  
		getWindow().setAttributes(params);

		llDialogContainer = (LinearLayout) findViewById(R.id.llDialogContainer);
		// There is no close button, so a tap anywhere on the root container is the way to dismiss
		// the dialog.
		llDialogContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
			
		});
		
		tvSkillName = (TextView) findViewById(R.id.tvSkillName); 
		ivSkillIcon = (ImageView) findViewById(R.id.ivSkillIcon);
		tvSkillDescription = (TextView) findViewById(R.id.tvSkillDescription);
		
		llRuneContainer = (LinearLayout) findViewById(R.id.llRuneContainer);
		ivRuneIcon = (ImageView) findViewById(R.id.ivRuneIcon); 
		tvRuneName = (TextView) findViewById(R.id.tvRuneName);
		tvRuneDescription = (TextView) findViewById(R.id.tvRuneDescription);
		
		if (skill instanceof HeroActiveSkill) {
			HeroActiveSkill has = (HeroActiveSkill) skill;
			
			tvSkillName.setText(has.skill.name);
			// Strips carriage returns so that CRLF line breaks in the description show as single
			// newlines.
			tvSkillDescription.setText(has.skill.description.replace("\r", ""));
			ivSkillIcon.setImageBitmap(ArmoryDataManager.getInstance().getSkillImageFile(Hero.normalizeCareer(career), has.skill.slug));
			
			// The rune section is shown only for a non-null, non-empty rune; otherwise it is set
			// to GONE so it takes no space in the layout.
			if (has.rune != null && !has.rune.isEmpty()) {
				llRuneContainer.setVisibility(View.VISIBLE);
				// The drawable is resolved by a name built from the rune type, so every rune type
				// needs a matching activeskill_rune_ drawable.
				ivRuneIcon.setImageResource(ThisApplicationBase.getInstance().R("drawable.activeskill_rune_" + has.rune.type));
				tvRuneName.setText(has.rune.name);
				tvRuneDescription.setText(has.rune.description);
			} else {
				llRuneContainer.setVisibility(View.GONE);
			}
		} else if (skill instanceof HeroPassiveSkill) {
			HeroPassiveSkill hps = (HeroPassiveSkill) skill;
			
			tvSkillName.setText(hps.skill.name);
			tvSkillDescription.setText(hps.skill.description.replace("\r", ""));
			ivSkillIcon.setImageBitmap(ArmoryDataManager.getInstance().getSkillImageFile(Hero.normalizeCareer(career), hps.skill.slug));
			llRuneContainer.setVisibility(View.GONE);
		} else if (skill instanceof Follower.FollowerSkill) {
			Follower.FollowerSkill fs = (Follower.FollowerSkill) skill;
			
			tvSkillName.setText(fs.skill.name);
			tvSkillDescription.setText(fs.skill.description.replace("\r", ""));
			// Unlike the hero branches, the follower's career string is passed to the image lookup
			// as given, without Hero.normalizeCareer.
			ivSkillIcon.setImageBitmap(ArmoryDataManager.getInstance().getSkillImageFile(career, fs.skill.slug));
			llRuneContainer.setVisibility(View.GONE);
		} else {
			throw new RuntimeException("Unkonwn skill.");
		}
	}
	
	
}
