/*
 * Tag type that can return its CSS style declaration and its style class string.
 */
package info.informatica.html.tag;

import org.w3c.dom.css.CSSStyleDeclaration;

public interface BodyTag {
	CSSStyleDeclaration getStyle ( )
		throws TagParsingException;
	String getStyleClass ( )
		throws TagParsingException;
}
