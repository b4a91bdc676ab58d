package info.obteto.purejava.datatype;

import java.util.Map;

/**
 * A type that JSonSerializationHelper converts to and from JSON through a map of its values.
 */
public interface IJSonSerializable {

	/**	Values by key: String, boxed primitives, JSONObject or JSONArray, in a fresh mutable map. */
	Map<String, Object> toJSonMap();

	/**	Applies the keys present in the map; returns this. */
	IJSonSerializable fromJSonMap(Map<String, Object> map);

	/**	Type code of each key, 0-7 (see JSonSerializationHelper.jsonobject2Map). */
	Map<String, Integer> getJSonValueTypeMap();
}
