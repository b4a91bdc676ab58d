/*
 * Holds the app's profile-update settings and converts them to and from a string-keyed map for
 * JSON serialization. fromJSonMap overwrites only the fields whose keys are present, so missing
 * keys keep the values set by the constructor.
 */
package info.obteto.android.apps.d3armory;

import info.obteto.purejava.datatype.IJSonSerializable;
import info.obteto.purejava.jsonhelper.JSonSerializationHelper;

import java.util.HashMap;
import java.util.Map;

public class AppConfig implements IJSonSerializable {

	/**
	 * Allowed values of CheckProfileUpdate; AppConfigDialog maps each one to a radio button and
	 * treats any other value as Never.
	 */
	public static final int CheckProfileUpdate_Alwasy = 1;
	public static final int CheckProfileUpdate_12Hours = 2;
	public static final int CheckProfileUpdate_72Hours = 3;
	public static final int CheckProfileUpdate_Never = 4;

	public int CheckProfileUpdate;
	public boolean UpdateHeroInfoWithGears;
	public boolean ScheduleRegularUpdate;
	public int Version;

	/**
	 * Version is left at 0 here, unlike the other constructor, which stamps the current config
	 * version from ArmoryDataManager.
	 */
	public AppConfig() {
		CheckProfileUpdate = CheckProfileUpdate_Never;
		UpdateHeroInfoWithGears = false;
		ScheduleRegularUpdate = true;
	}

	/**
	 * The dialog builds its editable copy with this constructor, so a saved config carries the
	 * version current at the time it was edited.
	 */
	public AppConfig(int checkProfileUpdate, boolean downloadHeroInfoWithGears, boolean scheduleRegularUpdate) {
		CheckProfileUpdate = checkProfileUpdate;
		UpdateHeroInfoWithGears = downloadHeroInfoWithGears;
		Version = ArmoryDataManager.getConfigVersion();
		ScheduleRegularUpdate = scheduleRegularUpdate;
	}

	@Override
	public Map<String, Object> toJSonMap() {
		Map<String, Object>  map = new HashMap<>();
		map.put("Version", Version);
		map.put("CheckProfileUpdate", CheckProfileUpdate);
		map.put("UpdateHeroInfoWithGears", UpdateHeroInfoWithGears);
		map.put("ScheduleRegularUpdate", ScheduleRegularUpdate);
		return map;
	}

	@Override
	public IJSonSerializable fromJSonMap(Map<String, Object> map) {
		// The casts expect the parsed map to hold Integer and Boolean objects; a value of another
		// type throws ClassCastException, and a null value fails when unboxed.
		if (map.containsKey("Version"))
			Version = (Integer) map.get("Version");
		if (map.containsKey("CheckProfileUpdate"))
			CheckProfileUpdate = (Integer) map.get("CheckProfileUpdate");
		if (map.containsKey("UpdateHeroInfoWithGears"))
			UpdateHeroInfoWithGears = (Boolean) map.get("UpdateHeroInfoWithGears");
		if (map.containsKey("ScheduleRegularUpdate"))
			ScheduleRegularUpdate = (Boolean) map.get("ScheduleRegularUpdate");
		return this;
	}

	@Override
	public Map<String, Integer> getJSonValueTypeMap() {
		Map<String, Integer> valueTypeMap = new HashMap<>();
		// 3: integer number, 1: boolean
		valueTypeMap.put("Version", 3);
		valueTypeMap.put("CheckProfileUpdate", 3);
		valueTypeMap.put("UpdateHeroInfoWithGears", 1);
		valueTypeMap.put("ScheduleRegularUpdate", 1);
		JSonSerializationHelper.tolerateUndefinedTypePair(valueTypeMap);
		return valueTypeMap;
	}

}
