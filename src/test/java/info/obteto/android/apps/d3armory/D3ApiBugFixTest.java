/*
 * Builds a level-70, paragon-100 hero with fire resist 100 from JSON, passes it through
 * D3ApiBugFix.fixHero, and reads the fire resist back.
 */
package info.obteto.android.apps.d3armory;

import static org.junit.Assert.assertEquals;

import info.obteto.purejava.utility.d3armory.api.Hero;

import org.junit.Test;

/**
 * The resist bonus of intelligence classes, on the class names the API sends.
 */
public class D3ApiBugFixTest {

	private static double fixedFireResist(String career) {
		Hero hero = Hero.getHero("{\"id\":\"1\",\"class\":\"" + career + "\",\"level\":70,\"paragonLevel\":100,\"stats\":{\"fireResist\":100}}");
		D3ApiBugFix.fixHero(hero);
		return hero.stats.fireResist;
	}

	@Test
	public void witchDoctorAndWizardGetTheTripleBonus() {
		// (70 + 100 - 1) * 3 / 10 = 50.7; other classes get 16.9.
		assertEquals(151, fixedFireResist("witch-doctor"), 0);
		assertEquals(151, fixedFireResist("wizard"), 0);
		assertEquals(117, fixedFireResist("demon-hunter"), 0);
	}
}
