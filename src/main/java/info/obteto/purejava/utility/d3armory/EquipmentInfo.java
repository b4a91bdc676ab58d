/*
 * Models one equipment item and its nested parts (affix lines grouped into categories, gem
 * sockets, a set effect and a main stat block of one of three kinds) as public-field objects that
 * convert to and from string-keyed maps. Each type carries the same three methods. toJSonMap
 * copies every field into a new map. fromJSonMap overwrites only the fields whose keys are present
 * and returns the same instance. getJSonValueTypeMap pairs each key with a numeric code. Lists and
 * nested objects go through JSonSerializationHelper, which is given the element class to build on
 * read. The main property is written with a Type tag that MainPropertyTypeInterpreter reads back
 * to choose its concrete class.
 */
package info.obteto.purejava.utility.d3armory;

import info.obteto.purejava.datatype.IJSonSerializable;
import info.obteto.purejava.jsonhelper.IObjectTypeInterpreter;
import info.obteto.purejava.jsonhelper.JSonSerializationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EquipmentInfo implements IJSonSerializable {

    /**
     * One affix line of an item: its text, an affix kind and a display color. The AffixType_
     * constants hold three kind values, but nothing in this class checks AffixType against them.
     */
    public static class Property implements IJSonSerializable {
        public static final String AffixType_Default = "default";
        public static final String AffixType_Enchant = "enchant";
        public static final String AffixType_Utility = "utility";
        public String Color;
        public String Property;
        public String AffixType;

        /**
         * Leaves every field null, so isEmpty returns true until Property is set, for example by
         * fromJSonMap.
         */
        public Property() {
            this.Property = null;
            this.AffixType = null;
            this.Color = null;
        }

        /**
         * The first argument lands in the Property field, and the argument order (text, kind,
         * color) differs from the field declaration order.
         */
        public Property(String attribute, String affixtype, String color) {
            this.Property = attribute;
            this.AffixType = affixtype;
            this.Color = color;
        }

        /**
         * Emptiness depends only on the text: an instance with a color and affix kind but null
         * Property still counts as empty.
         */
        public boolean isEmpty() {
            return this.Property == null;
        }

        @Override
        public Map<String, Object> toJSonMap() {
            Map<String, Object> res = new HashMap<String, Object>();
            // Null fields are still put as null values, which HashMap accepts, so the map always
            // carries all three keys.
            res.put("Property", Property);
            res.put("AffixType", AffixType);
            res.put("Color", Color);
            return res;
        }

        @Override
        public IJSonSerializable fromJSonMap(Map<String, Object> map) {
            // A missing key leaves the current value untouched, while a present key with a null
            // value sets the field to null. A non-string value throws ClassCastException at the
            // cast.
            if (map.containsKey("Property"))
                this.Property = (String) map.get("Property");
            if (map.containsKey("AffixType"))
                this.AffixType = (String) map.get("AffixType");
            if (map.containsKey("Color"))
                this.Color = (String) map.get("Color");
            return this;
        }

        @Override
        public Map<String, Integer> getJSonValueTypeMap() {
            // Holds the same key set that toJSonMap writes. Every String field here is paired with
            // code 5.
            Map<String, Integer> valuetypemap = new HashMap<String, Integer>();
            valuetypemap.put("Property", 5);
            valuetypemap.put("AffixType", 5);
            valuetypemap.put("Color", 5);
            return valuetypemap;
        }
    }

    /**
     * A named, colored group of affix lines. Its list is built and rebuilt through the helper
     * using Property as the element class.
     */
    public static class PropertyCategory implements IJSonSerializable {
        public String Name;
        public String Color;
        public ArrayList<Property> PropertyList;

        /**
         * Creates the list up front so callers can add to it without a null check. Name stays
         * null, so isEmpty is true until a name is set.
         */
        public PropertyCategory() {
            PropertyList = new ArrayList<Property>();
        }

        public PropertyCategory(String name, String color) {
            this.Name = name;
            this.Color = color;
            PropertyList = new ArrayList<Property>();
        }

        /**
         * Judged by Name alone, so a category with no name but a filled list still reports empty.
         */
        public boolean isEmpty() {
            return this.Name == null;
        }

        @Override
        public Map<String, Object> toJSonMap() {
            Map<String, Object> res = new HashMap<String, Object>();
            res.put("Name", Name);
            res.put("Color", Color);
            // The list is converted by the helper rather than stored raw, so the map holds the
            // helper's array form.
            res.put("PropertyList", JSonSerializationHelper.objectArray2JSONArray(PropertyList));
            return res;
        }

        @Override
        public IJSonSerializable fromJSonMap(Map<String, Object> map) {
            if (map.containsKey("Name"))
                this.Name = (String) map.get("Name");
            if (map.containsKey("Color"))
                this.Color = (String) map.get("Color");
            // Replaces the whole list with a new one whose elements are built as Property. Entries
            // already in the old list are dropped, and the value must be an org.json JSONArray or
            // the cast throws.
            if (map.containsKey("PropertyList"))
                this.PropertyList = JSonSerializationHelper.jsonarray2ObjectArray((JSONArray) map.get("PropertyList"),
                        Property.class);
            return this;
        }

        @Override
        public Map<String, Integer> getJSonValueTypeMap() {
            Map<String, Integer> valuetypemap = new HashMap<String, Integer>();
            valuetypemap.put("Name", 5);
            valuetypemap.put("Color", 5);
            // List-valued keys get code 7 here and in every other type in this file.
            valuetypemap.put("PropertyList", 7);
            return valuetypemap;
        }
    }

    /**
     * A sub-line of a socketed gem. It has no constructor, so both fields start null.
     */
    public static class GemProperty implements IJSonSerializable {
        public String Property;
        public String Color;

        @Override
        public Map<String, Object> toJSonMap() {
            Map<String, Object> res = new HashMap<String, Object>();
            res.put("Property", Property);
            res.put("Color", Color);
            return res;
        }

        @Override
        public IJSonSerializable fromJSonMap(Map<String, Object> map) {
            if (map.containsKey("Property"))
                this.Property = (String) map.get("Property");
            if (map.containsKey("Color"))
                this.Color = (String) map.get("Color");
            return this;
        }

        @Override
        public Map<String, Integer> getJSonValueTypeMap() {
            Map<String, Integer> valuetypemap = new HashMap<String, Integer>();
            valuetypemap.put("Property", 5);
            valuetypemap.put("Color", 5);
            return valuetypemap;
        }
    }

    /**
     * One gem socket. When filled it holds an image, text, rank, color and optional sub-lines.
     */
    public static class GemSlot implements IJSonSerializable {
        public String ImageFileUri;
        public String Property;
        public String Rank;
        public String Color;
        public ArrayList<GemProperty> SubpropertyList;

        /**
         * Unlike the lists in PropertyCategory and EquipmentInfo, SubpropertyList starts null, so
         * callers must create it before adding sub-lines.
         */
        public GemSlot() {
            this.ImageFileUri = null;
            this.Property = null;
            this.Rank = null;
            this.Color = null;
            this.SubpropertyList = null;
        }

        /**
         * Stores the socket color in Property, not in Color, and leaves ImageFileUri null. For
         * example EmptyGemSlot(c) gives Property == c, Color == null and isEmpty() == true.
         */
        public static GemSlot EmptyGemSlot(String socketColor) {
            GemSlot res = new GemSlot();
            res.Property = socketColor;
            return res;
        }

        /**
         * A null or zero-length image marks the slot as unfilled, whatever Property holds. This is
         * why a slot from EmptyGemSlot, which carries text, still reports empty.
         */
        public boolean isEmpty() {
            return ImageFileUri == null || ImageFileUri.length() == 0;
        }

        @Override
        public Map<String, Object> toJSonMap() {
            Map<String, Object> res = new HashMap<String, Object>();
            res.put("ImageFileUri", ImageFileUri);
            res.put("Property", Property);
            res.put("Rank", Rank);
            res.put("Color", Color);
            res.put("SubpropertyList", JSonSerializationHelper.objectArray2JSONArray(SubpropertyList));
            return res;
        }

        @Override
        public IJSonSerializable fromJSonMap(Map<String, Object> map) {
            if (map.containsKey("ImageFileUri"))
                this.ImageFileUri = (String) map.get("ImageFileUri");
            if (map.containsKey("Property"))
                this.Property = (String) map.get("Property");
            if (map.containsKey("Rank"))
                this.Rank = (String) map.get("Rank");
            if (map.containsKey("Color"))
                this.Color = (String) map.get("Color");
            // Replaces the list with GemProperty elements built by the helper. An absent key keeps
            // the current list, which may be null.
            if (map.containsKey("SubpropertyList"))
                this.SubpropertyList = JSonSerializationHelper.jsonarray2ObjectArray((JSONArray) map.get("SubpropertyList"),
                        GemProperty.class);
            return this;
        }

        @Override
        public Map<String, Integer> getJSonValueTypeMap() {
            Map<String, Integer> valuetypemap = new HashMap<String, Integer>();
            valuetypemap.put("ImageFileUri", 5);
            valuetypemap.put("Property", 5);
            valuetypemap.put("Rank", 5);
            valuetypemap.put("Color", 5);
            valuetypemap.put("SubpropertyList", 7);
            return valuetypemap;
        }
    }

    /**
     * A set bonus block: the set name, which pieces belong to it and which bonuses it grants. Both
     * lists start null because there is no constructor.
     */
    public static class ItemSetEffect implements IJSonSerializable {
        public String Name;
        public ArrayList<Piece> PieceList;
        public ArrayList<Bonus> BonusList;

        @Override
        public Map<String, Object> toJSonMap() {
            Map<String, Object> res = new HashMap<String, Object>();
            res.put("Name", Name);
            res.put("PieceList", JSonSerializationHelper.objectArray2JSONArray(PieceList));
            res.put("BonusList", JSonSerializationHelper.objectArray2JSONArray(BonusList));
            return res;
        }

        @Override
        public IJSonSerializable fromJSonMap(Map<String, Object> map) {
            if (map.containsKey("Name"))
                this.Name = (String) map.get("Name");
            if (map.containsKey("PieceList"))
                this.PieceList = JSonSerializationHelper.jsonarray2ObjectArray((JSONArray) map.get("PieceList"),
                        Piece.class);
            if (map.containsKey("BonusList"))
                this.BonusList = JSonSerializationHelper.jsonarray2ObjectArray((JSONArray) map.get("BonusList"),
                        Bonus.class);
            return this;
        }

        @Override
        public Map<String, Integer> getJSonValueTypeMap() {
            Map<String, Integer> valuetypemap = new HashMap<String, Integer>();
            valuetypemap.put("Name", 5);
            valuetypemap.put("PieceList", 7);
            valuetypemap.put("BonusList", 7);
            return valuetypemap;
        }

        /**
         * One member of a set. Active is a primitive, so it defaults to false until read or
         * assigned.
         */
        public static class Piece implements IJSonSerializable {
            public String Name;
            public boolean Active;

            @Override
            public Map<String, Object> toJSonMap() {
                Map<String, Object> res = new HashMap<String, Object>();
                res.put("Name", Name);
                res.put("Active", Active);
                return res;
            }

            @Override
            public IJSonSerializable fromJSonMap(Map<String, Object> map) {
                if (map.containsKey("Name"))
                    this.Name = (String) map.get("Name");
                // The value is unboxed from Boolean. A non-Boolean value throws
                // ClassCastException, and a null value throws NullPointerException. A missing key
                // keeps the current value.
                if (map.containsKey("Active"))
                    this.Active = (Boolean) map.get("Active");
                return this;
            }

            @Override
            public Map<String, Integer> getJSonValueTypeMap() {
                Map<String, Integer> valuetypemap = new HashMap<String, Integer>();
                valuetypemap.put("Name", 5);
                // Boolean keys get code 1, here and in Bonus.
                valuetypemap.put("Active", 1);
                return valuetypemap;
            }

        }

        /**
         * One set bonus line with two flags. Both flags are primitives that default to false.
         */
        public static class Bonus implements IJSonSerializable {
            public String Property;
            public boolean Active;
            public boolean IsAmount;

            @Override
            public Map<String, Object> toJSonMap() {
                Map<String, Object> res = new HashMap<String, Object>();
                res.put("IsAmount", IsAmount);
                res.put("Property", Property);
                res.put("Active", Active);
                return res;
            }

            @Override
            public IJSonSerializable fromJSonMap(Map<String, Object> map) {
                // Each Boolean cast has the same unboxing precondition as in Piece: the value must
                // be a non-null Boolean.
                if (map.containsKey("IsAmount"))
                    this.IsAmount = (Boolean) map.get("IsAmount");
                if (map.containsKey("Property"))
                    this.Property = (String) map.get("Property");
                if (map.containsKey("Active"))
                    this.Active = (Boolean) map.get("Active");
                return this;
            }

            @Override
            public Map<String, Integer> getJSonValueTypeMap() {
                Map<String, Integer> valuetypemap = new HashMap<String, Integer>();
                valuetypemap.put("IsAmount", 1);
                valuetypemap.put("Property", 5);
                valuetypemap.put("Active", 1);
                return valuetypemap;
            }

        }
    }

    /**
     * Marker with no methods that lets EquipmentInfo.MainProperty hold any of the three
     * main-property classes. The serialization code casts the field to IJSonSerializable to use
     * it.
     */
    public static interface IMainProperty {
    }

    /**
     * Weapon stats kept as preformatted strings. The static Type value is the tag
     * MainPropertyTypeInterpreter matches to pick this class.
     */
    public static class WeaponMainProperty implements IJSonSerializable, IMainProperty {
        public static final String Type = "Weapon";
        public String Dps;
        public String MinMaxDamage;
        public String HitPerSecond;

        @Override
        public Map<String, Object> toJSonMap() {
            Map<String, Object> res = new HashMap<String, Object>();
            res.put("Dps", Dps);
            res.put("MinMaxDamage", MinMaxDamage);
            res.put("HitPerSecond", HitPerSecond);
            // Writes the tag so a reader can pick the class. Because Type is a static constant,
            // fromJSonMap never reads it back.
            res.put("Type", Type);
            return res;
        }

        @Override
        public IJSonSerializable fromJSonMap(Map<String, Object> map) {
            if (map.containsKey("Dps"))
                this.Dps = (String) map.get("Dps");
            if (map.containsKey("MinMaxDamage"))
                this.MinMaxDamage = (String) map.get("MinMaxDamage");
            if (map.containsKey("HitPerSecond"))
                this.HitPerSecond = (String) map.get("HitPerSecond");
            return this;
        }

        @Override
        public Map<String, Integer> getJSonValueTypeMap() {
            Map<String, Integer> valuetypemap = new HashMap<String, Integer>();
            valuetypemap.put("Dps", 5);
            valuetypemap.put("MinMaxDamage", 5);
            valuetypemap.put("HitPerSecond", 5);
            // The Type key gets code 0, unlike the 5 used for the other string keys of this class.
            valuetypemap.put("Type", 0);
            return valuetypemap;
        }

    }

    /**
     * Armor-only main property. It follows the same tag pattern as WeaponMainProperty.
     */
    public static class ArmorMainProperty implements IJSonSerializable, IMainProperty {
        public static final String Type = "Armor";
        public String Armor;

        @Override
        public Map<String, Object> toJSonMap() {
            Map<String, Object> res = new HashMap<String, Object>();
            res.put("Armor", Armor);
            // The tag written here is what sends a read back to ArmorMainProperty.
            res.put("Type", Type);
            return res;
        }

        @Override
        public IJSonSerializable fromJSonMap(Map<String, Object> map) {
            // Only Armor is read back; the Type entry in the map is ignored.
            if (map.containsKey("Armor"))
                this.Armor = (String) map.get("Armor");
            return this;
        }

        @Override
        public Map<String, Integer> getJSonValueTypeMap() {
            Map<String, Integer> valuetypemap = new HashMap<String, Integer>();
            valuetypemap.put("Armor", 5);
            valuetypemap.put("Type", 0);
            return valuetypemap;
        }

    }

    /**
     * Shield main property: armor plus block figures, tagged with its own Type value.
     */
    public static class ShieldMainProperty implements IJSonSerializable, IMainProperty {
        public static final String Type = "Shield";
        public String Armor;
        public String ChanceToBlock;
        public String BlockAmount;

        @Override
        public Map<String, Object> toJSonMap() {
            Map<String, Object> res = new HashMap<String, Object>();
            res.put("Armor", Armor);
            res.put("ChanceToBlock", ChanceToBlock);
            res.put("BlockAmount", BlockAmount);
            // As in the other main properties, the tag is written on output and not restored on
            // input.
            res.put("Type", Type);
            return res;
        }

        @Override
        public IJSonSerializable fromJSonMap(Map<String, Object> map) {
            if (map.containsKey("Armor"))
                this.Armor = (String) map.get("Armor");
            if (map.containsKey("ChanceToBlock"))
                this.ChanceToBlock = (String) map.get("ChanceToBlock");
            if (map.containsKey("BlockAmount"))
                this.BlockAmount = (String) map.get("BlockAmount");
            return this;
        }

        @Override
        public Map<String, Integer> getJSonValueTypeMap() {
            Map<String, Integer> valuetypemap = new HashMap<String, Integer>();
            valuetypemap.put("Armor", 5);
            valuetypemap.put("ChanceToBlock", 5);
            valuetypemap.put("BlockAmount", 5);
            valuetypemap.put("Type", 0);
            return valuetypemap;
        }

    }

    /**
     * Chooses the concrete class for a serialized main property from its Type entry. For example
     * {"Type":"Shield",...} yields ShieldMainProperty.class. A missing Type or an unmatched value
     * returns null.
     */
    public static final IObjectTypeInterpreter MainPropertyTypeInterpreter = new IObjectTypeInterpreter() {
        @Override
        @SuppressWarnings("unchecked")
        public <T extends IJSonSerializable> Class<T> interpretType(JSONObject jo) {
            try {
                if (jo.has("Type")) {
                    String type = jo.getString("Type");
                    // The comparison is exact and case-sensitive against the three Type constants,
                    // so those constants must stay distinct for the dispatch to work.
                    if (type.equals(WeaponMainProperty.Type))
                        return (Class<T>) WeaponMainProperty.class;
                    else if (type.equals(ArmorMainProperty.Type))
                        return (Class<T>) ArmorMainProperty.class;
                    else if (type.equals(ShieldMainProperty.Type))
                        return (Class<T>) ShieldMainProperty.class;
                }
            } catch (Exception e) {
                // Any exception while reading the tag is printed and swallowed, and the method
                // falls through to return null.
                e.printStackTrace();
            }
            // Callers receive null both for an unknown tag and for a read failure, with no way to
            // tell the two apart.
            return null;
        }
    };

    /**
     * Most item attributes, including level and binding flags, are kept as display strings with no
     * parsing or checks.
     */
    public String Name;
    public String EquipmentType;
    public String EquipmentSlot;
    public String ClassSpecific;
    public String ItemId;
    public String Color;
    /**
     * Declared as the marker interface so it can hold a weapon, armor or shield block. The
     * serialization methods below rely on the value also implementing IJSonSerializable.
     */
    public IMainProperty MainProperty;
    public String ImageFileUri;
    public ArrayList<PropertyCategory> PropertyCategoryList;
    public ArrayList<GemSlot> GemSlotList;
    public ItemSetEffect ItemSet;
    public String ReqLevel;
    public String AccountBound;
    public String UniqueEquipped;

    /**
     * Creates both lists empty so they can be appended to right away. MainProperty and ItemSet
     * stay null until assigned or read.
     */
    public EquipmentInfo() {
        this.PropertyCategoryList = new ArrayList<EquipmentInfo.PropertyCategory>();
        this.GemSlotList = new ArrayList<EquipmentInfo.GemSlot>();
    }

    @Override
    public Map<String, Object> toJSonMap() {
        Map<String, Object> res = new HashMap<String, Object>();
        res.put("Name", Name);
        res.put("EquipmentType", EquipmentType);
        res.put("EquipmentSlot", EquipmentSlot);
        res.put("ClassSpecific", ClassSpecific);
        res.put("ItemId", ItemId);
        res.put("Color", Color);
        // The cast works for all three shown main-property classes because each implements both
        // interfaces. Any other IMainProperty would throw ClassCastException here.
        res.put("MainProperty", JSonSerializationHelper.object2JSONObject((IJSonSerializable) MainProperty));
        res.put("ImageFileUri", ImageFileUri);
        // Each nested list is converted through the helper, which is also used for each element's
        // own nested lists.
        res.put("PropertyCategoryList", JSonSerializationHelper.objectArray2JSONArray(PropertyCategoryList));
        res.put("GemSlotList", JSonSerializationHelper.objectArray2JSONArray(GemSlotList));
        res.put("ItemSet", JSonSerializationHelper.object2JSONObject(ItemSet));
        res.put("ReqLevel", ReqLevel);
        res.put("AccountBound", AccountBound);
        res.put("UniqueEquipped", UniqueEquipped);
        return res;
    }

    @Override
    public IJSonSerializable fromJSonMap(Map<String, Object> map) {
        if (map.containsKey("Name"))
            this.Name = (String) map.get("Name");
        if (map.containsKey("EquipmentType"))
            this.EquipmentType = (String) map.get("EquipmentType");
        if (map.containsKey("EquipmentSlot"))
            this.EquipmentSlot = (String) map.get("EquipmentSlot");
        if (map.containsKey("ClassSpecific"))
            this.ClassSpecific = (String) map.get("ClassSpecific");
        if (map.containsKey("ItemId"))
            this.ItemId = (String) map.get("ItemId");
        if (map.containsKey("Color"))
            this.Color = (String) map.get("Color");
        // Uses the interpreter instead of a fixed class because the field can hold three types.
        // The class is chosen from the Type tag that the main property's toJSonMap wrote.
        if (map.containsKey("MainProperty"))
            this.MainProperty = (IMainProperty) JSonSerializationHelper.jsonobject2Object(
                    (JSONObject) map.get("MainProperty"), MainPropertyTypeInterpreter);
        if (map.containsKey("ImageFileUri"))
            this.ImageFileUri = (String) map.get("ImageFileUri");
        // Both lists are replaced wholesale when their keys are present, discarding the empty
        // lists created by the constructor.
        if (map.containsKey("PropertyCategoryList"))
            this.PropertyCategoryList = JSonSerializationHelper.jsonarray2ObjectArray(
                    (JSONArray) map.get("PropertyCategoryList"), PropertyCategory.class);
        if (map.containsKey("GemSlotList"))
            this.GemSlotList = JSonSerializationHelper.jsonarray2ObjectArray((JSONArray) map.get("GemSlotList"),
                    GemSlot.class);
        // ItemSet always has one concrete class, so a fixed class is passed instead of an
        // interpreter.
        if (map.containsKey("ItemSet"))
            this.ItemSet = JSonSerializationHelper.jsonobject2Object((JSONObject) map.get("ItemSet"), ItemSetEffect.class);
        if (map.containsKey("ReqLevel"))
            this.ReqLevel = (String) map.get("ReqLevel");
        if (map.containsKey("AccountBound"))
            this.AccountBound = (String) map.get("AccountBound");
        if (map.containsKey("UniqueEquipped"))
            this.UniqueEquipped = (String) map.get("UniqueEquipped");
        return this;
    }

    @Override
    public Map<String, Integer> getJSonValueTypeMap() {
        Map<String, Integer> valuetypemap = new HashMap<String, Integer>();
        valuetypemap.put("Name", 5);
        valuetypemap.put("EquipmentType", 5);
        valuetypemap.put("EquipmentSlot", 5);
        valuetypemap.put("ClassSpecific", 5);
        valuetypemap.put("ItemId", 5);
        valuetypemap.put("Color", 5);
        // Nested-object keys (MainProperty and ItemSet) get code 6, while list keys get 7.
        valuetypemap.put("MainProperty", 6);
        valuetypemap.put("ImageFileUri", 5);
        valuetypemap.put("PropertyCategoryList", 7);
        valuetypemap.put("GemSlotList", 7);
        valuetypemap.put("ItemSet", 6);
        valuetypemap.put("ReqLevel", 5);
        valuetypemap.put("AccountBound", 5);
        valuetypemap.put("UniqueEquipped", 5);
        return valuetypemap;
    }
}
