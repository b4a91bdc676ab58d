package info.obteto.purejava.utility.d3armory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import info.obteto.purejava.basicio.FileHelper;
import info.obteto.purejava.datatype.StringHelper;
import info.obteto.purejava.security.SecurityHelper;
import info.obteto.purejava.utility.d3armory.api.D3ApiEnvironment;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A tag as the user types it, the URLs built from it, number display and the item cache's file name.
 */
public class BattleNetEnvironmentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parsesTagAndBuildsUrls() throws Exception {
		BattleNetTag tag = BattleNetTag.parse("Te ster#1234");
		assertEquals("Te ster", tag.Name);
		assertEquals("1234", tag.Id);
		assertNull(BattleNetTag.parse("Tester"));

		assertEquals("http://us.battle.net/api/d3/profile/Te+ster-1234/?locale=en",
				D3ApiEnvironment.getProfileApi("us", "en", tag.Name, tag.Id));
		assertEquals("http://eu.battle.net/api/d3/profile/Tester-1234/hero/1001?locale=de",
				D3ApiEnvironment.getHeroApi("eu", "de", "Tester", "1234", "1001"));
		assertEquals("http://tw.battle.net/d3/zh/profile/Tester-1234/",
				BattleNetEnvironment.getProfileHomePageUri("tw", "en", "Tester", "1234", true));
		assertEquals("http://kr.battle.net/d3/en/profile/Tester-1234/hero/1001",
				BattleNetEnvironment.getHeroDetailPageUri("kr", "en", "Tester", "1234", "1001", false));
		assertThrows(RuntimeException.class, () -> BattleNetEnvironment.getProfileHomePageUri("cn", "zh", "Tester", "1234", true));
		// The tooltip host follows the language.
		assertEquals("http://eu.battle.net/d3/fr/tooltip/item/Cj0I",
				BattleNetEnvironment.getEquipmentTooltipPageUri("us", "fr", "item/Cj0I"));
		assertEquals("http://us.battle.net/d3/en/tooltip/item/Cj0I",
				BattleNetEnvironment.getEquipmentTooltipPageUri("kr", "en", "item/Cj0I"));
	}

	@Test
	public void formatsNumbersAndNamesCacheFiles() {
		assertEquals("10000000.00", StringHelper.double2String(1.0E7, 2));
		assertEquals("12.35", StringHelper.double2String(12.345, 2));
		assertEquals("1250001", StringHelper.double2String(1250000.5));

		String name = SecurityHelper.makeSha1("item/Cj0I/+AB==");
		assertEquals("3b3d25fa3d5c4879d455616a5dd2446fdba5e80c", name);
		File cached = new File(tmp.getRoot(), "_item_info_cache/" + name);
		assertTrue(FileHelper.writeTextFile("{}", cached));
		assertEquals("{}", FileHelper.readTextFile(new File(tmp.getRoot(), "_item_info_cache/" + SecurityHelper.makeSha1("item/Cj0I/+AB=="))));
	}
}
