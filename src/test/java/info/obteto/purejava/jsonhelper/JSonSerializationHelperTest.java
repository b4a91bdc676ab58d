package info.obteto.purejava.jsonhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import info.obteto.purejava.utility.d3armory.EquipmentInfo;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.ShieldMainProperty;
import info.obteto.purejava.utility.d3armory.api.Hero;
import info.obteto.purejava.utility.d3armory.api.Profile;

import java.util.ArrayList;

import org.junit.Test;

/**
 * JSON jobs: the API's profile and hero JSON (shaped like the sample account) and the app's own
 * files written and read back through JSonSerializationHelper.
 */
public class JSonSerializationHelperTest {

	private static String json(String s) {
		return s.replace('\'', '"');
	}

	private static final String SKILL = "{'skill':{'slug':'%s','name':'N','description':'D'}%s}";

	private static String hero(String id, String name, String career, int level, boolean hardcore, boolean dead) {
		StringBuilder active = new StringBuilder();
		for (String slug : "hungering-arrow impale vault preparation companion sentry".split(" "))
			active.append(active.length() > 0 ? "," : "").append(String.format(SKILL, slug, ",'rune':{'type':'a','name':'R','description':'D'}"));
		StringBuilder passive = new StringBuilder();
		for (String slug : "steady-aim archery ballistics custom-engineering".split(" "))
			passive.append(passive.length() > 0 ? "," : "").append(String.format(SKILL, slug, ""));
		return "{'id':" + id + ",'name':'" + name + "','class':'" + career + "','gender':0,'level':" + level
				+ ",'paragonLevel':100,'hardcore':" + hardcore + ",'seasonal':true,'dead':" + dead + ",'last-updated':1449072000,"
				+ "'items':{'head':{'tooltipParams':'item/HEAD'},'mainHand':{'tooltipParams':'item/MH'}},"
				+ "'skills':{'active':[" + active + "],'passive':[" + passive + "]},"
				+ "'progression':{'act1':{'completed':true}},"
				+ "'stats':{'life':1250000.5,'damage':345678.9,'critChance':0.45,'primaryResource':125,'secondaryResource':30},"
				+ "'followers':{'templar':{'slug':'templar','level':70,'items':{'special':{'tooltipParams':'item/REL'}},"
				+ "'stats':{'goldFind':0.25,'magicFind':0.5,'experienceBonus':0},'skills':[" + String.format(SKILL, "heal", "") + ","
				+ String.format(SKILL, "loyalty", "") + "," + String.format(SKILL, "charge", "") + "," + String.format(SKILL, "inspire", "") + "]}},"
				+ "'kills':{'elites':321},'death':{'time':1449000000}}";
	}

	@Test
	public void readsProfileAndHeroJsonOfTheApi() {
		String profileJson = json("{'battleTag':'Tester#1234','lastUpdated':1449072000,"
				+ "'heroes':[{'id':1001,'name':'Alpha','class':'demon-hunter','gender':0,'level':70,'paragonLevel':100,'hardcore':false,'seasonal':true,'dead':false,'last-updated':1449072000},"
				+ "{'id':1002,'name':'Beta','class':'wizard','gender':1,'level':61,'paragonLevel':0,'hardcore':true,'seasonal':false,'dead':false,'last-updated':1449000000}],"
				+ "'artisans':[{'slug':'blacksmith','level':12},{'slug':'jeweler','level':10}],'hardcoreArtisans':[{'slug':'Blacksmith','level':5}],"
				+ "'progression':{'act1':true,'act2':true,'act3':false,'act4':false,'act5':false},'hardcoreProgression':{'act1':true},"
				+ "'fallenHeroes':[" + hero("1003", "Gamma", "barbarian", 55, true, true) + "]}");
		Profile profile = Profile.getProfile(profileJson);
		assertTrue(profile.isValid());
		assertEquals(2, profile.heroes.size());
		Profile.HeroInfoInProfile beta = profile.heroes.get(1);
		assertEquals("1002", beta.id);
		assertEquals("wizard", beta.career);
		assertFalse(beta.male);
		assertTrue(beta.hardcore);
		assertEquals(12, profile.getBlacksmithLevel());
		assertEquals(10, profile.getJewelerLevel());
		assertEquals(5, profile.getHCBlacksmithLevel());
		assertTrue(profile.progression.act2);
		assertFalse(profile.progression.act3);
		assertEquals(1449072000000L, profile.lastUpdated.getTime());
		Hero gamma = profile.fallenHeroes.get(0);
		assertEquals(321, gamma.kills.elites);
		assertEquals(1449000000L, gamma.death.time);

		Hero hero = Hero.getHero(json(hero("1001", "Alpha", "demon-hunter", 70, false, false)));
		assertTrue(hero.isValid());
		assertEquals(Hero.Career_DemonHunter, Hero.normalizeCareer(hero.career));
		assertEquals("item/MH", hero.getEquipment(Hero.Gear_MainHand).tooltipParams);
		assertEquals(6, hero.skills.active.size());
		assertEquals("sentry", hero.skills.active.get(5).skill.slug);
		assertEquals("custom-engineering", hero.skills.passive.get(3).skill.slug);
		assertEquals(1250000.5, hero.stats.life, 0);
		assertEquals("inspire", hero.followers.templar.skills.get(3).skill.slug);
		assertEquals(0.5, hero.followers.templar.stats.magicFind, 0);

		// The app keeps a hero as api_hero.json and reads it back.
		Hero again = JSonSerializationHelper.jsonstring2Object(JSonSerializationHelper.object2JSonString(hero), Hero.class);
		assertEquals("Alpha", again.name);
		assertEquals("item/REL", again.followers.templar.items.special.tooltipParams);
		assertEquals("a", again.skills.active.get(0).rune.type);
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

		ArrayList<EquipmentInfo> back = JSonSerializationHelper.jsonString2ObjectArray(
				JSonSerializationHelper.objectArray2JSonString(list), EquipmentInfo.class);
		assertEquals(2, back.size());
		ShieldMainProperty mainBack = (ShieldMainProperty) back.get(0).MainProperty;
		assertEquals("2000-3000", mainBack.BlockAmount);
		assertEquals("512", mainBack.Armor);
		assertEquals("+500 Dexterity", back.get(0).PropertyCategoryList.get(0).PropertyList.get(0).Property);
		assertNull(back.get(1).MainProperty);
		assertEquals("Ring", back.get(1).Name);

		// Strict types: an undefined key is an Error, a value of the wrong type nulls the object.
		assertNull(JSonSerializationHelper.jsonstring2Object(json("{'GemSlotList':'x'}"), EquipmentInfo.class));
		Error undefined = assertThrows(Error.class, () -> JSonSerializationHelper.jsonstring2Object(json("{'Nme':'x'}"), EquipmentInfo.class));
		assertTrue(undefined.getMessage().contains("Nme"));
	}
}
