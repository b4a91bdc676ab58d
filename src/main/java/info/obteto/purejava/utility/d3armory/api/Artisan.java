/*
 * Holds an artisan's slug and level and converts them to and from a key-value map for JSON
 * handling. fromJSonMap reads back the same two keys that toJSonMap writes, and
 * getJSonValueTypeMap gives a type code for each of those keys.
 */
package info.obteto.purejava.utility.d3armory.api;

import info.obteto.purejava.datatype.IJSonSerializable;
import info.obteto.purejava.jsonhelper.JSonSerializationHelper;

import java.util.HashMap;
import java.util.Map;

public class Artisan implements IJSonSerializable {

    public int level;
    public String slug;

    @Override
    public Map<String, Object> toJSonMap() {
        final Map<String, Object> result = new HashMap<String, Object>();
        result.put("slug", slug);
        result.put("level", level);
        return result;
    }

    @Override
    public IJSonSerializable fromJSonMap(final Map<String, Object> src) {
        // A missing key leaves the field as it was, so a reused instance keeps its old values. The
        // slug value must be a String or null, and the level value must be an Integer.
        if (src.containsKey("slug")) {
            slug = (String) src.get("slug");
        }
        if (src.containsKey("level")) {
            level = ((Integer) src.get("level")).intValue();
        }
        return this;
    }

    @Override
    public Map<String, Integer> getJSonValueTypeMap() {
        final Map<String, Integer> result = new HashMap<String, Integer>();
        result.put("slug", 5);
        result.put("level", 3);
        JSonSerializationHelper.tolerateUndefinedTypePair(result);
        return result;
    }

}
