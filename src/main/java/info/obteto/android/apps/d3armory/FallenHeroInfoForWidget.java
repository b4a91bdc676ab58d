/*
 * Holds the identity and death details of a fallen hero for the home-screen widget and converts
 * them to and from a JSON-style map. Instances are built either from a full Hero, using its
 * recorded death time, or from a profile's hero summary, where the death time is estimated from
 * the last update. TimeOfDeath is kept in seconds, which the widget multiplies back to
 * milliseconds when formatting.
 */
package info.obteto.android.apps.d3armory;

import info.obteto.purejava.datatype.IJSonSerializable;
import info.obteto.purejava.utility.d3armory.api.Hero;
import info.obteto.purejava.utility.d3armory.api.Profile;

import java.util.HashMap;
import java.util.Map;

public class FallenHeroInfoForWidget implements IJSonSerializable {
	public String TagName;
	public String TagNum;
	public String Id;
	public String Name;
	public boolean Male;
	public String Career;
	public long TimeOfDeath;
	public int Level;
	/**
	 * Empty constructor used before fromJSonMap fills the fields.
	 */
	public FallenHeroInfoForWidget(){
		
	}
	public FallenHeroInfoForWidget(UserTagInfo tag, Hero fh){
		TagName = tag.TagName;
		TagNum = tag.TagNum;
		Id = fh.id;
		Name = fh.name;
		Male = fh.male;
		Career = fh.career;
		TimeOfDeath = fh.death.time;
		Level = fh.level;
	}
	public FallenHeroInfoForWidget(UserTagInfo tag, Profile.HeroInfoInProfile fh){
		TagName = tag.TagName;
		TagNum = tag.TagNum;
		Id = fh.id;
		Name = fh.name;
		Male = fh.male;
		Career = fh.career;
		// E.g. a last update at 1,000,000,000 ms becomes 1,000,000 s minus 86,400, giving 913,600.
		TimeOfDeath = fh.lastUpdated.getTime() / 1000 - 24 * 3600; //seconds, one day before the last update
		Level = fh.level;
	}
	/**
	 * Two entries match when tag name, tag number and hero id agree ignoring case; name, level and
	 * death time are not compared. The fields of this instance must be non-null.
	 */
	public boolean isSame(FallenHeroInfoForWidget fhi){
		return TagName.equalsIgnoreCase(fhi.TagName) && TagNum.equalsIgnoreCase(fhi.TagNum) && Id.equalsIgnoreCase(fhi.Id);
	}
	@Override
	public Map<String, Object> toJSonMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("TagName", TagName);
		map.put("TagNum", TagNum);
		map.put("Id", Id);
		map.put("Name", Name);
		map.put("Male", Male);
		map.put("Career", Career);
		map.put("TimeOfDeath", TimeOfDeath);
		map.put("Level", Level);
		return map;
	}

	@Override
	public IJSonSerializable fromJSonMap(Map<String, Object> map) {
		if (map.containsKey("TagName"))
			TagName = (String)map.get("TagName");
		if (map.containsKey("TagNum"))
			TagNum = (String)map.get("TagNum");
		if (map.containsKey("Id"))
			Id = (String)map.get("Id");
		if (map.containsKey("Name"))
			Name = (String)map.get("Name");
		if (map.containsKey("Male"))
			Male = (Boolean)map.get("Male");
		if (map.containsKey("Career"))
			Career = (String)map.get("Career");
		if (map.containsKey("TimeOfDeath"))
			TimeOfDeath = (Long)map.get("TimeOfDeath");
		if (map.containsKey("Level"))
			Level = (Integer)map.get("Level");
		return this;
	}
	@Override
	public Map<String, Integer> getJSonValueTypeMap() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("TagName", 5);
		map.put("TagNum", 5);
		map.put("Id", 5);
		map.put("Name", 5);
		map.put("Male", 1);
		map.put("Career", 5);
		map.put("TimeOfDeath", 4);
		map.put("Level", 3);
		return map;
	}
}
