/*
 * Models one passive skill of a hero: a single Skill with slug, name and description, converted to
 * and from JSON maps under the key skill. Hero.Skills pads passive lists with no-argument
 * instances of this class, whose null skill makes isEmpty true.
 */
package info.obteto.purejava.utility.d3armory.api;

import info.obteto.purejava.datatype.IJSonSerializable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import static info.obteto.purejava.jsonhelper.JSonSerializationHelper.jsonobject2Object;
import static info.obteto.purejava.jsonhelper.JSonSerializationHelper.object2JSONObject;
import static info.obteto.purejava.jsonhelper.JSonSerializationHelper.tolerateUndefinedTypePair;

public class HeroPassiveSkill implements IJSonSerializable{
    public HeroPassiveSkill() {
    }
    /**
     * A null source leaves skill null; otherwise skill becomes a fresh Skill, whose fields are all
     * null if the source had no skill.
     */
    public HeroPassiveSkill(HeroPassiveSkill passiveSkill) {
        if (passiveSkill != null) {
            skill = new Skill(passiveSkill.skill);
        }
    }

    public static class Skill implements IJSonSerializable {
        public Skill() {
        }


        public Skill(Skill skill) {
            if (skill != null) {
                this.slug = skill.slug;
                this.name = skill.name;
                this.description = skill.description;
            }
        }

        public String slug;
        public String name;
        public String description;

        /**
         * Treats both a null and an empty slug as no skill, so a blank slug from JSON also reads
         * as an unused passive slot.
         */
        public boolean isEmpty(){
            return slug == null || slug.length() == 0;
        }

        @Override
        public Map<String, Object> toJSonMap() {
            HashMap<String, Object> map = new HashMap<>();
            map.put("slug", slug);
            map.put("name", name);
            map.put("description", description);
            return map;
        }

        @Override
        public IJSonSerializable fromJSonMap(Map<String, Object> map) {
            if(map.containsKey("slug"))
                slug = (String) map.get("slug");
            if (map.containsKey("name"))
                name = (String) map.get("name");
            if (map.containsKey("description"))
                description = (String) map.get("description");
            return this;
        }

        @Override
        public Map<String, Integer> getJSonValueTypeMap() {
            HashMap<String, Integer> map = new HashMap<>();
            map.put("slug", 5);
            map.put("name", 5);
            map.put("description", 5);
            tolerateUndefinedTypePair(map);
            return map;
        }
    }

    public Skill skill;

    public boolean isEmpty(){
        return skill == null || skill.isEmpty();
    }

    @Override
    public Map<String, Object> toJSonMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("skill", object2JSONObject(skill));
        return map;
    }

    @Override
    public IJSonSerializable fromJSonMap(Map<String, Object> map) {
        // skill is replaced only when the key exists, and its value must be a JSONObject for the
        // cast.
        if (map.containsKey("skill")) {
            skill = jsonobject2Object((JSONObject) map.get("skill"), Skill.class);
        }
        return this;
    }

    @Override
    public Map<String, Integer> getJSonValueTypeMap() {
        HashMap<String, Integer> map = new HashMap<>();
        // Code 6 marks skill as an object, matching the JSONObject cast in fromJSonMap.
        map.put("skill", 6);
        tolerateUndefinedTypePair(map);
        return map;
    }
}
