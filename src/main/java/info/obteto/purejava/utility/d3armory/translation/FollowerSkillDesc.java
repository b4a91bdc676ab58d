/*
 * Holds a follower skill's id, name, description and icon URI and maps them to and from a
 * string-keyed map for JSON. toJSonMap writes Id, Name and Description, fromJSonMap reads those
 * keys back, and getJSonValueTypeMap types them; IconUri is in none of the three.
 */
package info.obteto.purejava.utility.d3armory.translation;

import info.obteto.purejava.datatype.IJSonSerializable;

import java.util.HashMap;
import java.util.Map;

public class FollowerSkillDesc implements IJSonSerializable {
    public String Id;
    public String IconUri;
    public String Name;
    public String Description;

    @Override
    public Map<String, Object> toJSonMap() {
        final Map<String, Object> rval = new HashMap<String, Object>();

        rval.put("Id", this.Id);
        rval.put("Name", this.Name);
        rval.put("Description", this.Description);

        return rval;
    }

    @Override
    public IJSonSerializable fromJSonMap(Map<String, Object> data) {
        // Copies a key only when it is present, so absent keys keep earlier values; a present
        // non-String value throws ClassCastException.
        if (data.containsKey("Id")) {
            this.Id = (String) data.get("Id");
        }

        if (data.containsKey("Name")) {
            this.Name = (String) data.get("Name");
        }

        if (data.containsKey("Description")) {
            this.Description = (String) data.get("Description");
        }

        return this;
    }

    @Override
    public Map<String, Integer> getJSonValueTypeMap() {
        final Map<String, Integer> rval = new HashMap<String, Integer>();

        // 5 marks a string value
        rval.put("Id", 5);
        rval.put("Name", 5);
        rval.put("Description", 5);

        return rval;
    }
}
