/*
 * Holds a Battle.net tag split at its first '#'.
 */
package info.obteto.purejava.utility.d3armory;

public class BattleNetTag {
	public String Name = null;
	public String Id = null;
	
	
	public BattleNetTag(String name, String id) {
		this.Name = name;
		this.Id = id;
	}
	
	
	/**
	 * "Ab#12" gives "Ab" and "12"; no '#' gives null.
	 */
	public static BattleNetTag parse(String tag) {
		int poundPos = tag.indexOf('#');
		return poundPos >= 0 ? new BattleNetTag(tag.substring(0,poundPos), tag.substring(poundPos+1)) : null;
	}
	
	
}
