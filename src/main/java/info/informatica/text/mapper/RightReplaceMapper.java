/*
 * Returns the whole target of the first source the name ends with, else unmatch; null for a null
 * name.
 */
package info.informatica.text.mapper;

public class RightReplaceMapper extends SingleTextMapper {
	
	@Override
	public String map(String canon, String unmatch){
	    if (canon != null) {
    		String mountp;
    		for(int i=0; i<sources.size(); i++) {
    			mountp=(String)sources.get(i);
    			int mountpl=mountp.length();
    			// An empty source matches every name.
    			if (canon.length()>=mountpl && canon.endsWith(mountp))
    				return targets.get(i);
    		}
    		return unmatch;
	    }
	    return null;
	}

}
