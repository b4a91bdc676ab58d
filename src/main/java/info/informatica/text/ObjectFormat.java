/*
 * Base of the printf-style formats: create picks a subclass by the spec's last character,
 * setFormat parses flags, width and precision into the shared fields, and each subclass's format
 * and sample use those fields with the padding helpers here. toString gives back the spec as
 * passed.
 */
package info.informatica.text;

/**
 * Formats one object after a printf-style spec: [%][flags][width][.precision]conversion.
 */
public abstract class ObjectFormat
{
	protected int width = 0;
	/** Negative when the spec gives none. */
	protected int precision = -1;
	protected boolean ralign = true;
	protected char[] flags = new char[0];
	private String spec = "";

	/**
	 * Creates the format for the spec's conversion character (d, x, f, e, E or s).
	 */
	public static ObjectFormat create(String spec) throws ParsingException {
		ObjectFormat of;
		// An empty spec maps to a blank, which falls to the default case and throws before any
		// parsing.
		switch (spec.length() == 0 ? ' ' : spec.charAt(spec.length() - 1)) {
			case 'd':
				of = new IntegerFormat();
				break;
			case 'x':
				of = new HexFormat();
				break;
			case 'f':
				of = new FloatFormat();
				break;
			case 'e':
			case 'E':
				of = new ExponentFormat();
				break;
			case 's':
				of = new StringFormat();
				break;
			default:
				throw new ParsingException("Unknown format: " + spec);
		}
		// The subclass is chosen first, so setFormat and any setFlag override run on it.
		of.setFormat(spec);
		return of;
	}

	/**
	 * Reads the spec into flags, width and precision.
	 * @return the conversion character
	 */
	protected char setFormat(String spec) throws ParsingException {
		this.spec = spec;
		int i = spec.startsWith("%") ? 1 : 0;
		int l = spec.length() - 1;
		int j = i;
		// Flags stop before the last character, so the conversion is never read as a flag; e.g.
		// "%05d" gives the flags "0" and a width of 5.
		while (j < l && "-+ #0".indexOf(spec.charAt(j)) >= 0) {
			j++;
		}
		flags = spec.substring(i, j).toCharArray();
		for (int k = 0; k < flags.length; k++) {
			setFlag(flags[k], k);
		}
		try {
			// Trace of "%-10.3s": i is 1, l is 6, the flags are "-" (ralign false), j is 2, dot is
			// 4, precision is read from "3" and width from "10". Without a dot, dot is set to l
			// and only the width is read.
			int dot = spec.indexOf('.', j);
			if (dot < 0) {
				dot = l;
			} else {
				precision = Integer.parseInt(spec.substring(dot + 1, l));
			}
			// A dot right at j means there are no digits before it, so width stays 0.
			if (dot > j) {
				width = Integer.parseInt(spec.substring(j, dot));
			}
		} catch (NumberFormatException e) {
			throw new ParsingException("Bad format: " + spec);
		}
		// Comes after parsing yet is still reached for "": with l at -1, every step before it
		// takes empty substrings and reads no number.
		if (l < 0) {
			throw new ParsingException("Empty format");
		}
		return spec.charAt(l);
	}

	/**
	 * @return true if the flag is known
	 */
	protected boolean setFlag(char flag, int i) {
		// Only '-' is known here; any other flag gives false and leaves the fields unchanged.
		if (flag == '-') {
			ralign = false;
			return true;
		}
		return false;
	}

	public abstract String format(Object o);

	public abstract Object sample();

	protected String expandLeftToWidth(String s, char fill) {
		// Right-justifies by padding on the left up to width; a width of 0 adds nothing.
		return StringUtil.rightJustify(s, fill, width, '%');
	}

	protected String expandRightToWidth(String s) {
		// Pads on the right with spaces, for left alignment.
		return StringUtil.leftJustify(s, ' ', width, '%');
	}

	/**
	 * Appends s padded on the left with fill to at least minlen characters.
	 * @param maxlen most characters of s appended, 0 for all
	 */
	protected static void rightAppend(StringBuffer sb, String s, char fill, int minlen, int maxlen) {
		// E.g. s "abcdef" with maxlen 3, minlen 5 and fill '0' appends "00abc".
		if (maxlen > 0 && s.length() > maxlen) {
			s = s.substring(0, maxlen);
		}
		sb.append(StringUtil.rightJustify(s, fill, minlen, '%'));
	}

	public String toString() {
		return spec;
	}
}
