package info.informatica.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Dir lists the files that a path with wildcards in its directories and its name matches.
 */
public class DirTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void listsMatchingFilesOfMatchingDirectories() throws Exception {
		File root = tmp.getRoot();
		for (String f : new String[] { "a1/x.txt", "a1/y.log", "a2/z.txt", "b/w.txt", "a3/sub/v.txt" }) {
			new File(root, f).getParentFile().mkdirs();
			new File(root, f).createNewFile();
		}
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			Dir.main(new String[] { root + "/a*/*.txt" });
		} finally {
			System.setOut(out);
		}
		String r = root.getAbsolutePath();
		assertEquals("Directory contents of " + root + "/a*/*.txt\n" + r + "/a1/x.txt\n" + r + "/a2/z.txt\n"
				+ "Total 2 archives.\n", buf.toString().replace(System.lineSeparator(), "\n"));
	}

	@Test
	public void patternMatchesWholeNames() {
		FilePatternSpec spec = new WildcardFilter().getFilePatternSpec();
		assertFalse(spec.getFilePattern("abc").match("abcdef"));
		assertTrue(spec.getFilePattern("abc").match("abc"));
		assertTrue(spec.getFilePattern("*.txt").match("a.txt.txt"));
		assertFalse(spec.getFilePattern("*.txt").match("a.txt.log"));
		assertTrue(spec.getFilePattern("a*").match("abc"));
	}
}
