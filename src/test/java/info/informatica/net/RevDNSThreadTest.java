/*
 * Runs RevDNSThread with a listener that records each answer, polls for results, then stops the
 * thread.
 */
package info.informatica.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;

/**
 * The thread resolves queued addresses, added before it starts and after it has resolved some, and
 * stops when told; names come from the hosts file the test JVM is given.
 */
public class RevDNSThreadTest {

	@Test
	public void resolvesQueuedAddressesAndStops() throws Exception {
		// The listener runs on the resolver thread, so the map is concurrent; ConcurrentHashMap
		// refuses null values, hence a null host is stored as empty.
		final Map<String, String> got = new ConcurrentHashMap<String, String>();
		RevDNSThread t = new RevDNSThread(new ResolverListener() {
			public void entryResolved(String ip, String host) {
				got.put(ip, host == null ? "" : host);
			}
		});
		String addr = InetAddress.getByName("us.battle.net").getHostAddress();
		t.add(addr);
		t.start();
		// Each wait polls up to 100 times at 50 ms, five seconds in all.
		for (int i = 0; i < 100 && got.isEmpty(); i++)
			Thread.sleep(50);
		t.add("192.0.2.1");
		for (int i = 0; i < 100 && got.size() < 2; i++)
			Thread.sleep(50);
		String name = got.get(addr);
		assertFalse(name.isEmpty());
		// The name must resolve back to the same address; the second address has no name.
		assertEquals(addr, InetAddress.getByName(name).getHostAddress());
		assertEquals("", got.get("192.0.2.1"));
		assertTrue(RevDNSThread.isEmpty());
		// parar stops the loop and join waits at most five seconds.
		t.parar();
		t.join(5000);
		assertFalse(t.isAlive());
	}
}
