/*
 * Formats an Integer, Long or Short as decimal text, passing '0' and the precision to rightAppend.
 * It justifies the text only when width is positive, and toString rebuilds a printf-like spec from
 * the settings.
 */
package info.informatica.text;

import java.util.Random;

public final class IntegerFormat extends NumberFormat
{
	public IntegerFormat() {
		precision = 1;
	}

	public String format(Object o)
	{
		if ((o instanceof Integer) || (o instanceof Long) || (o instanceof Short)) {
			StringBuffer sb = new StringBuffer(14);
			rightAppend(sb, o.toString().trim(), '0', precision, 0);
			return (width>0) ? (ralign ? StringUtil.rightJustify(sb.toString(), ' ', width, '%') : StringUtil.leftJustify(sb.toString(), ' ', width, '%'))
                             : sb.toString();
		}

		throw new IllegalArgumentException("Object must be an Integer, Short or Long");
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (! ralign) {
			sb.append('-');
		}
		if (width != 0) {
			sb.append(width);
		}
		// Precision is left out when it equals width; ralign false, width 5 and precision 1 give
		// "-5.1d".
		if ((precision>0) && (precision != width)) {
			sb.append('.').append(precision);
		}
		sb.append('d');
		return sb.toString();
   }

   public Object sample() {
   	   Random rnd = new Random();
   	   return new Integer(rnd.nextInt());
   }
}
