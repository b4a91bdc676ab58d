/*
 * Checks Associator building objects from an input stream chosen by extension: the built-in
 * association of properties with a loaded Properties, and associations read from XML that name a
 * class and a chain of invocations whose arguments are made from the stream or the URL.
 */
package info.informatica.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.junit.Test;

/**
 * Associator builds objects from a stream by its extension, with the built-in association or those
 * read from an XML file.
 */
public class AssociatorTest {

	private static InputStream in(String s) {
		return new ByteArrayInputStream(s.getBytes());
	}

	@Test
	public void createsPropertiesByDefault() throws Exception {
		// Without an XML file only properties is associated; any other extension gives null.
		Properties p = (Properties) new Associator().create(in("k=v\n"), null, "properties");
		assertEquals("v", p.getProperty("k"));
		assertNull(new Associator().create(in("k=v\n"), null, "txt"));
	}

	@Test
	public void createsObjectsByTheAssociationsOfAnXmlFile() throws Exception {
		// For txt, the invocation without a member name is the constructor, given the stream's
		// text as a String; append then gets the URL's file name, giving text of a.txt. For props
		// an empty invocation makes the object, then load reads it through a Reader.
		String xml = "<associator>\n<association>\n<extension>\ntxt\n</extension>\n"
				+ "<class-name>java.lang.StringBuilder</class-name>\n"
				+ "<invocation><argument-list><argument><arg-class>java.lang.String</arg-class>"
				+ "<arg-type>InputStream</arg-type><arg-use>java.lang.String</arg-use></argument></argument-list></invocation>\n"
				+ "<invocation><member-name>append</member-name><argument-list><argument><arg-class>java.lang.String</arg-class>"
				+ "<arg-type>URL</arg-type><arg-use>FileName</arg-use></argument></argument-list></invocation>\n"
				+ "</association>\n<association><extension>props</extension><class-name>java.util.Properties</class-name>"
				+ "<invocation/><invocation><member-name>load</member-name><argument-list><argument>"
				+ "<arg-class>java.io.Reader</arg-class><arg-type>InputStream</arg-type><arg-use>java.io.Reader</arg-use>"
				+ "</argument></argument-list></invocation></association>\n</associator>";
		Associator a = new Associator(in(xml));
		Object o = a.create(in("text of "), new URL("http://host/dir/a.txt"), "txt");
		assertEquals("text of a.txt", o.toString());
		assertEquals("v", ((Properties) a.create(in("k=v\n"), null, "props")).getProperty("k"));
		// Once associations come from XML, the built-in properties one is gone.
		assertNull(a.create(in("k=v\n"), null, "properties"));
		// toString writes the associations as XML that a new Associator reads back with the same
		// behaviour.
		Associator back = new Associator(in(a.toString()));
		assertEquals("text of a.txt", back.create(in("text of "), new URL("http://host/dir/a.txt"), "txt").toString());
		assertEquals("v", ((Properties) back.create(in("k=v\n"), null, "props")).getProperty("k"));
	}
}
