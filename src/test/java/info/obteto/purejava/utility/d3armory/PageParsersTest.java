/*
 * Feeds fixed HTML straight into ProfileHomePageParser, HeroDetailPageGearsParser and
 * EquipmentPageParser through their string-taking calls, so no server or file is needed. Each page
 * mixes plain cases with markup quirks the parsers must cope with, such as padded names, classes
 * in either order, absent slots and nested lists. The results then move on to the JSON side: a
 * Profile is built from the parsed page, and an EquipmentInfo makes a round trip through
 * JSonSerializationHelper.
 */
package info.obteto.purejava.utility.d3armory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.obteto.purejava.jsonhelper.JSonSerializationHelper;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.GemSlot;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.PropertyCategory;
import info.obteto.purejava.utility.d3armory.api.Profile;

import org.junit.Test;

/**
 * The profile, hero and tooltip pages read as the app reads them, and a profile built from the page.
 */
public class PageParsersTest {

	/**
	 * Two heroes: Alpha is plain, while Delta has a space-padded name, a female portrait class and
	 * d3-color-hardcore on its level span, which the asserts below read as HardCore.
	 */
	private static final String PROFILE_PAGE = "<html><body><div class=\"top-heroes\">\n"
			+ "<a class=\"hero-portrait-wrapper\" href=\"/d3/en/profile/Tester-1234/hero/1001\"><span class=\"hero-portrait demon-hunter-male\"></span><span class=\"name\">Alpha</span><span class=\"level\">70</span></a>\n"
			+ "<a class=\"hero-portrait-wrapper\" href=\"/d3/en/profile/Tester-1234/hero/1004\"><span class=\"hero-portrait crusader-female\"></span><span class=\"name\"> Delta </span><span class=\"level d3-color-hardcore\">61</span></a>\n"
			+ "</div>\n<p class=\"last-updated\">1/1/2015</p></body></html>";

	@Test
	public void parsesProfilePageIntoProfile() {
		// Region and language are passed in upper case, and Region comes back in lower case.
		ProfileHomePageInfo info = ProfileHomePageParser.parse("Tester", "1234", "US", "EN", PROFILE_PAGE);
		assertEquals("us", info.Region);
		assertEquals("1/1/2015", info.UpdateTime);
		assertEquals(2, info.HeroList.size());
		// The career comes from the portrait class: demon-hunter-male gives demonhunter, and
		// crusader-female gives crusader with Male false.
		assertEquals("demonhunter", info.HeroList.get(0).getCareer());
		assertEquals("1004", info.HeroList.get(1).HeroId);
		// The spaces around the name are trimmed.
		assertEquals("Delta", info.HeroList.get(1).HeroName);
		assertEquals("crusader", info.HeroList.get(1).getCareer());
		assertTrue(info.HeroList.get(1).HardCore);
		assertFalse(info.HeroList.get(1).Male);

		// The profile and tag screens read progression and fallenHeroes of any profile.
		Profile profile = Profile.getProfile(info);
		// The page has no progression or fallen heroes, yet both come back non-null: act1 is false
		// and the list is empty.
		assertEquals(2, profile.heroes.size());
		assertFalse(profile.progression.act1);
		assertEquals(0, profile.fallenHeroes.size());
	}

	@Test
	public void parsesHeroPageGears() {
		// Only head and mainHand sit on the sheet; the templar has a filled special slot and a
		// neck slot with no tooltip, and there is no scoundrel block.
		HeroDetailPageGearsParser.GearsOnHeroPage gears = HeroDetailPageGearsParser.parseGears("<div class=\"profile-sheet\">\n"
				+ "<li class=\"slot-head\"><a class=\"slot-link\" data-d3tooltip=\"item/HEADPARAMS\"></a></li>\n"
				+ "<li class=\"slot-mainHand\"><a class=\"slot-link\" data-d3tooltip=\"item/MHPARAMS\"></a></li>\n"
				+ "</div>\n<div class=\"followers\"><div class=\"follower-wrapper templar\"><ul class=\"items\">\n"
				+ "<li><a class=\"slot slot-special\" data-d3tooltip=\"item/RELIC\"></a></li>\n"
				+ "<li><span class=\"slot slot-neck\"></span></li>\n</ul></div></div>");
		assertEquals("item/HEADPARAMS", gears.head);
		assertEquals("item/MHPARAMS", gears.mainHand);
		// Three outcomes are told apart: a slot absent from the sheet is null, a follower slot
		// without a tooltip is an empty string, and a missing follower block leaves that follower
		// null.
		assertNull(gears.neck);
		assertEquals("item/RELIC", gears.templar.special);
		assertEquals("", gears.templar.neck);
		assertNull(gears.scoundrel);
	}

	@Test
	public void parsesTooltipPageWithAdjacentAndClasslessEffects() {
		// The markup mixes the cases the parser must handle: affix and color classes in either
		// order, a property inside a nested div, a plain gem, a legendary gem with its own list of
		// effects, and an empty socket.
		String page = "<div class=\"tooltip-head\"><h3 class=\"d3-color-orange\">Test Helm</h3></div>\n"
				+ "<span style=\"background-image: url(http://us.media.example/icons/large/helm.png);\"></span>\n"
				+ "<ul class=\"item-type-right\"> <li class=\"item-slot\">Head</li> </ul>\n"
				+ "<ul class=\"item-type\"> <li><span class=\"d3-color-orange\">Legendary Helm</span></li> </ul>\n"
				+ "<ul class=\"item-armor-weapon item-armor-armor\"> <li><span class=\"value\">512</span></li> </ul>\n"
				+ "<ul class=\"item-effects\"><p class=\"item-property-category\">Primary</p><li class=\"d3-color-blue d3-item-property-default\">+<span class=\"value\">500</span> Dexterity</li>"
				+ "<li class=\"d3-item-property-utility d3-color-gold\">+<span class=\"value\">12</span> %  Life</li><div><li class=\"d3-item-property-default\">hidden</li></div>\n"
				+ "<li class=\"full-socket d3-color-white\"><img class=\"gem\" src=\"http://us.media.example/icons/small/emerald_15_demonhunter_male.png\" /><span class=\"socket-effect\">+100% Critical Hit Damage</span></li>"
				+ "<li class=\"full-socket\"><img class=\"gem\" src=\"http://us.media.example/icons/small/unique_gem_001_x1_demonhunter_male.png\" /><span class=\"d3-color-orange\">Bane of the Trapped</span><span class=\"item-jewel-rank\">Rank 25</span>"
				+ "<ul><li class=\"jewel-effect d3-color-orange\">Increase damage by 15%.</li><li>Upgrade rank 50</li><li class=\"jewel-effect\">Slow enemies.</li></ul></li>"
				+ "<li class=\"empty-socket d3-color-blue\">Empty Socket</li>\n</ul>\n"
				+ "<ul class=\"item-extras\"> <li class=\"item-reqlevel\"><span class=\"value\">70</span></li> <li>Account Bound</li> </ul>";
		// This overload parses the given HTML for tooltip params item/X without fetching anything.
		EquipmentInfo item = EquipmentPageParser.parse("item/X", page);
		assertEquals("Test Helm", item.Name);
		// The d3-color- prefix of the title's class is dropped.
		assertEquals("orange", item.Color);
		// The URI is taken from the url(...) of the inline background-image style.
		assertEquals("http://us.media.example/icons/large/helm.png", item.ImageFileUri);
		assertEquals("Head", item.EquipmentSlot);
		assertEquals("Legendary Helm", item.EquipmentType);
		assertEquals("70", item.ReqLevel);
		PropertyCategory primary = item.PropertyCategoryList.get(0);
		// The count is two, not three, because the li inside the nested div is not counted.
		assertEquals(2, primary.PropertyList.size());
		assertEquals("+500 Dexterity", primary.PropertyList.get(0).Property);
		// Tags are stripped and spacing is tidied: '+<span>12</span> %  Life' gives '+12% Life'.
		assertEquals("+12% Life", primary.PropertyList.get(1).Property);
		assertEquals("utility", primary.PropertyList.get(1).AffixType);
		assertEquals(3, item.GemSlotList.size());
		GemSlot legendary = item.GemSlotList.get(1);
		assertEquals("Rank 25", legendary.Rank);
		// Only li elements with class jewel-effect count, so 'Upgrade rank 50' is skipped and 2 of
		// the 3 remain.
		assertEquals(2, legendary.SubpropertyList.size());
		assertEquals("Slow enemies.", legendary.SubpropertyList.get(1).Property);
		// An empty socket keeps its text as Property.
		assertEquals("Empty Socket", item.GemSlotList.get(2).Property);

		// The item-info cache keeps it as JSON, the main property as armor.
		EquipmentInfo cached = JSonSerializationHelper.jsonstring2Object(JSonSerializationHelper.object2JSonString(item), EquipmentInfo.class);
		// The parser made MainProperty an ArmorMainProperty, and the cast shows that JSON restores
		// that subclass.
		assertEquals("512", ((EquipmentInfo.ArmorMainProperty) cached.MainProperty).Armor);
		assertEquals("+100% Critical Hit Damage", cached.GemSlotList.get(0).Property);
	}
}
