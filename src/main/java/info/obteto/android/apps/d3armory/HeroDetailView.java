/*
 * Copies a hero's statistics into text views and shows or hides a seasonal marker. Views are found
 * through an IViewFinder, so any caller that can look up views by id can use it. Every id must
 * resolve to a view of the cast type, and apiHero and apiHero.stats must be non-null, or the call
 * throws. Values pass through StringHelper.double2String with the argument 2. Fractional stats are
 * scaled to percentages, crit damage is shown as the bonus above 1.0, and block amount is shown as
 * a range.
 */
package info.obteto.android.apps.d3armory;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import info.obteto.purejava.datatype.StringHelper;
import info.obteto.purejava.utility.d3armory.api.Hero;

public class HeroDetailView {
	/**
	 * All lookups happen before any text is set, so a missing id fails before any view is changed.
	 */
	public static void setHeroDetailViewData(Context context, IViewFinder viewFinder, Hero apiHero) {
		TextView tvStrength = (TextView)viewFinder.findViewById(R.id.tvStrength);
		TextView tvDexterity = (TextView)viewFinder.findViewById(R.id.tvDexterity);
		TextView tvIntelligence = (TextView)viewFinder.findViewById(R.id.tvIntelligence);
		TextView tvVitality = (TextView)viewFinder.findViewById(R.id.tvVitality);
		TextView tvArmor = (TextView)viewFinder.findViewById(R.id.tvArmor);
		TextView tvToughness = (TextView)viewFinder.findViewById(R.id.tvToughness);
		TextView tvRecovery = (TextView)viewFinder.findViewById(R.id.tvRecovery);
		TextView tvDamage = (TextView)viewFinder.findViewById(R.id.tvDamage);
		TextView tvLife = (TextView)viewFinder.findViewById(R.id.tvLife);
		TextView tvPhysicalResist = (TextView)viewFinder.findViewById(R.id.tvPhysicalResist);
		TextView tvColdResist = (TextView)viewFinder.findViewById(R.id.tvColdResist);
		TextView tvFireResist = (TextView)viewFinder.findViewById(R.id.tvFireResist);
		TextView tvLightningResist = (TextView)viewFinder.findViewById(R.id.tvLightningResist);
		TextView tvPoisonResist = (TextView)viewFinder.findViewById(R.id.tvPoisonResist);
		TextView tvArcaneResist = (TextView)viewFinder.findViewById(R.id.tvArcaneResist);
		TextView tvDamageIncrease = (TextView)viewFinder.findViewById(R.id.tvDamageIncrease);
		TextView tvCritChance = (TextView)viewFinder.findViewById(R.id.tvCritChance);
		TextView tvDamageReduction = (TextView)viewFinder.findViewById(R.id.tvDamageReduction);
		TextView tvAttackSpeed = (TextView)viewFinder.findViewById(R.id.tvAttackSpeed);
		TextView tvCritDamage = (TextView)viewFinder.findViewById(R.id.tvCritDamage);
		TextView tvBlockChance = (TextView)viewFinder.findViewById(R.id.tvBlockChance);
		TextView tvThorns = (TextView)viewFinder.findViewById(R.id.tvThorns);
		TextView tvLifeSteal = (TextView)viewFinder.findViewById(R.id.tvLifeSteal);
		TextView tvLifePerKill = (TextView)viewFinder.findViewById(R.id.tvLifePerKill);
		TextView tvLifeOnHit = (TextView)viewFinder.findViewById(R.id.tvLifeOnHit);
		TextView tvBlockAmount = (TextView)viewFinder.findViewById(R.id.tvBlockAmount);
		TextView tvGoldFind = (TextView)viewFinder.findViewById(R.id.tvGoldFind);
		TextView tvMagicFind = (TextView)viewFinder.findViewById(R.id.tvMagicFind);
		ImageView ivSeasonalLeaf = (ImageView)viewFinder.findViewById(R.id.ivSeasonalLeaf);

		// Plain values are shown as stored, each formatted with the same argument 2.
		tvStrength.setText(StringHelper.double2String(apiHero.stats.strength, 2));
		tvDexterity.setText(StringHelper.double2String(apiHero.stats.dexterity, 2));
		tvIntelligence.setText(StringHelper.double2String(apiHero.stats.intelligence, 2));
		tvVitality.setText(StringHelper.double2String(apiHero.stats.vitality, 2));
		tvArmor.setText(StringHelper.double2String(apiHero.stats.armor, 2));
		tvToughness.setText(StringHelper.double2String(apiHero.stats.toughness, 2));
		tvRecovery.setText(StringHelper.double2String(apiHero.stats.healing, 2));
		tvDamage.setText(StringHelper.double2String(apiHero.stats.damage, 2));
		tvLife.setText(StringHelper.double2String(apiHero.stats.life, 2));
		tvPhysicalResist.setText(StringHelper.double2String(apiHero.stats.physicalResist, 2));
		tvColdResist.setText(StringHelper.double2String(apiHero.stats.coldResist, 2));
		tvFireResist.setText(StringHelper.double2String(apiHero.stats.fireResist, 2));
		tvLightningResist.setText(StringHelper.double2String(apiHero.stats.lightningResist, 2));
		tvPoisonResist.setText(StringHelper.double2String(apiHero.stats.poisonResist, 2));
		tvArcaneResist.setText(StringHelper.double2String(apiHero.stats.arcaneResist, 2));
		// Stored as fractions and scaled for display, e.g. 0.125 becomes 12.5 and is followed by
		// "%".
		tvDamageIncrease.setText(StringHelper.double2String(apiHero.stats.damageIncrease * 100.0, 2) + "%");
		tvCritChance.setText(StringHelper.double2String(apiHero.stats.critChance * 100.0, 2) + "%");
		tvDamageReduction.setText(StringHelper.double2String(apiHero.stats.damageReduction * 100.0, 2) + "%");
		tvAttackSpeed.setText(StringHelper.double2String(apiHero.stats.attackSpeed, 2));
		// Crit damage is stored as a multiplier, so 1.0 is subtracted first: 1.5 gives (1.5 - 1.0)
		// * 100 = 50, shown with a leading "+" and a trailing "%".
		tvCritDamage.setText("+" + StringHelper.double2String((apiHero.stats.critDamage - 1.0) * 100.0, 2) + "%");
		tvBlockChance.setText(StringHelper.double2String(apiHero.stats.blockChance * 100.0, 2) + "%");
		tvThorns.setText(StringHelper.double2String(apiHero.stats.thorns, 2));
		tvLifeSteal.setText(StringHelper.double2String(apiHero.stats.lifeSteal * 100.0, 2) + "%");
		tvLifePerKill.setText(StringHelper.double2String(apiHero.stats.lifePerKill, 2));
		tvLifeOnHit.setText(StringHelper.double2String(apiHero.stats.lifeOnHit, 2));
		// A range is shown only when the maximum is positive, e.g. min 1000 and max 1500 give the
		// two formatted values joined by " - ". Otherwise the text is the literal "0", whatever
		// the minimum is.
		tvBlockAmount.setText((apiHero.stats.blockAmountMax > 0) ? (StringHelper.double2String(apiHero.stats.blockAmountMin, 2) + " - " + StringHelper.double2String(apiHero.stats.blockAmountMax, 2)) : "0");
		tvGoldFind.setText(StringHelper.double2String(apiHero.stats.goldFind * 100.0, 2) + "%");
		tvMagicFind.setText(StringHelper.double2String(apiHero.stats.magicFind * 100.0, 2) + "%");

		// GONE rather than INVISIBLE, so a non-seasonal hero leaves no empty space where the
		// marker would be.
		ivSeasonalLeaf.setVisibility(apiHero.seasonal ? View.VISIBLE : View.GONE);
	}
}
