package info.obteto.purejava.jsonhelper;

import info.obteto.purejava.datatype.IJSonSerializable;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static converters between IJSonSerializable and org.json types. Failures are printed and
 * returned as null, except the Error raised for an undefined key.
 */
public class JSonSerializationHelper {
	
	//This Token is used to tolerate value/type pairs which are undefined in JsonValueTypeMap.
	private final static String TolerateUndefinedTypePairKey = "<-TolerateUndefinedTypePairKey+>";

	
	
	/**	Serialize a instance of IJSonSerializable into JSONObject.
	 *	@return null will be return if obj is null.
	 **/
	public static JSONObject object2JSONObject(IJSonSerializable obj) {
		// The map from toJSonMap is edited in place to drop null values, so it must be mutable,
		// and null-valued keys are absent from the output.
		return obj != null ? new JSONObject(filterNullValueInJsonMap(obj.toJSonMap())) : null;
	}
	
	
	
	/**	Parse a json string into JSONObject.
	 **/
	public static JSONObject jsonstring2JSONObject(String jsonString) {
		try {
			return new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	/**	Serialize a instance of IJSonSerializable into String.
	 *	@see object2JSONObject
	 */
	public static String object2JSonString(IJSonSerializable obj) {
		return obj != null ? new JSONObject(filterNullValueInJsonMap(obj.toJSonMap())).toString() : null;
	}
	
	
	
	/**	Get an instance of specific type of IJSonSerializable from a json string.
	 *	@param jsonString is a json-formated string.
	 *	@return a new instance.
	 */
	public static <T extends IJSonSerializable> T jsonstring2Object(String jsonString, Class<T> classType) {
		try {
			JSONObject jo = new JSONObject(jsonString);
			return jsonobject2Object(jo, classType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	/**	Get an instance of specific type of IJSonSerializable from a json string using specific type interpreter.
	 *	@param jsonString is a json-formated string.
	 *	@param interpreter is an implement of IObjectTypeInterpreter.
	 *	@return a new instance of IJSonSerializable.
	 */
	public static <T extends IJSonSerializable> T jsonstring2Object(String jsonString, IObjectTypeInterpreter interpreter) {
		try {
			JSONObject jo = new JSONObject(jsonString);
			return jsonobject2Object(jo, interpreter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	/**	Get an instance of specific type of IJSonSerializable from a JSONObject.
	 *	@return instance of IJSonSerializable will be returned, otherwise null.
	 */
	public static <T extends IJSonSerializable> T jsonobject2Object(JSONObject jo, Class<T> classType) {
		
		try {
			// Needs a public no-argument constructor. The fresh instance supplies the type map and
			// receives fromJSonMap, whose result is what gets returned.
			T newObj = classType.newInstance();
			// A null map means a value failed to read or had an unknown type code. The Error
			// thrown for an undefined key is not an Exception and passes this catch.
			Map<String, Object> map = jsonobject2Map(jo, newObj);
			if (map != null) {
				return (T) newObj.fromJSonMap(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	
	/**	Get an instance of specific type of IJSonSerializable from a JSONObject using specific type interpreter.
	 *	@param jo is an instance of JSONObject.
	 *	@param interpreter is an implement of IObjectTypeInterpreter.
	 *	@return instance of IJSonSerializable will be returned, otherwise null.
	 */
	public static <T extends IJSonSerializable> T jsonobject2Object(JSONObject jo, IObjectTypeInterpreter interpreter) {
		
		try {
			// The interpreter picks the concrete class from the JSON content. The cast is checked
			// only against IJSonSerializable, so a wrong class surfaces at the caller.
			T newObj = (T)interpreter.interpretType(jo).newInstance();
			Map<String, Object> map = jsonobject2Map(jo, newObj);
			if (map != null) {
				return (T) newObj.fromJSonMap(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	
	
	
	public static <T extends IJSonSerializable> String objectArray2JSonString(ArrayList<T> array) {
		JSONArray ja = objectArray2JSONArray(array);
		// A null list makes objectArray2JSONArray return null, so this throws
		// NullPointerException.
		return ja.toString();
	}
	
	
	
	/**	Returns a JSONArray composed from an array of object instances which haven't override toJSonMap.
	 */
	public static <T extends IJSonSerializable> JSONArray rawObjectArray2JSONArray(ArrayList<?> array){
		// Elements go to JSONArray as they are: toJSonMap is not called and nulls are kept.
		return new JSONArray(array);
	}
	
	
	
	
	/**	Serialize an array of IJSonSerializable into JSON-Array
	 **/
	public static <T extends IJSonSerializable> JSONArray objectArray2JSONArray(ArrayList<T> array) {
		if (array != null) {
			ArrayList<JSONObject> joArray = new ArrayList<JSONObject>();
			for (T obj : array) {
				JSONObject jo = new JSONObject(filterNullValueInJsonMap(obj.toJSonMap()));
				joArray.add(jo);
			}
			return new JSONArray(joArray);
		}
		
		return null;
	}
	
	
	/**	Get an array of the specific type of IJSonSerializable from a json-array-formated string.
 	 *	@param s is a json-array-formated string
 	 *	@return array of a specified type of object will be returned, otherwise null.
	 */
	public static <T extends IJSonSerializable> ArrayList<T> jsonString2ObjectArray(String s, Class<T> classType) {
		try {
			JSONArray ja = new JSONArray(s);
			return jsonarray2ObjectArray(ja, classType);
		} catch (JSONException ignore) {
			ignore.printStackTrace();
		}
		return null;
	}
	

	
	/**	Get an array of the specific type of IJSonSerializable from a JsonArray.
 	 *	@param ja is an instance of JSONArray
 	 *	@return array of a specified type of object will be returned, otherwise null.
	 */
	public static <T extends IJSonSerializable> ArrayList<T> jsonarray2ObjectArray(JSONArray ja, Class<T> classType) {
		
		try {
			ArrayList<T> list = new ArrayList<T>();
			// All or nothing: one element that is not an object or fails to convert makes the
			// whole result null. An empty array gives an empty list.
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				T obj = jsonobject2Object(jo, classType);
				if (obj != null) {
					list.add(obj);
				} else {
					return null;
				}
			}
			return list;
		} catch (JSONException ignore) {
			ignore.printStackTrace();
		}
		return null;
	}
	
	
	
	/**	Get an array of the specific type of IJSonSerializable from a JsonArray using specific type interpreter.
	 *	@param ja is an instance of JSONArray
	 *	@param interpreter is an implement of IObjectTypeInterpreter.
 	 *	@return array of a specified type of object will be returned, otherwise null.
	 */
	public static <T extends IJSonSerializable> ArrayList<T> jsonarray2ObjectArray(JSONArray ja, IObjectTypeInterpreter interpreter) {
		
		try {
			ArrayList<T> list = new ArrayList<T>();
			// This follows the same all-or-nothing rule as the class-based overload.
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				T obj = jsonobject2Object(jo, interpreter);
				if (obj != null) {
					list.add(obj);
				} else {
					return null;
				}
			}
			return list;
		} catch (JSONException ignore) {
			ignore.printStackTrace();
		}
		return null;
	}
	
	
	
	public static void tolerateUndefinedTypePair(Map<String,Integer> map) {
		// Code 0 means skip, so keys missing from this type map are ignored instead of raising an
		// Error. The map must be mutable.
		map.put(TolerateUndefinedTypePairKey, 0);
	}
	
	
	
	/**Filter out paires whose value is null.
	 */
	private static Map<String,Object> filterNullValueInJsonMap(Map<String, Object> jsonMap) {
		
		// Removal goes through the entry iterator, so the map must support Iterator.remove.
		Iterators.removeIf(jsonMap.entrySet().iterator(), new Predicate<Map.Entry<String,Object>>() {
			@Override
			public boolean apply(Map.Entry<String, Object> input) {
				return (input.getValue() == null);
			}
		});
		
		return jsonMap;
	}
	
	
	private static <T extends IJSonSerializable> Map<String, Object> jsonobject2Map(JSONObject jo, T newObj) {
		try {
			Map<String, Integer> valueTypeMap = newObj.getJSonValueTypeMap();
			Map<String, Object> map = new HashMap<String, Object>();
			for (Iterator<?> itKey = jo.keys(); itKey.hasNext();) {
				String key = (String)itKey.next();
				// Keys in the type map but absent from the JSON are left out of the result.
				if (valueTypeMap.containsKey(key)) {
					// type codes: 0 skip, 1 boolean, 2 double, 3 int, 4 long, 5 string, 6 object, 7 array
					switch (valueTypeMap.get(key).intValue()) {
					case 1:
						// A typed getter throws JSONException on a value it cannot convert, and
						// the whole map becomes null.
						map.put(key, Boolean.valueOf(jo.getBoolean(key)));
						break;
					case 2:
						map.put(key, Double.valueOf(jo.getDouble(key)));
						break;
					case 3:
						map.put(key, Integer.valueOf(jo.getInt(key)));
						break;
					case 4:
						map.put(key, Long.valueOf(jo.getLong(key)));
						break;
					case 5:
						map.put(key, jo.getString(key));
						break;
					case 6:
						map.put(key, jo.getJSONObject(key));
						break;
					case 7:
						map.put(key, jo.getJSONArray(key));
						break;
					case 0:
						break;
					default:
						// Any code outside 0 to 7 rejects the whole object.
						return null;
					}
				} else if (!valueTypeMap.containsKey(TolerateUndefinedTypePairKey))
				{
					System.out.println("Error: " + jo.toString());
					// This Error escapes the catch (Exception) blocks of the public methods and
					// reaches their caller.
					throw new java.lang.Error("Unable to find type definition of [" + key + "] in [" + newObj.getClass().getName() + "].");
				}
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
