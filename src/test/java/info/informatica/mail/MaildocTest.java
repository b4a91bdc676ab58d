/*
 * Reads a CRLF message into Maildoc, checks header lookup and body, then writes it out and loads
 * the copy through the no-argument constructor and load.
 */
package info.informatica.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * A mail document reads an RFC 822 message, gives its headers and body, and writes it back.
 */
public class MaildocTest {

	private static final String MAIL = "From: a@example.com\r\nTo: b@example.com\r\nSubject: Hello\r\n"
			+ "Received: from one\r\nReceived: from two\r\n\r\nBody text\r\n";

	@Test
	public void readsHeadersAndBodyAndWritesTheMessage() throws Exception {
		Maildoc doc = new Maildoc(new ByteArrayInputStream(MAIL.getBytes("US-ASCII")));
		// Header names match in any case, a repeated header gives its first value and an absent
		// one gives null.
		assertEquals("Hello", doc.getMetaInfo("subject"));
		assertEquals("from one", doc.getMetaInfo("Received"));
		assertNull(doc.getMetaInfo("Cc"));
		// The body stream starts after the blank line that ends the headers.
		assertEquals("Body text\r\n", new String(doc.getInputStream().readAllBytes(), "US-ASCII"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.write(out);
		Maildoc copy = new Maildoc();
		copy.load(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("b@example.com", copy.getMimeMessage().getHeader("To", null));
		assertEquals("Body text\r\n", new String(copy.getInputStream().readAllBytes(), "US-ASCII"));
	}
}
