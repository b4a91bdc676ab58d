/*
 * Formats any object through String.valueOf, so null prints as "null"; the precision cuts the text
 * and the width pads it.
 */
package info.informatica.text;

/**
 * Formats an object as its string, cut to the precision and padded to the width.
 */
public class StringFormat extends ObjectFormat
{
	public StringFormat() {
	}

	public String format(Object o)
	{
		String s = String.valueOf(o);
		// A precision of 0 gives an empty string; -1 means no cut.
		if (precision >= 0 && s.length() > precision) {
			s = s.substring(0, precision);
		}
		return ralign ? expandLeftToWidth(s, ' ') : expandRightToWidth(s);
	}

	public Object sample() {
		return new LoremIpsum().toString(precision > 0 ? precision : 40);
	}
}
