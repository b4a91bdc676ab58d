/*
 * Callbacks through which an Attributes object tells its owning tag that its attribute string was
 * replaced, or that an attribute is about to be removed, set or added without a value.
 */
package info.informatica.html.tag;

public interface AttributeListener {
	public void onAttributeRemoved ( String attrname ) throws TagParsingException;
	public void onAttributeStringSet ( String attributes );
	public void onAttributes ( String attrname, String attrvalue ) throws TagParsingException;
	public void onDummyAttributes ( String attrname ) throws TagParsingException;
}
