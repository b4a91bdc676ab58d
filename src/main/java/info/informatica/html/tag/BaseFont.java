package info.informatica.html.tag;

import info.informatica.doc.FragmentPosition;

public class BaseFont extends HTMLTag implements BodyTag {
	BaseFont ( FragmentPosition pos ) {
		super ( pos );
	}

	public String getName ( ) {
		return "basefont";
	}

	public int getSize ( )
		throws TagParsingException, TagValidationException {
		// Without a size attribute the default is 3. A value that is not a number makes parseInt
		// throw NumberFormatException.
		int size = 3;
		String value = getAttributes ( ).getAttribute ( "size" );
		if ( value != null ) {
			size = Integer.parseInt ( value );
			if ( size < 1 || size > 7 ) throw new TagValidationException ( "Size must be between 1 and 7" );
		}
		return size;
	}
}
