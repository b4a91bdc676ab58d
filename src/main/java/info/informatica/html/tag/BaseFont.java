/*
 * Tag class for basefont whose only extra behavior is reading and checking the size attribute.
 */
package info.informatica.html.tag;

import info.informatica.doc.FragmentPosition;

public class BaseFont extends HTMLTag implements BodyTag {
	BaseFont ( FragmentPosition pos ) {
		super ( pos );
	}

	public String getName ( ) {
		return "basefont";
	}

	/**
	 * A missing size gives 3. A value that is not a number, or one outside 1 to 7 such as "9",
	 * throws TagValidationException. A malformed attribute string throws TagParsingException from
	 * getAttribute.
	 */
	public int getSize ( )
		throws TagParsingException, TagValidationException {
		// Without a size attribute the default is 3.
		int size = 3;
		String value = getAttributes ( ).getAttribute ( "size" );
		if ( value != null ) {
			try {
				size = Integer.parseInt ( value );
			} catch ( NumberFormatException e ) {
				throw new TagValidationException ( "Size must be a number", e );
			}
			if ( size < 1 || size > 7 ) throw new TagValidationException ( "Size must be between 1 and 7" );
		}
		return size;
	}
}
