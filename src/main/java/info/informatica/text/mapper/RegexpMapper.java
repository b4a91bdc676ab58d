package info.informatica.text.mapper;

import java.io.BufferedReader;
import java.io.IOException;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Substitution;
import org.apache.oro.text.regex.Util;

/*
 * Maps a name by substituting the first matching regular expression
 * with its target.
 */
public class RegexpMapper extends SingleTextMapper  implements TextMapper {

	/**
	 * Holds the last match, which the substitution in map reads, so one mapper should not serve
	 * concurrent calls.
	 */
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
		// Each line is pattern TAB replacement, and patterns are compiled once here.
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
			// The replacement is kept as written, so an empty one maps matching names to "".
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
			// The whole name must match, and the replacement may use groups such as $1.
			if (matcher.matches(canon, (Pattern)sources.get(i)))
				return Util.substitute (matcher, (Pattern)sources.get(i), new Perl5Substitution(targets.get(i)), canon);
		}
		return unmatch;
	}
}
