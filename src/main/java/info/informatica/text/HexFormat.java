/*
 * Formats an Integer or Long as lower-case hexadecimal text. It passes '0' and the precision
 * (default 1) to rightAppend, then justifies the text to width with StringUtil according to
 * ralign.
 */
package info.informatica.text;

import java.util.Random;

public final class HexFormat extends NumberFormat
{
	public HexFormat() {
		precision = 1;
	}

	public String format(Object o)
	{
		if ((o instanceof Integer) || (o instanceof Long)) {
			StringBuffer sb = new StringBuffer(14);
			// An Integer is widened to long first, so -1 prints as sixteen 'f' digits rather than
			// eight.
			rightAppend(sb, Long.toHexString(((Number)o).longValue()).trim(), '0', precision, 0);
			return ralign ? StringUtil.rightJustify(sb.toString(), ' ', width, '%') : StringUtil.leftJustify(sb.toString(), ' ', width, '%');
		}

		throw new IllegalArgumentException("Object must be an Integer or a Long");
	}

	public Object sample() {
		Random rnd = new Random();
		return new Integer(rnd.nextInt());
	}
}
