/*
 * Checks that DateFormatUtil reads one day in three layouts, UnitParser splits a number from its
 * unit, and LoremIpsum fits a length.
 */
package info.informatica.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;

/**
 * DateFormatUtil.guessDate, UnitParser and LoremIpsum.
 */
public class TextHelpersTest {

	@Test
	public void guessesDatesSplitsUnitsAndWritesSamples() {
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd");
		DateFormatUtil du = new DateFormatUtil();
		assertEquals("2023-01-15", iso.format(du.guessDate("2023-01-15")));
		assertEquals("2023-01-15", iso.format(du.guessDate("15/01/2023")));
		assertEquals("2023-01-15", iso.format(du.guessDate("20230115")));

		// Surrounding spaces are dropped and the value stays as text.
		UnitParser up = new UnitParser(" 10.5 em ");
		assertEquals("10.5", up.getValue());
		assertEquals("em", up.getUnitName());

		String lorem = new LoremIpsum().toString(40);
		// For a limit of 40 the text is between 30 and 39 characters.
		assertTrue(lorem, lorem.length() >= 30 && lorem.length() < 40);
	}
}
