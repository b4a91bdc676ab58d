/*
 * Static wrapper that keeps the single-argument Android Html.fromHtml call and its deprecation
 * warning in one place.
 */
package info.obteto.android.widgethelper;

/**
 * Turns an HTML fragment into styled text for display.
 */
public class Html {

	@SuppressWarnings("deprecation")
	public static CharSequence fromHtml(String source) {
		return android.text.Html.fromHtml(source);
	}
}
