/*
 * Downloads or takes an item tooltip HTML page and turns it into an EquipmentInfo by locating
 * tagged sections and reading their text. Each page-level section is found by tag name and class
 * or style through HtmlParseHelper. Its inner HTML is then handed as a string to a helper, which
 * loads it into a fresh HTMLDoc, so the helper's searches stay inside that section. All helpers
 * write into the one shared EquipmentInfo. Failure is signalled by false or null rather than
 * exceptions: most helpers catch, print the stack trace and report failure, and a failed required
 * section makes the whole parse return null.
 */
package info.obteto.purejava.utility.d3armory;

import info.informatica.doc.FragmentPosition;
import info.informatica.html.CharData;
import info.informatica.html.HTMLDoc;
import info.informatica.html.HTMLFragment;
import info.informatica.html.TagFinder;
import info.informatica.html.TagIterator;
import info.informatica.html.tag.Attributes;
import info.informatica.html.tag.HTMLTag;
import info.obteto.purejava.datatype.ByRef;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.ArmorMainProperty;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.GemProperty;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.GemSlot;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.IMainProperty;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.ItemSetEffect;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.Property;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.PropertyCategory;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.ShieldMainProperty;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.WeaponMainProperty;
import info.obteto.purejava.utility.d3armory.HtmlParseHelper.IAttributeChecker;

import java.util.ArrayList;
import java.util.HashMap;

public class EquipmentPageParser
{
	/**
	 * Builds the tooltip URI with BattleNetEnvironment from region, language and item id, fetches
	 * it with HttpHelper and delegates to the string overload. Any exception during download or
	 * parsing is printed and gives null, so callers see the same null as for a page missing a
	 * required section.
	 */
	public static EquipmentInfo parse(final String itemId, final String region, final String language)
	{
		EquipmentInfo result = null;
		
		try
		{
			final String detailPage = HttpHelper.getStringPage(BattleNetEnvironment.getEquipmentTooltipPageUri(region, language, itemId));
			
			result = parse(itemId, detailPage);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	///////////////////////////////
	
	public static EquipmentInfo parse(final String itemId, final String detailPage)
	{
		// Sections are read in a fixed order, all filling the same result. The required ones are
		// the background image, the tooltip head, the item-type-right list, the item-type list and
		// the item-extras list, and any failure there returns null, discarding fields already set.
		// The class-specific line, item-effects, item-itemset and unique-equipped parts are
		// optional and leave their fields unset when absent, though a present but unparsable
		// effects list still aborts.
		EquipmentInfo result = new EquipmentInfo();
		
		result.ItemId = itemId;
		
		final HTMLDoc doc = new HTMLDoc();
		
		doc.load(detailPage);
		
		final HTMLFragment html = doc.getHTML();
		
		result.ImageFileUri = parseImageUri(html);
		// The image URI is the first required value; a page with no span whose style starts with
		// background-image: is rejected before any other section is read.
		if(result.ImageFileUri == null)
			return null;
		
		{
			// The head div is matched by class prefix, so any class value beginning with
			// tooltip-head qualifies. parseHead reparses the div's inner HTML to get the name and
			// color.
			HashMap<String, IAttributeChecker> expectedAttributeCheckers = new HashMap<String, IAttributeChecker>();
			expectedAttributeCheckers.put("class", new IAttributeChecker()
													{
														public boolean check(String attributeValue)
														{
															return((attributeValue != null) && (attributeValue.startsWith("tooltip-head")));
														}
													});
			
			final HTMLTag headDivTag = HtmlParseHelper.findTagByAttributeChecker(html, "div", expectedAttributeCheckers);
			if(headDivTag == null)
				return null;
			
			final CharData headDivBlock = HtmlParseHelper.getTagBlock(html, headDivTag);
			if(headDivBlock == null)
				return null;
			
			if(!parseHead(headDivBlock.toString(), result))
				return null;
		}
		
		{
			HashMap<String, String> expectedAttributes = new HashMap<String, String>();
			expectedAttributes.put("class", "item-type-right");
			
			final HTMLTag equipmentSlotUlTag = HtmlParseHelper.findTagByAttribute(html, "ul", expectedAttributes);
			if(equipmentSlotUlTag == null)
				return null;

			final CharData equipmentSlotUlBlock = HtmlParseHelper.getTagBlock(html, equipmentSlotUlTag);
			if(equipmentSlotUlBlock == null)
				return null;

			// parseEquipmentSlot reads the item-slot li inside this list; returning false there
			// rejects the whole page.
			if(!parseEquipmentSlot(equipmentSlotUlBlock.toString(), result))
				return null;
		}
		
		{
			HashMap<String, String> expectedAttributes = new HashMap<String, String>();
			expectedAttributes.put("class", "item-type");

			final HTMLTag equipmentTypeUlTag = HtmlParseHelper.findTagByAttribute(html, "ul", expectedAttributes);
			if(equipmentTypeUlTag == null)
				return null;

			final CharData equipmentTypeUlBlock = HtmlParseHelper.getTagBlock(html, equipmentTypeUlTag);
			if(equipmentTypeUlBlock == null)
				return null;

			// parseEquipmentType takes the first d3-color- span inside the item-type list as
			// EquipmentType.
			if(!parseEquipmentType(equipmentTypeUlBlock.toString(), result))
				return null;

			{
				// This search runs over the whole page rather than inside the item-type block, so
				// the first li anywhere whose class starts with item-class-specific supplies the
				// trimmed ClassSpecific text.
				HashMap<String, IAttributeChecker> expectedAttributeCheckers = new HashMap<String, IAttributeChecker>();
				expectedAttributeCheckers.put("class", new IAttributeChecker()
														{
															public boolean check(String attributeValue)
															{
																return((attributeValue != null) && (attributeValue.startsWith("item-class-specific")));
															}
														});

				final HTMLTag classSpecificLiTag = HtmlParseHelper.findTagByAttributeChecker(html, "li", expectedAttributeCheckers);
				if(classSpecificLiTag != null)
				{
					final CharData classSpecificLiBlock = HtmlParseHelper.getTagBlock(html, classSpecificLiTag);
					if(classSpecificLiBlock != null)
					{
						result.ClassSpecific = classSpecificLiBlock.toString().trim();
					}
				}
			}

			// The shield list is tried first because a shield also carries an armor list. When one
			// is found, parseArmorMainProperty receives the shield object and writes Armor onto
			// it. Otherwise an armor list alone yields an ArmorMainProperty, and only when neither
			// matches is a weapon tried. MainProperty stays null if nothing matches.
			IMainProperty mainProperty = parseShieldMainProperty(html);

			if(mainProperty == null)
			{
				mainProperty = parseArmorMainProperty(html, null);
				if(mainProperty == null)
				{
					mainProperty = parseWeaponMainProperty(html);
				}
			}
			else
			{
				// When the armor list is missing, this call returns null, so MainProperty ends up
				// null even though a shield list was found.
				mainProperty = parseArmorMainProperty(html, mainProperty);
			}
			
			result.MainProperty = mainProperty;
		}

		{
			HashMap<String, String> expectedAttributes = new HashMap<String, String>();
			expectedAttributes.put("class", "item-effects");

			final HTMLTag itemEffectsUlTag = HtmlParseHelper.findTagByAttribute(html, "ul", expectedAttributes);
			if(itemEffectsUlTag == null)
			{
				// If there is no equipment property, there are not both property and slot.
				// it is valid case.
			}
			else
			{
				// Once the effects list exists, a missing block or a false from
				// parsePropertyListAndSlot rejects the page, for example when a full socket cannot
				// be read.
				final CharData itemEffectsUlBlock = HtmlParseHelper.getTagBlock(html, itemEffectsUlTag);
				if(itemEffectsUlBlock == null)
					return null;
				
				if(!parsePropertyListAndSlot(itemEffectsUlBlock.toString(), result))
					return null;
			}
		}

		{
			HashMap<String, String> expectedAttributes = new HashMap<String, String>();
			expectedAttributes.put("class", "item-itemset");
			
			final HTMLTag itemItemSet = HtmlParseHelper.findTagByAttribute(html, "ul", expectedAttributes);
			if(itemItemSet != null)
			{
				final CharData itemItemSetUlBlock = HtmlParseHelper.getTagBlock(html, itemItemSet);
				if(itemItemSetUlBlock != null)
				{
					// parseItemSet returns null for an incomplete set, so ItemSet can remain null
					// even when the itemset list is present.
					result.ItemSet = parseItemSet(itemItemSetUlBlock.toString());
				}
			}
		}

		{
			HashMap<String, String> expectedAttributes = new HashMap<String, String>();
			expectedAttributes.put("class", "item-extras");

			final HTMLTag itemExtrasUlTag = HtmlParseHelper.findTagByAttribute(html, "ul", expectedAttributes);
			// The extras list is required; parseItemExtras fills ReqLevel and possibly
			// AccountBound from it.
			if(itemExtrasUlTag == null)
				return null;

			final CharData itemExtrasUlBlock = HtmlParseHelper.getTagBlock(html, itemExtrasUlTag);
			if(itemExtrasUlBlock == null)
				return null;

			if(!parseItemExtras(itemExtrasUlBlock.toString(), result))
				return null;

			// The same map is cleared and reused. The unique-equipped span is optional, and its
			// content is stored untrimmed.
			expectedAttributes.clear();
			expectedAttributes.put("class", "item-unique-equipped");

			final HTMLTag uniqueEquippedSpanTag = HtmlParseHelper.findTagByAttribute(html, "span", expectedAttributes);
			if(uniqueEquippedSpanTag != null)
			{
				final CharData uniqueEquippedSpanBlock = HtmlParseHelper.getTagBlock(html, uniqueEquippedSpanTag);
				if(uniqueEquippedSpanBlock != null)
				{
					result.UniqueEquipped = uniqueEquippedSpanBlock.toString();
				}
			}
		}

		return result;
	}

	/**
	 * Loads the item-type block as its own document and stores the trimmed content of the first
	 * span whose class starts with d3-color- as EquipmentType. It returns true only after that
	 * field is set. A missing span or block returns false, and an exception is printed and also
	 * leaves false.
	 */
	private static boolean parseEquipmentType(final String equipmentTypeBlock, EquipmentInfo result)
	{
		boolean result_ = false;
		
		try
		{
			final HTMLDoc doc = new HTMLDoc();
			doc.load(equipmentTypeBlock);
			
			final HTMLFragment html = doc.getHTML();
			
			HashMap<String, IAttributeChecker> expectedAttributeCheckers = new HashMap<String, IAttributeChecker>();
			expectedAttributeCheckers.put("class", new IAttributeChecker()
													{
														public boolean check(String attributeValue)
														{
															return((attributeValue != null) && (attributeValue.startsWith("d3-color-")));
														}
													});
			
			final HTMLTag equipmentTypeSpanTag = HtmlParseHelper.findTagByAttributeChecker(html, "span", expectedAttributeCheckers);
			if(equipmentTypeSpanTag == null)
				return false;
			
			final CharData equipmentTypeSpanBlock = HtmlParseHelper.getTagBlock(html, equipmentTypeSpanTag);
			if(equipmentTypeSpanBlock == null)
				return false;
			
			result.EquipmentType = equipmentTypeSpanBlock.toString().trim();
			result_ = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result_;
	}

	/**
	 * Loads the slot list block as its own document and stores the trimmed content of its li with
	 * class item-slot as EquipmentSlot. It returns true only after the field is set; a missing li
	 * or block, or an exception, gives false.
	 */
	private static boolean parseEquipmentSlot(final String equipmentSlotBlock, EquipmentInfo result)
	{
		boolean result_ = false;
		
		try
		{
			final HTMLDoc doc = new HTMLDoc();
			doc.load(equipmentSlotBlock);
			
			final HTMLFragment html = doc.getHTML();
			
			HashMap<String, String> expectedAttributes = new HashMap<String, String>();
			expectedAttributes.put("class", "item-slot");
			
			final HTMLTag equipmentSlotLiTag = HtmlParseHelper.findTagByAttribute(html, "li", expectedAttributes);
			if(equipmentSlotLiTag == null)
				return false;
			
			final CharData equipmentSlotLiBlock = HtmlParseHelper.getTagBlock(html, equipmentSlotLiTag);
			if(equipmentSlotLiBlock == null)
				return false;
			
			result.EquipmentSlot = equipmentSlotLiBlock.toString().trim();
			
			result_ = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result_;
	}

	/**
	 * Reads a weapon's DPS and damage lists from the whole page. It returns null unless both lists
	 * exist and the DPS list has at least one value span. DPS is all value spans of that list
	 * joined with no separator.
	 */
	private static IMainProperty parseWeaponMainProperty(final HTMLFragment equipmentHtml)
	{
		IMainProperty result_ = null;

		HashMap<String, String> expectedAttributes = new HashMap<String, String>();
		expectedAttributes.put("class", "item-armor-weapon item-weapon-dps");
		
		final HTMLTag dpsUlTag = HtmlParseHelper.findTagByAttribute(equipmentHtml, "ul", expectedAttributes);
		if(dpsUlTag == null)
			return null;
		
		final CharData dpsUlBlock = HtmlParseHelper.getTagBlock(equipmentHtml, dpsUlTag);
		if(dpsUlBlock == null)
			return null;

		String value = getCombineAllValue(dpsUlBlock.toString());
		if(value == null)
			return null;
		
		WeaponMainProperty result = new WeaponMainProperty();
		
		result.Dps = value;
		
		////////
		
		expectedAttributes.clear();
		expectedAttributes.put("class", "item-armor-weapon item-weapon-damage");
		
		final HTMLTag damageUlTag = HtmlParseHelper.findTagByAttribute(equipmentHtml, "ul", expectedAttributes);
		if(damageUlTag == null)
			return null;
		
		final CharData damageUlBlock = HtmlParseHelper.getTagBlock(equipmentHtml, damageUlTag);
		if(damageUlBlock == null)
			return null;
		
		final HTMLDoc doc = new HTMLDoc();
		doc.load(damageUlBlock.toString());
		
		final HTMLFragment html = doc.getHTML();
		
		// Only the first two li of the damage list are read, and the loop breaks once index 1 is
		// handled. A single li leaves HitPerSecond unset but still returns the result. An li
		// without value spans returns null for the whole weapon.
		TagIterator damageLiTags = html.getTagsByName("li");
		for(int index = 0; damageLiTags.hasNext(); index++)
		{
			final HTMLTag liTag = damageLiTags.nextTag();
			
			final CharData liBlock = HtmlParseHelper.getTagBlock(html, liTag);
			if(liBlock == null)
				return null;
			
			if(index == 0)
			{
				// The value spans are joined with "-", so spans 120 and 240 give MinMaxDamage
				// "120-240".
				value = getCombineAllValue(liBlock.toString(), "-");
				if(value == null)
					return null;
				
				result.MinMaxDamage = value;
			}
			else if(index == 1)
			{
				value = getCombineAllValue(liBlock.toString());
				if(value == null)
					return null;
				
				result.HitPerSecond = value;
			}
			
			if(index >= 1)
				break;
		}
		
		///////
		
		result_ = result;
		
		return result_;
	}

	/**
	 * Returns null only when the shield list or its block is missing. Otherwise it returns a
	 * ShieldMainProperty, even with no li inside, in which case both fields stay unset. Armor on
	 * this object is filled afterwards by parseArmorMainProperty.
	 */
	private static IMainProperty parseShieldMainProperty(final HTMLFragment equipmentHtml)
	{
		IMainProperty result_ = null;

		HashMap<String, String> expectedAttributes = new HashMap<String, String>();
		expectedAttributes.put("class", "item-armor-weapon item-armor-shield");
		
		final HTMLTag shieldUlTag = HtmlParseHelper.findTagByAttribute(equipmentHtml, "ul", expectedAttributes);
		if(shieldUlTag == null)
			return null;
		
		final CharData shieldUlBlock = HtmlParseHelper.getTagBlock(equipmentHtml, shieldUlTag);
		if(shieldUlBlock == null)
			return null;
		
		///
		
		final HTMLDoc doc = new HTMLDoc();
		doc.load(shieldUlBlock.toString());
		
		final HTMLFragment html = doc.getHTML();
		
		TagIterator shieldLiTags = html.getTagsByName("li");
		
		ShieldMainProperty result = new ShieldMainProperty();
		
		// li 0 gives ChanceToBlock and li 1 gives BlockAmount, whose value spans are joined with
		// "-" (spans 5000 and 7000 give "5000-7000"). Later li are ignored because of the break
		// after index 1.
		for(int index = 0; shieldLiTags.hasNext(); index++)
		{
			final HTMLTag liTag = shieldLiTags.nextTag();
			
			final CharData liBlock = HtmlParseHelper.getTagBlock(html, liTag);
			if(liBlock == null)
				return null;
			
			if(index == 0)
			{
				String value = getCombineAllValue(liBlock.toString());
				if(value == null)
					return null;
				
				result.ChanceToBlock = value;
			}
			else if(index == 1)
			{
				String value = getCombineAllValue(liBlock.toString(), "-");
				if(value == null)
					return null;
				
				result.BlockAmount = value;
			}
			
			if(index >= 1)
				break;
		}
		
		///////
		
		result_ = result;
		
		return result_;
	}
	
	/**
	 * Joins the armor list's value spans into one string. With a null mainProperty it creates an
	 * ArmorMainProperty. Otherwise the argument must be a ShieldMainProperty, as it is from the
	 * one non-null call site, and it gets Armor set and is returned. A missing list, block or
	 * value returns null and leaves mainProperty untouched.
	 */
	private static IMainProperty parseArmorMainProperty(final HTMLFragment equipmentHtml, IMainProperty mainProperty)
	{
		IMainProperty result_ = null;

		HashMap<String, String> expectedAttributes = new HashMap<String, String>();
		expectedAttributes.put("class", "item-armor-weapon item-armor-armor");
		
		final HTMLTag armorUlTag = HtmlParseHelper.findTagByAttribute(equipmentHtml, "ul", expectedAttributes);
		if(armorUlTag == null)
			return result_;
		
		final CharData armorUlBlock = HtmlParseHelper.getTagBlock(equipmentHtml, armorUlTag);
		if(armorUlBlock == null)
			return result_;
		
		String value = getCombineAllValue(armorUlBlock.toString());
		if(value == null)
			return result_;

		if(mainProperty == null)
		{
			ArmorMainProperty result = new ArmorMainProperty();
			
			result.Armor = value;
			
			result_ = result;
		}
		else
		{
			ShieldMainProperty result = (ShieldMainProperty)mainProperty;
			
			result.Armor = value;
			
			result_ = result;
		}
		
		return result_;
	}
	
	/**
	 * Finds the first span whose style starts with background-image: and returns the style text
	 * from the fixed offset 22 up to the first ")" at or after that offset. It returns null when
	 * no such span or ")" exists, or when an exception is caught.
	 */
	private static String parseImageUri(final HTMLFragment equipmentHtml)
	{
		String result = null;

		try
		{
			HashMap<String, IAttributeChecker> expectedAttributeCheckers = new HashMap<String, IAttributeChecker>();
			expectedAttributeCheckers.put("style", new IAttributeChecker()
													{
														public boolean check(String attributeValue)
														{
															return((attributeValue != null) && (attributeValue.startsWith("background-image:")));
														}
													});
			
			final HTMLTag backgroundImageSpanTag = HtmlParseHelper.findTagByAttributeChecker(equipmentHtml, "span", expectedAttributeCheckers);
			if(backgroundImageSpanTag == null)
				return null;
			
			final String styleValue = backgroundImageSpanTag.getAttributes().getAttribute("style");
			
			final int rightBracket_22 = styleValue.indexOf(")", 22);
			if(rightBracket_22 < 0)
				return null;
			
			result = styleValue.substring(22, rightBracket_22);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Reads the first h3 of the head block, whose class must start with d3-color-. The color is
	 * the token after that 9-character prefix, up to the first space found from index 9 or else to
	 * the end, so "d3-color-orange x" gives "orange". Name is the untrimmed h3 content. A missing
	 * h3 or class throws inside the try and yields false, as does a class without the prefix.
	 */
	private static boolean parseHead(final String headDivBlock, EquipmentInfo result)
	{
		boolean result_ = false;
		
		try
		{
			final HTMLDoc doc = new HTMLDoc();
			doc.load(headDivBlock);
			
			final HTMLFragment html = doc.getHTML();
			
			final HTMLTag h3Tag = html.getTagByName("h3");
			
			String classValue = h3Tag.getAttributes().getAttribute("class");
			if(classValue.startsWith("d3-color-"))
			{
				int colorEndPos = classValue.indexOf(' ', 9);
				if(colorEndPos < 0)
				{
					result.Color = classValue.substring(9);
				}
				else
				{
					result.Color = classValue.substring(9, colorEndPos);
				}
				
				final CharData headH3TagBlock = HtmlParseHelper.getTagBlock(html, h3Tag);
				if(headH3TagBlock == null)
					return false;
				
				result.Name = headH3TagBlock.toString();
				result_ = true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result_;
	}
	
	///////////
	
	private static String getCombineAllValue(final String propertyBlock)
	{
		// Uses an empty separator, so the value spans are concatenated directly, e.g. "1" and
		// "200" give "1200".
		return getCombineAllValue(propertyBlock, "");
	}
	
	/**
	 * Collects the content of each span whose class is exactly value, in document order; a span
	 * with any extra class is skipped. Example: spans 3 and 15 with separator "-" give "3-15". It
	 * returns null when nothing was collected or an exception occurred, which callers treat as a
	 * missing value.
	 */
	private static String getCombineAllValue(final String propertyBlock, final String spliter)
	{
		String result = null;
		
		try
		{
			final HTMLDoc doc = new HTMLDoc();
			doc.load(propertyBlock);
			
			final HTMLFragment html = doc.getHTML();
			
			TagIterator spanTags = html.getTagsByName("span");
			
			result = "";
			while(spanTags.hasNext())
			{
				final HTMLTag spanTag = spanTags.nextTag();
				
				String classValue = spanTag.getAttributes().getAttribute("class");
				if((classValue == null) || (!classValue.equals("value")))
					continue;
				 
				final CharData spanBlock = HtmlParseHelper.getTagBlock(html, spanTag);
				if(spanBlock == null)
					continue;
				
				// The separator is added only once some text has been collected, so an empty first
				// span does not produce a leading separator.
				result += (result.length() > 0)? spliter : "";
				
				result += spanBlock.toString();
			}
			
			if(result.length() > 0)
				return result;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Walks the effects block tag by tag with a TagFinder. After each handled tag it resumes from
	 * the end position getEndTagPos reports for that tag, so tags nested inside a handled element
	 * are not visited again. A p with item-property-category opens a new PropertyCategory.
	 * Property li are attached to the most recent category, and socket li go to GemSlotList. It
	 * returns false on an exception or when a full socket fails to parse.
	 */
	private static boolean parsePropertyListAndSlot(final String itemEffects, EquipmentInfo result)
	{
		boolean result_ = false;
		
		try
		{
			final HTMLDoc doc = new HTMLDoc();
			doc.load(itemEffects);
			
			final HTMLFragment html = doc.getHTML();
			
			TagFinder finder = html.getFinder();
			
			for(int startPos = 0;;)
			{
				final HTMLTag effectTag = finder.getNextTag(startPos);
				if(effectTag == null)
					break;
				
				final Attributes effectAttributes = effectTag.getAttributes();
				
				final String effectClassValue = effectAttributes.getAttribute("class");
				if(effectClassValue == null)
				{
					startPos = HtmlParseHelper.getEndTagPos(html, effectTag).getEnd();
					continue;
				}
				
				final CharData effectBlock = HtmlParseHelper.getTagBlock(html, effectTag);
				if(effectBlock == null)
				{
					continue;
				}
				
				// Category color defaults to white; otherwise it is the text after d3-color- up to
				// the index HtmlParseHelper.findEndOfClassValue returns for that token.
				if(effectTag.getName().equalsIgnoreCase("p") && (effectClassValue.indexOf("item-property-category") >= 0))
				{
					String categoryColor = "white";
					int findIndex = effectClassValue.indexOf("d3-color-");
					if(findIndex >= 0)
					{
						categoryColor = effectClassValue.substring(findIndex + "d3-color-".length(), HtmlParseHelper.findEndOfClassValue(effectClassValue, findIndex));
					}
					
					result.PropertyCategoryList.add(new PropertyCategory(effectBlock.toString(), categoryColor));
				}
				else if(effectTag.getName().equalsIgnoreCase("li"))
				{
					// This test comes before the value test, so an li whose class contains both is
					// treated as a d3-item-property entry. Its slot type is utility or enchant
					// when those suffixes appear and default otherwise.
					if(effectClassValue.indexOf("d3-item-property-") >= 0)
					{
						String slotType;
						if(effectClassValue.indexOf("d3-item-property-utility") >= 0)
							slotType = "utility";
						else if(effectClassValue.indexOf("d3-item-property-enchant") >= 0)
							slotType = "enchant";
						else
							slotType = "default";
						
						// A property li needs a category paragraph before it. Without one, get(-1)
						// throws IndexOutOfBoundsException, the catch below runs and the method
						// returns false.
						PropertyCategory lastPc = result.PropertyCategoryList.get(result.PropertyCategoryList.size() - 1);
						
						// Property color defaults to blue when the li class has no d3-color-
						// token.
						String propertyColor = "blue";
						int findIndex = effectClassValue.indexOf("d3-color-");
						if(findIndex >= 0)
						{
							propertyColor = effectClassValue.substring(findIndex + "d3-color-".length(), HtmlParseHelper.findEndOfClassValue(effectClassValue, findIndex));
						}
						
						lastPc.PropertyList.add(new Property(parseProperty(effectBlock.toString()), slotType, propertyColor));
					}
					else if(effectClassValue.indexOf("value") >= 0)
					{
						PropertyCategory lastPc = result.PropertyCategoryList.get(result.PropertyCategoryList.size() - 1);
						
						String propertyColor = "blue";
						int findIndex = effectClassValue.indexOf("d3-color-");
						if(findIndex >= 0)
						{
							propertyColor = effectClassValue.substring(findIndex + "d3-color-".length(), HtmlParseHelper.findEndOfClassValue(effectClassValue, findIndex));
						}
						
						lastPc.PropertyList.add(new Property(parseProperty(effectBlock.toString()), "default", propertyColor));
					}
					else if(effectClassValue.indexOf("full-socket") >= 0)
					{
						// A single unreadable full socket makes the whole effects parse fail, and
						// parse then returns null.
						if(!parsePropertyFullSlot(effectBlock.toString(), effectClassValue, result))
							return false;
					}
					else if(effectClassValue.indexOf("empty-socket") >= 0)
					{
						final CharData emptySlotLiBlock = HtmlParseHelper.getTagBlock(html, effectTag);
						// An empty socket keeps its text cleaned by parseProperty, or null when
						// the li block cannot be retrieved.
						result.GemSlotList.add(GemSlot.EmptyGemSlot(emptySlotLiBlock == null? null : parseProperty(emptySlotLiBlock.toString().trim())));
					}
				}
				
				startPos = HtmlParseHelper.getEndTagPos(html, effectTag).getEnd();
			}
			
			result_ = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result_;
	}
	
	/**
	 * Color comes from the socket li's class and defaults to white. An img with class gem and a
	 * src is required. Without a ul inside the socket, it is read as a plain gem whose property is
	 * the trimmed socket-effect span. With a ul it takes an optional item-jewel-rank span, a
	 * required d3-color-orange name span and the ul's effects, and its color is fixed to orange
	 * regardless of the li class. Exactly one GemSlot is added on success; a missing required part
	 * returns false without adding.
	 */
	public static boolean parsePropertyFullSlot(final String fullSlot, String effectClassValue, final EquipmentInfo result)
	{
		boolean result_ = false;
		
		try
		{
			final String propertyColor;
			{
				String propertyColor_ = "white";
				int findIndex = effectClassValue.indexOf("d3-color-");
				if(findIndex >= 0)
				{
					propertyColor_ = effectClassValue.substring(findIndex + "d3-color-".length(), HtmlParseHelper.findEndOfClassValue(effectClassValue, findIndex));
				}

				propertyColor = propertyColor_;
			}
			
			final HTMLDoc gemDoc = new HTMLDoc();
			gemDoc.load(fullSlot);
			
			final HTMLFragment gemHtml = gemDoc.getHTML();

			HashMap<String, String> expectedAttributes = new HashMap<String, String>();
			expectedAttributes.put("class", "gem");
			
			final HTMLTag gemImgTag = HtmlParseHelper.findTagByAttribute(gemHtml, "img", expectedAttributes);
			if(gemImgTag == null)
			{
				return false;
			}
			
			Attributes gemImgAttributes = gemImgTag.getAttributes();

			final String srcValue = gemImgAttributes.getAttribute("src");
			if(srcValue == null)
				return false;
			
			final HTMLTag gemPropertyListUlTag = gemHtml.getTagByName("ul");
			if(gemPropertyListUlTag == null)
			{
				expectedAttributes.clear();
				expectedAttributes.put("class", "socket-effect");
				
				final HTMLTag socketEffectSpanTag = HtmlParseHelper.findTagByAttribute(gemHtml, "span", expectedAttributes);
				if(socketEffectSpanTag == null)
					return false;
				
				final CharData socketEffectSpanBlock = HtmlParseHelper.getTagBlock(gemHtml, socketEffectSpanTag);
				if(socketEffectSpanBlock == null)
					return false;
				
				final GemSlot gemSlot = new GemSlot();
				
				gemSlot.ImageFileUri = srcValue.trim();
				gemSlot.Property = socketEffectSpanBlock.toString().trim();
				gemSlot.Color = propertyColor;
				
				result.GemSlotList.add(gemSlot);
			}
			else
			{
				expectedAttributes.clear();
				expectedAttributes.put("class", "item-jewel-rank");
				
				final HTMLTag itemJewelRankSpanTag = HtmlParseHelper.findTagByAttribute(gemHtml, "span", expectedAttributes);
				CharData itemJewelRankSpanBlock = null;
				if(itemJewelRankSpanTag != null)
				{
					itemJewelRankSpanBlock = HtmlParseHelper.getTagBlock(gemHtml, itemJewelRankSpanTag);
					if(itemJewelRankSpanBlock == null)
						return false;
				}

				expectedAttributes.clear();
				expectedAttributes.put("class", "d3-color-orange");
				
				final HTMLTag legendaryGemNameSpanTag = HtmlParseHelper.findTagByAttribute(gemHtml, "span", expectedAttributes);
				if(legendaryGemNameSpanTag == null)
					return false;
				
				final CharData legendaryGemNameSpanBlock = HtmlParseHelper.getTagBlock(gemHtml, legendaryGemNameSpanTag);
				if(legendaryGemNameSpanBlock == null)
					return false;
				
				final CharData gemPropertyListUlBlock = HtmlParseHelper.getTagBlock(gemHtml, gemPropertyListUlTag);
				if(gemPropertyListUlBlock == null)
					return false;
				
				ArrayList<GemProperty> gemPropertyList = parseGemPropertyList(gemPropertyListUlBlock.toString());
				if(gemPropertyList == null)
					return false;
				
				final GemSlot gemSlot = new GemSlot();
				
				gemSlot.ImageFileUri = srcValue.trim();
				gemSlot.Property = legendaryGemNameSpanBlock.toString().trim();
				gemSlot.Color = "orange";
				gemSlot.Rank = (itemJewelRankSpanBlock == null)? null : itemJewelRankSpanBlock.toString().trim();
				
				gemSlot.SubpropertyList = gemPropertyList;
				
				result.GemSlotList.add(gemSlot);

			}
			
			result_ = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result_;
	}

	/**
	 * Builds one GemProperty for each tag whose class contains jewel-effect, with color defaulting
	 * to orange and text cleaned by parseProperty. Other tags are skipped past their end tag. It
	 * returns null rather than an empty list when nothing matched or an exception occurred, and
	 * parsePropertyFullSlot treats that as failure.
	 */
	public static ArrayList<GemProperty> parseGemPropertyList(final String gemPropertyListBlock)
	{
		ArrayList<GemProperty> result = new ArrayList<GemProperty>();
		
		try
		{
			final HTMLDoc gemDoc = new HTMLDoc();
			gemDoc.load(gemPropertyListBlock);
			
			final HTMLFragment gemPropertyListHtml = gemDoc.getHTML();
			
			TagFinder finder = gemPropertyListHtml.getFinder();
			
			for(int startPos = 0;;)
			{
				final HTMLTag gemPropertyTag = finder.getNextTag(startPos);
				if(gemPropertyTag == null)
					break;
				
				Attributes gemPropertyAttributes = gemPropertyTag.getAttributes();
				
				String gemPropertyClassValue = gemPropertyAttributes.getAttribute("class");
				if((gemPropertyClassValue == null) || (gemPropertyClassValue.indexOf("jewel-effect") < 0))
				{
					startPos = HtmlParseHelper.getEndTagPos(gemPropertyListHtml, gemPropertyTag).getEnd();
					continue;
				}
				
				final CharData gemPropertyBlock = HtmlParseHelper.getTagBlock(gemPropertyListHtml, gemPropertyTag);
				if(gemPropertyBlock == null)
				{
					continue;
				}

				String propertyColor = "orange";
				int findIndex = gemPropertyClassValue.indexOf("d3-color-");
				if(findIndex >= 0)
				{
					propertyColor = gemPropertyClassValue.substring(findIndex + "d3-color-".length(), HtmlParseHelper.findEndOfClassValue(gemPropertyClassValue, findIndex));
				}

				GemProperty gp = new GemProperty();
				
				gp.Color = propertyColor;
				gp.Property = parseProperty(gemPropertyBlock.toString().trim());
				
				result.add(gp);

				startPos = HtmlParseHelper.getEndTagPos(gemPropertyListHtml, gemPropertyTag).getEnd();
			}
			
			if(result.size() == 0)
				result = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			result = null;
		}
		
		return result;
	}
	
	///////////
	
	private static String parseProperty(final String propertyBlock)
	{
		// Strips tags with HTMLFragment.eraseTags, then deletes CR and LF without inserting
		// spaces, trims, and collapses space runs by repeating the replace until no double space
		// remains. Finally it removes the space after "+" and before "%". Example: "+ 10 %  Fire"
		// becomes "+ 10 % Fire", then "+10 % Fire", then "+10% Fire". On an exception it returns
		// the value reached so far, which is null if eraseTags failed.
		String result = null;
		
		try
		{
			result = HTMLFragment.eraseTags(propertyBlock);
			result = result.replace("\r", "");
			result = result.replace("\n", "");
			result = result.trim();
			
			while(result.indexOf("  ") >= 0)
				result = result.replace("  ", " ");
			
			result = result.replace("+ ", "+");
			result = result.replace(" %", "%");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reads each li of the itemset list in order, with its class lowercased first. The class
	 * item-itemset-name, matched exactly, gives the set name. Classes starting with
	 * item-itemset-piece give pieces, active when their span color is white. Classes containing
	 * item-itemset-bonus-amount or -desc give bonuses, active when the color is green. It returns
	 * null unless there is a non-empty name, at least one piece and at least one bonus, and also
	 * on an exception.
	 */
	private static ItemSetEffect parseItemSet(final String itemSet)
	{
		ItemSetEffect result = new ItemSetEffect();
		
		result.PieceList = new ArrayList<ItemSetEffect.Piece>();
		result.BonusList = new ArrayList<ItemSetEffect.Bonus>();
		
		try
		{
			final HTMLDoc doc = new HTMLDoc();
			doc.load(itemSet);
			
			HTMLFragment html = doc.getHTML();
			
			TagIterator liTags = html.getTagsByName("li");
			// One ByRef is reused across iterations. parseItemSetNamePiece writes a piece's color
			// into it, and the bonus branches reset and set it themselves.
			ByRef<String> color = new ByRef<String>();
			while(liTags.hasNext())
			{
				final HTMLTag liTag = liTags.nextTag();
				
				final CharData liBlock = HtmlParseHelper.getTagBlock(html, liTag);
				if(liBlock == null)
					continue;
				
				String classValue = liTag.getAttributes().getAttribute("class");
				if(classValue == null)
					continue;

				classValue = classValue.toLowerCase();
				
				if(classValue.equals("item-itemset-name"))
				{
					result.Name = parseItemSetNamePiece(liBlock.toString(), null);
				}
				else if(classValue.startsWith("item-itemset-piece"))
				{
					String pieceName = parseItemSetNamePiece(liBlock.toString(), color);
					if((pieceName == null) || (color.getValue() == null))
						continue;
					
					ItemSetEffect.Piece piece = new ItemSetEffect.Piece();
					
					piece.Name = pieceName;
					piece.Active = color.getValue().equalsIgnoreCase("white");
					
					result.PieceList.add(piece);
				}
				else if(classValue.contains("item-itemset-bonus-amount"))
				{
					ItemSetEffect.Bonus bonus = new ItemSetEffect.Bonus();
					
					bonus.IsAmount = true;
					bonus.Property = parseProperty(liBlock.toString());
					
					// The color is the lowercased class from index 9 up to the first space at or
					// after index 9, or to the end. For example, "d3-color-green
					// item-itemset-bonus-amount" gives "green", making this bonus active.
					int colorEndPos = classValue.indexOf(' ', 9);
					color.setValue(null);
					if(colorEndPos < 0)
					{
						color.setValue(classValue.substring(9));
					}
					else
					{
						color.setValue(classValue.substring(9, colorEndPos));
					}
					
					if(color.getValue() == null)
						continue;
					
					bonus.Active = color.getValue().equalsIgnoreCase("green");
					
					result.BonusList.add(bonus);
				}
				else if(classValue.contains("item-itemset-bonus-desc"))
				{
					ItemSetEffect.Bonus bonus = new ItemSetEffect.Bonus();
					
					bonus.IsAmount = false;
					bonus.Property = parseProperty(liBlock.toString());
					
					// The same color extraction as the amount branch; only IsAmount differs
					// between the two bonus kinds.
					int colorEndPos = classValue.indexOf(' ', 9);
					color.setValue(null);
					if(colorEndPos < 0)
					{
						color.setValue(classValue.substring(9));
					}
					else
					{
						color.setValue(classValue.substring(9, colorEndPos));
					}
					
					if(color.getValue() == null)
						continue;
					
					bonus.Active = color.getValue().equalsIgnoreCase("green");
					
					result.BonusList.add(bonus);
				}
			}
			
			if((result.Name == null) || (result.Name.length() == 0) || (result.PieceList.size() == 0) || (result.BonusList.size() == 0))
				return null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			return null;
		}
		
		return result;
	}

	/**
	 * Reads the first span of the li, whose class must start with d3-color-, and returns its
	 * trimmed content. When color is non-null, it is cleared and then set to the token after the
	 * 9-character prefix. A class without the prefix returns null before color is touched, but the
	 * caller skips null names anyway. A missing span, class or block throws inside the try and
	 * also yields null.
	 */
	private static String parseItemSetNamePiece(final String liBlock, final ByRef<String> color)
	{
		String name = null;
		
		try
		{
			final HTMLDoc doc = new HTMLDoc();
			doc.load(liBlock);
			
			HTMLFragment html = doc.getHTML();
			
			HTMLTag spanTag = html.getTagByName("span");
			
			String classValue = spanTag.getAttributes().getAttribute("class");
			if(!classValue.startsWith("d3-color-"))
				return null;
			
			if(color != null)
			{
				color.setValue(null);
				int colorEndPos = classValue.indexOf(' ', 9);
				if(colorEndPos < 0)
				{
					color.setValue(classValue.substring(9));
				}
				else
				{
					color.setValue(classValue.substring(9, colorEndPos));
				}
			}
			
			name = HtmlParseHelper.getTagBlock(html, spanTag).toString().trim();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return name;
	}
	
	/**
	 * ReqLevel is "0" when no item-reqlevel li exists. Otherwise it is that li's value spans
	 * joined, and a missing block or value returns false. AccountBound is looked for only when the
	 * required-level li exists.
	 */
	private static boolean parseItemExtras(final String itemExtras, EquipmentInfo result)
	{
		boolean result_ = true;
		
		try
		{
			final HTMLDoc doc = new HTMLDoc();
			doc.load(itemExtras);
			
			final HTMLFragment html = doc.getHTML();
			
			HashMap<String, String> expectedAttributes = new HashMap<String, String>();
			expectedAttributes.put("class", "item-reqlevel");
			
			final HTMLTag reqLevelLiTag = HtmlParseHelper.findTagByAttribute(html, "li", expectedAttributes);
			if(reqLevelLiTag == null)
			{
				result.ReqLevel = "0";
			}
			else
			{
				final CharData reqLevelLiBlock = HtmlParseHelper.getTagBlock(html, reqLevelLiTag);
				if(reqLevelLiBlock == null)
					return false;
				
				String value = getCombineAllValue(reqLevelLiBlock.toString());
				if(value == null)
					return false;
				
				result.ReqLevel = value;
				
				// The first li starting after the required-level tag's end position is taken as
				// the account-bound text, whatever its class, and is stored untrimmed.
				FragmentPosition abPos = html.findTagByName("li", reqLevelLiTag.getPosition().getEnd());
				if(abPos != null)
				{
					CharData abBlock = HtmlParseHelper.getTagBlock(html, html.getTag(abPos));
					if(abBlock != null)
					{
						result.AccountBound = abBlock.toString();
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result_;
	}
}
