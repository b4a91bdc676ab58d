/*
 * Downloads a player's profile home page and scrapes it into a ProfileHomePageInfo holding top
 * heroes, other heroes, normal and hardcore progression, and the last-updated text. The battle-tag
 * overload splits the tag and delegates to the name/number overload. That overload fetches the
 * page, flags an empty download through networkError, and hands the text to parse. Each section's
 * block is found with HtmlParseHelper and then loaded into its own HTMLDoc, so later tag searches
 * stay inside that block. Exceptions during fetching or parsing are printed and end in a null
 * result instead of propagating.
 */
package info.obteto.purejava.utility.d3armory;

import info.informatica.html.CharData;
import info.informatica.html.HTMLDoc;
import info.informatica.html.HTMLFragment;
import info.informatica.html.TagIterator;
import info.informatica.html.tag.Attributes;
import info.informatica.html.tag.HTMLTag;
import info.obteto.purejava.datatype.ByRef;
import info.obteto.purejava.utility.d3armory.HtmlParseHelper.IAttributeChecker;
import info.obteto.purejava.utility.d3armory.ProfileHomePageInfo.HeroInfo;
import info.obteto.purejava.utility.d3armory.ProfileHomePageInfo.ProgressionInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfileHomePageParser 
{
	/**
	 * Takes a combined battle tag, splits it with BattleNetTag.parse, and delegates with the name
	 * and id parts.
	 */
	public static ProfileHomePageInfo parser(
			String tag, 
			String region, 
			String language, 
			boolean alignToDefaultLanguage,
			ByRef<Boolean> networkError)
	{
		BattleNetTag bnTag = BattleNetTag.parse(tag);
		// An unparsable tag returns null before networkError is reset, so the flag keeps whatever
		// value the caller gave it.
		if(bnTag == null)
			return null;
		else
			return parser(bnTag.Name, bnTag.Id, region, language,  alignToDefaultLanguage, networkError);
	}

	/**
	 * Fetches the page from the URI that BattleNetEnvironment builds and passes it to parse; null
	 * means either a failed download or an unparsable page, and networkError tells the two apart.
	 */
	public static ProfileHomePageInfo parser(
			String tagName,
			String tagNum,
			String region, 
			String language,
			boolean alignToDefaultLanguage,
			ByRef<Boolean> networkError)
	{
		ProfileHomePageInfo info = null;
		// The flag is cleared first, so it ends true only when the download came back null or
		// empty.
		if(networkError != null)
			networkError.setValue(false);
		try
		{
			String homePage = 
					HttpHelper.getStringPage(
							BattleNetEnvironment.getProfileHomePageUri(region, language, 
							tagName, tagNum, alignToDefaultLanguage));
			
			// An empty body is treated like a null one: it counts as a network failure and parsing
			// is skipped.
			if(homePage == null || homePage.length() == 0)
			{
				if(networkError != null)
					networkError.setValue(true);
			}
			else
			{
				info = parse(tagName, tagNum, region, language, homePage);
			}
		}
		catch(Exception ee)
		{
			// A thrown exception, from building the URI or downloading, leaves networkError false
			// and info null.
			ee.printStackTrace();
		}
		
		return info;	
	}
	
	/**
	 * Builds the result from page text alone, with no network access; the top-heroes and
	 * last-updated sections are required, and the other sections are optional.
	 */
	public static ProfileHomePageInfo parse(
			String tagName, 
			String tagNum, 
			String region, 
			String language,
			String homePage)
	{
		try
		{			
			ProfileHomePageInfo result = new ProfileHomePageInfo();
			// A null region or language throws here, and the catch below turns that into a null
			// result.
			result.Region = region.toLowerCase();
			result.Language = language.toLowerCase();
			result.TagName = tagName;
			result.TagNum = tagNum;
			
			HTMLDoc doc = new HTMLDoc();
			doc.load(homePage);
			HTMLFragment html = doc.getHTML();
			
			HashMap<String, String> expectedAttributes = new HashMap<String, String>();
			
			// Top Heroes.
			expectedAttributes.put("class", "top-heroes");
			// If the top-heroes div is missing, the whole page is rejected, not just left without
			// heroes.
			HTMLTag topHeroesDivTag = HtmlParseHelper.findTagByAttribute(html, "div", expectedAttributes);
			if(topHeroesDivTag == null)
				return null;
			CharData topHeroesDivBlock = HtmlParseHelper.getTagBlock(html, topHeroesDivTag);
			if(topHeroesDivBlock == null)
				return null;
			
			// If parseTopHeroes hits an exception it returns null, and addAll then throws, which
			// makes parse return null too.
			ArrayList<HeroInfo> topHeroes = parseTopHeroes(topHeroesDivBlock.toString(), region);
			
			result.HeroList.addAll(topHeroes);
			
			// Other Heroes.
			HashMap<String, String> tagAttributes = new HashMap<String, String>();
			// The class value is passed as one full string, and a missing other-heroes section
			// simply leaves only the top heroes.
			tagAttributes.put("class", "other-heroes list-table hero-table");
			HTMLTag otherHeroesDivTag = 
					HtmlParseHelper.findTagByAttribute(html, "div", tagAttributes);
			if(otherHeroesDivTag != null)
			{
				CharData otherHeroesDivBlock = HtmlParseHelper.getTagBlock(html, otherHeroesDivTag);
				if(otherHeroesDivBlock != null)
				{
					ArrayList<HeroInfo> otherHeroes = parseOtherHeroes(otherHeroesDivBlock.toString(), region);
					if(otherHeroes != null)
						result.HeroList.addAll(otherHeroes);
				}
			}
			
			// Normal&Hardcore Progressions.
			TagIterator itProgressionDivTag = html.getTagsByName("div");
			// Each flag is set as soon as its tooltip div is seen, before the block is read, so a
			// div whose block is null still counts toward stopping the loop.
			boolean normalProgressionParsed = false;
			boolean hcProgressionParsed = false;
			while(itProgressionDivTag.hasNext())
			{
				HTMLTag progressionDivTag = itProgressionDivTag.nextTag();
				Attributes progressionDivTagAttributes = progressionDivTag.getAttributes();
				String classAttributeValue = progressionDivTagAttributes.getAttribute("class");
				if(classAttributeValue == null)
					continue;
				
				// The class is compared with equals, so the hardcore div, whose class adds
				// "hardcore-tooltip", never matches the normal branch; a repeated div of one kind
				// overwrites the earlier value until both kinds have been seen.
				if(classAttributeValue.equals("progression-tooltip profile-tooltip"))
				{
					normalProgressionParsed = true;
					CharData normalProgressionDivTagBlock = HtmlParseHelper.getTagBlock(html, progressionDivTag);
					if(normalProgressionDivTagBlock == null)
						continue;
					
					// getProgression returns null when the h3 or hero-name text is missing or
					// blank, leaving the field null.
					result.NormalProgression = getProgression(normalProgressionDivTagBlock.toString());
				}
				else if(classAttributeValue.equals("progression-tooltip profile-tooltip hardcore-tooltip"))
				{
					hcProgressionParsed = true;
					CharData hcProgressionDivTagBlock = HtmlParseHelper.getTagBlock(html, progressionDivTag);
					if(hcProgressionDivTagBlock == null)
						continue;
									
					result.HardcoreProgression = getProgression(hcProgressionDivTagBlock.toString());
				}
				else
					continue;
				
				// Stops scanning divs once one of each kind has been seen.
				if(normalProgressionParsed && hcProgressionParsed)
					break;
			}

			// Last update.
			tagAttributes.clear();
			// The last-updated paragraph is required; without it parse returns null even if heroes
			// were found.
			tagAttributes.put("class", "last-updated");
			HTMLTag lastUpdateTimePTag = 
					HtmlParseHelper.findTagByAttribute(html, "p", tagAttributes);
			if(lastUpdateTimePTag == null)
				return null;
			
			CharData lastUpdateTimeBlock = HtmlParseHelper.getTagBlock(html, lastUpdateTimePTag);
			if(lastUpdateTimeBlock == null)
				return null;
			
			// Stored as the raw block text, neither trimmed nor parsed.
			result.UpdateTime = lastUpdateTimeBlock.toString();
			
			return result;
		}
		
		
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Reads the progression text from the first h3 and the hero name from the first p with class
	 * hero-name, both trimmed; returns null if either is missing or empty.
	 */
	private static ProgressionInfo getProgression(String progressDiv)
	{
		HTMLDoc doc = new HTMLDoc();
		doc.load(progressDiv);
		HTMLFragment html = doc.getHTML();
		
		HTMLTag h3Tag = html.getTagByName("h3");
		if(h3Tag == null)
			return null;
		
		CharData progressionContent = HtmlParseHelper.getTagBlock(html, h3Tag);
		if(progressionContent == null)
			return null;
		
		HashMap<String, String> expectedAttributes = new HashMap<String, String>();
		expectedAttributes.put("class", "hero-name");
		HTMLTag heroNamePTag = HtmlParseHelper.findTagByAttribute(html, "p", expectedAttributes);
		if(heroNamePTag == null)
			return null;
		
		CharData heroNamePTagContent =  HtmlParseHelper.getTagBlock(html, heroNamePTag);
		if(heroNamePTagContent == null)
			return null;
		
		ProgressionInfo result = 
				new ProgressionInfo(
						progressionContent.toString().trim(), 
						heroNamePTagContent.toString().trim());
		if(result.HeroName == null || result.Progression == null
				|| result.HeroName.length() <= 0 || result.Progression.length() <= 0)
			return null;
		
		return result;				
	}
	
	/**
	 * Treats each anchor whose data-tooltip starts with "#hero-tab-tooltip" and has an href as one
	 * hero row. It fills a HeroInfo from the row's spans and keeps the hero only if isValid
	 * accepts it.
	 */
	private static ArrayList<HeroInfo> parseOtherHeroes(String otherHeroesDivBlock, String region)
	{
		HTMLDoc doc = new HTMLDoc();
		doc.load(otherHeroesDivBlock);
		HTMLFragment html = doc.getHTML();
		ArrayList<HeroInfo> result = new ArrayList<HeroInfo>();
		try
		{
			TagIterator itTag = html.getTagsByName("a");
			while(itTag.hasNext())
			{
				HTMLTag aTag = itTag.nextTag();
				Attributes aTagAttributes = aTag.getAttributes();
				
				String tooltipAttributesValue = aTagAttributes.getAttribute("data-tooltip");
				if(tooltipAttributesValue == null || !tooltipAttributesValue.trim().startsWith("#hero-tab-tooltip"))
					continue;
				
				String hrefAttributesValue = aTagAttributes.getAttribute("href");
				if(hrefAttributesValue == null)
					continue;
				
				CharData aTagBlock = HtmlParseHelper.getTagBlock(html, aTag);
				if(aTagBlock == null)
					continue;
				
				HTMLDoc heroATagBlockDoc = new HTMLDoc();
				heroATagBlockDoc.load(aTagBlock.toString());
				HTMLFragment heroATagBlockDocHtml = heroATagBlockDoc.getHTML();
				HeroInfo heroInfo = new HeroInfo();
				// The id is everything after the last slash, so "/hero/123" gives "123"; an href
				// with no slash gives the whole string, since lastIndexOf returns -1 and adding 1
				// gives 0.
				heroInfo.HeroId = hrefAttributesValue.substring(hrefAttributesValue.lastIndexOf('/') + 1);
				
				TagIterator itSpanTag = heroATagBlockDocHtml.getTagsByName("span");
				while(itSpanTag.hasNext())
				{
					HTMLTag spanTag = itSpanTag.nextTag();
					Attributes spanTagAttributes = spanTag.getAttributes();
					String spanTagClassValue = spanTagAttributes.getAttribute("class");
					if(spanTagClassValue == null)
						continue;
					
					// This span holds the portrait frame, whose image file name encodes career and
					// gender, followed by the hero name as trailing text.
					if(spanTagClassValue.equals("cell col-hero"))
					{
						CharData spanTagBlock = 
								HtmlParseHelper.getTagBlock(heroATagBlockDocHtml, spanTag);
						if(spanTagBlock == null)
							continue;
						
						String spanTagBlockConetent = spanTagBlock.toString();
						
						HTMLDoc heroPortraitDoc = new HTMLDoc();
						heroPortraitDoc.load(spanTagBlockConetent);
						HTMLFragment heroPortraitDocHtml = heroPortraitDoc.getHTML();
						
						HashMap<String, IAttributeChecker> expectedAttributeCheckers = new HashMap<String, IAttributeChecker>();
						expectedAttributeCheckers.put(
								"class", 								
								new IAttributeChecker()
								{
									@Override
									public boolean check(String attributeValue) 
									{
										return attributeValue != null && attributeValue.trim().startsWith("icon-portrait icon-frame");
									}
								});
						HTMLTag heroeFrameSpanTag = 
								HtmlParseHelper.findTagByAttributeChecker(
										heroPortraitDocHtml, "span", expectedAttributeCheckers);
						if(heroeFrameSpanTag == null)
							continue;
						
						Attributes heroeFrameSpanTagAttributes = heroeFrameSpanTag.getAttributes();
						String styleAttributeValue = heroeFrameSpanTagAttributes.getAttribute("style");
						if(styleAttributeValue == null)
							continue;
						
						// Example: for the style "background-image:url(/img/wizard_female.png)",
						// the search back from ".png" finds the last slash, giving
						// "wizard_female". The last underscore then splits it into career "wizard"
						// and gender "female".
						int pngExtPos = styleAttributeValue.indexOf(".png");
						if(pngExtPos < 0)
							continue;
						
						int folderSeperatorPos = styleAttributeValue.lastIndexOf('/', pngExtPos);
						if(folderSeperatorPos < 0)
							continue;
						
						String framePngFileName = styleAttributeValue.substring(folderSeperatorPos + 1, pngExtPos);
						int underLinePos = framePngFileName.lastIndexOf('_');
						if(underLinePos < 0)
							continue;
						
						heroInfo.setCareer(framePngFileName.substring(0, underLinePos));
						// Only the exact suffix "male" gives true; any other suffix is read as
						// female.
						heroInfo.Male = framePngFileName.substring(underLinePos + 1).equals("male");
						int lastSpanTagPos = spanTagBlockConetent.lastIndexOf("</span>");
						// Adding 7, the length of "</span>", skips the closing tag, so the name is
						// the text that follows the last nested span.
						heroInfo.HeroName = spanTagBlockConetent.substring(lastSpanTagPos + 7).trim();
					}
					else if(spanTagClassValue.equals("cell col-class") || spanTagClassValue.equals("cell col-class d3-color-hardcore"))
					{
						CharData spanTagBlock = 
								HtmlParseHelper.getTagBlock(heroATagBlockDocHtml, spanTag);
						if(spanTagBlock == null)
							continue;
						
						HTMLDoc heroClassDoc = new HTMLDoc();
						heroClassDoc.load(spanTagBlock.toString());
						HTMLFragment heroClassDocHtml = heroClassDoc.getHTML();
						HTMLTag levelStrongTag = heroClassDocHtml.getTagByName("strong");
						if(levelStrongTag == null)
							continue;
						
						CharData levelStrongTagBlock = HtmlParseHelper.getTagBlock(heroClassDocHtml, levelStrongTag);
						if(levelStrongTagBlock == null)
							continue;
						
						// The level text is parsed untrimmed; a NumberFormatException aborts the
						// whole list, this method returns null, and parse then adds no other
						// heroes.
						heroInfo.Level = Integer.parseInt(levelStrongTagBlock.toString());
						// Hardcore is known only from the class variant of the level span.
						heroInfo.HardCore = spanTagClassValue.equals("cell col-class d3-color-hardcore");
					}
					else
						continue;
				}
				
				if(heroInfo.isValid())
					result.add(heroInfo);
			}
			
			return result;
		}
		
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Treats each anchor whose class starts with "hero-portrait-wrapper" and has an href as one
	 * top hero. Career, gender, name, level and hardcore come from its spans by class, and a hero
	 * is kept only if isValid accepts it.
	 */
	private static ArrayList<HeroInfo> parseTopHeroes(String topHeroesDivBlock, String region)
	{
		HTMLDoc doc = new HTMLDoc();
		doc.load(topHeroesDivBlock);
		HTMLFragment html = doc.getHTML();
		ArrayList<HeroInfo> result = new ArrayList<HeroInfo>();
		try
		{
			TagIterator itTag = html.getTagsByName("a");
			while(itTag.hasNext())
			{
				HTMLTag aTag = itTag.nextTag();
				Attributes aTagAttributes = aTag.getAttributes();
				
				String classAttributesValue = aTagAttributes.getAttribute("class");
				if(classAttributesValue == null || !classAttributesValue.trim().startsWith("hero-portrait-wrapper"))
					continue;
				
				String hrefAttributesValue = aTagAttributes.getAttribute("href");
				if(hrefAttributesValue == null)
					continue;
				
				CharData aTagBlock = HtmlParseHelper.getTagBlock(html, aTag);
				if(aTagBlock == null)
					continue;
				
				HTMLDoc heroATagBlockDoc = new HTMLDoc();
				heroATagBlockDoc.load(aTagBlock.toString());
				HTMLFragment heroATagBlockDocHtml = heroATagBlockDoc.getHTML();
				HeroInfo heroInfo = new HeroInfo();
				heroInfo.HeroId = hrefAttributesValue.substring(hrefAttributesValue.lastIndexOf('/') + 1);
				
				TagIterator itSpanTag = heroATagBlockDocHtml.getTagsByName("span");
				while(itSpanTag.hasNext())
				{
					HTMLTag spanTag = itSpanTag.nextTag();
					Attributes spanTagAttributes = spanTag.getAttributes();
					String spanTagClassValue = spanTagAttributes.getAttribute("class");
					if(spanTagClassValue == null)
						continue;
					
					if(spanTagClassValue.startsWith("hero-portrait"))
					{
						// Index 14 skips "hero-portrait" plus the following space. The last hyphen
						// then separates gender, so "hero-portrait demon-hunter-female" gives
						// career "demon-hunter" and gender "female".
						String careerAndGender = spanTagClassValue.substring(14);
						int seperatorPos = careerAndGender.lastIndexOf("-");
						if(seperatorPos < 0)
							continue;
						
						heroInfo.setCareer(careerAndGender.substring(0, seperatorPos));
						heroInfo.Male = careerAndGender.substring(seperatorPos + 1).equals("male");
					}
					else if(spanTagClassValue.equals("name"))
					{
						CharData spanTagBlock = 
								HtmlParseHelper.getTagBlock(heroATagBlockDocHtml, spanTag);
						if(spanTagBlock == null)
							continue;
						
						heroInfo.HeroName = spanTagBlock.toString().trim();
					}
					else if(spanTagClassValue.equals("level"))
					{
						CharData spanTagBlock = 
								HtmlParseHelper.getTagBlock(heroATagBlockDocHtml, spanTag);
						if(spanTagBlock == null)
							continue;
						
						// The level is trimmed before parsing here; a non-numeric value throws,
						// and the method returns null.
						heroInfo.Level = Integer.parseInt(spanTagBlock.toString().trim());
						heroInfo.HardCore = false;
					}
					else if(spanTagClassValue.equals("level d3-color-hardcore"))
					{
						CharData spanTagBlock = 
								HtmlParseHelper.getTagBlock(heroATagBlockDocHtml, spanTag);
						if(spanTagBlock == null)
							continue;
						
						// Same parsing as the plain level span; the hardcore class variant is the
						// only thing that sets HardCore to true.
						heroInfo.Level = Integer.parseInt(spanTagBlock.toString().trim());
						heroInfo.HardCore = true;
					}
					else
						continue;
				}
				
				if(heroInfo.isValid())
					result.add(heroInfo);
			}
			
			// Returns an empty list, not null, when no anchor matched.
			return result;
		}
		
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		
		return null;
	}
}
