/*
 * Starts a WhoisServer from a records file on a free port and checks that WhoisClient returns the
 * matching record or the server's no-match line.
 */
package info.informatica.net;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.WhoisServer;

/**
 * The whois client asks a whois server (the loopback stand-in) and returns its whole answer.
 */
public class WhoisClientTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private WhoisServer server;

	@After
	public void stop() throws Exception {
		// Stops the server after each test, even a failed one.
		if (server != null)
			server.stop();
	}

	@Test
	public void returnsTheServersAnswer() throws Exception {
		File records = tmp.newFile("records.txt");
		Writer w = new FileWriter(records);
		w.write("Domain Name: EXAMPLE.COM\nRegistrar: One\n\nDomain Name: EXAMPLE.NET\nRegistrar: Two\n");
		w.close();
		// Port 0 lets the system pick a free port; getPort reports it.
		server = WhoisServer.start(records, 0);
		WhoisClient client = new WhoisClient(InetAddress.getLoopbackAddress().getHostAddress(), server.getPort());
		// The lower-case query matches the upper-case record, and the answer keeps the blank line
		// that ended the record.
		assertEquals("Domain Name: EXAMPLE.NET\nRegistrar: Two\n\n", client.whois("example.net"));
		assertEquals("No match for \"example.org\".\n", client.whois("example.org"));
	}
}
