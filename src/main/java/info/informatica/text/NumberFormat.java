/*
 * Base for numeric formatters. It stores the conversion character and a power-of-ten rounding
 * factor when the format is set, accepts the '+' and ' ' flags, and rounds a value to the
 * precision before widening it to width with expandLeftToWidth or expandRightToWidth.
 */
package info.informatica.text;

public abstract class NumberFormat extends ObjectFormat
{
	/**
	 * This field is transient, so it is not serialized, and it is recomputed only when setFormat
	 * runs with a non-negative precision.
	 */
	protected transient long roundfactor;
	protected char tipo;
	protected boolean signpre = false;
	protected boolean blankpre = false;

	protected NumberFormat() {
	}

	protected char setFormat(String format) throws ParsingException {
		tipo = super.setFormat(format);
		if (precision >= 0) {
			roundfactor = (long)Math.pow(10, precision);
		}
		return tipo;
	}

	protected boolean setFlag(char flag, int i)
	{
		boolean flagfound = true;

		if (! super.setFlag(flag, i)) {
			switch (flag) {
				case '+':
						signpre = true;
						break;
				case ' ':
						blankpre = true;
						break;
				default:
						flagfound = false;
			}
		}
		return flagfound;
	}

	protected final String roundNumber(Number num)
	{
		double dnumero = num.doubleValue();
		// Example: precision 2 gives roundfactor 100, and 3.14159 becomes round(314.159)/100 =
		// 3.14. Double.toString drops trailing zeros, so 2.5 prints as "2.5", not "2.50".
		dnumero = (double)Math.round(roundfactor*dnumero)/roundfactor;
		String fmtnum = Double.toString(dnumero);
		if (ralign) {
			fmtnum = expandLeftToWidth(fmtnum, ' ');
		} else {
			fmtnum = expandRightToWidth(fmtnum);
		}
		return fmtnum;
	}
}
