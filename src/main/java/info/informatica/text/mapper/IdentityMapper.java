package info.informatica.text.mapper;

/*
 * Searchs an equal string match for for a cononical resuource name in the map.
 * If not found returs unmatch
 */ 
public class IdentityMapper extends SingleTextMapper implements TextMapper {

	/*
	 * Returns the mapping name for a cononical resuource name.
	 * returns unmatch if no match found.
	 */
	@Override
	public String map(String canon, String unmatch){
	    if (canon != null) {
    		for(int i=0; i<sources.size(); i++) {
    			// Only an exact match counts, and the first of duplicate sources wins.
    			if (canon.equals(sources.get(i)))
    				return targets.get(i);
    		}
    		return unmatch;
	    }
	    // A null name returns null, not unmatch.
	    return null;
	}
}
