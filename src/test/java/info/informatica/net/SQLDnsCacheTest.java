/*
 * Runs SQLDnsCache on an in-memory H2 database in MySQL mode, checking that init makes a usable
 * table, that a second put for an address replaces the first, and that lookups respect the expire
 * time.
 */
package info.informatica.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Properties;

import org.junit.Test;

/**
 * The DNS cache in an SQL table (H2 in MySQL mode) creates its table, stores and replaces entries.
 */
public class SQLDnsCacheTest {

	@Test
	public void storesReplacesAndExpiresEntries() throws Exception {
		Properties conf = new Properties();
		conf.setProperty("dns.cache.jdbcdriver", "org.h2.Driver");
		conf.setProperty("dns.cache.datasource", "jdbc:h2:mem:dnscache;MODE=MySQL");
		conf.setProperty("dns.cache.dbuser", "sa");
		conf.setProperty("dns.cache.dbpasswd", "");
		SQLDnsCache cache = new SQLDnsCache();
		cache.init(conf);
		try {
			assertNull(cache.lookupString("192.0.2.1"));
			cache.put("192.0.2.1", "host.example.com");
			assertEquals("host.example.com", cache.lookupString("192.0.2.1"));
			cache.put("192.0.2.1", "other.example.com");
			// A null host is stored and read back as empty text, distinct from the null of an
			// unknown address.
			cache.put("192.0.2.2", (String) null);
			assertEquals("", cache.lookupString("192.0.2.2"));
			assertEquals("other.example.com", cache.lookupString("192.0.2.1"));
			cache.setExpireTime(-1);
			assertNull(cache.lookupString("192.0.2.2"));
		} finally {
			// close runs in finally so the connection is released when an assertion fails.
			cache.close();
		}
	}
}
