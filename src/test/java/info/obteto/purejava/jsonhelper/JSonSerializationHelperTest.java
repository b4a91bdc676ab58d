/*
 * Checks the JSON side against fixed data only. Profile.getProfile and Hero.getHero parse the
 * sample account's files, read with FileHelper. JSonSerializationHelper then writes a Hero and a
 * list of EquipmentInfo to JSON and reads them back. The round trips pin that nested lists,
 * follower items and a MainProperty held as a subclass all survive, and the last asserts pin how
 * the reader treats bad input. Nothing is fetched over the network, and the files are found
 * relative to the working directory.
 */
package info.obteto.purejava.jsonhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import info.obteto.purejava.basicio.FileHelper;
import info.obteto.purejava.utility.d3armory.EquipmentInfo;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.ShieldMainProperty;
import info.obteto.purejava.utility.d3armory.api.Hero;
import info.obteto.purejava.utility.d3armory.api.Profile;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;

/**
 * JSON jobs: the API's profile and hero JSON (the stand-in's sample account) and the app's own
 * files written and read back through JSonSerializationHelper.
 */
public class JSonSerializationHelperTest {

	/**
	 * Swaps single quotes for double quotes so JSON can be written in Java literals without
	 * escaping, e.g. {'Nme':'x'} becomes {"Nme":"x"}; a literal that holds an apostrophe would be
	 * changed too.
	 */
	private static String json(String s) {
		return s.replace('\'', '"');
	}

	/**
	 * This is a relative path, so the tests must run from the project root; it mirrors the host
	 * and path of the profile API, which is why GameWebServer serves these same files in
	 * HttpHelperTest.
	 */
	private static final File SAMPLE = new File("stubs/data/us.battle.net/api/d3/profile/Tester-1234");

	@Test
	public void readsProfileAndHeroJsonOfTheApi() {
		Profile profile = Profile.getProfile(FileHelper.readTextFile(new File(SAMPLE, "index.json")));
		assertTrue(profile.isValid());
		assertEquals(2, profile.heroes.size());
		Profile.HeroInfoInProfile beta = profile.heroes.get(1);
		assertEquals("1002", beta.id);
		assertEquals("wizard", beta.career);
		assertFalse(beta.male);
		assertTrue(beta.hardcore);
		assertEquals(12, profile.getBlacksmithLevel());
		assertEquals(8, profile.getHCJewelerLevel());
		assertTrue(profile.progression.act5);
		assertEquals(1420070400000L, profile.lastUpdated.getTime());
		// fallenHeroes holds full Hero objects, so a dead hero's kills, death and skills are read
		// by the same classes as a live hero's.
		Hero gamma = profile.fallenHeroes.get(0);
		assertEquals(321, gamma.kills.elites);
		assertEquals(1419984000L, gamma.death.time);
		assertEquals("wrath-of-the-berserker", gamma.skills.active.get(5).skill.slug);

		Hero hero = Hero.getHero(FileHelper.readTextFile(new File(SAMPLE, "hero/1001.json")));
		assertTrue(hero.isValid());
		// The career is compared after normalizeCareer, so the test holds for any spelling in the
		// JSON that maps to Career_DemonHunter.
		assertEquals(Hero.Career_DemonHunter, Hero.normalizeCareer(hero.career));
		assertEquals("item/alpha-mainHand", hero.getEquipment(Hero.Gear_MainHand).tooltipParams);
		assertEquals(6, hero.skills.active.size());
		assertEquals("sentry", hero.skills.active.get(5).skill.slug);
		assertEquals("custom-engineering", hero.skills.passive.get(3).skill.slug);
		// A delta of 0 demands exactly equal doubles, which holds because the parsed decimal text
		// and the Java literal give the same double.
		assertEquals(824690.0, hero.stats.life, 0);
		assertEquals("inspire", hero.followers.templar.skills.get(3).skill.slug);
		assertEquals(0.2, hero.followers.templar.stats.magicFind, 0);
		assertEquals("erosion", hero.followers.enchantress.skills.get(3).skill.slug);

		// The app keeps a hero as api_hero.json and reads it back.
		Hero again = JSonSerializationHelper.jsonstring2Object(JSonSerializationHelper.object2JSonString(hero), Hero.class);
		assertEquals("Alpha", again.name);
		assertEquals("item/alpha-templar-special", again.followers.templar.items.special.tooltipParams);
		assertEquals("b", again.skills.active.get(1).rune.type);
	}

	@Test
	public void writesAndReadsObjectsAndArraysWithTheirMainProperty() {
		EquipmentInfo shield = new EquipmentInfo();
		shield.Name = "Test Shield";
		ShieldMainProperty main = new ShieldMainProperty();
		main.Armor = "512";
		main.ChanceToBlock = "20.0%";
		main.BlockAmount = "2000-3000";
		shield.MainProperty = main;
		shield.PropertyCategoryList.add(new EquipmentInfo.PropertyCategory("Primary", "white"));
		shield.PropertyCategoryList.get(0).PropertyList.add(new EquipmentInfo.Property("+500 Dexterity", "default", "blue"));
		EquipmentInfo plain = new EquipmentInfo();
		plain.Name = "Ring";
		ArrayList<EquipmentInfo> list = new ArrayList<EquipmentInfo>();
		list.add(shield);
		list.add(plain);

		// The cast below only works if the reader restores ShieldMainProperty itself, not just the
		// declared type of MainProperty.
		ArrayList<EquipmentInfo> back = JSonSerializationHelper.jsonString2ObjectArray(
				JSonSerializationHelper.objectArray2JSonString(list), EquipmentInfo.class);
		assertEquals(2, back.size());
		ShieldMainProperty mainBack = (ShieldMainProperty) back.get(0).MainProperty;
		assertEquals("2000-3000", mainBack.BlockAmount);
		assertEquals("512", mainBack.Armor);
		assertEquals("+500 Dexterity", back.get(0).PropertyCategoryList.get(0).PropertyList.get(0).Property);
		// An item whose MainProperty was never set comes back with null there, not an empty
		// object.
		assertNull(back.get(1).MainProperty);
		assertEquals("Ring", back.get(1).Name);

		// Strict types: an undefined key is an Error, a value of the wrong type nulls the object.
		assertNull(JSonSerializationHelper.jsonstring2Object(json("{'GemSlotList':'x'}"), EquipmentInfo.class));
		// assertThrows hands back the Error, so its message can be checked to name the unknown
		// key.
		Error undefined = assertThrows(Error.class, () -> JSonSerializationHelper.jsonstring2Object(json("{'Nme':'x'}"), EquipmentInfo.class));
		assertTrue(undefined.getMessage().contains("Nme"));
	}
}
