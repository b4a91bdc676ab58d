/*
 * Holds a gem's id, name and icon URI and maps id and name to and from a string-keyed JSON map,
 * with getJSonValueTypeMap typing the same two keys; IconUri is not serialized.
 */
package info.obteto.purejava.utility.d3armory.translation;

import info.obteto.purejava.datatype.IJSonSerializable;

import java.util.HashMap;
import java.util.Map;

public class GemDesc implements IJSonSerializable {
    public String Id;
    public String Name;
    public String IconUri;

    @Override
    public Map<String, Object> toJSonMap() {
        final Map<String, Object> rval = new HashMap<String, Object>();

        rval.put("Id", this.Id);
        rval.put("Name", this.Name);

        return rval;
    }

    @Override
    public IJSonSerializable fromJSonMap(Map<String, Object> data) {
        // Only keys present in data are copied, so a partial map updates just those fields;
        // returning this lets the call be chained.
        if (data.containsKey("Id")) {
            this.Id = (String) data.get("Id");
        }

        if (data.containsKey("Name")) {
            this.Name = (String) data.get("Name");
        }

        return this;
    }

    @Override
    public Map<String, Integer> getJSonValueTypeMap() {
        final Map<String, Integer> rval = new HashMap<String, Integer>();

        // 5 marks a string value
        rval.put("Id", 5);
        rval.put("Name", 5);

        return rval;
    }
}
