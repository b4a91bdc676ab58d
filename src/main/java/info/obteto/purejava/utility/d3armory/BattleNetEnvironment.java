/*
 * Builds absolute Battle.net page addresses for Diablo III profiles, heroes, item tooltips and
 * passive-skill tooltips by filling a format template and prefixing a region host. Profile and
 * hero pages URL-encode the tag name as UTF-8 and can replace the given language with the region's
 * default. Tooltip pages keep the language and derive the host region from it instead. Unknown
 * regions or languages raise RuntimeException.
 */
package info.obteto.purejava.utility.d3armory;

import java.net.URLEncoder;

public class BattleNetEnvironment {
	/**	(get http instance) / (region) : a region-specified root page
	 **/
	final static private String BattleNetHost = "http://%s.battle.net";
	
	
	/** (get battleNetHost)/d3/(language)/profile/(name)-(id)/hero/(heroId)
	 */
	final static private String HeroDetialPageUri = "/d3/%s/profile/%s-%s/hero/%s";
	
	
	/**
	 * Filled with language, encoded tag name and tag id, in that order.
	 */
	final static private String ProfileHomePageUri = "/d3/%s/profile/%s-%s/";
	
	
	/**	(get battleNetHost)/d3/(language)/tooltip/(id)
	 */
	final static private String EquipmentTooltipPageUri = "/d3/%s/tooltip/%s";
	
	
	/**	(get battleNetHost)/d3/(language)/tooltip/skill/(career)/(skillId)
	 */
	final static private String PassiveSkillTooltipPageUri = "/d3/%s/tooltip/skill/%s/%s";
	
	
	
	public static String getBattleNetHost(String region){
		return String.format(BattleNetHost, region);
	}
	
	
	
	/**
	 * When alignToDefaultLanguage is true, the language argument is ignored and an unsupported
	 * region throws; the checked Exception comes from URLEncoder.encode.
	 */
	public static String getProfileHomePageUri(String region, String language, String tagName, String tagId, boolean alignToDefaultLanguage) throws Exception {
		if(alignToDefaultLanguage)
			return getBattleNetHost(region) + String.format(ProfileHomePageUri, getDefaultLanguageOfRegion(region), URLEncoder.encode(tagName, "UTF-8"), tagId);
		else
			return getBattleNetHost(region) + String.format(ProfileHomePageUri, language, URLEncoder.encode(tagName, "UTF-8"), tagId);
	}
	
	
	
	public static String getHeroDetailPageUri(String region, String language, String tagName, String tagId, String heroId, boolean alignToDefaultLanguage) throws Exception {
		if(alignToDefaultLanguage)
			return getBattleNetHost(region) + String.format(HeroDetialPageUri, getDefaultLanguageOfRegion(region), URLEncoder.encode(tagName, "UTF-8"), tagId, heroId);
		else
			return getBattleNetHost(region) + String.format(HeroDetialPageUri, language, URLEncoder.encode(tagName, "UTF-8"), tagId, heroId);
	}
	
	
	
	public static String getEquipmentTooltipPageUri(String region, String language, String itemId) {
		return getBattleNetHost(getAdjustedRegion(region, language)) + String.format(EquipmentTooltipPageUri, language, itemId);
	}
	
	
	
	public static String getPassiveSkillTooltipPageUri(String region, String language, String careerInPassiveSkillTooltip, String passiveSkillId) {
		return getBattleNetHost(getAdjustedRegion(region, language)) + String.format(PassiveSkillTooltipPageUri, language, careerInPassiveSkillTooltip, passiveSkillId);
	}
	
	
	
	/**
	 * "eu" and "us" share "en"; the region match is case-sensitive, unlike getAdjustedRegion.
	 */
	private static String getDefaultLanguageOfRegion(String region) {
		if(region.equals("eu") || region.equals("us"))
			return "en";
		else if(region.equals("tw"))
			return "zh";
		else if(region.equals("kr"))
			return "ko";
		else
			throw new RuntimeException("Unknow region.");
	}
	
	
	
	/**
	 * Languages match case-insensitively; only "en" can keep the caller's region, and then in its
	 * original case.
	 */
	public static String getAdjustedRegion(String region, String language){
		if(language.equalsIgnoreCase("es"))
			region = "eu";
		else if(language.equalsIgnoreCase("it"))
			region = "eu";
		else if(language.equalsIgnoreCase("de"))
			region = "eu";
		else if(language.equalsIgnoreCase("fr"))
			region = "eu";
		else if(language.equalsIgnoreCase("pl"))
			region = "eu";
		else if(language.equalsIgnoreCase("ru"))
			region = "eu";
		else if(language.equalsIgnoreCase("ko"))
			region = "kr";
		else if(language.equalsIgnoreCase("zh"))
			region = "tw";
		else if(language.equalsIgnoreCase("en")){
			// ("kr", "en") gives "us", while ("eu", "en") stays "eu".
			if(!region.equalsIgnoreCase("us") && !region.equalsIgnoreCase("eu"))
				region = "us";
		} else
			throw new RuntimeException("Unknow language.");
		
		return region;
	}
}
