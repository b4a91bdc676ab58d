/*
 * Tag class for font, which only fixes the name returned by getName.
 */
package info.informatica.html.tag;

import info.informatica.doc.FragmentPosition;

public class Font extends HTMLTag implements BodyTag {
	Font ( FragmentPosition pos ) {
		super ( pos );
	}

	public String getName ( ) {
		return "font";
	}
}
