/*
 * Checks HostName's normalising and domain levels, InetUtil's address test and URL path, and
 * ExtendedURL's query lookup.
 */
package info.informatica.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import org.junit.Test;

/**
 * Host names and their domain levels; addresses and parts of URLs.
 */
public class HostNameTest {

	@Test
	public void reducesHostNamesToTheirDomains() throws Exception {
		// Spaces and a trailing dot are dropped and letters lowered.
		assertEquals("www.example.com", new HostName(" WWW.Example.COM. ").getFqdn());
		assertEquals("example.com", HostName.getSubDomain("a.b.example.com."));
		// Under a two-label suffix such as co.uk the sub domain keeps three labels, the root
		// domain is the suffix and the top domain its last label.
		assertEquals("example.co.uk", HostName.getSubDomain("www.example.co.uk"));
		assertEquals("co.uk", HostName.getRootDomain("www.example.co.uk"));
		assertEquals("uk", HostName.getTopDomain("www.example.co.uk"));
		// A single label is rejected.
		try {
			new HostName("x");
			throw new AssertionError("one letter taken as a host name");
		} catch (HostNameException e) {
		}
	}

	@Test
	public void tellsAddressesFromNamesAndReadsUrls() throws Exception {
		// This resolves a public name, so the test needs DNS.
		InetAddress a = InetAddress.getByName("us.battle.net");
		assertTrue(InetUtil.isInetAddress(a.getHostAddress()));
		assertFalse(InetUtil.isInetAddress(a.getHostName()));
		assertEquals("/d3/en/profile/?x=1", InetUtil.getUriFromUrl("http://us.battle.net/d3/en/profile/?x=1"));
		// getUriFromUrl gives path and query, or null with no path; getQueryParam matches whole
		// names, so pid is not taken for id.
		assertNull(InetUtil.getUriFromUrl("http://us.battle.net"));
		assertEquals("1", ExtendedURL.getQueryParam("id", "http://h/p?pid=2&id=1&x"));
		assertNull(ExtendedURL.getQueryParam("y", "http://h/p?id=1"));
	}
}
