package info.informatica.text.mapper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/*
 * Base implementation
 */ 
public abstract class SingleTextMapper implements TextMapper {

	/**
	 * Entry i of sources pairs with entry i of targets, and subclasses cast sources to their own
	 * type.
	 */
	protected List<Object> sources = new ArrayList<Object>();
	protected List<String> targets = new ArrayList<String>();

	/*
	 * Give the translator a file path with the file mapping.
	 * The mapping entries are separated with tab (\t). 
	 * Each entry has the canonical name and its mapping.
	 */
	@Override
	public void init(String path) throws java.io.IOException, MapperException {
        Reader fichero = null;
		// FileReader decodes with the platform default charset.
		fichero = new FileReader(path);
		try {
			init(fichero);
		} finally {
			fichero.close();
		}
	}

	/*
	 * Give the translator a stream with the file mapping.
	 * The mapping entries are separated with tab (\t). Each entry has the resource name and its mapping.
	 */
	@Override
	public void init(java.io.Reader re) throws java.io.IOException, MapperException {
		BufferedReader fichero = null;
		String lm;
		fichero = new BufferedReader(re);

		int j;

		while ((lm = fichero.readLine()) != null) {
			j = lm.indexOf('\t');
			// Each line needs exactly one tab. Either side may be empty, and an empty target is
			// kept as "".
			if (j < 0 || lm.indexOf('\t', j+1)>0 )
				throw new IOException("Malformed File format");
			sources.add(lm.substring(0, j));
			targets.add(lm.substring(j+1));
		}
	}

	/*
	 * Adds one entry to the mapping.
	 */
	@Override
	public void addMapping(String source, String target) {
		sources.add(source);
		targets.add(target);
	}
	
	/*
	 * returns null if not match found or no match.
	 */
	@Override
	public String map(String canon){
		return map(canon,null);
	}
	
	/*
	 * Returns the mapping name for a cononical resuource name.
	 * returns unmatch if no match found.
	 * If the result is null, returns def.
	 */
	@Override
	public String map(String canon, String unmatch, String def){
		String s;
		// Falls back to def for a null name, for no match with a null unmatch, or for a matched
		// null target.
		if ((s = map(canon,unmatch)) != null )
			return s;
		else
			return def;
	}
	
	/*
	 * Returns the mapping name for a cononical resource name.
	 * returns unmatch if no match found.
	 * If matched but mapping is null, returns null.
	 */
	@Override
	public abstract String map(String canon, String unmatch);

}
