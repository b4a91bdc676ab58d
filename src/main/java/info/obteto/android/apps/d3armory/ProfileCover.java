/*
 * Holds one profile's region, language, tag name and number, API profile, client update time and
 * web-page flag, and converts them to and from a string-keyed map for JSON storage. toJSonMap
 * writes every field under its own name, fromJSonMap reads back only the keys present and returns
 * the same object, and getJSonValueTypeMap gives a type code for each of the same keys.
 */
package info.obteto.android.apps.d3armory;

import info.obteto.purejava.datatype.IJSonSerializable;
import info.obteto.purejava.jsonhelper.JSonSerializationHelper;
import info.obteto.purejava.utility.d3armory.api.Profile;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileCover implements IJSonSerializable {
	public String Region;
	public String Language;
	public String TagName;
	public String TagNum;
	public Profile ApiProfile;
	public Date ClientUpdateTime;
	public boolean GeneratedFromWebPage;
	
	public ProfileCover(){ 
	}
	
	public ProfileCover(String region, String language, String tagname, String tagnum, Profile profile, boolean generatedFromWebPage) { 
		Region = region; 
		Language = language; 
		TagName = tagname; 
		TagNum = tagnum; 
		ApiProfile = profile; 
		// Stamps the cover with the time it is built; the no-argument constructor leaves this null
		// until fromJSonMap fills it.
		ClientUpdateTime = new Date(); 
		GeneratedFromWebPage = generatedFromWebPage;
	} 
	
	@Override
	public Map<String, Object> toJSonMap() {
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("Region", Region);
		json.put("Language", Language);
		json.put("TagName", TagName);
		json.put("TagNum", TagNum);
		// Requires ClientUpdateTime to be set; it is stored as milliseconds since the epoch and
		// read back as a Long.
		json.put("ClientUpdateTime", ClientUpdateTime.getTime());
		json.put("ApiProfile", JSonSerializationHelper.object2JSONObject(ApiProfile));
		json.put("GeneratedFromWebPage", GeneratedFromWebPage);
		return json;
	}

	@Override
	public IJSonSerializable fromJSonMap(Map<String, Object> configMap) {
		// A missing key leaves the current field value untouched, so a partial map only overwrites
		// what it holds.
		if (configMap.containsKey("Region"))
			Region = (String)configMap.get("Region");
		if (configMap.containsKey("Language"))
			Language = (String)configMap.get("Language");
		if (configMap.containsKey("TagName"))
			TagName = (String)configMap.get("TagName");
		if (configMap.containsKey("TagNum"))
			TagNum = (String)configMap.get("TagNum");
		if (configMap.containsKey("ClientUpdateTime"))
			ClientUpdateTime = new Date((Long)configMap.get("ClientUpdateTime"));
		if (configMap.containsKey("ApiProfile"))
			ApiProfile = JSonSerializationHelper.jsonobject2Object((JSONObject)configMap.get("ApiProfile"), Profile.class);
		if (configMap.containsKey("GeneratedFromWebPage"))
			GeneratedFromWebPage = (Boolean)configMap.get("GeneratedFromWebPage");

		return this;
	}

	@Override
	public Map<String, Integer> getJSonValueTypeMap() {
		// Keys here must match those written by toJSonMap.
		Map<String, Integer> types = new HashMap<String, Integer>();
		types.put("Region", 5);
		types.put("Language", 5);
		types.put("TagName", 5);
		types.put("TagNum", 5);
		types.put("ClientUpdateTime", 4);
		types.put("ApiProfile", 6);
		types.put("GeneratedFromWebPage", 1);
		
		return types;
	}
}
