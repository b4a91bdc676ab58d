/*
 * Corrects a loaded Hero's stats in place with three adjustments, run in a fixed order: a
 * level-based resist bonus, the monk passive that sets all resists to the highest one, and the
 * barbarian passive that adds crit damage. The resist bonus runs before the monk step, so the
 * highest resist already includes it.
 */
package info.obteto.android.apps.d3armory;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;
import info.obteto.purejava.utility.d3armory.api.Hero;
import info.obteto.purejava.utility.d3armory.api.HeroPassiveSkill;

public class D3ApiBugFix
{
	public static void fixHero(Hero hero)
	{
		// 元素抗性总是低了点。
		D3ApiBugFix.fixResistFromBasicIntelligence(hero);
		// 僧侣：面面俱到，万物齐一的意思是，所有元素抗性=最高的那个元素抗性。
		D3ApiBugFix.fixMonkOneWithEverything(hero);
		// Barbarian: Ruthless: +50% crit damage
		D3ApiBugFix.fixBarbarianRuthless(hero);
	}
	
	/**
	 * The bonus is (level + paragonLevel - 1) tenths per point: three-tenths for a wizard or witch
	 * doctor, one-tenth for anyone else. For example, a wizard at level 60 with paragon 11 gets 70
	 * * 3 / 10.0 = 21 added to every resist, and a barbarian at the same levels gets 7. Each sum
	 * is rounded to the nearest whole number.
	 */
	private static void fixResistFromBasicIntelligence(Hero hero)
	{
		double additionalResist = 0;
		if(hero.career.equalsIgnoreCase("wizard") || Hero.normalizeCareer(hero.career).equals(Hero.Career_WitchDoctor))
			additionalResist = (hero.level + hero.paragonLevel - 1) * 3 / 10.0;
		else
			additionalResist = (hero.level + hero.paragonLevel - 1) * 1 / 10.0;
		
		hero.stats.physicalResist = Math.round(hero.stats.physicalResist + additionalResist);
		hero.stats.fireResist = Math.round(hero.stats.fireResist + additionalResist);
		hero.stats.coldResist = Math.round(hero.stats.coldResist + additionalResist);
		hero.stats.lightningResist = Math.round(hero.stats.lightningResist + additionalResist);
		hero.stats.poisonResist = Math.round(hero.stats.poisonResist + additionalResist);
		hero.stats.arcaneResist = Math.round(hero.stats.arcaneResist + additionalResist);
	}
	
	/**
	 * Applies only when a non-empty passive slot has the slug "one-with-everything". For example,
	 * resists of 300, 500 and 400 all become 500.
	 */
	private static void fixMonkOneWithEverything(Hero hero)
	{
		if(hero.career.equalsIgnoreCase("monk"))
		{
			// one-with-everything
			HeroPassiveSkill oneWithEverythingSkill = Iterators.find(
				hero.skills.passive.iterator(),
				new Predicate<HeroPassiveSkill>()
				{
					@Override
					public boolean apply(HeroPassiveSkill input)
					{
						// The isEmpty check comes before input.skill is read, so unused passive
						// slots are skipped.
						return !input.isEmpty()
							&& input.skill.slug.equalsIgnoreCase("one-with-everything");
					}
				},
				null);
			if(oneWithEverythingSkill != null)
			{
				double r = hero.stats.physicalResist;
				r = Math.max(r, hero.stats.fireResist);
				r = Math.max(r, hero.stats.coldResist);
				r = Math.max(r, hero.stats.lightningResist);
				r = Math.max(r, hero.stats.poisonResist);
				r = Math.max(r, hero.stats.arcaneResist);
				
				hero.stats.physicalResist = r;
				hero.stats.fireResist = r;
				hero.stats.coldResist = r;
				hero.stats.lightningResist = r;
				hero.stats.poisonResist = r;
				hero.stats.arcaneResist = r;
			}
		}
	}

	/**
	 * Applies only to barbarians who have a non-empty passive with the slug "ruthless". The flat
	 * 0.5 is added once, even if called repeatedly on different hero objects.
	 */
	private static void fixBarbarianRuthless(Hero hero)
	{
		if(hero.career.equalsIgnoreCase("barbarian"))
		{
			// ruthless
			HeroPassiveSkill ruthlessSkill = Iterators.find(
				hero.skills.passive.iterator(),
				new Predicate<HeroPassiveSkill>()
				{
					@Override
					public boolean apply(HeroPassiveSkill input)
					{
						return !input.isEmpty()
							&& input.skill.slug.equalsIgnoreCase("ruthless");
					}
				},
				null);
			if(ruthlessSkill != null)
			{
				// 注意，50%是在基础暴击的基础上再加50%。直接加到stats.critDamage上。
				hero.stats.critDamage += 0.5;
			}
		}
	}
}
