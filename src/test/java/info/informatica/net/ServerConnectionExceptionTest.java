package info.informatica.net;

import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

/**
 * A server error as XML: connection details, the cause's message and its stack.
 */
public class ServerConnectionExceptionTest {

	@Test
	public void writesItselfAsXml() {
		ServerConnectionException e = new ServerConnectionException(new IOException("disk full"));
		e.setServerAddress("server.example.com");
		e.setRemoteAddress("192.0.2.1");
		String xml = e.toXML();
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<server-error>\n"
				+ "  <remote-host>\n    server.example.com\n  </remote-host>\n  <user-address>\n    192.0.2.1\n"));
		assertTrue(xml, xml.contains("<![CDATA[\n    java.io.IOException: disk full\n    ]]>"));
		assertTrue(xml, xml.contains("<trace-element>\n      " + getClass().getName() + ".writesItselfAsXml("));
		assertTrue(xml, xml.endsWith("</stack-trace>\n</server-error>\n"));
	}
}
