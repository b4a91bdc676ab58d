/*
 * Holds one hero's numeric stats from the armory API and converts them to and from the Map form
 * that the JSON serialization helper works with. fromJSonMap copies each known key into its field,
 * toJSonMap writes every field back under the same key, and getJSonValueTypeMap gives one code per
 * key. All three methods share the same thirty-one key names. Adding a stat therefore means adding
 * a field here and its key in all three methods. Keys are matched exactly, case included.
 */
package info.obteto.purejava.utility.d3armory.api;

import info.obteto.purejava.datatype.IJSonSerializable;
import info.obteto.purejava.jsonhelper.JSonSerializationHelper;

import java.util.HashMap;
import java.util.Map;

public class HeroStats implements IJSonSerializable
{
	/**
	 * Every stat except the two resource counts is a double, and it stays 0.0 on a fresh instance
	 * when a parse never sees its key.
	 */
	public double life;
	public double damage;
	public double toughness;
	public double healing;
	public double attackSpeed;
	public double armor;
	//四圍
	public double strength;
	public double dexterity;
	public double vitality;
	public double intelligence;
	//屬性抗性
	public double physicalResist;
	public double fireResist;
	public double coldResist;
	public double lightningResist;
	public double poisonResist;
	public double arcaneResist;//秘法
	//其他屬性
	public double damageIncrease;//技能傷害
	public double critChance;//爆擊率
	public double damageReduction;//傷害減免
	public double critDamage;//爆擊傷害
	public double blockChance;//格檔率
	public double blockAmountMin;//格檔量下限
	public double blockAmountMax;//格檔量上限
	public double thorns;//反傷
	public double lifeSteal;//生命值汲取
	public double lifePerKill;//每次殺敵恢復生命值
	public double lifeOnHit;//每次攻擊恢復生命值
	public double goldFind;//金幣增益
	public double magicFind;//寶物增益
	/**
	 * The two resource counts are the only int fields. fromJSonMap casts them to Integer, and
	 * getJSonValueTypeMap registers them with 3 where every double stat gets 2.
	 */
	public int primaryResource;//主要資源點數
	public int secondaryResource;//次要資源點數

	/**
	 * Updates this instance in place and returns it, so a parse can be written as new
	 * HeroStats().fromJSonMap(map). A key absent from the map leaves its field unchanged, and a
	 * key not listed here is ignored. Each present value must already be a Double. A life of 500
	 * stored as an Integer instead of 500.0 makes the cast throw ClassCastException, and a null
	 * value fails when it is unboxed.
	 */
	@Override
	public IJSonSerializable fromJSonMap(Map<String, Object> mapValue)
	{
		if (mapValue.containsKey("life")) life = (Double)mapValue.get("life");
		if (mapValue.containsKey("damage")) damage = (Double)mapValue.get("damage");
		if (mapValue.containsKey("armor")) armor = (Double)mapValue.get("armor");
		if (mapValue.containsKey("strength")) strength = (Double)mapValue.get("strength");
		if (mapValue.containsKey("dexterity")) dexterity = (Double)mapValue.get("dexterity");
		if (mapValue.containsKey("vitality")) vitality = (Double)mapValue.get("vitality");
		if (mapValue.containsKey("intelligence")) intelligence = (Double)mapValue.get("intelligence");
		if (mapValue.containsKey("physicalResist")) physicalResist = (Double)mapValue.get("physicalResist");
		if (mapValue.containsKey("fireResist")) fireResist = (Double)mapValue.get("fireResist");
		if (mapValue.containsKey("coldResist")) coldResist = (Double)mapValue.get("coldResist");
		if (mapValue.containsKey("lightningResist")) lightningResist = (Double)mapValue.get("lightningResist");
		if (mapValue.containsKey("poisonResist")) poisonResist = (Double)mapValue.get("poisonResist");
		if (mapValue.containsKey("arcaneResist")) arcaneResist = (Double)mapValue.get("arcaneResist");
		if (mapValue.containsKey("damageIncrease")) damageIncrease = (Double)mapValue.get("damageIncrease");
		if (mapValue.containsKey("critChance")) critChance = (Double)mapValue.get("critChance");
		if (mapValue.containsKey("damageReduction")) damageReduction = (Double)mapValue.get("damageReduction");
		if (mapValue.containsKey("attackSpeed")) attackSpeed = (Double)mapValue.get("attackSpeed");
		if (mapValue.containsKey("critDamage")) critDamage = (Double)mapValue.get("critDamage");
		if (mapValue.containsKey("blockChance")) blockChance = (Double)mapValue.get("blockChance");
		if (mapValue.containsKey("thorns")) thorns = (Double)mapValue.get("thorns");
		if (mapValue.containsKey("lifeSteal")) lifeSteal = (Double)mapValue.get("lifeSteal");
		if (mapValue.containsKey("lifePerKill")) lifePerKill = (Double)mapValue.get("lifePerKill");
		if (mapValue.containsKey("goldFind")) goldFind = (Double)mapValue.get("goldFind");
		if (mapValue.containsKey("magicFind")) magicFind = (Double)mapValue.get("magicFind");
		if (mapValue.containsKey("blockAmountMin")) blockAmountMin = (Double)mapValue.get("blockAmountMin");
		if (mapValue.containsKey("blockAmountMax")) blockAmountMax = (Double)mapValue.get("blockAmountMax");
		if (mapValue.containsKey("lifeOnHit")) lifeOnHit = (Double)mapValue.get("lifeOnHit");
		// The resource counts need Integer values. A Double such as 3.0 fails this cast even
		// though the number is whole.
		if (mapValue.containsKey("primaryResource")) primaryResource = (Integer)mapValue.get("primaryResource");
		if (mapValue.containsKey("secondaryResource")) secondaryResource = (Integer)mapValue.get("secondaryResource");
		if (mapValue.containsKey("toughness")) toughness = (Double)mapValue.get("toughness");
		if (mapValue.containsKey("healing")) healing = (Double)mapValue.get("healing");
		return this;
	}

	/**
	 * Writes every field, zero values included, so the result always holds all thirty-one keys.
	 * Autoboxing stores the doubles as Double and the two resource counts as Integer. That matches
	 * the casts in fromJSonMap, so passing this map straight back restores the same values.
	 */
	@Override
	public Map<String, Object> toJSonMap()
	{
		Map<String, Object> mapResult = new HashMap<String, Object>();
		mapResult.put("life", life);
		mapResult.put("damage", damage);
		mapResult.put("armor", armor);
		mapResult.put("strength", strength);
		mapResult.put("dexterity", dexterity);
		mapResult.put("vitality", vitality);
		mapResult.put("intelligence", intelligence);
		mapResult.put("physicalResist", physicalResist);
		mapResult.put("fireResist", fireResist);
		mapResult.put("coldResist", coldResist);
		mapResult.put("lightningResist", lightningResist);
		mapResult.put("poisonResist", poisonResist);
		mapResult.put("arcaneResist", arcaneResist);
		mapResult.put("damageIncrease", damageIncrease);
		mapResult.put("critChance", critChance);
		mapResult.put("damageReduction", damageReduction);
		mapResult.put("attackSpeed", attackSpeed);
		mapResult.put("critDamage", critDamage);
		mapResult.put("blockChance", blockChance);
		mapResult.put("thorns", thorns);
		mapResult.put("lifeSteal", lifeSteal);
		mapResult.put("lifePerKill", lifePerKill);
		mapResult.put("goldFind", goldFind);
		mapResult.put("magicFind", magicFind);
		mapResult.put("blockAmountMin", blockAmountMin);
		mapResult.put("blockAmountMax", blockAmountMax);
		mapResult.put("lifeOnHit", lifeOnHit);
		mapResult.put("primaryResource", primaryResource);
		mapResult.put("secondaryResource", secondaryResource);
		mapResult.put("toughness", toughness);
		mapResult.put("healing", healing);
		return mapResult;
	}
	
	/**
	 * Builds a new map on each call that pairs each of the thirty-one keys with a code. When a
	 * field's Java type changes, its code here must change along with its cast in fromJSonMap, or
	 * the two methods stop agreeing.
	 */
	@Override
	public Map<String, Integer> getJSonValueTypeMap()
	{
		Map<String, Integer> mapResult = new HashMap<String, Integer>();
		mapResult.put("life", 2);
		mapResult.put("damage", 2);
		mapResult.put("armor", 2);
		mapResult.put("strength", 2);
		mapResult.put("dexterity", 2);
		mapResult.put("vitality", 2);
		mapResult.put("intelligence", 2);
		mapResult.put("physicalResist", 2);
		mapResult.put("fireResist", 2);
		mapResult.put("coldResist", 2);
		mapResult.put("lightningResist", 2);
		mapResult.put("poisonResist", 2);
		mapResult.put("arcaneResist", 2);
		mapResult.put("damageIncrease", 2);
		mapResult.put("critChance", 2);
		mapResult.put("damageReduction", 2);
		mapResult.put("attackSpeed", 2);
		mapResult.put("critDamage", 2);
		mapResult.put("blockChance", 2);
		mapResult.put("thorns", 2);
		mapResult.put("lifeSteal", 2);
		mapResult.put("lifePerKill", 2);
		mapResult.put("goldFind", 2);
		mapResult.put("magicFind", 2);
		mapResult.put("blockAmountMin", 2);
		mapResult.put("blockAmountMax", 2);
		mapResult.put("lifeOnHit", 2);
		mapResult.put("primaryResource", 3);
		mapResult.put("secondaryResource", 3);
		mapResult.put("toughness", 2);
		mapResult.put("healing", 2);
		JSonSerializationHelper.tolerateUndefinedTypePair(mapResult);
		return mapResult;
	}
}
