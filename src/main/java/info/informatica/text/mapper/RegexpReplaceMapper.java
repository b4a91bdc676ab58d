package info.informatica.text.mapper;

import java.io.BufferedReader;
import java.io.IOException;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/*
 * Returns the target of the first regular expression that matches the name.
 */
public class RegexpReplaceMapper  extends SingleTextMapper implements TextMapper {

	private PatternMatcher matcher = new Perl5Matcher();
	private PatternCompiler compiler = new Perl5Compiler();
	
	/*
	 * Give the translator a stream with the file mapping; init(String) reads a file through it.
	 * The mapping entries are separated with tab (\t). Each entry has the resource name and its mapping.
	 * The search for resource match is performed as regular expression.
	 * 
	 */
	@Override
	public void init(java.io.Reader re) throws java.io.IOException, MapperException {

		BufferedReader fichero = null;
		String lm;
		// Each line is pattern TAB target, and patterns are compiled once here.
		fichero = new BufferedReader(re);

		int j;
		while ((lm = fichero.readLine()) != null) {
			j = lm.indexOf('\t');
			if (j < 0 || lm.indexOf('\t', j+1)>0 )
				throw new IOException("Malformed File format");
			try {
				sources.add(compiler.compile(lm.substring(0, j),Perl5Compiler.CASE_INSENSITIVE_MASK));
			} catch (MalformedPatternException e) {
				throw new MapperException("Malformed map entry",e);
			}
			// The target is kept as written, an empty one included.
			targets.add(lm.substring(j+1));
		}
	}
	
	/*
	 * Adds one entry, its source compiled as a regular expression.
	 */
	@Override
	public void addMapping(String source, String target) {
		try {
			sources.add(compiler.compile(source,Perl5Compiler.CASE_INSENSITIVE_MASK));
		} catch (MalformedPatternException e) {
			throw new IllegalArgumentException("Malformed map entry: "+source, e);
		}
		targets.add(target);
	}

	/*
	 * Returns the mapping name for a cononical resuource name.
	 * returns unmatch if no match found, null if canon is null.
	 */
	@Override
	public String map(String canon, String unmatch){
		if (canon == null)
			return null;
		for(int i=0; i<sources.size(); i++) {
			// The whole name must match. The target is returned literally, with no group
			// substitution.
			if (matcher.matches(canon, (Pattern)sources.get(i)))
				return targets.get(i);  
		}
		return unmatch;
	}
}
