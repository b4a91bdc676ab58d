package info.informatica.text.mapper;

import java.io.IOException;
import java.io.Reader;

/*
 * Interface of the text mapper.
 * Used to substitute on word for another in a given string.
 */ 
public interface TextMapper {
	/*
	 * Give the translator a file path with the file mapping.
	 * The mapping entries are separated with tab (\t). 
	 * Each entry has the canonical name and its mapping.
	 */
    public void init(String path) throws IOException, MapperException;
	/*
	 * Give the translator a stream with the file mapping.
	 * The mapping entries are separated with tab (\t). 
	 * Each entry has the canonical name and its mapping.
	 */
    public void init(Reader re) throws IOException, MapperException;
    /*
     * Adds one entry to the mapping.
     */
    public void addMapping(String source, String target);
	/*
	 * returns null if not match found or no match.
	 */
    public String map(String canon);
	/*
	 * Returns the mapping name for a cononical resuource name.
	 * returns unmatch if no match found.
	 */
    public String map(String canon, String unmatch);
	/*
	 * Returns the mapping name for a cononical resource name.
	 * returns unmatch if no match found.
	 * If the result is null, returns def.
	 */
    public String map(String canon, String unmatch, String def);
}
