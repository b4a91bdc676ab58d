package info.informatica.text.mapper;

/*
 * Serchs for a start string. In the resource name mounts resource path location. 
 */ 

public class LeftMountMapper  extends SingleTextMapper {
	
	@Override
	public String map(String canon, String unmatch){
	    if (canon != null) {
    		String mountp;
    		for(int i=0; i<sources.size(); i++) {
    			mountp=(String)sources.get(i);
    			int mountpl=mountp.length();
    			// The prefix is swapped for the target: source "/a/", target "/b/" maps "/a/x" to
    			// "/b/x".
    			if (canon.length()>=mountpl && canon.substring(0, mountpl).equals(mountp))
    				return targets.get(i)+canon.substring(mountpl);
    		}
    		return unmatch;
	    }
	    return null;
	}
}
