/*
 * Models an account profile from the armory API, with nested types for each listed hero and for
 * per-act campaign flags. Each type reads and writes itself through the same three-method Map
 * contract. A profile is built in one of two ways: fetch JSON text with getProfileContent and
 * parse it with getProfile(String), or copy it from a ProfileHomePageInfo. Dates travel in the Map
 * as whole seconds and are held as Date in milliseconds. After building, isValid and the artisan
 * level getters read the filled lists.
 */
package info.obteto.purejava.utility.d3armory.api;

import info.obteto.purejava.datatype.IJSonSerializable;
import info.obteto.purejava.jsonhelper.JSonSerializationHelper;
import info.obteto.purejava.utility.d3armory.BattleNetTag;
import info.obteto.purejava.utility.d3armory.HttpHelper;
import info.obteto.purejava.utility.d3armory.ProfileHomePageInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profile implements IJSonSerializable
{
	/**
	 * One hero as listed in a profile. The JSON key class is stored in career, and the numeric
	 * gender key is stored as the boolean male.
	 */
	public static class HeroInfoInProfile implements IJSonSerializable
	{
		public String name;
		public String id;
		public int level;
		public int paragonLevel;
		/**
		 * Reads as true only when gender is 0, and any other number reads as false. Writing emits
		 * 0 or 1, so a gender of 2 comes back as 1 after a round trip.
		 */
		public boolean male;
		public boolean hardcore;
		public boolean dead;
		public boolean seasonal;
		public String career;
		/** Last update time */
		public Date lastUpdated;
		/**
		 * A key absent from the map leaves its field unchanged. last-updated must be a Long of
		 * seconds and is multiplied by 1000 for Date, so 90 becomes 90000 ms. An Integer in that
		 * slot, or any other mismatched type, makes the cast throw ClassCastException.
		 */
		@Override
		public IJSonSerializable fromJSonMap(Map<String, Object> mapValue)
		{
			if (mapValue.containsKey("name")) name = (String)mapValue.get("name");
			if (mapValue.containsKey("id")) id = (String)mapValue.get("id");
			if (mapValue.containsKey("level")) level = (Integer)mapValue.get("level");
			if (mapValue.containsKey("paragonLevel")) paragonLevel = (Integer)mapValue.get("paragonLevel");
			if (mapValue.containsKey("gender")) male = 0 == ((Integer)mapValue.get("gender"));
			if (mapValue.containsKey("hardcore")) hardcore = (Boolean)mapValue.get("hardcore");
			if (mapValue.containsKey("dead")) dead = (Boolean)mapValue.get("dead");
			if (mapValue.containsKey("class")) career = (String)mapValue.get("class");
			if (mapValue.containsKey("last-updated")) lastUpdated = new Date(((Long)mapValue.get("last-updated")) * 1000L);
			if (mapValue.containsKey("seasonal")) seasonal = (Boolean)mapValue.get("seasonal");
			return this;
		}
		@Override
		public Map<String, Object> toJSonMap()
		{
			Map<String, Object> mapResult = new HashMap<String, Object>();
			mapResult.put("name", name);
			mapResult.put("id", id);
			mapResult.put("level", level);
			mapResult.put("paragonLevel", paragonLevel);
			mapResult.put("gender", male ? 0 : 1);
			mapResult.put("hardcore", hardcore);
			mapResult.put("dead", dead);
			mapResult.put("class", career);
			// Division truncates, so 1999 ms is written as 1 and a round trip drops the sub-second
			// part. A null date omits the key, and fromJSonMap then leaves lastUpdated null.
			if (null != lastUpdated) mapResult.put("last-updated", lastUpdated.getTime() / 1000L);
			mapResult.put("seasonal", seasonal);
			return mapResult;
		}
		@Override
		public Map<String, Integer> getJSonValueTypeMap()
		{
			Map<String, Integer> mapResult = new HashMap<String, Integer>();
			mapResult.put("name", 5);
			mapResult.put("id", 5);
			mapResult.put("level", 3);
			mapResult.put("paragonLevel", 3);
			mapResult.put("gender", 3);
			mapResult.put("hardcore", 1);
			mapResult.put("dead", 1);
			mapResult.put("class", 5);
			mapResult.put("last-updated", 4);
			mapResult.put("seasonal", 1);
			JSonSerializationHelper.tolerateUndefinedTypePair(mapResult);
			return mapResult;
		}
	}
	
	/**
	 * Campaign completion held as five flat booleans, one per act key, rather than as a nested
	 * object per act.
	 */
	public static class ProfileProgression implements IJSonSerializable
	{
		public boolean act1;
		public boolean act2;
		public boolean act3;
		public boolean act4;
		public boolean act5;
		@Override
		public IJSonSerializable fromJSonMap(Map<String, Object> mapValue)
		{
			if (mapValue.containsKey("act1")) act1 = (Boolean)mapValue.get("act1");
			if (mapValue.containsKey("act2")) act2 = (Boolean)mapValue.get("act2");
			if (mapValue.containsKey("act3")) act3 = (Boolean)mapValue.get("act3");
			if (mapValue.containsKey("act4")) act4 = (Boolean)mapValue.get("act4");
			if (mapValue.containsKey("act5")) act5 = (Boolean)mapValue.get("act5");
			return this;
		}
		@Override
		public Map<String, Object> toJSonMap()
		{
			Map<String, Object> mapResult = new HashMap<String, Object>();
			mapResult.put("act1", act1);
			mapResult.put("act2", act2);
			mapResult.put("act3", act3);
			mapResult.put("act4", act4);
			mapResult.put("act5", act5);
			return mapResult;
		}
		@Override
		public Map<String, Integer> getJSonValueTypeMap()
		{
			Map<String, Integer> mapResult = new HashMap<String, Integer>();
			mapResult.put("act1", 1);
			mapResult.put("act2", 1);
			mapResult.put("act3", 1);
			mapResult.put("act4", 1);
			mapResult.put("act5", 1);
			JSonSerializationHelper.tolerateUndefinedTypePair(mapResult);
			return mapResult;
		}
	}
	
	/** Last update time */
	public Date lastUpdated;
	/** Artisan Info */
	public ArrayList<Artisan> artisans;
	/** Hardcore Artisan Info */
	public ArrayList<Artisan> hardcoreArtisans;
	/** Heroes. Each element is HeroInfoInProfile Class */
	public ArrayList<HeroInfoInProfile> heroes;
	/** Fallen Hero Information */
	public ArrayList<Hero> fallenHeroes;
	/** Campaign Progress */
	public ProfileProgression progression;

	/**
	 * getProfileContent returns null when it fails, so check its result before passing it here.
	 */
	public static Profile getProfile(String content)
	{
		return JSonSerializationHelper.jsonstring2Object(content, Profile.class);
	}
	
	/**
	 * Get Profile Content
	 * @param btag Battle.Net Tag, should contain a "#"
	 * @param region region
	 * @param locale language
	 * @return Profile content, or null
	 */
	public static String getProfileContent(String btag, String region, String locale)
	{
		// A null from parse is returned as the result without any request being made.
		BattleNetTag tag = BattleNetTag.parse(btag);
		return null == tag ? null : getProfileContent(tag.Name, tag.Id, region, locale);
	}
	
	public static String getProfileContent(String btagName, String btagNum, String region, String locale)
	{
		// Any exception thrown while building the API address or fetching the page is printed and
		// turned into null. Callers therefore see the same null for every kind of failure, and
		// also for a tag that did not parse.
		try
		{
			return HttpHelper.getStringPage(D3ApiEnvironment.getProfileApi(region, locale, btagName, btagNum));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds a profile from ProfileHomePageInfo instead of the API. heroes is filled, so isValid()
	 * is true even for an empty list; progression has no act completed and fallenHeroes is empty.
	 * Artisans stay null, so the level getters return 0. paragonLevel, dead and seasonal keep
	 * their defaults, and every lastUpdated is the build time.
	 */
	public static Profile getProfile(ProfileHomePageInfo homePageInfo)
	{
		Profile resultProfile = new Profile();
		resultProfile.lastUpdated = new Date();
		resultProfile.heroes = new ArrayList<HeroInfoInProfile>();
		resultProfile.progression = new ProfileProgression();
		resultProfile.fallenHeroes = new ArrayList<Hero>();
		Profile.HeroInfoInProfile hiip;
		// homePageInfo.HeroList must be non-null, or this loop throws NullPointerException. A new
		// HeroInfoInProfile is made on each pass, so the list never holds the same object twice
		// even though one variable is reused.
		for (ProfileHomePageInfo.HeroInfo hi : homePageInfo.HeroList)
		{
			hiip = new HeroInfoInProfile();
			hiip.name = hi.HeroName;
			hiip.id = hi.HeroId;
			hiip.level = hi.Level;
			hiip.male = hi.Male;
			hiip.hardcore = hi.HardCore;
			hiip.career = hi.getCareer();
			hiip.lastUpdated = new Date();
			resultProfile.heroes.add(hiip);
		}
		return resultProfile;
	}

	/**
	 * A profile counts as valid when heroes was set, either by the heroes key during parsing or by
	 * getProfile(ProfileHomePageInfo). An empty list still counts as valid.
	 */
	public boolean isValid()
	{
		return heroes != null;
	}

	/**
	 * Returns the level of the first artisan whose slug equals blacksmith, ignoring case. It
	 * returns 0 when the list is null or has no match. Each entry's slug must be non-null, because
	 * equalsIgnoreCase is called on it.
	 */
	public int getBlacksmithLevel()
	{
		if (null != artisans)
		{
			for (Artisan a : artisans)
			{
				if (a.slug.equalsIgnoreCase("blacksmith")) return a.level;
			}
		}
		return 0;
	}

	public int getJewelerLevel()
	{
		if (null != artisans)
		{
			for (Artisan a : artisans)
			{
				if (a.slug.equalsIgnoreCase("jeweler")) return a.level;
			}
		}
		return 0;
	}

	/**
	 * Runs the same search as the softcore getters, but over hardcoreArtisans. It returns 0 for a
	 * profile built from ProfileHomePageInfo, where this list stays null.
	 */
	public int getHCBlacksmithLevel()
	{
		if (null != hardcoreArtisans)
		{
			for (Artisan a : hardcoreArtisans)
			{
				if (a.slug.equalsIgnoreCase("blacksmith")) return a.level;
			}
		}
		return 0;
	}

	public int getHCJewelerLevel()
	{
		if (null != hardcoreArtisans)
		{
			for (Artisan a : hardcoreArtisans)
			{
				if (a.slug.equalsIgnoreCase("jeweler")) return a.level;
			}
		}
		return 0;
	}

	/**
	 * The four lists must arrive as JSONArray and progression as JSONObject, and each is handed to
	 * the helper with its target class. Any other type makes the cast throw ClassCastException.
	 * lastUpdated here is a Long of seconds, stored under a different key from the hero's
	 * last-updated.
	 */
	@Override
	public IJSonSerializable fromJSonMap(Map<String, Object> mapValue)
	{
		if (mapValue.containsKey("artisans")) artisans = JSonSerializationHelper.jsonarray2ObjectArray((JSONArray)mapValue.get("artisans"), Artisan.class);
		if (mapValue.containsKey("hardcoreArtisans")) hardcoreArtisans = JSonSerializationHelper.jsonarray2ObjectArray((JSONArray)mapValue.get("hardcoreArtisans"), Artisan.class);
		if (mapValue.containsKey("heroes")) heroes = JSonSerializationHelper.jsonarray2ObjectArray((JSONArray)mapValue.get("heroes"), Profile.HeroInfoInProfile.class);
		if (mapValue.containsKey("fallenHeroes")) fallenHeroes = JSonSerializationHelper.jsonarray2ObjectArray((JSONArray)mapValue.get("fallenHeroes"), Hero.class);
		if (mapValue.containsKey("progression")) progression = JSonSerializationHelper.jsonobject2Object((JSONObject)mapValue.get("progression"), Profile.ProfileProgression.class);
		if (mapValue.containsKey("lastUpdated")) lastUpdated = new Date(((Long)mapValue.get("lastUpdated")) * 1000L);
		return this;
	}

	/**
	 * Every list and progression is handed to the helper even when it is null. Only lastUpdated is
	 * skipped when null, and it is written as whole seconds.
	 */
	@Override
	public Map<String, Object> toJSonMap()
	{
		Map<String, Object> mapResult = new HashMap<String, Object>();
		mapResult.put("artisans", JSonSerializationHelper.objectArray2JSONArray(artisans));
		mapResult.put("hardcoreArtisans", JSonSerializationHelper.objectArray2JSONArray(hardcoreArtisans));
		mapResult.put("heroes", JSonSerializationHelper.objectArray2JSONArray(heroes));
		mapResult.put("fallenHeroes", JSonSerializationHelper.objectArray2JSONArray(fallenHeroes));
		mapResult.put("progression", JSonSerializationHelper.object2JSONObject(progression));
		if (null != lastUpdated) mapResult.put("lastUpdated", lastUpdated.getTime() / 1000L);
		return mapResult;
	}

	/**
	 * The codes line up with the casts in fromJSonMap: 7 for the four JSONArray keys, 6 for the
	 * JSONObject key and 4 for the Long seconds.
	 */
	@Override
	public Map<String, Integer> getJSonValueTypeMap()
	{
		Map<String, Integer> mapResult = new HashMap<String, Integer>();
		mapResult.put("artisans", 7);
		mapResult.put("hardcoreArtisans", 7);
		mapResult.put("heroes", 7);
		mapResult.put("fallenHeroes", 7);
		mapResult.put("progression", 6);
		mapResult.put("hardcoreProgression", 6);
		mapResult.put("lastUpdated", 4);
		JSonSerializationHelper.tolerateUndefinedTypePair(mapResult);
		return mapResult;
	}
}
