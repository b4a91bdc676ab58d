/*
 * Checks the XML that ServerConnectionException gives: the header, the two addresses, the cause's
 * message and its stack frames, and that a frame name with angle brackets still yields a
 * well-formed document.
 */
package info.informatica.net;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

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
		// Each value sits on its own line, indented two spaces deeper than its element.
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<server-error>\n"
				+ "  <remote-host>\n    server.example.com\n  </remote-host>\n  <user-address>\n    192.0.2.1\n"));
		assertTrue(xml, xml.contains("<![CDATA[\n    java.io.IOException: disk full\n    ]]>"));
		// The cause was made in this method, so the first frame names it.
		assertTrue(xml, xml.contains("<trace-element>\n      <![CDATA[" + getClass().getName() + ".writesItselfAsXml("));
		assertTrue(xml, xml.endsWith("</stack-trace>\n</server-error>\n"));
	}

	@Test
	public void writesAConstructorFrameAsWellFormedXml() throws Exception {
		String xml = null;
		try {
			new FileInputStream(new File("no such folder", "x"));
		} catch (FileNotFoundException e) {
			xml = new ServerConnectionException(e).toXML();
		}
		assertTrue(xml, xml.contains("java.io.FileInputStream.<init>("));
		// Parsing throws on malformed XML, so passing shows the constructor frame's <init> is
		// escaped or inside CDATA.
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}
}
