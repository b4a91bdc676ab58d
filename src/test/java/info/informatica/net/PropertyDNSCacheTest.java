/*
 * Checks that PropertyDNSCache writes its entries to the configured file on close and that a fresh
 * instance reads them back.
 */
package info.informatica.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The DNS cache in a properties file keeps names and non-resolving addresses across a close.
 */
public class PropertyDNSCacheTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void keepsEntriesInItsFileUntilTheyExpire() throws Exception {
		Properties conf = new Properties();
		conf.setProperty("dns.cache.file", tmp.getRoot() + "/dns.properties");
		PropertyDNSCache cache = new PropertyDNSCache();
		cache.init(conf);
		cache.put("192.0.2.1", "host.example.com");
		// A null host records an address that does not resolve; it reads back as empty text,
		// unlike an unknown address, which gives null.
		cache.put("192.0.2.2", (String) null);
		cache.close();

		cache = new PropertyDNSCache();
		cache.init(conf);
		assertEquals("host.example.com", cache.lookupString("192.0.2.1"));
		assertEquals("", cache.lookupString("192.0.2.2"));
		assertNull(cache.lookupString("192.0.2.3"));
		// With a negative expire time every entry counts as expired.
		cache.setExpireTime(-1);
		assertNull(cache.lookupString("192.0.2.1"));
	}
}
