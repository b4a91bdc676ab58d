/*
 * Holds a player profile summary (region, language, tag, heroes, two progression entries and an
 * update time) and converts it to and from JSON-ready maps through IJSonSerializable. toJSonMap
 * and fromJSonMap use keys spelled like the fields, and nested HeroInfo and ProgressionInfo
 * objects pass through JSonSerializationHelper on the same interface. addParagon2HeroList merges
 * paragon levels from an api Profile into the heroes already listed. getJSonValueTypeMap lists the
 * same keys, each with an integer code.
 */
package info.obteto.purejava.utility.d3armory;

import info.obteto.purejava.datatype.IJSonSerializable;
import info.obteto.purejava.jsonhelper.JSonSerializationHelper;
import info.obteto.purejava.utility.d3armory.api.Profile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileHomePageInfo implements IJSonSerializable {
    
    public String Region;
    public String Language;
    public String TagName;
    public String TagNum;
    /**
     * Starts as an empty list; fromJSonMap replaces it only when the HeroList key is present.
     */
    public ArrayList<HeroInfo> HeroList;
    public ProgressionInfo NormalProgression;
    public ProgressionInfo HardcoreProgression;
    public String UpdateTime;
    
    public ProfileHomePageInfo() {
        HeroList = new ArrayList<HeroInfo>();
    }
    
    /**
     * Resets every hero's ParagonLevel to 0, then copies the level from the first api hero whose
     * id equals HeroId, ignoring case. Example: heroes with ids "A1" and "b2" checked against api
     * heroes {a1: 120} end up with 120 and 0. A null heroes array leaves every level at 0, and an
     * api hero with a null id throws NullPointerException.
     */
    public void addParagon2HeroList(Profile apiProfile) {
        for (HeroInfo hi : HeroList) {
            hi.ParagonLevel = 0;
            if (apiProfile.heroes != null) {
                for (Profile.HeroInfoInProfile hiip : apiProfile.heroes) {
                    if (hiip.id.equalsIgnoreCase(hi.HeroId)) {
                        hi.ParagonLevel = hiip.paragonLevel;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public Map<String, Object> toJSonMap() {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("Region", Region);
        result.put("Language", Language);
        result.put("TagName", TagName);
        result.put("TagNum", TagNum);
        result.put("HeroList", JSonSerializationHelper.objectArray2JSONArray(HeroList));
        result.put("NormalProgression", JSonSerializationHelper.object2JSONObject(NormalProgression));
        result.put("HardcoreProgression", JSonSerializationHelper.object2JSONObject(HardcoreProgression));
        result.put("UpdateTime", UpdateTime);
        
        return result;
    }

    /**
     * Applies only the keys present, so absent keys keep their current values, and the same object
     * is returned for chaining. Values are cast directly, so a value of another type throws
     * ClassCastException. Nested entries must already be a JSONArray or JSONObject.
     */
    @Override
    public IJSonSerializable fromJSonMap(Map<String, Object> map) {
        if (map.containsKey("Region")) {
            Region = (String)map.get("Region");
        }
        
        if (map.containsKey("Language")) {
            Language = (String)map.get("Language");
        }
        
        if (map.containsKey("TagName")) {
            TagName = (String)map.get("TagName");
        }
        
        if (map.containsKey("TagNum")) {
            TagNum = (String)map.get("TagNum");
        }
        
        if (map.containsKey("HeroList")) {
            HeroList = JSonSerializationHelper.jsonarray2ObjectArray((JSONArray)(map.get("HeroList")), HeroInfo.class);
        }
        
        if (map.containsKey("NormalProgression")) {
            NormalProgression = JSonSerializationHelper.jsonobject2Object((JSONObject)(map.get("NormalProgression")), ProgressionInfo.class);
        }
        
        if (map.containsKey("HardcoreProgression")) {
            HardcoreProgression = JSonSerializationHelper.jsonobject2Object((JSONObject)(map.get("HardcoreProgression")), ProgressionInfo.class);
        }
        
        if (map.containsKey("UpdateTime")) {
            UpdateTime = (String)map.get("UpdateTime");
        }
        
        return this;
    }

    /**
     * Keys mirror toJSonMap, and fields holding the same kind of value share one code, as all the
     * strings here share 5.
     */
    @Override
    public Map<String, Integer> getJSonValueTypeMap() {
        Map<String, Integer> result = new HashMap<String, Integer>();
        result.put("Region", 5);
        result.put("Language", 5);
        result.put("TagName", 5);
        result.put("TagNum", 5);
        result.put("HeroList", 7);
        result.put("NormalProgression", 6);
        result.put("HardcoreProgression", 6);
        result.put("UpdateTime", 5);
        
        return result;
    }
    
    /**
     * One hero entry. Career is private so that setCareer can normalize it, but the six-argument
     * constructor and fromJSonMap store the value unchanged.
     */
    public static class HeroInfo implements IJSonSerializable {
        public String HeroName;
        public String HeroId;
        public int Level;
        private String Career;
        public boolean Male;
        public boolean HardCore;
        public int ParagonLevel;
        
        public HeroInfo() {
            
        }
        
        public HeroInfo(String heroName, String heroId, int level, String career, boolean male, boolean hardcore) {
            HeroName = heroName;
            HeroId = heroId;
            Level = level;
            Career = career;
            Male = male;
            HardCore = hardcore;
        }
        
        public String getCareer() {
            return Career;
        }
        
        public void setCareer(String career) {
            Career = normalizeCareer(career);
        }
        
        /**
         * Checks only name, id, level and career; Male, HardCore and ParagonLevel are not
         * consulted. A hero with Level 0 is invalid even when every string is set.
         */
        public boolean isValid() {
            return HeroName != null && HeroName.length() > 0 && HeroId != null && HeroId.length() > 0 && Level > 0 && Career != null && Career.length() > 0;
        }
        
        /**
         * Maps case variants, and the hyphenated forms of the two-word classes, to one lower-case
         * spelling: for example, "Witch-Doctor" becomes "witchdoctor". Any other value throws
         * RuntimeException and null throws NullPointerException, so setCareer leaves Career
         * unchanged on bad input.
         */
        private String normalizeCareer(String career) {
            String ret = null;
            if (career.equalsIgnoreCase("monk")) {
                ret = "monk";
            } else if(career.equalsIgnoreCase("witchdoctor") || career.equalsIgnoreCase("witch-doctor")) {
                ret = "witchdoctor";
            } else if (career.equalsIgnoreCase("demonhunter") || career.equalsIgnoreCase("demon-hunter")) {
                ret = "demonhunter";
            } else if (career.equalsIgnoreCase("wizard")) {
                ret = "wizard";
            } else if (career.equalsIgnoreCase("barbarian")){
                ret = "barbarian";
            } else if (career.equalsIgnoreCase("crusader")){
                ret = "crusader";
            } else {
                throw new RuntimeException("Unknow career");
            }
            
            return ret;
        }

        @Override
        public Map<String, Object> toJSonMap() {
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("HeroName", HeroName);
            result.put("HeroId", HeroId);
            result.put("Level", Level);
            result.put("Career", Career);
            result.put("Male", Male);
            result.put("HardCore", HardCore);
            result.put("ParagonLevel", ParagonLevel);
            
            return result;
        }

        /**
         * Uses the same presence rule as the outer fromJSonMap. Level and ParagonLevel are cast to
         * Integer and unboxed, so a null value or a number of another boxed type throws.
         */
        @Override
        public IJSonSerializable fromJSonMap(Map<String, Object> map) {
            if (map.containsKey("HeroName")) {
                HeroName = (String)map.get("HeroName");
            }
            
            if (map.containsKey("HeroId")) {
                HeroId = (String)map.get("HeroId");
            }
            
            if (map.containsKey("Level")) {
                Level = (Integer)map.get("Level");
            }
            
            if (map.containsKey("Career")) {
                Career = (String)map.get("Career");
            }
            
            if (map.containsKey("Male")) {
                Male = (Boolean)map.get("Male");
            }
            
            if (map.containsKey("HardCore")) {
                HardCore = (Boolean)map.get("HardCore");
            }
            
            if (map.containsKey("ParagonLevel")) {
                ParagonLevel = (Integer)map.get("ParagonLevel");
            }
            
            return this;
        }

        /**
         * Same keys as toJSonMap; the two int fields share a code, as do the two booleans and the
         * strings.
         */
        @Override
        public Map<String, Integer> getJSonValueTypeMap() {
            Map<String, Integer> result = new HashMap<String, Integer>();
            result.put("HeroName", 5);
            result.put("HeroId", 5);
            result.put("Level", 3);
            result.put("Career", 5);
            result.put("Male", 1);
            result.put("HardCore", 1);
            result.put("ParagonLevel", 3);
            
            return result;
        }
    }
    
    /**
     * Pairs a progression string with a hero name; the outer class holds one instance in each of
     * its two progression fields.
     */
    public static class ProgressionInfo implements IJSonSerializable {
        public String Progression;
        public String HeroName;
        
        public ProgressionInfo() {
            
        }
        
        public ProgressionInfo(String progression, String heroName) {
            Progression = progression;
            HeroName = heroName;
        }

        @Override
        public Map<String, Object> toJSonMap() {
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("Progression", Progression);
            result.put("HeroName", HeroName);
            
            return result;
        }

        /**
         * Applies only the keys present, so missing ones keep their values.
         */
        @Override
        public IJSonSerializable fromJSonMap(Map<String, Object> map) {
            if (map.containsKey("Progression")) {
                Progression = (String)map.get("Progression");
            }
            
            if (map.containsKey("HeroName")) {
                HeroName = (String)map.get("HeroName");
            }
            
            return this;
        }

        @Override
        public Map<String, Integer> getJSonValueTypeMap() {
            Map<String, Integer> result = new HashMap<String, Integer>();
            result.put("Progression", 5);
            result.put("HeroName", 5);
            
            return result;
        }
    }

}
