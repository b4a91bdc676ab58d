/*
 * Parses a template in which ${name} or ${name,spec} marks stand for named values, then fills it
 * from a JDBC result row or a map. The constructor strips each mark from the text and records a
 * TemplateItem holding the name, an ObjectFormat and the offset in the stripped text where the
 * value belongs. Both format methods walk those items in order, copying the literal text between
 * offsets and appending each formatted value.
 */
package info.informatica.text;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class FormatPrinter
{
    static Logger log = Logger.getLogger(FormatPrinter.class.getName());

    protected List<TemplateItem> items;
    private String nullStrText = null;
    protected String formato;

    public FormatPrinter(String format, String nullStrText) throws ParsingException
    {
        items = new ArrayList<TemplateItem>();
        this.nullStrText = nullStrText;

        int j = 0;
        int i;
        formato = format;
        StringBuilder sb = new StringBuilder(format.length());
        while (true) {
            // Go ahead finding self-defined formatting marks and copying the
            // rest of the string to sb.
            i = formato.indexOf('$', j);
            if (i < 0) {
                sb.append(format.substring(j));
                break;
            } else {
                sb.append(format.substring(j, i));
            }

            j = format.indexOf('{', i+1);
            if (j == -1) {
                // No '{' after this '$': copy the '$' and go ahead.
                sb.append('$');
                j = i+1;
                continue;
            }

            // Example: "Hi ${name}!" leaves formato as "Hi !" with one item named name at offset
            // 3, formatted by a StringFormat set to "s".
            if (i == j-1) {
                // Look for matching '}'.
                j = format.indexOf('}', i+1);
                if (j < 0) {
                    // i+2 is the one-based position of the '{' that follows the '$'.
                    throw new ParsingException("Unmatched '${' pair at char " + Integer.toString(i+2));
                }
                String s = format.substring(i+2, j);
                int k = s.indexOf(',');
                TemplateItem item;
                int pos = sb.length();
                if (k < 0) {
                	ObjectFormat sf = new StringFormat();
                	sf.setFormat("s");
                	item = new TemplateItem(s.trim(), sf, pos);
                	items.add(item);
                } else {
                    // The text after the first comma is the spec passed to ObjectFormat.create;
                    // any later commas stay inside the spec.
                    item = new TemplateItem(s.substring(0, k).trim(), ObjectFormat.create(s.substring(k+1).trim()), pos);
                    items.add(item);
                }
            } else {
                // The '$' is not immediately followed by '{':
                // copy it as is.
                sb.append('$');
                // j = i together with the j++ below resumes the scan just after this '$'. A '{'
                // found further on stays in the literal text.
                j = i;
            }
            j++;
        }
        // From here formato holds only literal text, and every item offset indexes into it.
        formato = sb.toString();
    }

    public FormatPrinter(String format) throws ParsingException {
    	this(format, "");
    }

    /**
     * Format the SQL columns specified at the string creation.
     * @param   env   the database environment to use to format the string.
     * @return  the formatted string.
     */
    public String format(ResultSet env) throws SQLException {
        int l = formato.length();
        StringBuffer sb = new StringBuffer((int)(l*1.2));
        int i;
        int j = 0;
        Iterator<TemplateItem> it = items.iterator();
        while (it.hasNext()) {
        	TemplateItem item = it.next();
        	i = item.getPos();
            sb.append(formato.substring(j, i));
            Object o = env.getObject(item.getName());
            // A java.sql.Date column becomes a java.util.Date with the same millisecond time
            // before it is formatted.
            if (o instanceof java.sql.Date) {
                o = new java.util.Date(((java.sql.Date)o).getTime());
            }
    		addFormattedObject(sb, item, o);
            // The next literal copy starts at this item's offset, so two adjacent marks share an
            // offset and copy nothing between them.
            j = i;
        }

        if (j < l) {
            sb.append(formato.substring(j));
        }

        return sb.toString();
    }

    /**
     * This is the same walk as the ResultSet form, but values are read by name from the map; an
     * absent name yields null and so the null text.
     */
    public String format(Map<String, ? extends Object> env) {
        int l = formato.length();
        StringBuffer sb = new StringBuffer((int)(l*1.2));
        int i;
        int j = 0;
        Iterator<TemplateItem> it = items.iterator();
        while (it.hasNext()) {
        	TemplateItem item = it.next();
        	i = item.getPos();
            sb.append(formato.substring(j, i));
    		Object o = env.get(item.getName());
    		addFormattedObject(sb, item, o);
            j = i;
        }

        if (j < l) {
            sb.append(formato.substring(j));
        }

        return sb.toString();
    }

	/**
	 * Builds a map of each format's sample value keyed by item name and fills the template with
	 * it. With duplicate names, the later item's sample wins.
	 */
	public String sample() {
		Map<String, Object> samples = new HashMap<String, Object>();
		Iterator<TemplateItem> it = getFormats();
		while (it.hasNext()) {
			TemplateItem item = it.next();
			ObjectFormat of = item.getFormat();
			samples.put(item.getName(), of.sample());
		}
		return format(samples);
	}

    /**
     * A RuntimeException from the format is rethrown with the item name and value in its message.
     * The one-argument constructor sets the null text to "", so null values add nothing; only a
     * null nullStrText falls back to item.toString().
     */
    protected void addFormattedObject(StringBuffer sb, TemplateItem item, Object o) {
		if (o != null) {
			try {
				sb.append(item.getFormat().format(o));
			} catch (RuntimeException e) {
				String msg = "Cannot format object of name " + item.getName() + ", value: " + (o==null?"null":o.toString());
				throw new RuntimeException(msg, e);
			}
		} else {
			if (nullStrText != null) {
				sb.append(nullStrText);
			} else {
				sb.append(item.toString());
			}
		}
    }

    public Iterator<TemplateItem> getFormats() {
    	return items.iterator();
    }

    public boolean hasArguments() {
    	return (! items.isEmpty());
    }

	public String toString() {
		return formato;
	}
}
