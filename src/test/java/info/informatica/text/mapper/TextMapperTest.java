/*
 * Sets each TextMapper kind up from three sources and checks how it maps names, with - returned
 * for no match; then builds CombinedTextMapper from typed, tab-separated lines, with and without a
 * Properties environment.
 */
package info.informatica.text.mapper;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The text mappers, each set up from a file, a Reader and addMapping.
 */
public class TextMapperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Sets the mapper up from a file with the first line, a Reader with the second, then addMapping. */
	private TextMapper load(TextMapper m, String fileLine, String readerLine, String source, String target)
			throws Exception {
		File f = tmp.newFile();
		FileWriter w = new FileWriter(f);
		w.write(fileLine + "\n");
		w.close();
		// The file, the Reader and addMapping each add mappings; every result uses all three, so
		// none replaces the others.
		m.init(f.getPath());
		m.init(new StringReader(readerLine + "\n"));
		m.addMapping(source, target);
		return m;
	}

	private static String maps(TextMapper m, String... names) {
		StringBuilder sb = new StringBuilder();
		for (String n : names) sb.append(m.map(n, "-")).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void mapsFromFileReaderAndAddMapping() throws Exception {
		assertEquals("A B C -", maps(load(new IdentityMapper(), "a\tA", "b\tB", "c", "C"), "a", "b", "c", "ab"));
		// Replace mappers swap a name that starts, or ends, with the source for the whole target;
		// mount mappers keep the rest of the name, so /a/x becomes /A/x and x.a becomes A/x.a.
		assertEquals("A B C -", maps(load(new LeftReplaceMapper(), "a\tA", "b\tB", "c", "C"), "ax", "bx", "cx", "xa"));
		assertEquals("A B C -", maps(load(new RightReplaceMapper(), "a\tA", "b\tB", "c", "C"), "xa", "xb", "xc", "ax"));
		assertEquals("/A/x /B/x /C/x -",
				maps(load(new LeftMountMapper(), "/a/\t/A/", "/b/\t/B/", "/c/", "/C/"), "/a/x", "/b/x", "/c/x", "x"));
		assertEquals("A/x.a B/x.b C/x.c -",
				maps(load(new RightMountMapper(), ".a\tA/", ".b\tB/", ".c", "C/"), "x.a", "x.b", "x.c", "x"));
		// The group of .htm is empty, so x$1.html gives x.html.
		assertEquals("x.html y.txt z.gif -",
				maps(load(new RegexpMapper(), "(.*)\\.htm\tx$1.html", "(.*)\\.text\t$1.txt", "(.*)\\.jpe?g", "$1.gif"),
						".htm", "y.text", "z.jpeg", "w"));
		// a.HTM matches the lower-case html? pattern, so matching here ignores case.
		assertEquals("page text image -",
				maps(load(new RegexpReplaceMapper(), ".*\\.html?\tpage", ".*\\.txt\ttext", ".*\\.(gif|png)", "image"),
						"a.HTM", "b.txt", "c.png", "d"));

		Properties env = new Properties();
		env.setProperty("old", "/var/");
		env.setProperty("new", "/srv/");
		CombinedTextMapper cm = new CombinedTextMapper(env);
		// LeftMountEnv names properties, so old and new stand for their values; RightRevMount
		// swaps the suffix, b.jpeg to b.jpg; the two-argument addMapping maps tmp/1 to T.
		cm.init(new StringReader("LeftMountEnv\told\tnew\nRegexp\t(.*)\\.htm\t$1.html\nRightRevMount\t.jpeg\t.jpg\n"));
		cm.addMapping("tmp/", "T");
		assertEquals("/srv/x a.html b.jpg T -", maps(cm, "/var/x", "a.htm", "b.jpeg", "tmp/1", "c"));

		// addMapping before init, with a regexp type; then two init calls that add to it.
		cm = new CombinedTextMapper();
		cm.addMapping((short) 4, "(.*)\\.htm", "$1.html");
		cm.init(new StringReader("RightRevMount\t.jpeg\t.jpg\n"));
		cm.init(new StringReader("LeftReplace\ttmp/\tT\n"));
		assertEquals("a.html b.jpg T -", maps(cm, "a.htm", "b.jpeg", "tmp/1", "c"));
	}
}
