package info.informatica.net;

public class InetUtil {
	
	public InetUtil() {}
	
	/**
	 * Checks whether an String is an IP address or not.
	 * The check is a very soft check and does NOT determines the validity of
	 * the address, so this String can have a wrong IP address.
	 * @return true if the IP address can be valid.
	 */
	public static boolean isInetAddress(String ipOrName) {
		if ( ipOrName == null ) {
			throw new NullPointerException("Cannot check null address");
		}
		// Only the last character is tested, so any name ending in a digit counts as an address;
		// an empty string throws StringIndexOutOfBoundsException.
		char c = ipOrName.charAt(ipOrName.length() - 1);
		return Character.getType(c) == Character.DECIMAL_DIGIT_NUMBER;
	}
	
	/**
	 * Returns the path part of a URL, starting at the first slash after the host.
	 * @param url the URL.
	 * @return the path part, or null if url is null or has no path.
	 */
	public static String getUriFromUrl(final String url) {
		String result = null;
		if ( url != null ) {
			int i = url.indexOf("//");
			if ( i >= 4 ) {
				i = url.indexOf('/', i+2);
				if ( i >= 0 ) {
					result = url.substring(i);
				}
			}
		}
		
		return result;
	}
}
