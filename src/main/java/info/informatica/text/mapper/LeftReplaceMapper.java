/*
 * Returns the whole target of the first source the name starts with, else unmatch; null for a null
 * name.
 */
package info.informatica.text.mapper;

public class LeftReplaceMapper extends SingleTextMapper implements TextMapper {
	
	@Override
	public String map(String canon, String unmatch){
	    if (canon != null) {
    		String mountp;
    		for(int i=0; i<sources.size(); i++) {
    			mountp=(String)sources.get(i);
    			int mountpl=mountp.length();
    			// The length test keeps substring in range.
    			if (canon.length()>=mountpl && canon.substring(0, mountpl).equals(mountp))
    				return targets.get(i);
    		}
    		return unmatch;
	    }
	    return null;
	}

}
