package info.informatica.text;

/**
 * Splits a value into its numeric part and its trailing unit name.
 */
public class UnitParser {
    private String unit = null;
    private String valueAsString = null;
    private String unparsedValue;

    public UnitParser(String value) {
        // A null value throws here, before any parsing.
        unparsedValue = value.trim();
        parseUnits(unparsedValue);
    }

    /**
     * Returns the value as introduced.
     */
    public String getUnparsedValue() {
        return unparsedValue;
    }

    /**
     * Returns the numeric part of the value.
     */
    public String getValue() {
        return valueAsString;
    }

    /**
     * Returns the unit part of the value.
     */
    public String getUnitName() {
        return unit;
    }

    /**
     * Scans from the end for the last digit, and everything after it is the unit. "10.5 em" gives
     * value "10.5" and unit "em". With no digit at all, both stay null.
     */
    private void parseUnits(CharSequence value) {
        int vl = value.length();
        int i = vl -1 ;
        while (i >= 0) {
            if (Character.isDigit(value.charAt(i)))    {
                if (++i < vl)
                    unit = value.subSequence(i, vl).toString().trim();
                else
                    unit = "";
                valueAsString = value.subSequence(0, i).toString();
                break;
            }
            i--;
        }
    }

}
