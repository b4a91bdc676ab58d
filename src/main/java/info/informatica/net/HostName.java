package info.informatica.net;

import java.io.Serializable;

/**
 * Checks, keeps and use internet domain host names.
 * Also calculates backlevels of these host names.
 */
public final class HostName implements Serializable {

	/**
	 * Required for serialization.
	 */
	private static final long serialVersionUID = 2L;

	private String fqdn; // Fully qualified domain name.

	/**
	 * Prepares the object.
	 * A trailing dot is removed from the name.
	 * 
	 * @throws HostNameException if the <code>host</code> name is not valid.
	 */
	public HostName(String host) throws HostNameException {
		// Trimmed and lowercased first, so stored names compare without regard to case.
		String s = host.trim().toLowerCase();
		if (checkValid(s))
			fqdn = s.charAt(s.length() - 1) == '.' ?
					s.substring(0, s.length() - 1) : s;
		else
			throw new HostNameException("Invalid host name");
	}

	/**
	 * Checks whether a name is valid or not. 
	 * @param s The string to check.
	 * @return true if s is a valid host name.
	 */
	public static boolean
	checkValid(String s)
	{
		// Only the length is checked; any string of two or more characters is accepted.
		return s.length() >= 2;
	}

	/**
	 * Returns the current fully qualified domain name for this object.
	 */
	public String getFqdn() {
		return fqdn;
	}

	/**
	 * Returns the top level domain of <code>fqdn</code>.
	 * @param fqdn the domain name to calculate parent domain.
	 * @return The top level domain, or null if fqdn is null.
	 * The fqdn will be trimmed before calculations.
	 */
	public static String
	getTopDomain(final String fqdn)
	{
		if (fqdn == null) return null;
		final String s = fqdn.trim();
		return s.substring(s.lastIndexOf('.') + 1);
	}

	/**
	 * Returns the root domain of <code>fqdn</code>.
	 * @param fqdn the domain name to calculate parent domain.
	 * @return The root domain or null if fqdn is null.
	 * The fqdn will be trimmed before calculations.
	 * @throws HostNameException if fqdn is not a valid host name.
	 */
	public static String
	getRootDomain(final String fqdn)
		throws HostNameException
	{
		if (fqdn == null) return null;
		// Drops the first label of the contracted subdomain; "a.b.example.co.uk" contracts to
		// "example.co.uk" and gives "co.uk".
		final String s = getSubDomain(fqdn.trim());
		return s.substring(s.indexOf('.') + 1);
	}

	/**
	 * Compresses a fully qualified domain name to its lowest 2 levels,
	 * or 3 levels when the second level is a generic one (com, net, ac,
	 * co, name, edu, org). A contracted subdomain is returned.
	 * 
	 * @param fqdn fully qualified domain name.
	 * @return the contracted subdomain, or null if fqdn is null. 
	 * @throws HostNameException if fqdn is not a valid host name.
	 */
	public static String
	getSubDomain(final String fqdn)
		throws HostNameException
	{
		if (fqdn == null) return null;
		String res = fqdn.trim().toLowerCase();
		int x = res.lastIndexOf('.'), y, z;

		// checks first domain group (top level).
		if (x >= 0)
		{
			// A trailing dot is removed first so the top-level label is not empty.
			if (x == res.length() - 1)
			{
				res = res.substring(0, x);
				x = res.lastIndexOf('.');
			}

			y = res.lastIndexOf('.', x - 1);
			if (y >= 0)
			{
				// checks second domain group level
				if (++y == x) throw new HostNameException("Invalid host name");
				if ("com".equals(res.substring(y, x))
						|| "net".equals(res.substring(y, x))
						|| "ac".equals(res.substring(y, x))
						|| "co".equals(res.substring(y, x))
						|| "name".equals(res.substring(y, x))
						|| "edu".equals(res.substring(y, x))
						|| "org".equals(res.substring(y, x))
				)
				{
					// Searching from y-2 skips the dot before the second-level label; ++z == 0
					// means there is no third label, so the name is kept whole.
					z = res.lastIndexOf('.', y - 2);
					if (++z == 0) return res;
					y = z;
				}
				res = res.substring(y);
			}
		}
		return res;
	}

}
