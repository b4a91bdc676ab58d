/*
 * Interface pairing a getter and a setter for a java.text.Format held by the implementing object.
 */
package info.informatica.text;

import java.text.Format;

public interface Formatted
{
	public Format getFormat();
	public void setFormat(Format format);
}
