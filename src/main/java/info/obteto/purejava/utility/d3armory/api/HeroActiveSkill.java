/*
 * Models one active skill slot of a hero: a Skill plus the Rune chosen for it, each converted to
 * and from JSON maps under the keys skill and rune. The copy constructor builds fresh Skill and
 * Rune objects field by field rather than sharing them. isEmpty and isEmptyRune let callers tell
 * unused slots from skills that have no rune.
 */
package info.obteto.purejava.utility.d3armory.api;

import info.obteto.purejava.datatype.IJSonSerializable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import static info.obteto.purejava.jsonhelper.JSonSerializationHelper.jsonobject2Object;
import static info.obteto.purejava.jsonhelper.JSonSerializationHelper.object2JSONObject;
import static info.obteto.purejava.jsonhelper.JSonSerializationHelper.tolerateUndefinedTypePair;

public class HeroActiveSkill implements IJSonSerializable {
    public HeroActiveSkill() {
    }

    /**
     * A null source leaves both fields null, but a source with a null rune or skill still yields a
     * non-null, empty Rune or Skill, since those copy constructors accept null.
     */
    public HeroActiveSkill(HeroActiveSkill activeSkill) {
        if (activeSkill != null) {
            rune = new Rune(activeSkill.rune);
            skill = new Skill(activeSkill.skill);
        }
    }

    public Skill skill;
    public  Rune rune;

    /**
     * Empty when there is no skill or its slug is null; the rune is not consulted.
     */
    public boolean isEmpty(){
        return skill == null || skill.isEmpty();
    }

    /**
     * True when rune is null or its type is null, e.g. a skill selected with no rune.
     */
    public boolean isEmptyRune(){
        return rune == null || rune.isEmpty();
    }

    public static class Rune implements IJSonSerializable {
        public Rune() {
        }

        /**
         * Copies the three strings by reference; a null rune gives an object with all fields null,
         * which isEmpty reports as empty.
         */
        public Rune(Rune rune) {
            if (rune != null) {
                this.type = rune.type;
                this.name = rune.name;
                this.description = rune.description;
            }
        }

        public String type;
        public String name;
        public String description;

        public boolean isEmpty(){
            return type == null;
        }

        @Override
        public Map<String, Object> toJSonMap() {
            HashMap<String, Object> map = new HashMap<>();
            map.put("type", type);
            map.put("name", name);
            map.put("description", description);
            return map;
        }

        @Override
        public IJSonSerializable fromJSonMap(Map<String, Object> map) {
            if (map.containsKey("type"))
                type = (String) map.get("type");
            if (map.containsKey("name"))
                name = (String) map.get("name");
            if (map.containsKey("description"))
                description = (String) map.get("description");
            return this;
        }

        @Override
        public Map<String, Integer> getJSonValueTypeMap() {
            HashMap<String, Integer> map = new HashMap<>();
            map.put("type", 5);
            map.put("name", 5);
            map.put("description", 5);
            tolerateUndefinedTypePair(map);
            return map;
        }
    }

    public static class Skill implements IJSonSerializable {
        public Skill() {
        }

        /**
         * Same copy rule as Rune: a null skill yields a Skill whose fields are all null.
         */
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
         * Only a null slug counts as empty here, unlike HeroPassiveSkill.Skill, which also treats
         * an empty slug as empty.
         */
        public boolean isEmpty(){
            return slug == null;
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

    @Override
    public Map<String, Object> toJSonMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("skill", object2JSONObject(skill));
        map.put("rune", object2JSONObject(rune));
        return map;
    }

    @Override
    public IJSonSerializable fromJSonMap(Map<String, Object> map) {
        // Each part is replaced only when its key exists, and its value must be a JSONObject for
        // the cast.
        if (map.containsKey("skill")) {
            skill = jsonobject2Object((JSONObject) map.get("skill"), Skill.class);
        }
        if (map.containsKey("rune")) {
            rune = jsonobject2Object((JSONObject) map.get("rune"), Rune.class);
        }
        return this;
    }

    @Override
    public Map<String, Integer> getJSonValueTypeMap() {
        HashMap<String, Integer> map = new HashMap<>();
        // Both parts use code 6, the object kind, matching the JSONObject casts in fromJSonMap.
        map.put("skill", 6);
        map.put("rune", 6);
        tolerateUndefinedTypePair(map);
        return map;
    }
}
