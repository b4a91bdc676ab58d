package info.informatica.util;

import info.informatica.text.ParsingException;

import java.util.Properties;

/**
  * This class extends the Properties class by recognizing Unix-style environment
  * 	references to another property key in a value. These references follow
  * 	the format ${key}. In order to allow recursive references, a property 
  * 	value line is recursively scanned for Unix style environment definitions 
  * 	of type ${key}, and replaced with the corresponding property value of 
  * 	key. Recursion depth is limited in order to avoid recursive loops where
  * 	one property relies on other property.  
  * This class does no checking of format.
  * The environment key is case sensitive.
  * @see Properties
  */
public class EnvironProperties extends Properties {

	private static final long serialVersionUID = 2L;

	/**
	 * Default nesting depth; setRecursionLevel accepts 1 or more.
	 */
	private int max_indirection_level=20;
	private boolean parseProperties=true;
	/**
	 * Null means keys are looked up exactly as given.
	 */
	private String key_prefix=null;

	/**
	  * Creates a new empty <code>EnvironProperties</code>.
	  */
	public EnvironProperties() {
		super();
	}

	/**
	  * Creates an <code>EnvironProperties</code> with the given defaults.
	  */
	public EnvironProperties(Properties defaults) {
		super(defaults);
	}


	/**
	  * Sets the maximum indirection level used when resolving nested
	  * references.
	  * @throws IllegalArgumentException if level is less than 1.
	  */
	public void setRecursionLevel(int max) {
		if (max<1) {
			throw new IllegalArgumentException("Recursion level cannot be less than 1");
		}
		max_indirection_level=max;
	}

	/**
	  * Converts a given line extracting any environment variables in it.
	  * @throws ParsingException if the level of indirection goes beyond a 
	  *	certain limit.
	  * @see EnvironProperties
	  */
	public String parse(String line) throws ParsingException {
		return parse(line,0);
	}

	protected String parse(String line,int indirection_level) throws ParsingException {
		if (line==null) return null;
		// The top line is level 0, so at the default of 20 the twentieth nested reference throws.
		if (indirection_level>=max_indirection_level) {
			throw new ParsingException("Reached loop limit: "+indirection_level);
		}
		StringBuffer sb=new StringBuffer(line.length()+20);
		int i, j=0;
		do {
			i=line.indexOf('$',j);
			if (i<0) {
				sb.append(line.substring(j)); 
				break;
			}
			sb.append(line.substring(j,i));
			// i now points just past the '$'. A reference starts only when '{' follows at once
			// (i==j).
			j=line.indexOf('{',++i);
			if (j==-1) {
				// No '{' anywhere ahead: keep the '$' literally. continue skips j++, so the scan
				// resumes right after it.
				sb.append('$'); j=i; continue;
			}
			if (i==j) {
				j=line.indexOf('}',++i);
				if (j<0) {
					throw new ParsingException("Unmatched '${' pair at char "+Integer.toString(i));
				}
				// The name is the text between the braces: with x=1, "a${x}b" becomes "a1b".
				String s=getUnparsedProperty(line.substring(i,j));
				// A loop or a syntax error in the referenced value goes up to the caller.
				s=parse(s,indirection_level+1);
				// An unknown key resolves to nothing.
				if (s!=null) sb.append(s);
			} else {
				// A '$' not directly followed by '{' is kept; j++ below makes the scan resume at
				// i.
				sb.append('$');	j=i-1;
			}
			// Step past the closing '}' or the kept '$'.
			j++;
		} while (true);
		return sb.toString();
	}


	/**
	  * If doparsing is <code>false</code>, return values without 
	  * 	parsing for environment variables.
	  */
	public void setParse(boolean doparsing) {
		parseProperties=doparsing;
	}

	/**
	  * Returns the value for the key, with its references resolved unless
	  * parsing is disabled.
	  * Will return null if the property is not found.
	  */
	public String getProperty(String key) {
		String plain=getUnparsedProperty(key);
		if (parseProperties) {
			try {
				plain=parse(plain,0);
			} catch(ParsingException e) { 
				// on failure the unparsed value is returned
			}
		}
		return plain;
	}

	/**
	  * This method is used to obtain the unparsed form of the value, for debug
	  * or serialization.
	  */
	public String getUnparsedProperty(String key) {
		String pty=null;
		String pkey=prefixKey(key);
		Object o=super.get(pkey);
		if (o instanceof String) pty=(String)o;
		// Defaults are searched with the already prefixed key; an EnvironProperties default adds
		// its own prefix on top.
		if (pty==null && defaults!=null) {
			if (defaults instanceof EnvironProperties) {
				pty=((EnvironProperties)defaults).getUnparsedProperty(pkey);
			} else {
				pty=defaults.getProperty(pkey);
			}
		}
		return pty;
	}

	/**
	  * Sets a prefix key that will prepend each property key. This can be used in
	  * order to namespace the sets of properties belonging to different applications.
	  */
	public synchronized void setKeyPrefix(String prefix) {
		key_prefix=prefix;
	}

	private String prefixKey(String key) {
		if (key_prefix!=null) {
			StringBuffer sb=new StringBuffer(key_prefix.length()+key.length()+1);
			// Prefix "app" and key "port" give "app.port".
			key=sb.append(key_prefix).append('.').append(key).toString();
		}
		return key;
	}

}
