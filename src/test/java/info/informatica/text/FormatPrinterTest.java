/*
 * Formats one template from a Map and one from an H2 ResultSet, with printf-style width, precision
 * and alignment.
 */
package info.informatica.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * FormatPrinter templates with the d, x, f, e and s formats, from a Map and from a ResultSet.
 */
public class FormatPrinterTest {

	@Test
	public void formatsMapsAndResultSets() throws Exception {
		FormatPrinter fp = new FormatPrinter(
				"n=${n,5d} f=${f,-8.2f} x=${h,x} e=${e,e} z=${z,.1E} m=${m,.2e} o=${o,.1e} s=${s,-4s}|${gone}$");
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("n", 42);
		values.put("f", 3.14159);
		values.put("h", 255);
		values.put("e", 12345.678);
		values.put("z", 0.00123);
		values.put("m", -0.000123);
		values.put("o", 0.0);
		values.put("s", "ab");
		// Traced: 5d pads 42 to five, -8.2f pads left-aligned to eight, e gives six decimals, E
		// upper-cases, ${gone} with no value gives nothing and the lone $ stays.
		assertEquals("n=   42 f=3.14     x=ff e=1.234568e+04 z=1.2E-03 m=-1.23e-04 o=0.0e+00 s=ab  |$", fp.format(values));
		// Here the placeholder with no value comes out unchanged, unlike ${gone} above.
		assertEquals("[${n,-3.2d}]", new FormatPrinter("[${n,-3.2d}]", null).format(new HashMap<String, Object>()));
		assertFalse(fp.sample().contains("${"));

		Connection c = DriverManager.getConnection("jdbc:h2:mem:");
		try {
			ResultSet rs = c.createStatement().executeQuery("SELECT 7 AS num, 'ab' AS txt");
			rs.next();
			// Columns are read by their labels, and 2d pads 7 to two characters.
			assertEquals("< 7|ab>", new FormatPrinter("<${num,2d}|${txt}>").format(rs));
		} finally {
			c.close();
		}
	}
}
