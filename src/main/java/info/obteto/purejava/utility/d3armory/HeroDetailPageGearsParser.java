/*
 * Downloads a hero's detail page and pulls out the item ids equipped by the hero and by up to
 * three followers. The public parseGears overloads chain together: a tag string is split into name
 * and number, the page is fetched over HTTP, and the HTML is parsed. Parsing reloads each
 * extracted block into a fresh HTMLDoc at every level (profile sheet, followers div, follower
 * wrapper, items list, list item), using HtmlParseHelper to find tags and cut out their inner
 * content. A missing hero slot only leaves that field null, but any follower-level failure returns
 * false or null upward, so one bad follower item discards the whole result.
 */
package info.obteto.purejava.utility.d3armory;

import info.informatica.html.CharData;
import info.informatica.html.HTMLDoc;
import info.informatica.html.HTMLFragment;
import info.informatica.html.TagIterator;
import info.informatica.html.tag.Attributes;
import info.informatica.html.tag.HTMLTag;

import java.util.HashMap;

public class HeroDetailPageGearsParser {

	/**
	 * Returns null before any network request when the tag string does not parse.
	 */
	public static GearsOnHeroPage parseGears(String tag, String heroId, String region, String language) {
		BattleNetTag bnTag = BattleNetTag.parse(tag);
		if (bnTag == null)
			return null;
		return parseGears(bnTag.Name, bnTag.Id, heroId, region, language);
	}
	public static GearsOnHeroPage parseGears(String tagName, String tagNum, String heroId, String region, String language) {
		GearsOnHeroPage page;
		try {
			// Any exception from the fetch or the parse is printed and turned into a null result,
			// including the RuntimeException that getTagBlock throws when an end tag is missing.
			String detailPage = HttpHelper.getStringPage(BattleNetEnvironment.getHeroDetailPageUri(region, language, tagName, tagNum, heroId, false));
			page = parseGears(detailPage);
	    } catch (Exception e) {
	    	e.printStackTrace();
			page = null;
	    }
		return page;
	}
	
	/**
	 * Each hero slot field holds the slot link's data-d3tooltip value, or null when that slot's
	 * list item or link is absent.
	 */
	public static class GearsOnHeroPage {
		public String head;
		public String torso;
		public String feet;
		public String hands;
		public String shoulders;
		public String legs;
		public String bracers;
		public String mainHand;
		public String offHand;
		public String waist;
		public String rightFinger;
		public String leftFinger;
		public String neck;
		// followers
		public FollowerGears templar;
		public FollowerGears scoundrel;
		public FollowerGears enchantress;
		
		/**
		 * Fields are filled from the follower's list items. An empty string marks an anchor whose
		 * class contains "empty", or any span slot. Slots with no list item stay null.
		 */
		public static class FollowerGears {
			public String special;
			public String neck;
			public String mainHand;
			public String offHand;
			public String rightFinger;
			public String leftFinger;
		}
	}
	
	/**
	 * This overload has no try block, so exceptions from getTagBlock or parseEquipmentItemId reach
	 * the caller. Hero slots are read first, but a missing followers div still returns null even
	 * when every hero slot was found.
	 */
	public static GearsOnHeroPage parseGears(String detailPage) {
		HTMLDoc doc = new HTMLDoc();
		doc.load(detailPage);
		HTMLFragment html = doc.getHTML();
		// <div class="profile-sheet"> - profileSheet
		HashMap<String, String> expectedAttributes = new HashMap<>();
		expectedAttributes.put("class", "profile-sheet");
		HTMLTag profileSheetDivTag = HtmlParseHelper.findTagByAttribute(html, "div", expectedAttributes);
		if (profileSheetDivTag == null)
			return null;
		CharData profileSheetDivBlock = HtmlParseHelper.getTagBlock(html, profileSheetDivTag);
		if (profileSheetDivBlock == null)
			return null;
		String profileSheetDivBlockContent = profileSheetDivBlock.toString();
		GearsOnHeroPage result = new GearsOnHeroPage();
		// Each call re-parses the whole profile-sheet string. The li's entire class value must
		// equal the slot name, ignoring case, so "slot-head" matches but "slot slot-head" does
		// not.
		result.head = parseEquipmentItemId(profileSheetDivBlockContent, "slot-head");
		result.torso = parseEquipmentItemId(profileSheetDivBlockContent, "slot-torso");
		result.feet = parseEquipmentItemId(profileSheetDivBlockContent, "slot-feet");
		result.hands = parseEquipmentItemId(profileSheetDivBlockContent, "slot-hands");
		result.shoulders = parseEquipmentItemId(profileSheetDivBlockContent, "slot-shoulders");
		result.legs = parseEquipmentItemId(profileSheetDivBlockContent, "slot-legs");
		result.bracers = parseEquipmentItemId(profileSheetDivBlockContent, "slot-bracers");
		result.mainHand = parseEquipmentItemId(profileSheetDivBlockContent, "slot-mainHand");
		result.offHand = parseEquipmentItemId(profileSheetDivBlockContent, "slot-offHand");
		result.waist = parseEquipmentItemId(profileSheetDivBlockContent, "slot-waist");
		result.rightFinger = parseEquipmentItemId(profileSheetDivBlockContent, "slot-rightFinger");
		result.leftFinger = parseEquipmentItemId(profileSheetDivBlockContent, "slot-leftFinger");
		result.neck = parseEquipmentItemId(profileSheetDivBlockContent, "slot-neck");
		// <div class="followers">
		expectedAttributes.clear();
		expectedAttributes.put("class", "followers");
		HTMLTag followersDivTag = HtmlParseHelper.findTagByAttribute(html, "div", expectedAttributes);
		if (followersDivTag == null)
			return null;
		CharData followersDivBlock = HtmlParseHelper.getTagBlock(html, followersDivTag);
		if (followersDivBlock == null)
			return null;
		if (!parseFollowsDivBlockForGears(followersDivBlock.toString(), result))
			return null;
		return result;
	}

	private static boolean parseFollowsDivBlockForGears(String followersDivBlock, GearsOnHeroPage result) {
		try {
			HTMLDoc doc = new HTMLDoc();
			doc.load(followersDivBlock);
			HTMLFragment html = doc.getHTML();
			// followers: <div class="follower-wrapper ?">
			TagIterator divTags = html.getTagsByName("div");
			// Followers are assigned in document order: the first follower-wrapper div becomes the
			// templar, the second the scoundrel and the third the enchantress. The lowercased
			// prefix check also accepts values such as "Follower-Wrapper x".
			int followIndex = 0;
			while (divTags.hasNext()) {
				HTMLTag divTag = divTags.nextTag();
				Attributes attributes = divTag.getAttributes();
				String classValue = attributes.getAttribute("class");
				if (classValue != null) {
					String checkingClassValue = classValue.toLowerCase();
					if (checkingClassValue.startsWith("follower-wrapper")) {
						// This is a follower, parse it
						CharData followerDivBlock = HtmlParseHelper.getTagBlock(html, divTag);
						if (followerDivBlock == null)
							return false;
						if (followIndex == 0) {
							result.templar = parseFollowDivBlockForGears(followerDivBlock.toString());
							if (result.templar == null)
								return false;
						} else if (followIndex == 1) {
							result.scoundrel = parseFollowDivBlockForGears(followerDivBlock.toString());
							if (result.scoundrel == null)
								return false;
						} else if (followIndex == 2) {
							result.enchantress = parseFollowDivBlockForGears(followerDivBlock.toString());
							if (result.enchantress == null)
								return false;
						}
						followIndex++;
						// Parsing stops after the third follower. With fewer than three, the
						// missing ones stay null and the method still returns true.
						if (followIndex > 2)
							break;
					}
				}
			}			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns null when there is no ul with class exactly "items", or when any item in it fails to
	 * parse.
	 */
	private static GearsOnHeroPage.FollowerGears parseFollowDivBlockForGears(String followerDivBlock) {
		GearsOnHeroPage.FollowerGears gears;
		try {
			HTMLDoc doc = new HTMLDoc();
			doc.load(followerDivBlock);
			HTMLFragment html = doc.getHTML();
			// <ul class="items">
			HashMap<String, String> expectedAttributes = new HashMap<>();
			expectedAttributes.put("class", "items");
			HTMLTag itemsUlTag = HtmlParseHelper.findTagByAttribute(html, "ul", expectedAttributes);
			if (itemsUlTag == null)
				return null;
			CharData itemsUlBlock = HtmlParseHelper.getTagBlock(html, itemsUlTag);
			if (itemsUlBlock == null)
				return null;
			gears = new GearsOnHeroPage.FollowerGears();
			if (!parseFollowEquipmentsUlForGears(itemsUlBlock.toString(), gears))
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			gears = null;
		}
		return gears;
	}
	
	// Parses every <li> of the follower's item list; fails if any of them cannot be parsed
	private static boolean parseFollowEquipmentsUlForGears(String followEquipmentsUlBlock, GearsOnHeroPage.FollowerGears result) {
		try {
			HTMLDoc doc = new HTMLDoc();
			doc.load(followEquipmentsUlBlock);
			HTMLFragment html = doc.getHTML();
			TagIterator liTags = html.getTagsByName("li");
			while (liTags.hasNext()) {
				HTMLTag liTag = liTags.nextTag();
				CharData liBlock = HtmlParseHelper.getTagBlock(html, liTag);
				if (liBlock == null)
					return false;
				if (!parseFollowEquipmentIdFromLiBlockForGears(liBlock.toString(), result))
					return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * An anchor whose lowercased class starts with "slot slot-" is preferred over a span. An
	 * anchor yields its tooltip id, or an empty string when the class contains "empty"; a span
	 * always yields an empty string. The slot is then chosen by case-sensitive substring tests in
	 * the order shown, so "slot slot-neck empty" sets neck to an empty string.
	 */
	private static boolean parseFollowEquipmentIdFromLiBlockForGears(String followEquipmentLiBlock, GearsOnHeroPage.FollowerGears result) {
		try {
			HTMLDoc doc = new HTMLDoc();
			doc.load(followEquipmentLiBlock);
			HTMLFragment html = doc.getHTML();
			// <a> or <span> whose class starts with "slot slot-"
			HashMap<String, HtmlParseHelper.IAttributeChecker> expectedAttributeCheckers = new HashMap<>();
			expectedAttributeCheckers.put("class", new HtmlParseHelper.IAttributeChecker() {
				@Override
				public boolean check(String attributeValue) {
					return (attributeValue != null && attributeValue.toLowerCase().startsWith("slot slot-"));
				}
			});
			String equipmentId;
			String classValue;
			HTMLTag aTag = HtmlParseHelper.findTagByAttributeChecker(html, "a", expectedAttributeCheckers);
			if (aTag != null) {
				Attributes aTagAttributes = aTag.getAttributes();
				classValue = aTagAttributes.getAttribute("class");
				if (classValue.contains("empty")) {
					equipmentId = "";
				} else {
					equipmentId = aTagAttributes.getAttribute("data-d3tooltip");
					// A non-empty anchor without data-d3tooltip fails this item, and therefore the
					// whole follower and page result.
					if (equipmentId == null)
						return false;
				}
			} else {
				equipmentId = "";
				HTMLTag spanTag = HtmlParseHelper.findTagByAttributeChecker(html, "span", expectedAttributeCheckers);
				if (spanTag == null)
					return false;
				classValue = spanTag.getAttributes().getAttribute("class");
			}
			if (classValue.contains("slot-special")) {
				result.special = equipmentId;
			} else if (classValue.contains("slot-neck")) {
				result.neck = equipmentId;
			} else if (classValue.contains("slot-mainHand")) {
				result.mainHand = equipmentId;
			} else if (classValue.contains("slot-offHand")) {
				result.offHand = equipmentId;
			} else if (classValue.contains("slot-leftFinger")) {
				result.leftFinger = equipmentId;
			} else if (classValue.contains("slot-rightFinger")) {
				result.rightFinger = equipmentId;
			} else {
				// An unrecognised slot class is caught below and returned as false, which makes
				// the page parse return null.
				throw new RuntimeException("Unknow equipment.");
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns null when the slot li, its block or its "slot-link" anchor is missing. The try only
	 * wraps the attribute read, so the RuntimeException getTagBlock throws on a missing end tag
	 * propagates to the caller.
	 */
	static String parseEquipmentItemId(String profileSheet, String slotName) {
		String itemId = null;
		HTMLDoc doc = new HTMLDoc();
		doc.load(profileSheet);
		HTMLFragment html = doc.getHTML();
		HashMap<String, String> expectedAttributes = new HashMap<>();
		expectedAttributes.put("class", slotName);
		HTMLTag slotLiTag = HtmlParseHelper.findTagByAttribute(html, "li", expectedAttributes);
		if (slotLiTag != null) {
			CharData slotLiBlock = HtmlParseHelper.getTagBlock(html, slotLiTag);
			if (slotLiBlock != null) {
				HTMLDoc slotLiBlockDoc = new HTMLDoc();
				slotLiBlockDoc.load(slotLiBlock.toString());
				HTMLFragment slotLiBlockHtml = slotLiBlockDoc.getHTML();
				// the item id is the data-d3tooltip attribute of <a class="slot-link">
				expectedAttributes.clear();
				expectedAttributes.put("class", "slot-link");
				HTMLTag aTag = HtmlParseHelper.findTagByAttribute(slotLiBlockHtml, "a", expectedAttributes);
				if (aTag != null) {
					Attributes attributes = aTag.getAttributes();
					try {
						itemId = attributes.getAttribute("data-d3tooltip");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return itemId;
	}
}
