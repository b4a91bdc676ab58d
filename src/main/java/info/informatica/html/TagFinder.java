/*
 * Locates HTML tags in a fragment by scanning a comment-free, lower-cased copy of its text, then
 * parses the matched span from the case-preserving copy into an HTMLTag through the fragment's tag
 * parser. findNextTag returns raw spans, and findEndTag pairs a start tag with its closing tag
 * while skipping nested tags of the same name. The getNext* methods combine these to return a tag,
 * the text between it and its end tag, or the data covering both tags. All searches take a start
 * offset into these copies, and getTag, getTagData and getTagBlock start at offset 0.
 */
package info.informatica.html;

import info.informatica.doc.DocumentException;
import info.informatica.doc.FragmentPosition;
import info.informatica.html.tag.HTMLTag;
import info.informatica.html.tag.TagParsingException;

public class TagFinder {
	protected final HTMLFragment doc;
	/**
	 * Fragment text with comments erased; parsing reads from here, so tag names and attribute
	 * values keep their case.
	 */
	private final String ncdoc;
	/**
	 * Lower-cased copy of ncdoc used for all searching. Character.toLowerCase maps each char to
	 * one char, so both strings have the same length and every offset found here indexes the same
	 * text in ncdoc.
	 */
	protected final String lcdoc;
	
	public TagFinder ( HTMLFragment doc ) {
		this.doc = doc;
		this.ncdoc = doc.eraseComments ( );
		char[] lc = this.ncdoc.toCharArray ( );
		for ( int i = 0; i < lc.length; i++ ) lc[i] = Character.toLowerCase ( lc[i] );
		this.lcdoc = new String ( lc );
	}
	
	/**
	 * <p>Find next generic tag. It returns a 
	 * <code>FragmentPosition</code> object.</p>
	 * @param inipos Search starting position.
	 * @return <code>FragmentPosition</code> object describing the 
	 * next tag position, or <code>null</code> if tag is not
	 * found.
	 */
	protected FragmentPosition findNextTag ( int inipos ) {
		int ini = inipos;
		while ( true ) {
			// Takes the first '<' at or after the start offset and the first '>' after it. The
			// loop exits on its first pass, so a '<' with no later '>' ends the search with null
			// instead of trying another '<'.
			ini = lcdoc.indexOf ( '<', ini );
			if ( ini == -1 ) return null;
			inipos = ini + 1;
			inipos = lcdoc.indexOf ( '>', inipos );
			if ( inipos == -1 ) return null;
			break;
		}
		// The span covers '<' through '>' inclusive: for "<b>" at offset 0, '>' is at 2 and the
		// length is 2 - 0 + 1 = 3.
		return new FragmentPosition ( ini, inipos - ini + 1 );
	}
	
	public HTMLTag getTagAt ( FragmentPosition pos )
		throws TagParsingException {
		// Cuts the span from the case-preserving text, using getEnd() as the exclusive end of the
		// substring.
		return this.doc.getTagParser ( ).parse ( this.ncdoc.substring ( pos.ini, pos.getEnd ( ) ), pos );
	}
	
	/**
	 * Matching ignores case because the name is lower-cased like lcdoc. A match counts only when
	 * the name is followed directly by '>' or a space, so searching "b" skips "<br>" and resumes
	 * after "<b". A tab or newline after the name is not accepted.
	 */
	public FragmentPosition findNextTag ( String tagname, int inipos ) {
		String tt = new StringBuilder ( )
			.append ( '<' )
			.append ( tagname.toLowerCase ( ) )
			.toString ( );
		int ini, ttl = tt.length ( );
		while ( true ) {
			ini = lcdoc.indexOf ( tt, inipos );
			if ( ini == -1 ) return null;
			inipos = ini + ttl;
			// The name runs to the end of the text, so no '>' can follow.
			if ( inipos == lcdoc.length ( ) ) return null;
			if      ( lcdoc.charAt ( inipos ) == '>' ) break;
			else if ( lcdoc.charAt ( inipos ) == ' ' )
				{
				// A space after the name means attributes follow, and the tag extends to the next
				// '>'.
				inipos = lcdoc.indexOf ( '>', inipos );
				if ( inipos == -1 ) return null;
				break;
				}
		}
		return new FragmentPosition ( ini, inipos - ini + 1 );
	}
	
	/**
	 * Searches for the closing tag after inipos, the end of the start tag. Each time an opening
	 * tag of the same name ends before the closing tag found so far, that closing tag is taken to
	 * belong to the nested tag, and the search moves on to the next closing tag. Otherwise the
	 * latest closing tag is returned. With no closing tag at all the result is null.
	 */
	public FragmentPosition findEndTag ( String tagname, int inipos ) {
		String closetag = new StringBuilder ( )
			.append ( '/' )
			.append ( tagname )
			.toString ( );
		FragmentPosition lastclose = null, cpos, opos;
		int inicpos = inipos;
		while ( true ) {
			cpos = findNextTag ( closetag, inicpos );
			if ( cpos == null ) return lastclose;
			lastclose = cpos;
			inicpos = lastclose.getEnd ( );
			opos = findNextTag ( tagname, inipos );
			if ( opos == null ) return lastclose;
			inipos = opos.getEnd ( );
			// Example: in "<b><b>x</b></b>" searched from 3, the first "</b>" at 7 comes after
			// "<b>" ending at 6, so the loop continues. The next "</b>" at 11 has no later opening
			// tag and is returned.
			if ( opos.getEnd ( ) <= cpos.ini ) continue;
			return lastclose;
		}
	}
	
	/**
	 * <p>Find the next Tag parseable by this <code>HTMLFragment</code>
	 * object. If a position is required, use {@link #findNextTag(int)} instead.</p>
	 * @return {@link HTMLTag} object representing the next found tag.
	 */
	public final HTMLTag getTag ( ) {
		return getNextTag ( 0 );
	}
	
	public CharData getTagData ( ) {
		return getNextTagData ( 0 );
	}

	public HTMLTag getTagBlock ( ) {
		return getNextTagBlock ( 0 );
	}
	
	/**
	 * Seeds a position whose end is the start offset, then returns the first tag the fragment's
	 * parser accepts. A span that fails to parse is skipped by resuming at its end. The result is
	 * null once no '<'...'>' span remains.
	 */
	public HTMLTag getNextTag ( int inipos ) {
		FragmentPosition pos = new FragmentPosition ( 0, inipos );
		HTMLTag tag;
		while ( true ) {
			pos = findNextTag ( pos.getEnd ( ) );
			if ( pos == null ) return null;
			try {
				tag = getTagAt ( pos );
			} catch ( TagParsingException e ) {
				// Skip tags that cannot be parsed.
				continue;
			}
			return tag;
		}
	}
	
	public CharData getNextTagData ( int inipos ) {
		HTMLTag tag = getNextTag ( inipos );
		if ( tag == null ) return null;
		// The end-tag search starts right after the start tag; pos is null when the tag is never
		// closed.
		FragmentPosition pos = findEndTag ( tag.getName ( ), tag.getPosition ( ).getEnd ( ) );
		try {
			// Narrows to the text between the start tag and its end tag. A DocumentException here
			// is treated as an internal inconsistency and rethrown unchecked.
			pos = FragmentPosition.enclosed ( tag.getPosition ( ), pos );
		} catch ( DocumentException e ) {
			throw new RuntimeException ( "Internal problem handling tag positions. Please report.", e );
		}
		return this.doc.getCharData ( pos );
	}
	
	public HTMLTag getNextTagBlock ( int inipos ) {
		HTMLTag tag = getNextTag ( inipos );
		if ( tag == null ) return null;
		FragmentPosition pos = findEndTag ( tag.getName ( ), tag.getPosition ( ).getEnd ( ) );
		try {
			pos = FragmentPosition.enclosed ( tag.getPosition ( ), pos );
		} catch ( DocumentException e ) {
			throw new RuntimeException ( "Internal problem handling tag positions. Please report.", e );
		}
		// Only a tag with an enclosed region gets character data attached; otherwise it is
		// returned without it.
		if ( pos != null )	tag.setTagData ( this.doc.getCharData ( pos ) );
		return tag;
	}
	
	public CharData getNextBlock ( int inipos ) {
		HTMLTag tag = getNextTag ( inipos );
		if ( tag == null ) return null;
		FragmentPosition pos = findEndTag ( tag.getName ( ), tag.getPosition ( ).getEnd ( ) );
		try {
			// Unlike the two methods above, this combines the start and end tag positions with
			// merge instead of taking what lies between them.
			pos = FragmentPosition.merge ( tag.getPosition ( ), pos );
		} catch ( DocumentException e ) {
			throw new RuntimeException ( "Internal problem handling tag positions. Please report.", e );
		}
		return this.doc.getCharData ( pos );
	}


}
