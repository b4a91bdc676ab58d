/*
 * Formats a Double or Float in scientific notation. The decimal exponent comes from the base-10
 * logarithm, the mantissa is scaled by ten to minus that exponent and rounded with the inherited
 * roundfactor, and the exponent is written with a sign and at least two digits.
 */
package info.informatica.text;

public class ExponentFormat extends FloatFormat
{
	private boolean zeropadding;
	private boolean numpre;

	public ExponentFormat()
	{
		zeropadding = false;
		numpre = false;
	}

	@Override
	public String format(Object o)
	{
		if ((o instanceof Double) || (o instanceof Float)) {
			return roundExpNumber((Number)o);
		}

		throw new IllegalArgumentException("Object must be an Double or a Float");
	}

	private final String roundExpNumber(Number num)
	{
		double log10 = Math.log(10);
		double dnumero = num.doubleValue();
		// Zero has no logarithm; it is written with exponent 0.
		int expon = (dnumero == 0) ? 0 : (int) Math.floor(Math.log(Math.abs(dnumero))/log10);
		double expfactor = Math.pow(10, -expon);
		dnumero *= expfactor;
		// Example with precision 2 (roundfactor 100): 12345.0 gives exponent 4 and mantissa
		// 1.2345, which rounds to 1.23, giving "1.23e+04" when tipo is 'e' and "1.23E+04"
		// otherwise.
		dnumero = (double)Math.round(roundfactor*dnumero)/roundfactor;

		char sign;
		if (expon < 0) {
			sign = '-';
		} else {
   			sign = '+';
		}
		String strexpon = Integer.toString(Math.abs(expon)).trim();
		if (strexpon.length() == 1) {
			strexpon = '0' + strexpon;
		}
   		StringBuffer numbuf = new StringBuffer(32);
   		if (tipo == 'e') {
			numbuf.append(Double.toString(dnumero)).append('e').append(sign).append(strexpon);
   		} else {
   			numbuf.append(Double.toString(dnumero)).append('E').append(sign).append(strexpon);
   		}
		String fmtnum = numbuf.toString();
		if (ralign) {
			fmtnum = expandLeftToWidth(fmtnum, ' ');
		} else {
			fmtnum = expandRightToWidth(fmtnum);
		}
		return fmtnum;
	}
}
