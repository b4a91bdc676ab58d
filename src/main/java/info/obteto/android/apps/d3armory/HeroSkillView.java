/*
 * Fills a fixed set of skill views, six active slots with icon, name and rune name and four
 * passive slots with icon and name, from a Hero.Skills. Views are found through an IViewFinder, so
 * the caller decides where lookups go. Null or empty skills get a placeholder drawable and blank
 * text. Filled slots get a bitmap from ArmoryDataManager keyed by the normalized career and the
 * skill slug. It holds no state, and each call rewrites every slot, so switching between two skill
 * sets fully replaces what was shown.
 */
package info.obteto.android.apps.d3armory;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import info.obteto.purejava.utility.d3armory.api.Hero;
import info.obteto.purejava.utility.d3armory.api.HeroActiveSkill;
import info.obteto.purejava.utility.d3armory.api.HeroPassiveSkill;

public class HeroSkillView {
	/**
	 * Requires skills.active to have at least six entries and skills.passive at least four; list
	 * index i fills the views whose id ends in i + 1.
	 */
	public static void setHeroSkillViewData(
			Context context,
			IViewFinder viewFinder,
			Hero.Skills skills,
			String career,
			String region,
			String language) {
		
		ImageView ivActiveSkillIcon_1 = (ImageView) viewFinder.findViewById(R.id.ivActiveSkillIcon_1);
		ImageView ivActiveSkillIcon_2 = (ImageView) viewFinder.findViewById(R.id.ivActiveSkillIcon_2);
		ImageView ivActiveSkillIcon_3 = (ImageView) viewFinder.findViewById(R.id.ivActiveSkillIcon_3);
		ImageView ivActiveSkillIcon_4 = (ImageView) viewFinder.findViewById(R.id.ivActiveSkillIcon_4);
		ImageView ivActiveSkillIcon_5 = (ImageView) viewFinder.findViewById(R.id.ivActiveSkillIcon_5);
		ImageView ivActiveSkillIcon_6 = (ImageView) viewFinder.findViewById(R.id.ivActiveSkillIcon_6);
		TextView tvActiveSkillName_1 = (TextView) viewFinder.findViewById(R.id.tvActiveSkillName_1);
		TextView tvActiveSkillName_2 = (TextView) viewFinder.findViewById(R.id.tvActiveSkillName_2);
		TextView tvActiveSkillName_3 = (TextView) viewFinder.findViewById(R.id.tvActiveSkillName_3);
		TextView tvActiveSkillName_4 = (TextView) viewFinder.findViewById(R.id.tvActiveSkillName_4);
		TextView tvActiveSkillName_5 = (TextView) viewFinder.findViewById(R.id.tvActiveSkillName_5);
		TextView tvActiveSkillName_6 = (TextView) viewFinder.findViewById(R.id.tvActiveSkillName_6);
		TextView tvActiveSkillRuneName_1 = (TextView) viewFinder.findViewById(R.id.tvActiveSkillRuneName_1);
		TextView tvActiveSkillRuneName_2 = (TextView) viewFinder.findViewById(R.id.tvActiveSkillRuneName_2);
		TextView tvActiveSkillRuneName_3 = (TextView) viewFinder.findViewById(R.id.tvActiveSkillRuneName_3);
		TextView tvActiveSkillRuneName_4 = (TextView) viewFinder.findViewById(R.id.tvActiveSkillRuneName_4);
		TextView tvActiveSkillRuneName_5 = (TextView) viewFinder.findViewById(R.id.tvActiveSkillRuneName_5);
		TextView tvActiveSkillRuneName_6 = (TextView) viewFinder.findViewById(R.id.tvActiveSkillRuneName_6);

		ImageView ivPassiveSkillIcon_1 = (ImageView) viewFinder.findViewById(R.id.ivPassiveSkillIcon_1);
		ImageView ivPassiveSkillIcon_2 = (ImageView) viewFinder.findViewById(R.id.ivPassiveSkillIcon_2);
		ImageView ivPassiveSkillIcon_3 = (ImageView) viewFinder.findViewById(R.id.ivPassiveSkillIcon_3);
		ImageView ivPassiveSkillIcon_4 = (ImageView) viewFinder.findViewById(R.id.ivPassiveSkillIcon_4);
		TextView tvPassiveSkillName_1 = (TextView) viewFinder.findViewById(R.id.tvPassiveSkillName_1);
		TextView tvPassiveSkillName_2 = (TextView) viewFinder.findViewById(R.id.tvPassiveSkillName_2);
		TextView tvPassiveSkillName_3 = (TextView) viewFinder.findViewById(R.id.tvPassiveSkillName_3);
		TextView tvPassiveSkillName_4 = (TextView) viewFinder.findViewById(R.id.tvPassiveSkillName_4);
		
		// Slot 0 of the active list fills the first icon, name and rune views; the five calls
		// below follow the same shift by one.
		setActiveSkill(
				skills.active.get(0),
				career,
				region,
				language,
				ivActiveSkillIcon_1,
				tvActiveSkillName_1,
				tvActiveSkillRuneName_1);
		setActiveSkill(
				skills.active.get(1),
				career,
				region,
				language,
				ivActiveSkillIcon_2,
				tvActiveSkillName_2,
				tvActiveSkillRuneName_2);
		setActiveSkill(
				skills.active.get(2),
				career,
				region,
				language,
				ivActiveSkillIcon_3,
				tvActiveSkillName_3,
				tvActiveSkillRuneName_3);
		setActiveSkill(
				skills.active.get(3),
				career,
				region,
				language,
				ivActiveSkillIcon_4,
				tvActiveSkillName_4,
				tvActiveSkillRuneName_4);
		setActiveSkill(
				skills.active.get(4),
				career,
				region,
				language,
				ivActiveSkillIcon_5,
				tvActiveSkillName_5,
				tvActiveSkillRuneName_5);
		setActiveSkill(
				skills.active.get(5),
				career,
				region,
				language,
				ivActiveSkillIcon_6,
				tvActiveSkillName_6,
				tvActiveSkillRuneName_6);

		// Passive slots map the same way: list index 0 goes to the views ending in _1.
		setPassiveSkill(
				skills.passive.get(0),
				career,
				region,
				language,
				ivPassiveSkillIcon_1,
				tvPassiveSkillName_1);
		setPassiveSkill(
				skills.passive.get(1),
				career,
				region,
				language,
				ivPassiveSkillIcon_2,
				tvPassiveSkillName_2);
		setPassiveSkill(
				skills.passive.get(2),
				career,
				region,
				language,
				ivPassiveSkillIcon_3,
				tvPassiveSkillName_3);
		setPassiveSkill(
				skills.passive.get(3),
				career,
				region,
				language,
				ivPassiveSkillIcon_4,
				tvPassiveSkillName_4);
	}
	

	/**
	 * Null and empty passive skills are treated alike, so a cleared simulator slot shows the
	 * placeholder icon and no name.
	 */
	private static void setPassiveSkill(HeroPassiveSkill passiveSkill,
			String career, String region, String language,
			ImageView ivPassiveSkillIcon, TextView tvPassiveSkillName) {
		if ((passiveSkill == null) || (passiveSkill.isEmpty())) {
			ivPassiveSkillIcon.setImageResource(R.drawable.empty_passive_skill_icon);
			tvPassiveSkillName.setText("");
		} else {
			// The icon is looked up by normalized career plus slug, so the same skill slug gives
			// the same image across calls.
			ivPassiveSkillIcon.setImageBitmap(
					ArmoryDataManager.getInstance().getSkillImageFile(
							Hero.normalizeCareer(career),
							passiveSkill.skill.slug));
			tvPassiveSkillName.setText(passiveSkill.skill.name);
		}
	}

	private static void setActiveSkill(HeroActiveSkill activeSkill,
			String career, String region, String language,
			ImageView ivActiveSkillIcon, TextView tvActiveSkillName,
			TextView tvActiveSkillRuneName) {
		// Null and empty active skills both reset all three views, so a rune name from a slot's
		// earlier content does not linger.
		if ((activeSkill == null) || (activeSkill.isEmpty())) {
			ivActiveSkillIcon.setImageResource(R.drawable.empty_active_skill_icon);
			tvActiveSkillName.setText("");
			tvActiveSkillRuneName.setText("");
		} else {
			ivActiveSkillIcon.setImageBitmap(
					ArmoryDataManager.getInstance().getSkillImageFile(
							Hero.normalizeCareer(career),
							activeSkill.skill.slug));
			tvActiveSkillName.setText(activeSkill.skill.name);
			
			// A skill without a rune shows its name with a blank rune line.
			if ((activeSkill.isEmptyRune())) {
				tvActiveSkillRuneName.setText("");
			} else {
				tvActiveSkillRuneName.setText(activeSkill.rune.name);
			}
		}
	}
}
