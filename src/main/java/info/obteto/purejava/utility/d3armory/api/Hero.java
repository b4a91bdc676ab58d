/*
 * Models one hero record from the hero API and converts it to and from JSON maps. getHeroContent
 * downloads the raw page text for an account, hero, region and language. getHero hands that text
 * to jsonstring2Object with Hero.class. fromJSonMap fills the fields, building the nested Items,
 * Skills, Followers, Kills and Death objects with jsonobject2Object, each from its own JSONObject.
 * Every type states its expected key types in getJSonValueTypeMap, and toJSonMap goes the other
 * way, writing some fields under different wire keys. getEquipment maps a slot constant to one
 * parsed piece of gear, and normalizeCareer folds spelling variants of a class name into the
 * Career_ constants.
 */
package info.obteto.purejava.utility.d3armory.api;

import info.obteto.purejava.datatype.IJSonSerializable;
import info.obteto.purejava.utility.d3armory.HttpHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static info.obteto.purejava.jsonhelper.JSonSerializationHelper.jsonarray2ObjectArray;
import static info.obteto.purejava.jsonhelper.JSonSerializationHelper.jsonobject2Object;
import static info.obteto.purejava.jsonhelper.JSonSerializationHelper.jsonstring2Object;
import static info.obteto.purejava.jsonhelper.JSonSerializationHelper.object2JSONObject;
import static info.obteto.purejava.jsonhelper.JSonSerializationHelper.objectArray2JSONArray;
import static info.obteto.purejava.jsonhelper.JSonSerializationHelper.tolerateUndefinedTypePair;

/**
 * 英雄信息，对应英雄接口的返回结果
 */
public class Hero implements IJSonSerializable {
    /**
     * Slot numbers 1 to 13 accepted by getEquipment; any other int makes it return null.
     */
    public static final int Gear_Head = 1;
    public static final int Gear_Shoulders = 2;
    public static final int Gear_Torso = 3;
    public static final int Gear_Neck = 4;
    public static final int Gear_Hands = 5;
    public static final int Gear_Waist = 6;
    public static final int Gear_Bracers = 7;
    public static final int Gear_LeftFinger = 8;
    public static final int Gear_RightFinger = 9;
    public static final int Gear_MainHand = 10;
    public static final int Gear_Legs = 11;
    public static final int Gear_OffHand = 12;
    public static final int Gear_Feet = 13;

    /**
     * Read from and written under the "seasonal" key; stays false when the response lacks that
     * key.
     */
    public boolean seasonal = false;

    public String name;             //英雄名称
    public String id;               //英雄专属id
    public int level;               //70               等级
    public int paragonLevel;        //0                传奇等级
    public boolean male;            //true
    public boolean hardcore;        //false
    public boolean dead;            //false            是否阵亡
    /**
     * Holds the raw "class" value as received, which normalizeCareer can fold, e.g. "demon-hunter"
     * becomes "demonhunter".
     */
    public String career;           //demon-hunter     职业

    /**
     * Kept in milliseconds in memory but carried in JSON as whole seconds under "last-updated";
     * see toJSonMap and fromJSonMap.
     */
    public Date lastUpdated;        //1449072000000    上次上线时间

    /**
     * Null until fromJSonMap sees an "items" key; getEquipment dereferences it for any known slot.
     */
    public Items items;             // 物品
    public Skills skills;           // 技能
    public Progression progression; // 进度
    public HeroStats stats;         // 最大的描述信息
    public Followers followers;     // 随从
    public Kills kills;             // 杀怪数量
    public Death death;             // 阵亡

    /**
     * Valid only when id, filled from "id" or else "heroId", is a non-empty string; an absent or
     * empty id fails.
     */
    public boolean isValid(){       // 是否是合法，根据id进行判断
        return id != null && id.length() > 0;
    }

    /**
     * 获取指定部位的装备
     * @param slot 部位
     * @return 对应部位装备，如果不存在返回null
     */
    public Items.BriefEquipement getEquipment(int slot){
        // Compares slot against each Gear_ constant in turn and returns the matching field of
        // items, which may itself be null when the response had no gear there. items is only
        // touched when a constant matches, so it must be non-null then or a NullPointerException
        // follows. Example: slot 8 (Gear_LeftFinger) returns items.leftFinger, while slot 0 or 14
        // falls through to null without reading items.
        return ((slot == Gear_Head)        ? items.head:
                (slot == Gear_Feet)        ? items.feet:
                (slot == Gear_Hands)       ? items.hands:
                (slot == Gear_Legs)        ? items.legs:
                (slot == Gear_Shoulders)   ? items.shoulders:
                (slot == Gear_Torso)       ? items.torso:
                (slot == Gear_Bracers)     ? items.bracers:
                (slot == Gear_Waist)       ? items.waist:
                (slot == Gear_LeftFinger)  ? items.leftFinger:
                (slot == Gear_RightFinger) ? items.rightFinger:
                (slot == Gear_Neck)        ? items.neck:
                (slot == Gear_MainHand)    ? items.mainHand:
                (slot == Gear_OffHand)     ? items.offHand: null);
    }

    /**
     * Normalized class names that normalizeCareer returns; the demon hunter and witch doctor names
     * carry no hyphen even when the raw value does.
     */
    public static final String Career_Barbarian = "barbarian";
    public static final String Career_Crusader =  "crusader";
    public static final String Career_DemonHunter = "demonhunter";
    public static final String Career_Monk = "monk";
    public static final String Career_WitchDoctor = "witchdoctor";
    public static final String Career_Wizard = "wizard";

    /**
     * 将不标准的职业名称转换成标准的职业名称
     * @param career 不标准职业名
     * @return 标准职业名
     */
    public static String normalizeCareer(String career){
        // Each comparison ignores case, so "Monk" and "MONK" both give "monk"; a null career
        // throws NullPointerException at this first call.
        if (career.equalsIgnoreCase("monk")){
            return Career_Monk;
        }
        else if (career.equalsIgnoreCase("witchdoctor")||
                career.equalsIgnoreCase("witch-doctor")){
            // Both spellings land here: "Witch-Doctor" and "witchdoctor" each return
            // "witchdoctor", and the demon hunter branch below works the same way.
            return Career_WitchDoctor;
        }
        else if (career.equalsIgnoreCase("demonhunter")||
                career.equalsIgnoreCase("demon-hunter")){
            return Career_DemonHunter;
        }
        else if (career.equalsIgnoreCase("wizard")){
            return Career_Wizard;
        }
        else if (career.equalsIgnoreCase("barbarian")){
            return Career_Barbarian;
        }
        else if (career.equalsIgnoreCase("crusader")){
            return Career_Crusader;
        }

        // Any value not matched above, including an empty string, ends here as an unchecked
        // exception, so callers feeding response data in should be ready to catch it.
        throw new RuntimeException("Unknow career");
    }

    /**
     * Builds the hero API address with D3ApiEnvironment.getHeroApi from region, language, account
     * name, tag and hero id, then fetches it as text through HttpHelper.getStringPage.
     */
    public static String getHeroContent(String accountName, String accountTag, String heroId, String region, String language)
    {
        String pageContent = null;
        try {
            pageContent = HttpHelper.getStringPage(D3ApiEnvironment.getHeroApi(region,language, accountName, accountTag,heroId));
        }
        catch (Exception ex)
        {
            // Any exception from building the address or downloading is printed and swallowed, so
            // the caller gets null instead of an error and must check for it before calling
            // getHero.
            ex.printStackTrace();
        }
        return pageContent;
    }

    public static Hero getHero(String content)
    {
        // Parses the JSON text into a Hero through jsonstring2Object with Hero.class; what null
        // content does here depends on that helper.
        return jsonstring2Object(content, Hero.class);
    }

    /**
     * Holds one brief equipment entry per gear slot, each keyed in JSON by the same name as its
     * field; a slot absent from the response stays null.
     */
    public static class Items implements IJSonSerializable {
        // 头部
        public BriefEquipement head;
        // 胸部
        public BriefEquipement torso;
        // 脚部
        public BriefEquipement feet;
        // 手掌
        public BriefEquipement hands;
        // 肩膀
        public BriefEquipement shoulders;
        // 腿部
        public BriefEquipement legs;
        // 腕甲
        public BriefEquipement bracers;
        // 主手
        public BriefEquipement mainHand;
        // 副手
        public BriefEquipement offHand;
        // 腰部
        public BriefEquipement waist;
        // 右手戒指
        public BriefEquipement rightFinger;
        // 左手戒指
        public BriefEquipement leftFinger;
        // 项链
        public BriefEquipement neck;
        
        /**
         * One equipped item reduced to its tooltipParams string; the no-argument constructor
         * leaves it null, which isEmpty reports as an empty slot.
         */
        public static class BriefEquipement implements IJSonSerializable{
            public String tooltipParams;

            public BriefEquipement() {}

            public BriefEquipement(String tooltipParams) {
                this.tooltipParams = tooltipParams;
            }

            @Override
            public Map<String, Object> toJSonMap() {
                HashMap<String, Object> map = new HashMap<>();
                map.put("tooltipParams", tooltipParams);
                return map;
            }

            @Override
            public IJSonSerializable fromJSonMap(Map<String, Object> map) {
                // Overwrites tooltipParams only when the key exists, so a missing key keeps the
                // current value, null on a fresh instance; a non-String value would fail the cast.
                if (map.containsKey("tooltipParams"))
                    tooltipParams = (String) map.get("tooltipParams");
                return this;
            }

            @Override
            public Map<String, Integer> getJSonValueTypeMap() {
                HashMap<String, Integer> map =  new HashMap<>();
                // Code 5 marks tooltipParams as a string, per the code key kept in
                // Hero.getJSonValueTypeMap; tolerateUndefinedTypePair is applied after the known
                // keys are in place, as in every type here.
                map.put("tooltipParams", 5);
                tolerateUndefinedTypePair(map);
                return map;
            }

            /**
             * True only for a null tooltipParams; an empty string still counts as present.
             */
            public boolean isEmpty(){
                return tooltipParams == null;
            }
        }

        @Override
        public Map<String, Object> toJSonMap() {
            // Writes all 13 slots, passing each field, null or not, through object2JSONObject
            // under its field name, the same names fromJSonMap reads back.
            HashMap<String, Object> map = new HashMap<>();
            map.put("head", object2JSONObject(head));
            map.put("torso", object2JSONObject(torso));
            map.put("feet", object2JSONObject(feet));
            map.put("hands", object2JSONObject(hands));
            map.put("shoulders", object2JSONObject(shoulders));
            map.put("legs", object2JSONObject(legs));
            map.put("bracers", object2JSONObject(bracers));
            map.put("mainHand", object2JSONObject(mainHand));
            map.put("offHand", object2JSONObject(offHand));
            map.put("waist", object2JSONObject(waist));
            map.put("rightFinger", object2JSONObject(rightFinger));
            map.put("leftFinger", object2JSONObject(leftFinger));
            map.put("neck", object2JSONObject(neck));
            return map;
        }

        @Override
        public IJSonSerializable fromJSonMap(Map<String, Object> map) {
            // Each slot is read only if its key is present, and its value must be a JSONObject or
            // the cast throws ClassCastException; slots whose key is absent keep their previous
            // value.
            if (map.containsKey("head"))
                head = jsonobject2Object((JSONObject) map.get("head"), BriefEquipement.class);
            if (map.containsKey("torso"))
                torso = jsonobject2Object((JSONObject) map.get("torso"), BriefEquipement.class);
            if (map.containsKey("feet"))
                feet = jsonobject2Object((JSONObject) map.get("feet"), BriefEquipement.class);
            if (map.containsKey("hands"))
                hands = jsonobject2Object((JSONObject) map.get("hands"), BriefEquipement.class);
            if (map.containsKey("shoulders"))
                shoulders = jsonobject2Object((JSONObject) map.get("shoulders"), BriefEquipement.class);
            if (map.containsKey("legs"))
                legs = jsonobject2Object((JSONObject) map.get("legs"), BriefEquipement.class);
            if (map.containsKey("bracers"))
                bracers = jsonobject2Object((JSONObject) map.get("bracers"), BriefEquipement.class);
            if (map.containsKey("mainHand"))
                mainHand = jsonobject2Object((JSONObject) map.get("mainHand"), BriefEquipement.class);
            if (map.containsKey("offHand"))
                offHand = jsonobject2Object((JSONObject) map.get("offHand"), BriefEquipement.class);
            if (map.containsKey("waist"))
                waist = jsonobject2Object((JSONObject) map.get("waist"), BriefEquipement.class);
            if (map.containsKey("rightFinger"))
                rightFinger = jsonobject2Object((JSONObject) map.get("rightFinger"), BriefEquipement.class);
            if (map.containsKey("leftFinger"))
                leftFinger = jsonobject2Object((JSONObject) map.get("leftFinger"), BriefEquipement.class);
            if (map.containsKey("neck"))
                neck = jsonobject2Object((JSONObject) map.get("neck"), BriefEquipement.class);
            return this;
        }

        @Override
        public Map<String, Integer> getJSonValueTypeMap() {
            HashMap<String, Integer> map = new HashMap<>();
            // All 13 slots use code 6, the object kind, matching the JSONObject casts in
            // fromJSonMap.
            map.put("head", 6);
            map.put("torso", 6);
            map.put("feet", 6);
            map.put("hands", 6);
            map.put("shoulders", 6);
            map.put("legs", 6);
            map.put("bracers", 6);
            map.put("mainHand", 6);
            map.put("offHand", 6);
            map.put("waist", 6);
            map.put("rightFinger", 6);
            map.put("leftFinger", 6);
            map.put("neck", 6);
            tolerateUndefinedTypePair(map);
            return map;
        }
    }

    /**
     * Holds the active and passive skill lists, each read from a JSON array and written back with
     * objectArray2JSONArray.
     */
    public static class Skills implements IJSonSerializable {
        public ArrayList<HeroActiveSkill> active;
        public ArrayList<HeroPassiveSkill> passive;

        @Override
        public Map<String, Object> toJSonMap() {
            HashMap<String, Object> map = new HashMap<>();
            map.put("active",  objectArray2JSONArray(active));
            map.put("passive",  objectArray2JSONArray(passive));
            return map;
        }

        @Override
        public IJSonSerializable fromJSonMap(Map<String, Object> map) {
            if (map.containsKey("active")) {
                // Active skills are kept as the array gives them, with no padding.
                active = jsonarray2ObjectArray((JSONArray) map.get("active"), HeroActiveSkill.class);
            }

            if (map.containsKey("passive")) {
                passive = jsonarray2ObjectArray((JSONArray) map.get("passive"), HeroPassiveSkill.class);
                //请注意，需要对passive技能进行补充
                //因为有可能没有将技能点满
                for(int i = passive.size(); i < 4; ++i){
                    passive.add(new HeroPassiveSkill());
                }
            }

            return this;
        }

        @Override
        public Map<String, Integer> getJSonValueTypeMap() {
            HashMap<String, Integer> map = new HashMap<>();
            // Code 7 marks both keys as arrays, matching the JSONArray casts in fromJSonMap.
            map.put("active", 7);
            map.put("passive", 7);
            tolerateUndefinedTypePair(map);
            return map;
        }
    }

    /**
     * Carries the elite kill count under "elites", type code 3.
     */
    public static class Kills implements IJSonSerializable {
        public int elites;

        @Override
        public Map<String, Object> toJSonMap() {
            HashMap<String, Object> map = new HashMap<>();
            map.put("elites",  elites);
            return map;
        }

        @Override
        public IJSonSerializable fromJSonMap(Map<String, Object> map) {
            // The stored value must be a boxed Integer for the (int) cast; a Long or Double would
            // throw ClassCastException.
            if (map.containsKey("elites"))
                elites=(int)map.get("elites");
            return this;
        }

        @Override
        public Map<String, Integer> getJSonValueTypeMap() {
            HashMap<String, Integer> map = new HashMap<>();
            map.put("elites", 3);
            tolerateUndefinedTypePair(map);
            return map;
        }
    }

    /**
     * Carries the death time under "time" as a long, type code 4.
     */
    public static class Death implements IJSonSerializable {
        public long time;

        @Override
        public Map<String, Object> toJSonMap() {
            HashMap<String, Object> map = new HashMap<>();
            map.put("time",  time);
            return map;
        }

        @Override
        public IJSonSerializable fromJSonMap(Map<String, Object> map) {
            if (map.containsKey("time"))
                time=(long)map.get("time");
            return this;
        }

        @Override
        public Map<String, Integer> getJSonValueTypeMap() {
            HashMap<String, Integer> map = new HashMap<>();
            map.put("time", 4);
            tolerateUndefinedTypePair(map);
            return map;
        }
    }

    /**
     * Groups the three followers under the keys templar, scoundrel and enchantress, each a
     * Follower parsed from its own JSONObject.
     */
    public static class Followers implements IJSonSerializable {
        public Follower templar;
        public Follower scoundrel;
        public Follower enchantress;

        @Override
        public Map<String, Object> toJSonMap() {
            HashMap<String, Object> map = new HashMap<>();
            map.put("templar", object2JSONObject(templar));
            map.put("scoundrel", object2JSONObject(scoundrel));
            map.put("enchantress", object2JSONObject(enchantress));
            return map;
        }

        @Override
        public IJSonSerializable fromJSonMap(Map<String, Object> map) {
            if (map.containsKey("templar"))
                templar= jsonobject2Object((JSONObject)map.get("templar"), Follower.class);
            if (map.containsKey("scoundrel"))
                scoundrel = jsonobject2Object((JSONObject)map.get("scoundrel"), Follower.class);
            if (map.containsKey("enchantress"))
                enchantress = jsonobject2Object((JSONObject)map.get("enchantress"), Follower.class);
            return this;
        }

        @Override
        public Map<String, Integer> getJSonValueTypeMap() {
            HashMap<String, Integer> map = new HashMap<>();
            map.put("templar", 6);
            map.put("scoundrel", 6);
            map.put("enchantress", 6);
            tolerateUndefinedTypePair(map);
            return map;
        }
    }



    /**
     * Writes fields under their wire keys: career goes out as "class" and male as "gender", 0 for
     * male and 1 otherwise.
     */
    @Override
    public Map<String, Object> toJSonMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("id", id);
        map.put("level", level);
        map.put("paragonLevel", paragonLevel);
        map.put("gender",  male ? 0: 1);
        map.put("hardcore", hardcore);
        map.put("dead", dead);
        map.put("class", career);
        map.put("seasonal", seasonal);

        // Written only when lastUpdated is set, and in whole seconds: for example 1500 ms becomes
        // 1, and the dropped 500 ms are not recovered on reading.
        if (lastUpdated != null) {
            map.put("last-updated", lastUpdated.getTime()/1000L);
        }

        // Nested parts go through object2JSONObject even when null, the same as the slot fields in
        // Items.
        map.put("items", object2JSONObject(items));
        map.put("skills", object2JSONObject(skills));
        map.put("progression", object2JSONObject(progression));
        map.put("stats", object2JSONObject(stats));
        map.put("followers", object2JSONObject(followers));
        map.put("kills", object2JSONObject(kills));
        map.put("death", object2JSONObject(death));
        return map;
    }

    @Override
    public IJSonSerializable fromJSonMap(Map<String, Object> map) {
        // Each field is set only if its key exists, so fields missing from the response keep their
        // current values, which on a fresh Hero are null, 0 and false.
        if (map.containsKey("name"))
            name = (String) map.get("name");

        // Prefers "id" and falls back to "heroId" only when "id" is absent; if both exist,
        // "heroId" is ignored.
        if (map.containsKey("id")) {
            id = (String) map.get("id");
        }
        else if (map.containsKey("heroId")) {
            id = (String) map.get("heroId");
        }
        if (map.containsKey("level"))
            level = (int) map.get("level");
        if (map.containsKey("paragonLevel"))
            paragonLevel = (int) map.get("paragonLevel");
        // gender 0 reads as male and any other integer sets male to false, mirroring toJSonMap's
        // 0/1 encoding; the value must be a boxed Integer.
        if (map.containsKey("gender"))
            male =  ((int)map.get("gender") == 0);
        if (map.containsKey("hardcore"))
            hardcore = (boolean)map.get("hardcore");
        if (map.containsKey("dead"))
            dead = (boolean)map.get("dead");
        if (map.containsKey("class"))
            career = (String) map.get("class");

        // Seconds are scaled back to milliseconds, e.g. 100 becomes 100000; the value must be a
        // boxed Long, and the multiplication is done in long arithmetic.
        if (map.containsKey("last-updated"))
            lastUpdated = new Date(((long)map.get("last-updated"))*1000);

        // Nested objects are built with jsonobject2Object from the JSONObject under each key, so
        // each value must be a JSONObject.
        if (map.containsKey("items"))
            items = jsonobject2Object((JSONObject)map.get("items"), Items.class);
        if (map.containsKey("skills"))
            skills = jsonobject2Object((JSONObject)map.get("skills"), Skills.class);
        if (map.containsKey("progression"))
            progression = jsonobject2Object((JSONObject)map.get("progression"), Progression.class);
        if (map.containsKey("stats"))
            stats = jsonobject2Object((JSONObject)map.get("stats"), HeroStats.class);
        if (map.containsKey("followers"))
            followers = jsonobject2Object((JSONObject)map.get("followers"), Followers.class);
        if (map.containsKey("kills"))
            kills = jsonobject2Object((JSONObject)map.get("kills"), Kills.class);
        if (map.containsKey("death"))
            death = jsonobject2Object((JSONObject)map.get("death"), Death.class);
        if (map.containsKey("seasonal"))
            seasonal = (boolean)map.get("seasonal");
        return this;
    }

    @Override
    public Map<String, Integer> getJSonValueTypeMap() {
        // 值类型：1 布尔，3 整数，4 长整数，5 字符串，6 对象，7 数组
        HashMap<String, Integer> map = new HashMap<>();
        // heroId gets the string code too, so the alternate key read by fromJSonMap is typed;
        // gender uses code 3 because it travels as 0 or 1, not as a boolean.
        map.put("name", 5);
        map.put("id", 5);
        map.put("heroId", 5);
        map.put("level", 3);
        map.put("paragonLevel", 3);
        map.put("gender", 3);
        map.put("hardcore", 1);
        map.put("dead", 1);
        map.put("class", 5);
        map.put("last-updated", 4);
        map.put("items", 6);
        map.put("skills", 6);
        map.put("progression", 6);
        map.put("stats", 6);
        map.put("followers", 6);
        map.put("kills", 6);
        map.put("death", 6);
        map.put("seasonal", 1);
        tolerateUndefinedTypePair(map);
        return map;
    }
}
