package info.obteto.purejava.jsonhelper;

import info.obteto.purejava.datatype.IJSonSerializable;

import org.json.JSONObject;

/**
 * Picks the class to read a JSONObject into from its content.
 */
public interface IObjectTypeInterpreter {

	/**	@return the class, or null when the content names none. */
	<T extends IJSonSerializable> Class<T> interpretType(JSONObject jo);
}
