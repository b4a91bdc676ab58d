/*
 * Round-trips files through ZipHelper's IrregularCrypto methods, and reads a zip made by the
 * external zip program through unzipWithZipCrypto. makeFolder builds a two-file tree that each
 * test zips: one file at the top, and a longer one with accented text in a subfolder. reporter
 * records every progress callback as done/total in progress, so a test can check the number and
 * order of callbacks. The size-limit test builds an oversize entry and expects InputLimitException
 * from both extract paths. The Info-ZIP test needs a zip program on the PATH.
 */
package info.obteto.purejava.basicio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import info.informatica.io.InputLimitException;
import info.obteto.purejava.datatype.IReportProgress;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ZipHelper: its own password zips, text-file zips in memory, and zips encrypted by Info-ZIP.
 */
public class ZipHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;
	/**
	 * JUnit makes a new instance for each test, so this list only ever holds the callbacks of one
	 * test.
	 */
	private final List<String> progress = new ArrayList<String>();
	private final IReportProgress reporter = new IReportProgress() {
		@Override
		public void currentProgress(long done, long total) {
			progress.add(done + "/" + total);
		}
	};

	@Before
	public void makeFolder() throws IOException {
		dir = tmp.newFolder("data");
		FileHelper.writeTextFile("hello, zip", new File(dir, "a.txt"));
		// The accented characters check that text survives encoding both ways; the subfolder
		// checks that folder paths are kept in the archive.
		FileHelper.writeTextFile("deeper \u00e9t\u00e9 " + "x".repeat(3000), new File(dir, "sub/b.txt"));
	}

	@Test
	public void zipsFolderAndSingleFileWithPassword() throws Exception {
		File zip = new File(tmp.getRoot(), "folder.zip");
		// The return value is the number of files zipped, and the reporter is called once per
		// file: 1/2, then 2/2.
		assertEquals(2, ZipHelper.zipWithIrregularCrypto(zip, dir, "secret", reporter));
		assertEquals(List.of("1/2", "2/2"), progress);
		File out = tmp.newFolder("out");
		assertEquals(2, ZipHelper.unzipWithIrregularCrypto(zip, out, "secret"));
		assertEquals("hello, zip", FileHelper.readTextFile(new File(out, "a.txt")));
		assertEquals(FileHelper.readTextFile(new File(dir, "sub/b.txt")), FileHelper.readTextFile(new File(out, "sub/b.txt")));
		// Extracting a single entry by name returns a File holding its contents.
		assertEquals("hello, zip", FileHelper.readTextFile(ZipHelper.extractFileWithIrregularCrypto(zip, "a.txt", "secret")));

		File single = new File(tmp.getRoot(), "single.zip");
		// Zipping a single file stores it under its bare name, so it unzips straight into out2.
		assertEquals(1, ZipHelper.zipWithIrregularCrypto(single, new File(dir, "a.txt"), "secret"));
		File out2 = tmp.newFolder("out2");
		assertEquals(1, ZipHelper.unzipWithIrregularCrypto(single, out2, "secret"));
		assertEquals("hello, zip", FileHelper.readTextFile(new File(out2, "a.txt")));
	}

	@Test
	public void zipsTextFilesInMemoryKeyedByFileName() throws Exception {
		HashMap<String, String> files = new HashMap<String, String>();
		files.put("one.json", "{\"a\":1}");
		files.put("two.json", "[2]");
		// A null password must round-trip too, as well as a real one.
		for (String password : new String[] { "pw", null }) {
			byte[] zip = ZipHelper.zipTextFilesWithIrregularCrypto(files, password);
			assertEquals(files, ZipHelper.extractAllTextFilesWithIrregularCrypto(new ByteArrayInputStream(zip), password));
			// An entry name with a leading slash still finds two.json.
			assertEquals("[2]", FileHelper.readTextFile(ZipHelper.extractFileWithIrregularCrypto(new ByteArrayInputStream(zip), "/two.json", password)));
		}
	}

	@Test
	public void extractsAllTextFilesPastFolderEntries() throws Exception {
		File zip = new File(tmp.getRoot(), "folders.zip");
		// Called with the string "data" and two nulls. The map read back is keyed by bare file
		// names, so b.txt appears without its sub folder and the folder entries are skipped.
		ZipHelper.zipWithIrregularCrypto(zip, dir, "data", null, null);
		HashMap<String, String> texts = ZipHelper.extractAllTextFilesWithIrregularCrypto(new FileInputStream(zip), null);
		assertEquals(Set.of("a.txt", "b.txt"), texts.keySet());
		assertEquals("hello, zip", texts.get("a.txt"));
	}

	@Test
	public void refusesEntryPastSizeLimitThatZipStreamLeavesUnsized() throws Exception {
		File big = new File(tmp.getRoot(), "big.txt");
		RandomAccessFile raf = new RandomAccessFile(big, "rw");
		// Sets the file length to 10485761 bytes, one byte past 10485760.
		raf.setLength(10485760 + 1);
		raf.close();
		File zip = new File(tmp.getRoot(), "big.zip");
		ZipHelper.zipWithIrregularCrypto(zip, big);
		// Both the single-entry and the all-text extraction must refuse the entry, throwing
		// InputLimitException.
		assertThrows(InputLimitException.class, () -> ZipHelper.extractFileWithIrregularCrypto(zip, "big.txt", null));
		assertThrows(InputLimitException.class, () -> ZipHelper.extractAllTextFilesWithIrregularCrypto(new FileInputStream(zip), null));
	}

	@Test
	public void unzipsZipEncryptedByInfoZip() throws Exception {
		File zip = new File(tmp.getRoot(), "infozip.zip");
		// Runs zip in dir with "." and -r, so entries are relative paths; -P sets the password,
		// and inheritIO passes the program's output through to the test.
		Process p = new ProcessBuilder("zip", "-q", "-r", "-P", "pa55", zip.getPath(), ".").directory(dir).inheritIO().start();
		assertEquals(0, p.waitFor());
		File out = tmp.newFolder("out");
		assertEquals(2, ZipHelper.unzipWithZipCrypto(zip, out, "pa55", reporter));
		// Progress is reported once per extracted file, so the second callback reads 2/2.
		assertEquals("2/2", progress.get(1));
		assertEquals("hello, zip", FileHelper.readTextFile(new File(out, "a.txt")));
		assertEquals(FileHelper.readTextFile(new File(dir, "sub/b.txt")), FileHelper.readTextFile(new File(out, "sub/b.txt")));
		// A wrong password ends in an IOException whose message is "wrong password".
		IOException wrong = assertThrows(IOException.class, () -> ZipHelper.unzipWithZipCrypto(zip, tmp.newFolder("wrong"), "nope"));
		assertEquals("wrong password", wrong.getMessage());
	}
}
