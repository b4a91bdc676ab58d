/*
 * Models campaign progress in which each of five acts is its own JSON object holding a completed
 * flag. Profile.ProfileProgression, by contrast, holds the acts as flat booleans. Progression
 * reads each act key as a JSONObject and hands it to the helper with Act as the target class. It
 * writes each Act back through the helper. Act itself reads and writes only its completed flag.
 */
package info.obteto.purejava.utility.d3armory.api;

import info.obteto.purejava.datatype.IJSonSerializable;
import info.obteto.purejava.jsonhelper.JSonSerializationHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Progression implements IJSonSerializable
{
	/** Completion state of one act */
	public static class Act implements IJSonSerializable
	{
		/**
		 * Stays false when the completed key is absent.
		 */
		public boolean completed;
		@Override
		public IJSonSerializable fromJSonMap(Map<String, Object> mapValue)
		{
			if (mapValue.containsKey("completed")) completed = (Boolean)mapValue.get("completed");
			return this;
		}
		@Override
		public Map<String, Object> toJSonMap()
		{
			Map<String, Object> mapResult = new HashMap<String, Object>();
			mapResult.put("completed", completed);
			return mapResult;
		}
		@Override
		public Map<String, Integer> getJSonValueTypeMap()
		{
			Map<String, Integer> mapResult = new HashMap<String, Integer>();
			mapResult.put("completed", 1);
			JSonSerializationHelper.tolerateUndefinedTypePair(mapResult);
			return mapResult;
		}
	}
	
	/**
	 * An act stays null when its key is absent from the parsed map, so check it before reading
	 * completed.
	 */
	public Act act1;
	public Act act2;
	public Act act3;
	public Act act4;
	public Act act5;
	@Override
	public IJSonSerializable fromJSonMap(Map<String, Object> mapValue)
	{
		// Each present act value must be a JSONObject. Any other type makes the cast throw
		// ClassCastException.
		if (mapValue.containsKey("act1")) act1 = JSonSerializationHelper.jsonobject2Object((JSONObject)mapValue.get("act1"), Progression.Act.class);
		if (mapValue.containsKey("act2")) act2 = JSonSerializationHelper.jsonobject2Object((JSONObject)mapValue.get("act2"), Progression.Act.class);
		if (mapValue.containsKey("act3")) act3 = JSonSerializationHelper.jsonobject2Object((JSONObject)mapValue.get("act3"), Progression.Act.class);
		if (mapValue.containsKey("act4")) act4 = JSonSerializationHelper.jsonobject2Object((JSONObject)mapValue.get("act4"), Progression.Act.class);
		if (mapValue.containsKey("act5")) act5 = JSonSerializationHelper.jsonobject2Object((JSONObject)mapValue.get("act5"), Progression.Act.class);
		return this;
	}
	@Override
	public Map<String, Object> toJSonMap()
	{
		Map<String, Object> mapResult = new HashMap<String, Object>();
		mapResult.put("act1", JSonSerializationHelper.object2JSONObject(act1));
		mapResult.put("act2", JSonSerializationHelper.object2JSONObject(act2));
		mapResult.put("act3", JSonSerializationHelper.object2JSONObject(act3));
		mapResult.put("act4", JSonSerializationHelper.object2JSONObject(act4));
		mapResult.put("act5", JSonSerializationHelper.object2JSONObject(act5));
		return mapResult;
	}
	@Override
	public Map<String, Integer> getJSonValueTypeMap()
	{
		Map<String, Integer> mapResult = new HashMap<String, Integer>();
		// Each act gets 6 to match the JSONObject cast in fromJSonMap, while Act registers its
		// boolean with 1.
		mapResult.put("act1", 6);
		mapResult.put("act2", 6);
		mapResult.put("act3", 6);
		mapResult.put("act4", 6);
		mapResult.put("act5", 6);
		JSonSerializationHelper.tolerateUndefinedTypePair(mapResult);
		return mapResult;
	}
}
