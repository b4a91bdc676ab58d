/*
 * Fixed-point formatter for Double and Float values with a default of six decimal places. It adds
 * the '#' and '0' flags to those NumberFormat accepts, and toString rebuilds a printf-style spec
 * from its settings.
 */
package info.informatica.text;

import java.util.Random;

public class FloatFormat extends NumberFormat
{
	private boolean zeropadding;
	private boolean numpre;

	public FloatFormat()
	{
		zeropadding = false;
		numpre = false;
		precision = 6;
	}

	protected boolean setFlag(char flag, int i)
	{
		boolean flagfound = true;

		// The superclass gets the first chance at each flag; only flags it rejects are checked
		// here, and unknown ones return false.
		if (! super.setFlag(flag, i)) {
			switch (flag) {
				case '#':
						numpre = true;
						break;
				case '0':
						// The zero flag only counts when it is the last flag (index i) and ralign
						// is false.
						if ((i == (flags.length-1)) && (! ralign)) {
							zeropadding = true;
						}
						break;
				default:
						flagfound = false;
			}
		}
		return flagfound;
	}

	public String format(Object o)
	{
		if ((o instanceof Double) || (o instanceof Float)) {
			return roundNumber((Number)o);
		}

		throw new IllegalArgumentException("Object must be an Double or a Float");
	}

	public String toString() {
    	StringBuffer sb = new StringBuffer();
    	if (! ralign) {
    		sb.append('-');
    	}
    	if (numpre) {
    		sb.append('#');
    	}
    	if (zeropadding) {
    		sb.append('0');
    	}
    	if (width != 0) {
    		sb.append(width);
    	}
    	// With ralign true, width 0 and precision 6, this yields ".6f".
    	if (precision >= 0) {
    		sb.append('.').append(precision);
    	}
    	sb.append('f');
    	return sb.toString();
   }

   public Object sample() {
   	   Random rnd = new Random();
   	   return new Double(rnd.nextDouble()*10);
   }
}
