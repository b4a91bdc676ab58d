/*
 * Models a follower with nested stats, equipment slots and a list of skills. Each nested type
 * converts itself to and from a key-value map for JSON handling. toJSonMap turns child objects
 * into org.json JSONObject or JSONArray values through JSonSerializationHelper, and fromJSonMap
 * expects those same types back and rebuilds each child by its class. In every class,
 * getJSonValueTypeMap lists the same keys as the two conversion methods, so a new field must be
 * added to all three together.
 */
package info.obteto.purejava.utility.d3armory.api;

import info.obteto.purejava.datatype.IJSonSerializable;
import info.obteto.purejava.jsonhelper.JSonSerializationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Follower implements IJSonSerializable {

    /**
     * Wraps a single Skill under the key "skill", so each element of the follower's skill list is
     * a one-field object.
     */
    public static class FollowerSkill implements IJSonSerializable {

        /**
         * Plain text description of a skill; the three String fields map one-to-one onto keys of
         * the same name.
         */
        public static class Skill implements IJSonSerializable {

            public String name;
            public String description;
            public String slug;

            @Override
            public Map<String, Object> toJSonMap() {
                final Map<String, Object> result = new HashMap<String, Object>();
                result.put("slug", slug);
                result.put("name", name);
                result.put("description", description);
                return result;
            }

            /**
             * Each key is read only when present, and its value must be a String or null. Absent
             * keys keep whatever the field already held.
             */
            @Override
            public IJSonSerializable fromJSonMap(final Map<String, Object> src) {
                if (src.containsKey("slug")) {
                    slug = (String) src.get("slug");
                }
                if (src.containsKey("name")) {
                    name = (String) src.get("name");
                }
                if (src.containsKey("description")) {
                    description = (String) src.get("description");
                }
                return this;
            }

            @Override
            public Map<String, Integer> getJSonValueTypeMap() {
                final Map<String, Integer> result = new HashMap<String, Integer>();
                result.put("slug", 5);
                result.put("name", 5);
                result.put("description", 5);
                JSonSerializationHelper.tolerateUndefinedTypePair(result);
                return result;
            }
        }

        public Skill skill;

        /**
         * Returns true when there is no skill, when its slug is null, or when the slug is an empty
         * string. For example, a Skill whose slug is "" counts as empty, while a slug of "x" does
         * not.
         */
        public boolean isEmpty() {
            return skill == null
                    || skill.slug == null
                    || skill.slug.length() == 0;
        }

        /**
         * The skill is converted through the helper, so the map holds an org.json object rather
         * than the Skill instance itself.
         */
        @Override
        public Map<String, Object> toJSonMap() {
            final Map<String, Object> result = new HashMap<String, Object>();
            result.put("skill",
                    JSonSerializationHelper.object2JSONObject(skill));
            return result;
        }

        /**
         * The stored value must be a JSONObject, which the helper turns into a new Skill that
         * replaces the current reference.
         */
        @Override
        public IJSonSerializable fromJSonMap(final Map<String, Object> src) {
            if (src.containsKey("skill")) {
                skill = JSonSerializationHelper.jsonobject2Object(
                        (JSONObject) src.get("skill"), Skill.class);
            }
            return this;
        }

        @Override
        public Map<String, Integer> getJSonValueTypeMap() {
            final Map<String, Integer> result = new HashMap<String, Integer>();
            result.put("skill", 6);
            JSonSerializationHelper.tolerateUndefinedTypePair(result);
            return result;
        }
    }

    /**
     * Groups the follower's six equipment slots, each held as a BriefEquipement reference.
     */
    public static class Items implements IJSonSerializable {
        public static class BriefEquipement implements IJSonSerializable {

            public String tooltipParams;

            /**
             * The no-argument form leaves tooltipParams null, so isEmpty is true until fromJSonMap
             * or the field assignment fills it.
             */
            public BriefEquipement() {
            }

            public BriefEquipement(final String tooltips) {
                this.tooltipParams = tooltips;
            }

            /**
             * Only a null tooltipParams counts as empty; an empty string does not. This differs
             * from FollowerSkill.isEmpty, which also treats an empty slug as empty.
             */
            public boolean isEmpty() {
                return this.tooltipParams == null;
            }

            @Override
            public Map<String, Object> toJSonMap() {
                final Map<String, Object> result = new HashMap<String, Object>();
                result.put("tooltipParams", tooltipParams);
                return result;
            }

            @Override
            public IJSonSerializable fromJSonMap(final Map<String, Object> src) {
                if (src.containsKey("tooltipParams")) {
                    tooltipParams = (String) src.get("tooltipParams");
                }
                return this;
            }

            @Override
            public Map<String, Integer> getJSonValueTypeMap() {
                final Map<String, Integer> result = new HashMap<String, Integer>();
                result.put("tooltipParams", 5);
                JSonSerializationHelper.tolerateUndefinedTypePair(result);
                return result;
            }
        }

        public BriefEquipement special;
        public BriefEquipement mainHand;
        public BriefEquipement offHand;
        public BriefEquipement rightFinger;
        public BriefEquipement leftFinger;
        public BriefEquipement neck;

        /**
         * Every slot key is written, including slots whose reference is null, and each one is
         * passed through the same helper call.
         */
        @Override
        public Map<String, Object> toJSonMap() {
            final Map<String, Object> result = new HashMap<String, Object>();
            result.put("special",
                    JSonSerializationHelper.object2JSONObject(special));
            result.put("mainHand",
                    JSonSerializationHelper.object2JSONObject(mainHand));
            result.put("offHand",
                    JSonSerializationHelper.object2JSONObject(offHand));
            result.put("rightFinger",
                    JSonSerializationHelper.object2JSONObject(rightFinger));
            result.put("leftFinger",
                    JSonSerializationHelper.object2JSONObject(leftFinger));
            result.put("neck",
                    JSonSerializationHelper.object2JSONObject(neck));
            return result;
        }

        /**
         * Each slot present in src is rebuilt as a new BriefEquipement from its JSONObject, and
         * slots absent from src keep their current value. The six blocks are independent, so their
         * order does not matter.
         */
        @Override
        public IJSonSerializable fromJSonMap(final Map<String, Object> src) {
            if (src.containsKey("special")) {
                special = JSonSerializationHelper.jsonobject2Object(
                        (JSONObject) src.get("special"), BriefEquipement.class);
            }
            if (src.containsKey("mainHand")) {
                mainHand = JSonSerializationHelper.jsonobject2Object(
                        (JSONObject) src.get("mainHand"), BriefEquipement.class);
            }
            if (src.containsKey("offHand")) {
                offHand = JSonSerializationHelper.jsonobject2Object(
                        (JSONObject) src.get("offHand"), BriefEquipement.class);
            }
            if (src.containsKey("rightFinger")) {
                rightFinger = JSonSerializationHelper.jsonobject2Object(
                        (JSONObject) src.get("rightFinger"), BriefEquipement.class);
            }
            if (src.containsKey("leftFinger")) {
                leftFinger = JSonSerializationHelper.jsonobject2Object(
                        (JSONObject) src.get("leftFinger"), BriefEquipement.class);
            }
            if (src.containsKey("neck")) {
                neck = JSonSerializationHelper.jsonobject2Object(
                        (JSONObject) src.get("neck"), BriefEquipement.class);
            }
            return this;
        }

        @Override
        public Map<String, Integer> getJSonValueTypeMap() {
            final Map<String, Integer> result = new HashMap<String, Integer>();
            result.put("special", 6);
            result.put("mainHand", 6);
            result.put("offHand", 6);
            result.put("rightFinger", 6);
            result.put("leftFinger", 6);
            result.put("neck", 6);
            JSonSerializationHelper.tolerateUndefinedTypePair(result);
            return result;
        }
    }

    /**
     * Holds three bonus values as primitive doubles, which default to 0.0 when their keys never
     * appear.
     */
    public static class FollowerStats implements IJSonSerializable {

        public double goldFind;
        public double magicFind;
        public double experienceBonus;

        @Override
        public Map<String, Object> toJSonMap() {
            final Map<String, Object> result = new HashMap<String, Object>();
            result.put("goldFind", goldFind);
            result.put("magicFind", magicFind);
            result.put("experienceBonus", experienceBonus);
            return result;
        }

        /**
         * Each value is cast to Double and then unboxed. A present key must therefore map to a
         * non-null Double, and any other numeric type fails the cast.
         */
        @Override
        public IJSonSerializable fromJSonMap(final Map<String, Object> src) {
            if (src.containsKey("goldFind")) {
                goldFind = (Double) src.get("goldFind");
            }
            if (src.containsKey("magicFind")) {
                magicFind = (Double) src.get("magicFind");
            }
            if (src.containsKey("experienceBonus")) {
                experienceBonus = (Double) src.get("experienceBonus");
            }

            return this;
        }

        /**
         * The three stat keys share one code, matching the double fields written by toJSonMap.
         */
        @Override
        public Map<String, Integer> getJSonValueTypeMap() {
            final Map<String, Integer> result = new HashMap<String, Integer>();
            result.put("goldFind", 2);
            result.put("magicFind", 2);
            result.put("experienceBonus", 2);
            JSonSerializationHelper.tolerateUndefinedTypePair(result);
            return result;
        }
    }

    public String slug;
    public int level;
    public FollowerStats stats;
    public Items items;
    /**
     * Filled from a JSONArray in fromJSonMap. It stays null until then, since no list is created
     * at construction.
     */
    public ArrayList<FollowerSkill> skills;

    /**
     * The level is boxed to an Integer, which is the type that fromJSonMap casts back to. Child
     * objects go through the helper, and skills becomes an array through objectArray2JSONArray.
     */
    @Override
    public Map<String, Object> toJSonMap() {
        final Map<String, Object> result = new HashMap<String, Object>();
        result.put("slug", slug);
        result.put("level", level);
        result.put("items",
                JSonSerializationHelper.object2JSONObject(items));
        result.put("stats",
                JSonSerializationHelper.object2JSONObject(stats));
        result.put("skills",
                JSonSerializationHelper.objectArray2JSONArray(skills));
        return result;
    }

    /**
     * Scalars are read directly, and nested values go through the helper. items and stats must be
     * JSONObjects, and skills must be a JSONArray whose elements become FollowerSkill instances.
     * Keys absent from src leave their fields unchanged, and the method returns this so calls can
     * be chained.
     */
    @Override
    public IJSonSerializable fromJSonMap(final Map<String, Object> src) {
        if (src.containsKey("slug")) {
            slug = (String) src.get("slug");
        }
        if (src.containsKey("level")) {
            level = ((Integer) src.get("level")).intValue();
        }
        if (src.containsKey("items")) {
            items = JSonSerializationHelper.jsonobject2Object(
                    (JSONObject) src.get("items"), Items.class);
        }
        if (src.containsKey("stats")) {
            stats = JSonSerializationHelper.jsonobject2Object(
                    (JSONObject) src.get("stats"), FollowerStats.class);
        }
        // The list returned by the helper replaces the reference held in skills; nothing is
        // appended to an existing list.
        if (src.containsKey("skills")) {
            skills = JSonSerializationHelper.jsonarray2ObjectArray(
                    (JSONArray) src.get("skills"), FollowerSkill.class);
        }

        return this;
    }

    /**
     * The keys here must stay in step with toJSonMap and fromJSonMap. tolerateUndefinedTypePair is
     * applied only after every key has been added.
     */
    @Override
    public Map<String, Integer> getJSonValueTypeMap() {
        final Map<String, Integer> result = new HashMap<String, Integer>();
        result.put("slug", 5);
        result.put("level", 3);
        result.put("items", 6);
        result.put("stats", 6);
        result.put("skills", 7);
        JSonSerializationHelper.tolerateUndefinedTypePair(result);
        return result;
    }

}
