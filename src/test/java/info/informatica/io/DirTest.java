/*
 * Checks Dir's listing of files matched by wildcards in directory and file names, the whole-name
 * rule of file patterns, a relative path resolved on a backslash file system, and creating a
 * file's missing directories. Console output and user.dir are JVM-wide, so each is restored in a
 * finally block.
 */
package info.informatica.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Dir lists the files that a path with wildcards in its directories and its name matches; the file
 * system's rules for patterns, paths and new files' directories.
 */
public class DirTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void listsMatchingFilesOfMatchingDirectories() throws Exception {
		File root = tmp.getRoot();
		// Only a1 and a2 match a* and hold a .txt directly; b fails the directory pattern, a3's
		// file sits one level too deep and y.log fails *.txt, hence Total 2.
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
		// Line separators are normalised so the expected text holds on any platform.
		assertEquals("Directory contents of " + root + "/a*/*.txt\n" + r + "/a1/x.txt\n" + r + "/a2/z.txt\n"
				+ "Total 2 archives.\n", buf.toString().replace(System.lineSeparator(), "\n"));
	}

	@Test
	public void patternMatchesWholeNames() {
		FilePatternSpec spec = new WildcardFilter().getFilePatternSpec();
		// A pattern must take the whole name: abc does not take abcdef, and * may span dots, so
		// *.txt takes a.txt.txt.
		assertFalse(spec.getFilePattern("abc").match("abcdef"));
		assertTrue(spec.getFilePattern("abc").match("abc"));
		assertTrue(spec.getFilePattern("*.txt").match("a.txt.txt"));
		assertFalse(spec.getFilePattern("*.txt").match("a.txt.log"));
		assertTrue(spec.getFilePattern("a*").match("abc"));
	}

	/**
	 * Overrides only the separator, giving the backslash rules the next two tests use.
	 */
	private static FilesystemInfo backslashSystem() {
		return new FilesystemInfo() {
			protected String getFileSeparatorSymbol() {
				return "\\";
			}
		};
	}

	@Test
	public void questionMarkTakesOneCharacterWhereItIsAWildcard() {
		FilePatternSpec spec = new FilePatternSpec(backslashSystem());
		assertTrue(spec.getFilePattern("a?c").match("abc"));
		assertFalse(spec.getFilePattern("a?c").match("abd"));
		assertTrue(spec.getFilePattern("a??.txt").match("abc.txt"));
	}

	@Test
	public void relativePathsTakeTheWorkingDirectorysVolume() {
		String cwd = System.getProperty("user.dir");
		System.setProperty("user.dir", "C:\\work");
		try {
			FilesystemInfo.TokenizedPath p = backslashSystem().getTokenizedPath("dir\\f.txt");
			// The relative path is joined to the working directory; the qualified form carries the
			// volume with its letter lowered, the absolute form drops it.
			assertEquals("c:\\work\\dir\\f.txt", p.getQualifiedPath());
			assertEquals("\\work\\dir\\f.txt", p.getAbsolutePath());
		} finally {
			System.setProperty("user.dir", cwd);
		}
	}

	/**
	 * The timeout fails the test if createFileInDir does not return.
	 */
	@Test(timeout = 10000)
	public void createsMissingDirectoriesOrFails() throws Exception {
		File root = tmp.getRoot();
		File f = FilesystemInfo.createFileInDir(root + "/a/b/f.txt");
		assertEquals(new File(root, "a/b/f.txt").getCanonicalFile(), f);
		assertTrue(f.getParentFile().isDirectory());
		// x is a plain file, so no directory can be made under it and IOException is expected.
		new File(root, "x").createNewFile();
		try {
			FilesystemInfo.createFileInDir(root + "/x/y/f.txt");
			fail("a directory was made under a file");
		} catch (IOException e) {
		}
	}
}
