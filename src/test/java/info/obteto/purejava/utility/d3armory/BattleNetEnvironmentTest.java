/*
 * Checks BattleNetTag.parse and the URL builders of D3ApiEnvironment and BattleNetEnvironment by
 * comparing the strings they return; nothing is fetched.
 */
package info.obteto.purejava.utility.d3armory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import info.obteto.purejava.utility.d3armory.api.D3ApiEnvironment;

import org.junit.Test;

/**
 * A tag as the user types it and the URLs built from it.
 */
public class BattleNetEnvironmentTest {

	@Test
	public void parsesTagAndBuildsUrls() throws Exception {
		// The space survives parsing and appears as '+' in the profile API URL below.
		BattleNetTag tag = BattleNetTag.parse("Te ster#1234");
		assertEquals("Te ster", tag.Name);
		assertEquals("1234", tag.Id);
		// A tag without '#' gives null rather than an exception.
		assertNull(BattleNetTag.parse("Tester"));

		assertEquals("http://us.battle.net/api/d3/profile/Te+ster-1234/?locale=en",
				D3ApiEnvironment.getProfileApi("us", "en", tag.Name, tag.Id));
		assertEquals("http://eu.battle.net/api/d3/profile/Tester-1234/hero/1001?locale=de",
				D3ApiEnvironment.getHeroApi("eu", "de", "Tester", "1234", "1001"));
		// With region tw and true, the URL uses zh although en was passed.
		assertEquals("http://tw.battle.net/d3/zh/profile/Tester-1234/",
				BattleNetEnvironment.getProfileHomePageUri("tw", "en", "Tester", "1234", true));
		assertEquals("http://kr.battle.net/d3/en/profile/Tester-1234/hero/1001",
				BattleNetEnvironment.getHeroDetailPageUri("kr", "en", "Tester", "1234", "1001", false));
		// Region cn is refused with a RuntimeException rather than given a URL.
		assertThrows(RuntimeException.class, () -> BattleNetEnvironment.getProfileHomePageUri("cn", "zh", "Tester", "1234", true));
		// The tooltip host follows the language.
		assertEquals("http://eu.battle.net/d3/fr/tooltip/item/Cj0I",
				BattleNetEnvironment.getEquipmentTooltipPageUri("us", "fr", "item/Cj0I"));
		// Region kr with en still gives host us, so the region argument doesn't pick the host
		// here.
		assertEquals("http://us.battle.net/d3/en/tooltip/item/Cj0I",
				BattleNetEnvironment.getEquipmentTooltipPageUri("kr", "en", "item/Cj0I"));
	}
}
