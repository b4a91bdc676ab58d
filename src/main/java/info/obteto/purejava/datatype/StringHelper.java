/*
 * Renders doubles as fixed-point decimal text.
 */
package info.obteto.purejava.datatype;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats numbers for display.
 */
public class StringHelper {

	/**	Rounds half up to digits decimals, in plain notation: 1.0E7 gives "10000000.00" for 2 digits. */
	public static String double2String(double value, int digits) {
		// valueOf goes through Double.toString, so 2.675 becomes 2.68 at two digits; a negative
		// digits count rounds to tens, hundreds and so on.
		return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).toPlainString();
	}

	/**	Rounds to a whole number. */
	public static String double2String(double value) {
		return double2String(value, 0);
	}
}
