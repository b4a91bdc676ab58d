package info.informatica.text.mapper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Substitution;
import org.apache.oro.text.regex.Util;

/**
 * Text mapper that combines several kinds of mappings.
 * Each line of a mapping file has the form:
 * MapType TAB Source TAB Target
 * 
 * where MapType is one of:
 * 
 * LeftReplace, RightReplace, RegexpReplace, Regexp,
 * LeftMount, RightMount, LeftRevMount, RightRevMount,
 * or an Env variant (LeftReplaceEnv, ...) whose source and target
 * are looked up in the environment properties.
 * 
 */
public class  CombinedTextMapper implements TextMapper {

	/**
	 * Entry i of mapTypes, sources and targets describes one mapping, so the three must stay
	 * aligned. Each init call and addMapping add to them.
	 */
	protected short[] mapTypes = new short[0];
	protected List<Object> sources = new ArrayList<Object>();
	protected List<String> targets = new ArrayList<String>();
	protected Properties env = null;
	/**
	 * Keeps the state of the last match, which the REGEXP_MAP substitution reuses, so one mapper
	 * should not serve concurrent map calls.
	 */
	private PatternMatcher matcher = new Perl5Matcher();
	private PatternCompiler compiler = new Perl5Compiler();

	protected final short LEFT_REPLACE_MAP = 1;
	protected final short RIGHT_REPLACE_MAP = 2;
	protected final short REGEXP_REPLACE_MAP = 3;
	protected final short REGEXP_MAP = 4;
	protected final short LEFT_MOUNT_MAP = 5;
	protected final short RIGHT_MOUNT_MAP = 6;
	protected final short LEFT_REV_MOUNT_MAP = 7;
	protected final short RIGHT_REV_MOUNT_MAP = 8;

	/**
	 * Each Env type is its base type plus 10, and init spots Env entries by map_type > 10.
	 */
	protected final short LEFT_REPLACE_MAP_ENV = 11;
	protected final short RIGHT_REPLACE_MAP_ENV = 12;
	protected final short LEFT_MOUNT_MAP_ENV = 15;
	protected final short RIGHT_MOUNT_MAP_ENV = 16;
	protected final short LEFT_REV_MOUNT_MAP_ENV = 17;
	protected final short RIGHT_REV_MOUNT_MAP_ENV = 18;


	/*
	 * Creates a mapper without environment; Env entries are rejected.
	 */
	public CombinedTextMapper() {
	}


	/*
	 * Gives the mapper the properties in which the source and target
	 * of Env entries are looked up.
	 */ 
	public CombinedTextMapper(Properties env) {
		this.env = env;
	}

	/*
	 * Give the translator a file path with the file mapping.
	 * The mapping entries are separated with tab (\t). 
	 * Each entry has the map type, the source and its target.
	 */
	@Override
	public void init(String initString) throws java.io.IOException, MapperException {

		BufferedReader fichero = null;
		// FileReader decodes with the platform default charset.
		fichero = new BufferedReader(new FileReader(initString));
		try {
			init(fichero);
		} finally {
			fichero.close();
		}
	}

	/*
	 * Give the translator a stream with the file mapping.
	 * The mapping entries are separated with tab (\t). 
	 * Each entry has the map type, the source and its target.
	 * An empty target is stored as null.
	 */
	@Override
	public void init(java.io.Reader re) throws java.io.IOException, MapperException {
		BufferedReader fichero = null;
		String lm;
		fichero = new BufferedReader(re);

		List<Short> la = new ArrayList<Short>();
		int i,j,k;
		short map_type;
		String ss, target;
		// The entries read before are kept, and these are added after them.
		for (k=0; k < mapTypes.length; k++)
			la.add(new Short(mapTypes[k]));

		while ((lm = fichero.readLine()) != null) {

			i = lm.indexOf('\t');
			if (i < 0 )
				throw new IOException("Malformed File format at line: "+lm);
			j = lm.indexOf('\t', i+1);
			// A line needs exactly two tabs, so neither source nor target may contain one.
			if (j < 0 || lm.indexOf('\t', j+1)>0 )
				throw new IOException("Malformed File format at line: "+lm);

			ss = lm.substring(0,i);

			if ("LeftReplace".equals(ss)) {
				map_type = LEFT_REPLACE_MAP;
				sources.add(lm.substring(i+1, j));
			}
			else if ("LeftReplaceEnv".equals(ss)) {
				if (env == null)
					throw new MapperException("Environment not defined for: "+lm);
				map_type = LEFT_REPLACE_MAP_ENV;
				ss = env.getProperty(lm.substring(i+1, j));
				sources.add(ss);
			}
			else if ("RightReplace".equals(ss)) {
				map_type = RIGHT_REPLACE_MAP;
				sources.add(lm.substring(i+1, j));
			}
			else if ("RightReplaceEnv".equals(ss)) {
				if (env == null)
					throw new MapperException("Environment not defined for: "+lm);
				map_type = RIGHT_REPLACE_MAP_ENV;
				ss = env.getProperty(lm.substring(i+1, j));
				sources.add(ss);
			}
			else if ("RegexpReplace".equals(ss)) {
				try {
					// Regexp sources are stored as compiled Pattern objects and the rest as
					// String; map casts them by map type.
					sources.add(compiler.compile(lm.substring(i+1, j),Perl5Compiler.CASE_INSENSITIVE_MASK));
					map_type = REGEXP_REPLACE_MAP;
				} catch (MalformedPatternException e) {
					throw new MapperException("Malformed map entry: "+lm,e);
				}
			}
			else if ("Regexp".equals(ss)) {
				try {
					sources.add(compiler.compile(lm.substring(i+1, j),Perl5Compiler.CASE_INSENSITIVE_MASK));
					map_type = REGEXP_MAP;
				} catch (MalformedPatternException e) {
					throw new MapperException("Malformed map entry: "+lm,e);
				}
			}
			else if ("LeftMount".equals(ss)) {
				map_type = LEFT_MOUNT_MAP;
				sources.add(lm.substring(i+1, j));
			}
			else if ("LeftMountEnv".equals(ss)) {
				if (env == null)
					throw new MapperException("Environment not defined for: "+lm);
				map_type = LEFT_MOUNT_MAP_ENV;
				ss = env.getProperty(lm.substring(i+1, j));
				sources.add(ss);
			}
			else if ("RightMount".equals(ss)) {
				map_type = RIGHT_MOUNT_MAP;
				sources.add(lm.substring(i+1, j));
			}
			else if ("RightMountEnv".equals(ss)) {
				if (env == null)
					throw new MapperException("Environment not defined for: "+lm);
				map_type = RIGHT_MOUNT_MAP_ENV;
				ss = env.getProperty(lm.substring(i+1, j));
				sources.add(ss);
			}
			else if ("LeftRevMount".equals(ss)) {
				map_type = LEFT_REV_MOUNT_MAP;
				sources.add(lm.substring(i+1, j));
			}
			else if ("LeftRevMountEnv".equals(ss)) {
				if (env == null)
					throw new MapperException("Environment not defined for: "+lm);
				map_type = LEFT_REV_MOUNT_MAP_ENV;
				ss = env.getProperty(lm.substring(i+1, j));
				sources.add(ss);
			}
			else if ("RightRevMount".equals(ss)) {
				map_type = RIGHT_REV_MOUNT_MAP;
				sources.add(lm.substring(i+1, j));
			}
			else if ("RightRevMountEnv".equals(ss)) {
				if (env == null)
					throw new MapperException("Environment not defined for: "+lm);
				map_type = RIGHT_REV_MOUNT_MAP_ENV;
				ss = env.getProperty(lm.substring(i+1, j));
				sources.add(ss);
			}
			else
				throw new MapperException("Unknown Map type: "+ss);
			la.add(new Short(map_type));

			target=lm.substring(j+1);
			// env is non-null here, since every Env branch checked it. A missing property gives a
			// null target.
			if (map_type > 10)
				target=env.getProperty(target);
			targets.add("".equals(target)?null:target);
		}
		mapTypes = new short[la.size()];
		for (k=0; k < mapTypes.length; k++)
			mapTypes[k]=la.get(k).shortValue();
	}

	/*
	 * Give the translator arrays with the file mapping.
	 */
	public void init(short[] mapTypes, List<Object> sources, List<String> targets) {
		// The lists are used as given. They must match mapTypes in length and hold Pattern sources
		// for the two regexp types.
		this.mapTypes = mapTypes;
		this.sources = sources;
		this.targets = targets;
	}

	/*
	 * Adds one entry to the mapping. The type is LeftReplace by default.
	 */
	@Override
	public void addMapping(String source, String target) {
		addMapping(LEFT_REPLACE_MAP, source, target);
	}
	/**
	 * The source of the two regexp types is compiled, as init does; the rest are stored as String.
	 */
	public void addMapping(short mapType, String source, String target) {
		Object src = source;
		if (mapType == REGEXP_REPLACE_MAP || mapType == REGEXP_MAP) {
			try {
				src = compiler.compile(source,Perl5Compiler.CASE_INSENSITIVE_MASK);
			} catch (MalformedPatternException e) {
				throw new IllegalArgumentException("Malformed map entry: "+source, e);
			}
		}
		int i = mapTypes.length;
		short[] nsa = new short[i+1];
		System.arraycopy(mapTypes, 0, nsa, 0, i);
		nsa[i]=mapType;
		mapTypes=nsa;

		sources.add(src);
		targets.add(target);
	}

	/*
	 * Returns the mapping name for a cononical resuource name.
	 * returns null if not match found or no match.
	 */
	@Override
	public String map(String canon){
		return map(canon,null);
	}
	/*
	 * Returns the mapping name for a cononical resuource name.
	 * returns unmatch if no match found, null if canon is null.
	 * An Env type is matched as its base type.
	 */
	@Override
	public String map(String canon, String unmatch){
		String mountp;
		if (canon == null)
			return null;
		// The first matching entry in load order wins, so specific entries must precede general
		// ones.
		for(int i=0; i<sources.size(); i++) {
			switch (mapTypes[i] % 10) {
			case LEFT_REPLACE_MAP:
				mountp=(String)sources.get(i);
				int mountpl=mountp.length();
				// The length check keeps substring in range. An empty source matches every name.
				if (canon.length()>=mountpl && canon.substring(0, mountpl).equals(mountp)) {
					return targets.get(i);
				}
				break;
			case RIGHT_REPLACE_MAP:
				mountp=(String)sources.get(i);
				mountpl=mountp.length();
				if (canon.length()>=mountpl && canon.endsWith(mountp)) {
					return targets.get(i);
				}
				break;
			case REGEXP_REPLACE_MAP:
				// matches() needs the whole name to match the pattern, not just a part.
				if (matcher.matches(canon, (Pattern)sources.get(i))) {
					return targets.get(i);  
				}
				break;
			case REGEXP_MAP:
				if (matcher.matches(canon, (Pattern)sources.get(i))) {
					// The whole name matched, so all of it is rewritten. The target may use
					// groups: "(.*)\.htm" with "$1.html" turns "a.htm" into "a.html".
					return Util.substitute (matcher, (Pattern)sources.get(i), new Perl5Substitution(targets.get(i)), canon);
				}
				break;
			case LEFT_MOUNT_MAP:
				mountp=(String)sources.get(i);
				mountpl=mountp.length();
				// The prefix is swapped for the target: source "/doc", target "/web" maps "/doc/a"
				// to "/web/a".
				if (canon.length()>=mountpl && canon.substring(0, mountpl).equals(mountp))
					return targets.get(i)+canon.substring(mountpl);
				break;
			case RIGHT_MOUNT_MAP:
				mountp=(String)sources.get(i);
				// The target goes before the whole name: source ".css", target "css/" maps "a.css"
				// to "css/a.css".
				if (canon.endsWith(mountp))
					return targets.get(i)+canon;
				break;
			case LEFT_REV_MOUNT_MAP:
				mountp=(String)sources.get(i);
				mountpl=mountp.length();
				// The prefix is dropped and the target appended: source "img/", target ".png" maps
				// "img/a" to "a.png".
				if (canon.length()>=mountpl && canon.substring(0, mountpl).equals(mountp))
					return canon.substring(mountpl)+targets.get(i);
				break;
			case RIGHT_REV_MOUNT_MAP:
				// The suffix is swapped: source ".htm", target ".html" maps "a.htm" to "a.html".
				mountp=(String)sources.get(i);
				if (canon.endsWith(mountp))
					return canon.substring(0,canon.length()-mountp.length())+targets.get(i);
				break;
			default:
				break;
			}
		}		
		return unmatch;
	}

	/*
	 * Returns the mapping name for a cononical resuource name.
	 * returns unmatch if no match found.
	 * If the result is null, returns def.
	 */
	@Override
	public String map(String canon, String unmatch, String def) {
		String s;
		// A matched entry with a null target also falls back to def.
		if ((s = map(canon,unmatch)) != null)
			return s;
		else
			return def;
	}
}
