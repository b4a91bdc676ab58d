/*
 * Holds an active hero skill with its list of runes and converts both to and from string-keyed
 * JSON maps. toJSonMap writes the skill's strings plus RuneList, which JSonSerializationHelper
 * turns into a JSONArray; fromJSonMap reverses this, building RuneDesc objects from the array.
 * getJSonValueTypeMap tells callers which keys hold strings and which holds an array of objects.
 * IconUri is not part of the map.
 */
package info.obteto.purejava.utility.d3armory.translation;

import info.obteto.purejava.datatype.IJSonSerializable;
import info.obteto.purejava.jsonhelper.JSonSerializationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class HeroActiveSkillDesc implements IJSonSerializable {
    public String Id;
    public String IconUri;
    public String Name;
    public String Description;

    /**
     * Starts as an empty list, so toJSonMap on a fresh object hands the helper an empty list
     * rather than null.
     */
    public ArrayList<RuneDesc> RuneList = new ArrayList<RuneDesc>();

    @Override
    public Map<String, Object> toJSonMap() {
        final Map<String, Object> rval = new HashMap<String, Object>();

        rval.put("Id", this.Id);
        rval.put("Name", this.Name);
        rval.put("Description", this.Description);
        rval.put("RuneList", JSonSerializationHelper.objectArray2JSONArray(this.RuneList));

        return rval;
    }

    @Override
    public IJSonSerializable fromJSonMap(Map<String, Object> data) {
        if (data.containsKey("Id")) {
            this.Id = (String) data.get("Id");
        }

        if (data.containsKey("Name")) {
            this.Name = (String) data.get("Name");
        }

        if (data.containsKey("Description")) {
            this.Description = (String) data.get("Description");
        }

        // The stored value must be a JSONArray, otherwise the cast throws ClassCastException; when
        // the key is absent the current list, empty by default, is kept.
        if (data.containsKey("RuneList")) {
            // Replaces the list rather than appending to it, and RuneDesc.class tells the helper
            // which element type to build.
            this.RuneList = JSonSerializationHelper.jsonarray2ObjectArray((JSONArray) data.get("RuneList"), RuneDesc.class);
        }

        return this;
    }

    @Override
    public Map<String, Integer> getJSonValueTypeMap() {
        final Map<String, Integer> rval = new HashMap<String, Integer>();

        // 5 marks a string value, 7 an array of objects
        rval.put("Id", 5);
        rval.put("Name", 5);
        rval.put("Description", 5);
        rval.put("RuneList", 7);

        return rval;
    }

    /**
     * One rune of the skill, serialized under the same three string keys as its parent's text
     * fields; it is the element type of RuneList.
     */
    public static class RuneDesc implements IJSonSerializable {
        public String Id;
        public String Name;
        public String Description;

        public RuneDesc() {
            super();
        }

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

            rval.put("Id", 5);
            rval.put("Name", 5);
            rval.put("Description", 5);

            return rval;
        }
    }
}
