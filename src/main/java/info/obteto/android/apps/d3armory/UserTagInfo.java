/*
 * JSON-serializable record of a user's tag name and number and the last region and language they
 * accessed. toJSonMap writes all four fields under keys equal to the field names. fromJSonMap
 * reads them back into this instance and returns it. getJSonValueTypeMap declares the same four
 * keys, each with the same type code.
 */
package info.obteto.android.apps.d3armory;

import info.obteto.purejava.datatype.IJSonSerializable;

import java.util.HashMap;
import java.util.Map;

public class UserTagInfo implements IJSonSerializable {
	public String TagName;
	public String TagNum;
	
	public String LastAccessRegion;
	public String LastAccessLanguage;
	
	public UserTagInfo() {
	}
	
	public UserTagInfo(String tagName, String tagNum, String lastAccessRegion, String lastAccessLang) {
		TagName = tagName;
		TagNum  = tagNum;
		
		LastAccessRegion = lastAccessRegion;
		LastAccessLanguage = lastAccessLang;
	}

	@Override
	public Map<String, Object> toJSonMap() {
		// Null fields are stored as null values, so every key is always present in the output.
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("TagName", TagName);
		map.put("TagNum", TagNum);
		map.put("LastAccessRegion", LastAccessRegion);
		map.put("LastAccessLanguage", LastAccessLanguage);
		
		return map;
	}

	@Override
	public IJSonSerializable fromJSonMap(Map<String, Object> map) {
		// Absent keys leave the current field values untouched, so a partial map updates only the
		// fields it contains; a present value that is not a String raises a ClassCastException.
		if (map.containsKey("TagName")) {
			TagName = (String) map.get("TagName");
		}
		if (map.containsKey("TagNum")) {
			TagNum  = (String) map.get("TagNum");
		}
		if (map.containsKey("LastAccessRegion")) {
			LastAccessRegion = (String) map.get("LastAccessRegion");
		}
		if (map.containsKey("LastAccessLanguage")) {
			LastAccessLanguage = (String) map.get("LastAccessLanguage");
		}
		
		return this;
	}

	@Override
	public Map<String, Integer> getJSonValueTypeMap() {
		Map<String, Integer> map = new HashMap<String, Integer>(); 
		
		// All values are stored as strings
		map.put("TagName", 5);
		map.put("TagNum",  5);
		map.put("LastAccessRegion",   5);
		map.put("LastAccessLanguage", 5);
		
		return map;
	}

}
