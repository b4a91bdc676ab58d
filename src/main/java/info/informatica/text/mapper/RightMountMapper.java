package info.informatica.text.mapper;

/*
 * Serchs for a end string. In the resource name mounts resource name location. 
 */ 

public class RightMountMapper  extends SingleTextMapper {
	
	@Override
	public String map(String canon, String unmatch){
	    if (canon != null) {
    		String mountp;
    		for(int i=0; i<sources.size(); i++) {
    			mountp=(String)sources.get(i);
    			// The target goes before the whole name: source ".css", target "css/" maps "a.css"
    			// to "css/a.css".
    			if (canon.endsWith(mountp))
    				return targets.get(i)+canon;
    		}
    		return unmatch;
	    }
	    return null;
	}
}
