/*
 * Guesses a date from text by trying eleven strict SimpleDateFormat patterns in array order. It
 * accepts the first parse that falls within 20 years of a reference time. The constructor fills
 * the pattern array and captures the current time, which the one-argument guessDate uses as its
 * reference; the two-argument form takes the reference from the caller.
 */
package info.informatica.text;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil
{
	/** Interval used for heuristic sanity check during date guessing. Deviation must be less than this to be considered an acceptable match (20 years, in milliseconds). */
	private static final long SANITY_INTERVAL = 631152000000L;

	private DateFormat[] m_df;
	private long DEFAULT_REFTIME;

	public DateFormatUtil()
	{
		// The size 11 must equal the number of patterns assigned in initDateFormats, or the fill
		// overruns the array or leaves null entries.
		m_df = new DateFormat[11];
		initDateFormats();
		// Captured once, so the reference stays at construction time for the whole life of this
		// object.
		DEFAULT_REFTIME = (new Date()).getTime();
	}

	private void initDateFormats()
	{
		int i = 0;

		m_df[i++] = new SimpleDateFormat("dd-MM-yy");
		m_df[i++] = new SimpleDateFormat("dd-MM-yyyy");
		m_df[i++] = new SimpleDateFormat("dd/MM/yyyy");
		m_df[i++] = new SimpleDateFormat("yyyy/MM/dd");
		m_df[i++] = new SimpleDateFormat("yyyy-MM-dd");
		m_df[i++] = new SimpleDateFormat("yy-MM-dd");
		m_df[i++] = new SimpleDateFormat("yyyyMMdd");
		m_df[i++] = new SimpleDateFormat("ddMMyyyy");
		m_df[i++] = new SimpleDateFormat("dd-MMM-yyyy");
		m_df[i++] = new SimpleDateFormat("dd/MMM/yyyy");
		m_df[i++] = new SimpleDateFormat("yyyy/MMM/dd");
		// Strict parsing, so "2023-01-15" does not pass "dd-MM-yy" as day 2023.
		for (DateFormat df : m_df) {
			df.setLenient(false);
		}
	}

	/**
	 * Example: "15/01/2023" fails both dash patterns at the '/' and is parsed by "dd/MM/yyyy".
	 * Setting i to -1 stops the loop once a result is near enough. If no parse passes that check,
	 * the last successful parse is returned, or null when none succeeds.
	 */
	public Date guessDate(String formatted_date)
	{
		Date date = null;

		int i = 0;
		while ((i >= 0) && (i < m_df.length)) {
			try {
				date = m_df[i].parse(formatted_date);
			} catch (ParseException e) {
				i++;
				continue;
			}
			if (Math.abs(DEFAULT_REFTIME-date.getTime()) < SANITY_INTERVAL) {
				i = -1;
			} else {
				i++;
			}
		}

		return date;
	}

	public Date guessDate(Date refdate, String formatted_date)
	{
		Date date = null;
		long reftime = refdate.getTime();

		int i = 0;
		while ((i >= 0) && (i < m_df.length)) {
			try {
				date = m_df[i].parse(formatted_date);
			} catch (ParseException e) {
				i++;
				continue;
			}
			if (Math.abs(reftime-date.getTime()) < SANITY_INTERVAL) {
				i = -1;
			} else {
				i++;
			}
		}

		return date;
	}
}
