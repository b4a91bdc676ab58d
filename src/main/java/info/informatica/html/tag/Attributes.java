/*
 * Holds a tag's attributes as one raw string and reads or edits it in place by text search. The
 * constructors and setAttributes make the string start with a space. Each name is then found by
 * searching a lower-cased copy for a space plus the name, while returned values are cut from the
 * original string to keep their case. Edits first notify the owning AttributeListener and then
 * rebuild the string. getAttributeMap instead runs the inner AttributeParser over the string and
 * collects name/value pairs through AttributeParseListener.
 */
package info.informatica.html.tag;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>An aid to parse the HTML attributes of a tag, and modifying them also.</p>
 */
public class Attributes {
	/**
	 * Raw attribute text led by a space, e.g. ' size=3 class="x"'; length() subtracts that leading
	 * space.
	 */
	private String m_attr = null;
	private AttributeListener tag;
	
	/**
	 * An empty attribute set is the single separator space.
	 */
	Attributes ( AttributeListener parent ) {
		this.tag = parent;
		this.m_attr = " ";
	}
	
	Attributes ( AttributeListener parent, String attr ) {
		if ( attr == null ) throw new NullPointerException ( );
		this.tag = parent;
		this.m_attr = " ";
		// This goes through setAttributes, so the listener also hears about the initial string.
		setAttributes ( attr );
	}

	/**
	 * Adds a leading space when one is missing, so every name, the first included, is preceded by
	 * one. An empty string leaves the current text unchanged but is still passed to the listener
	 * exactly as given.
	 */
	public void setAttributes ( String attributes ) {
		if ( attributes.length ( ) > 0 ) {
			if ( attributes.charAt ( 0 ) == ' ' ) this.m_attr = attributes;
			else {
				StringBuilder buf = new StringBuilder ( attributes.length ( ) + 1 );
				buf.append ( ' ' ).append ( attributes );
				this.m_attr = buf.toString ( );
			}
		}
		this.tag.onAttributeStringSet ( attributes );
	}
	
	public static Attributes create ( HTMLTag tag ) {
		return new Attributes ( tag );
	}
	
	public static Attributes create ( HTMLTag tag, String attributes ) {
		Attributes attrset = new Attributes ( tag );
		attrset.setAttributes ( attributes );
		return attrset;
	}

	/**
	 * The name is matched against the lower-cased text but is not lower-cased itself, so it must
	 * be given in lower case. An attribute without a value yields "true", and null means not
	 * found.
	 */
	public String getAttribute ( String attrname )
		throws TagParsingException {
		String	lc = this.m_attr.toLowerCase ( );
		String prefix = new StringBuilder ( )
			.append ( ' ' )
			.append ( attrname )
			.toString ( );
		int ini = 0, lcl = lc.length ( );
		boolean assigned;
        // Iterate finding occurrences of 'prefix'
		while ( true ) {
			ini = lc.indexOf ( prefix, ini );
			if ( ini == -1 ) return null;
			ini += prefix.length ( );
            // Skip whitespaces
			assigned = true;
			while ( ini < lcl && lc.charAt ( ini ) == ' ' ) {
                assigned = false;
				ini++;
            }
			if ( ini == lcl ) {
                assigned = false;
                break;
            }
            // A match that is only part of a longer name, such as " siz" in " size=3", is followed
            // by neither '=' nor a space, so the search resumes after it. Spaces or the end of the
            // text after the name mark an attribute present without '='.
            if ( lc.charAt(ini) == '=' || assigned == false )
                break;
		}
		// The value is cut from m_attr, not lc, so its case survives: ' Size=Big' gives "Big" for
		// "size". Unquoted values stop at the next space and quoted ones at the next '"'; a
		// missing closing quote throws.
		if ( ini < lcl && lc.charAt ( ini ) == '=' ) {
			ini++;
			while ( lc.charAt ( ini ) == ' ' ) ini++;
			if ( lc.charAt ( ini ) != '"' ) {
                int fin = lc.indexOf ( ' ', ini );
                if ( fin != -1 )
                    return this.m_attr.substring(ini, fin);
                return this.m_attr.substring(ini);
            }
			ini++;
			int fin = lc.indexOf ( '"', ini );
			if ( fin == -1 ) throw new TagParsingException ( "Incorrect format in attributes: " + this.m_attr );
			return this.m_attr.substring ( ini, fin );
		}
        return "true";
	}
	
    /**
     * Removes an HTML attribute from the attribute list.
     * @param attrname Name of attribute to remove.
     * @return If the attribute is found, its value if is returned,
     * or <code>true</code> if its dummy. Return <code>null</code> if
     * it is not found.
     * @throws TagParsingException
     */
    public synchronized String removeAttribute ( String attrname )
        throws TagParsingException {

        // The listener is told before the search, so it hears about the removal even when the name
        // is absent.
        this.tag.onAttributeRemoved ( attrname );

        String prefix = new StringBuilder ( )
        .append ( ' ' )
        .append ( attrname )
        .toString ( );
        String	lc = this.m_attr.toLowerCase ( );
        int     lcl = lc.length ( );
        int ini = 0, ininame;
        // Iterate finding occurrences of 'prefix'
        boolean     noSpaces, noEquals;
    
        // Searching goes on only while the match runs into a longer name (no space and no '='
        // after it). A match followed by spaces but no '=' is accepted as an attribute without a
        // value.
        do {
            ininame = ini;
            ininame = lc.indexOf ( prefix, ininame );
            if ( ininame == -1 ) return null;
            ini = ininame + prefix.length ( );
        	// Skip whitespaces
        	noSpaces = true;
        	while ( ini < lcl && lc.charAt ( ini ) == ' ' ) {
        		noSpaces = false;
        		ini++;
        	}
        	if ( ini == lcl || lc.charAt ( ini ) != '=' )
        		noEquals = true;
        	else
        		noEquals = false;
        } while ( ini < lcl && noSpaces == true && noEquals == true );
        // test what we found
        if ( ini == lcl ) {
        	// we found the attribute in the last position
        	// without assignment. Let's erase it anyway
        	this.m_attr = this.m_attr.substring ( 0, ininame );
        	// Returns "true", as getAttribute does for an attribute without a value.
        	return "true";
        }
        if ( noEquals == false ) {
        	// attribute assigned. Skip '=' and spaces
	        ini++;
	        while ( lc.charAt ( ini ) == ' ' ) ini++;
	        if ( lc.charAt ( ini ) != '"' ) {
	            // Unquoted value: the text from the name through the value is cut out, and the
	            // space after it stays as the separator for the next attribute. Removing "a" from
	            // ' a=1 b' leaves ' b'.
	            int fin = lc.indexOf ( ' ', ini );
	            if ( fin != -1 ) {
	            	String toret = this.m_attr.substring ( ini, fin );
	            	if ( fin < lcl ) {
		            	StringBuffer sb = new StringBuffer ( this.m_attr.length ( ) );
		            	sb.append ( this.m_attr.substring ( 0, ininame ) )
		            	  .append ( this.m_attr.substring ( fin ) );
		            	this.m_attr = sb.toString ( );
	            	}
	            	else
	            		this.m_attr = this.m_attr.substring ( 0, ininame );
	            	return toret;
	            }
	            // end of string
            	String toret = this.m_attr.substring ( ini );
            	this.m_attr = this.m_attr.substring ( 0, ininame );
	        	return toret;
	        }
	        // Quoted value: the closing quote is removed as well, so removing "c" from ' c="x y"
	        // d' leaves ' d'.
	        ini++;
	        int fin = lc.indexOf ( '"', ini );
	        if ( fin == -1 ) throw new TagParsingException ( "Incorrect format in attributes: " + this.m_attr );
	        // 	found. Found also a final quote
	        // 	if found, the quote is "consumed"
	        String toret = this.m_attr.substring ( ini, fin );
	        if ( ++fin < lcl ) {
		        StringBuffer sb = new StringBuffer ( this.m_attr.length ( ) );
		        sb.append ( this.m_attr.substring ( 0, ininame ) )
		          .append ( this.m_attr.substring ( fin ) );
		        this.m_attr = sb.toString ( );
	        }
	        else
	        	this.m_attr = this.m_attr.substring ( 0, ininame );
	        return toret;
        }
        // We are here because something was found but now
        // everything indicated that it was a dummy attribute.
        StringBuffer sb = new StringBuffer ( this.m_attr.length ( ) );
        sb.append ( this.m_attr.substring ( 0, ininame ) )
          .append ( this.m_attr.substring ( ininame + prefix.length ( ) ) );
        this.m_attr = sb.toString ( );
        return "true";
    }
    
    /**
     * Presence test that accepts both bare and assigned forms. The space-prefixed name must be
     * followed by '=', a space or the end of the text, so "size" does not match ' sizes'. As in
     * getAttribute, the name must be given in lower case.
     */
    public boolean containsAttribute ( String attrname ) {
        if ( attrname == null )
            throw new NullPointerException ( "Null attribute name" );

        String	lc = this.m_attr.toLowerCase ( );
        String prefix = new StringBuilder ( )
			.append ( ' ' )
			.append ( attrname )
			.toString ( );
        int ini = 0;
        // Iterate finding occurrences of 'prefix'
        do {
            ini = lc.indexOf ( prefix, ini );
            if ( ini == -1 ) return false;
            ini += prefix.length ( );
        } while (   ini != this.m_attr.length()
                  && lc.charAt(ini) != '='
                  && lc.charAt(ini) != ' '
                );
        return true;
    }

    /**
     * The listener is notified before anything changes, so an exception from it leaves the text as
     * it was. Each branch that writes a value wraps it in double quotes.
     */
    public synchronized void setAttribute ( String attrname, String attrvalue )
        throws TagParsingException {
		
        if ( attrname == null )
            throw new NullPointerException ( "Null attribute name" );
		
        this.tag.onAttributes ( attrname, attrvalue );

        String prefix = new StringBuilder ( )
        .append ( ' ' )
        .append ( attrname )
        .toString ( );
        String	lc = this.m_attr.toLowerCase ( );
        int     lcl = lc.length ( );
        int ini = 0, iniattr;
        // Iterate finding occurrences of 'prefix'
        boolean     noSpaces, noEquals;
        do {
            iniattr = ini;
            iniattr = lc.indexOf ( prefix, iniattr );
            if ( iniattr == -1 ) {
                // Not present: the attribute is appended at the end. The name passed here already
                // carries its leading space and appendAttribute adds another, so two spaces
                // precede it.
                appendAttribute ( prefix, attrvalue );
                return;
            }
            ini = iniattr + prefix.length ( );
        // Skip whitespaces
            noSpaces = true;
            while ( ini < lcl && lc.charAt ( ini ) == ' ' ) {
                noSpaces = false;
                ini++;
            }
            if ( ini == lcl || lc.charAt ( ini ) != '=' )
                noEquals = true;
            else
                noEquals = false;
            } while ( ini < lcl && noSpaces == true && noEquals == true );
// We should know here what was found.
        if ( ini == lcl ) {
// We are at last position of the string, so we suppose that it's a dummy
// attribute! Let's assign it.
            if ( noEquals == false )
                throw new TagParsingException  ( "Unassigned attribute in: " + this.m_attr );
            // A bare name at the very end gets '="value"' appended right after it.
            StringBuffer sb = new StringBuffer ( this.m_attr.length ( )
                + attrvalue.length ( ) + 3 );
            sb.append ( this.m_attr ).append("=\"")
                .append ( attrvalue ).append ( '"' );
            this.m_attr = sb.toString ( );
            return;
        }
        if ( noEquals == true ) {
            // A bare name followed by more attributes gets the assignment inserted right after it:
            // setting "a" to 1 in ' a b' gives ' a="1" b'.
            StringBuffer sb = new StringBuffer ( this.m_attr.length ( )
                + attrvalue.length ( ) + 3 );
            sb.append(this.m_attr.substring(0, iniattr + prefix.length ( ))).append ( "=\"" )
                .append ( attrvalue ).append ( '"' )
                .append ( this.m_attr.substring ( iniattr + prefix.length ( ) ) );
            this.m_attr = sb.toString ( );
            return;
        }
// We have found an assigned attribute. Do we have quotes?
        ini++;
        while ( ini < lcl && lc.charAt ( ini ) == ' ' ) ini++;
        if ( lc.charAt ( ini ) != '"' ) {
        /* No quotes. If attribute is not at the end position of the string,
        it should have an space or attribute+value after it.
        */
            int fin = lc.indexOf ( ' ', ini );
            if ( fin != -1 ) {
            /* This is an assigned attribute, but we should wrap the
            value in quotes.
            */
                StringBuffer sb = new StringBuffer ( this.m_attr.length ( )
                    + prefix.length ( ) + attrvalue.length ( ) + 3);
                // Unquoted value followed by more text: the name and the value up to the next
                // space are replaced, and that space is kept. The name is rewritten as the caller
                // spelled it.
                sb.append(this.m_attr.substring(0, iniattr))
                    .append ( prefix ).append ( "=\"" )
                    .append ( attrvalue ).append ( '"' )
                    .append ( this.m_attr.substring ( fin ) );
                this.m_attr = sb.toString ( );
                return;
            }
            /* Still, it could be a dummy attribute at the end of string
            that needs an assignment!
            */
            StringBuffer sb = new StringBuffer ( this.m_attr.length ( )
                + attrvalue.length ( ) + 3 );
            // Unquoted value at the end: everything from the name onward is replaced.
            sb.append(this.m_attr.substring(0, iniattr))
                .append ( prefix ).append ( "=\"" )
                .append ( attrvalue ).append ( '"' );
            this.m_attr = sb.toString ( );
            return;
        }
/* We have found an assigned and quoted attribute. It should
be between quotes */
        ini++;
        // Quoted value: it is replaced through its closing quote, and a missing closing quote
        // throws before the text is modified.
        int fin = lc.indexOf ( '"', ini );
        if ( fin == -1 )
            throw new TagParsingException ( "Incorrect format in attributes: " + this.m_attr );
        StringBuffer sb = new StringBuffer ( this.m_attr.length ( )
            + prefix.length ( ) + attrvalue.length ( ) + 3);
        sb.append(this.m_attr.substring(0, iniattr))
            .append ( prefix ).append ( "=\"" )
            .append ( attrvalue ).append ( '"' )
            .append ( this.m_attr.substring ( fin + 1 ) );
        this.m_attr = sb.toString ( );
    }
    
    public synchronized void setDummyAttribute ( String attrname )
        throws TagParsingException {

        if ( attrname == null )
            throw new NullPointerException ( "Null attribute name" );

        this.tag.onDummyAttributes ( attrname );

        String prefix = new StringBuilder ( )
        .append ( ' ' )
        .append ( attrname )
        .toString ( );
        String	lc = this.m_attr.toLowerCase ( );
        int     lcl = lc.length ( );

        // Searches for the space-prefixed name and appends it bare if it is absent. A match at the
        // very end, or followed by a space or '=', counts as already present and nothing changes,
        // so an assigned attribute keeps its value.
        for ( int ini = 0, iniattr; ; ) {

            iniattr = ini;
            ini = lc.indexOf ( prefix, iniattr );
            if ( ini == -1 ) {
                append ( prefix );
                return;
            }
            ini += prefix.length ( );
            if ( ini == lcl  ) return;
            boolean again = false;
            // Characters after the match other than a space or '=' mean a longer name, so the
            // search resumes. If that longer name runs to the end, the new name is appended: '
            // sizes' becomes ' sizes size'.
            for ( ; ini < lcl; ini++ ) {
                char c = lc.charAt ( ini );
                if ( c == ' ' || c == '=') break;
                again = true;
            }
            if ( again == true )
                if ( ini >= lcl ) {
                    append ( prefix );
                    return;
                }
                else
                    continue;
            break;
        } // for
    }
    
    /**
     * Adds the text verbatim, so callers supply its leading space, as setDummyAttribute does with
     * the space-prefixed name.
     */
    public synchronized void append ( String text ) {
        StringBuffer sb = new StringBuffer ( this.m_attr.length ( )
        + text.length ( ) )
        .append ( this.m_attr )
        .append (text );
        this.m_attr = sb.toString ( );
    }
    
    /**
     * Inserts one space before the name and quotes the value; the extra 4 in the capacity covers
     * the space, the '=' and the two quotes.
     */
    public synchronized void appendAttribute ( String attrname, String attrvalue ) {
        StringBuffer sb = new StringBuffer ( this.m_attr.length ( )
            + attrname.length ( ) + attrvalue.length ( ) + 4 );
        sb.append ( this.m_attr )
            .append( ' ')
            .append(attrname)
            .append('=')
            .append('"')
            .append(attrvalue)
            .append('"');
        this.m_attr = sb.toString ( );
    }

	/**
	 * Returns the length of the attribute string. Note that this
	 * length can vary from the length of the actual <i>assigned</i>
	 * content of those attributes.
	 * @return The length of the attribute <code>String</code>.
	 * @see #toString()
	 */
	public int length ( ) {
		// Subtracts the leading separator space, so a new empty set reports 0.
		return this.m_attr.length ( ) - 1;
	}

	/**
	 * Dumps the attributes as a String. Note that this
	 * String include double quotes and equals signs.
	 * @return The attribute <code>String</code>.
	 * @see #length()
	 */
	public String toString ( ) {
		return this.m_attr;
	}
	
	/**
	 * Returns a map of the tag attributes.
	 * @return A Map with the attributes.
	 * @throws TagParsingException 
	 */
    public Map<String, String> getAttributeMap ( )
        throws TagParsingException {
		// Each call builds a new map by parsing the current text.
		AttributeParseListener evt = new AttributeParseListener ( );
		AttributeParser parser = new AttributeParser ( );
		parser.parse ( evt );
		// Flushes a trailing bare name: ' a=1 b' maps a to "1" and b to null. Unlike getAttribute,
		// a bare attribute comes out as null, not "true".
		evt.doName ( null ); // a last name without value is stored with null too
		return evt.atrmap;
	}
	    
    /**
     * Pairs names with values in the order the parser emits them. A name is held until its value
     * arrives, and a new name first stores the held one with null. Insertion order is kept, and a
     * repeated name overwrites its earlier value but keeps its first position.
     */
    class AttributeParseListener {
        private String lastname = null;
        Map<String, String> atrmap = new LinkedHashMap<>();
        public synchronized void doName ( String name ) {
            if ( lastname != null )
                atrmap.put(lastname, null);
            lastname = name;
        }
        public synchronized void doValue ( String value )
            throws TagParsingException {
            if ( lastname == null )
                throw new TagParsingException ( "Orphan value: " + value );
            atrmap.put(lastname, value);
            lastname = null;
        }
    }
    
    /**
     * Single-pass tokenizer with space as separator, double quote as value delimiter and '=' as
     * assignment. It alternates between reading a name and reading a value.
     */
    class AttributeParser {
        private final char sep;
        private final char esc;
        private final char asg;
        
        AttributeParser ( ) {
            this.sep = ' ';
            this.esc = '"';
            this.asg = '=';
        }
        
        public void parse ( AttributeParseListener evt )
            throws TagParsingException {
            String attr = m_attr;
            boolean isName = true;
            int i = 0, len = attr.length ( );
            
            while ( i < len ) {
                int j = i;
                if ( isName ) {
                    while ( i < len && attr.charAt ( i ) != sep ) i++;
                    // Consecutive spaces give empty tokens, which are skipped.
                    if ( i == j ) {
                        i++;
                        continue;
                    } else {
                        // A token ending in '=', such as 'a=' in ' a= "x"', has its value after
                        // the spaces, so parsing switches to value mode.
                        if ( attr.charAt ( i - 1 ) == asg ) {
                            evt.doName ( attr.substring ( j, i - 1 ) );
                            isName = false;
                            i++;
                            continue;
                        }
                        String s = attr.substring ( j, i );
                        int k = s.indexOf ( '=' );
                        if ( k > -1 ) { // '='
                            evt.doName ( s.substring ( 0, k ) );
                            ++k;
                            int sl = s.length ( );
                            if ( k < sl ) {
                                // Quoted value inside the same token: if the token also ends with
                                // a quote, the value lies between the quotes. Otherwise the value
                                // contains a space, so i moves back to the opening quote and value
                                // mode reads up to the closing one. In ' a="x y" b' the token is
                                // 'a="x', i = 1 + 2 = 3, and value mode yields "x y".
                                if ( s.charAt ( k ) == esc ) {
                                    if ( k < sl - 1 && s.charAt ( sl - 1 ) == esc ) {
                                        evt.doValue ( s.substring ( k + 1, sl - 1 ) );
                                    } else {
                                        i = j + k;
                                        isName = false;
                                        continue;
                                    }
                                }
                                else
                                    evt.doValue ( s.substring ( k ) );
                            } else {
                                isName = false;
                            }
                            i++;
                            continue;
                        } else { // no '='
                            // Bare name token. If the next non-space character is '=', as in ' a =
                            // b', the value is read in value mode.
                            evt.doName ( s );
                            while ( i < len && attr.charAt ( i ) == sep ) i++;
                            if ( i < len ) {
                                if ( attr.charAt ( i ) == asg ) {
                                    isName = false;
                                    i++;
                                }
                                continue;
                            } else {
                                break;
                            }
                        }
                    }
                } else { // isValue
                    while ( i < len && attr.charAt ( i ) == sep ) i++;
                    if ( i < len ) {
                        // A quoted value runs to the next quote and may contain spaces. With no
                        // closing quote this throws, giving the offset just past the opening
                        // quote.
                        if ( attr.charAt ( i ) == esc) {
                            j = ++i;
                            while ( i < len && attr.charAt ( i ) != esc ) i++;
                            if ( i < len ) {
                                evt.doValue ( attr.substring ( j, i ) );
                            } else {
                                throw new TagParsingException ( "Unbalanced \" at character " + j );
                            }
                        } else {
                            j = i;
                            while ( i < len && attr.charAt ( i ) != sep ) i++;
                            if ( i < len ) {
                                evt.doValue ( attr.substring ( j, i ) );
                            } else {
                                evt.doValue ( attr.substring ( j, i ) );
                            }
                        }
                        // Steps over the closing quote or the separating space before the next
                        // name is read.
                        i++;
                        isName = true;
                        continue;
                    } else {
                        break;
                    }
                }
            }
        }
    }

}
