/*
 * Writes localized word lists and properties bundles into a temporary folder, then checks that
 * each lookup picks the file for the most specific locale. Then checks how EnvironProperties
 * expands references. Both lookups try the country-and-language name first, then the country
 * alone.
 */
package info.informatica.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import info.informatica.text.LocalStringList;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Localized files: LocalStringList, FormattedResourceBundle; and EnvironProperties.
 */
public class LocalizedTextTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void write(String name, String text) throws Exception {
		FileWriter w = new FileWriter(new File(tmp.getRoot(), name));
		w.write(text);
		w.close();
	}

	@Test
	public void loadsTheMostSpecificLocalFile() throws Exception {
		// File names put the country before the language (words_US_en), which is the name a lookup
		// for Locale.US matches.
		write("words_US_en.txt", "color\ngray\n");
		write("words_US.txt", "colour\n");
		write("msg_US_en.properties", "hello=Hi {0}\n\nbye=Bye\n");
		write("msg_US.properties", "hello=Howdy {0}\n");
		String base = new File(tmp.getRoot(), "words").getPath();
		assertTrue(LocalStringList.getLocalList(base, "txt", Locale.US).contains("gray"));
		// There is no words_US_es file, so the es-US lookup falls back to words_US and finds
		// "colour".
		assertTrue(LocalStringList.getLocalList(base, "txt", new Locale("es", "US")).contains("colour"));

		// A null parent keeps this loader to the temporary folder, so no msg bundle on the test
		// class path can answer.
		ClassLoader loader = new URLClassLoader(new URL[] {tmp.getRoot().toURI().toURL()}, null);
		FormattedResourceBundle rb = FormattedResourceBundle.getLocalBundle("msg", Locale.US, loader);
		assertEquals("Hi Ann", rb.formatString("hello", "Ann"));
		assertEquals("Bye", rb.getString("bye"));
		assertEquals("Howdy Ann",
				FormattedResourceBundle.getLocalBundle("msg", new Locale("es", "US"), loader).formatString("hello", "Ann"));

		EnvironProperties p = new EnvironProperties();
		p.setProperty("home", "/h");
		// path expands through lib, which expands through home, giving /h/lib. $PATH without
		// braces stays as written, and the unset ${none} becomes empty.
		p.setProperty("lib", "${home}/lib");
		p.setProperty("path", "${lib}:$PATH:${none}");
		assertEquals("/h/lib:$PATH:", p.getProperty("path"));
	}
}
