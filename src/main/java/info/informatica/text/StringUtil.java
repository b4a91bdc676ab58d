/*
 * Static string helpers used by the formats: control-character cleanup, space contraction and
 * padding to a width.
 */
package info.informatica.text;

/**
 * Static helpers for strings.
 */
public final class StringUtil
{
	private StringUtil() {
	}

	/**
	 * Replaces each control character (below a space) by a space.
	 */
	public static String replaceNonChars(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// E.g. a, tab, b becomes a, space, b.
			sb.append(c < ' ' ? ' ' : c);
		}
		return sb.toString();
	}

	/**
	 * Contracts each run of spaces to one space, and trims the result.
	 */
	public static String contractSpaces(String s) {
		// Only the space character is contracted; trim also drops leading and trailing control
		// characters.
		return s.replaceAll(" {2,}", " ").trim();
	}

	/**
	 * Pads s on the left with fill up to width; a longer s, or a width of 0 or less, leaves it whole.
	 * @param c the conversion mark of the field ('%'), kept for its callers
	 */
	public static String rightJustify(String s, char fill, int width, char c) {
		// E.g. ("ab", '*', 5) gives "***ab"; with a width of 1, pad gets -1 and adds nothing.
		return pad(width - s.length(), fill) + s;
	}

	/**
	 * Pads s on the right with fill up to width; a longer s, or a width of 0 or less, leaves it whole.
	 * @param c the conversion mark of the field ('%'), kept for its callers
	 */
	public static String leftJustify(String s, char fill, int width, char c) {
		return s + pad(width - s.length(), fill);
	}

	private static String pad(int n, char fill) {
		// A count of 0 or less skips the loop and gives an empty string, which both justify
		// methods rely on.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(fill);
		}
		return sb.toString();
	}
}
