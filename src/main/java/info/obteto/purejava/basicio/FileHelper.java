/*
 * Static file and stream helpers: copyStream is the byte pump the text reader builds on,
 * writeTextFile encodes text to bytes for writeBinaryFile, and closeQuietly ends every stream
 * these methods open. The file methods report failure with null or false instead of throwing.
 */
package info.obteto.purejava.basicio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper for file and stream reading and writing. Text is UTF-8.
 */
public class FileHelper {

	/**	Copies to the end of in; closes neither stream.
	 *	@return the number of bytes copied
	 */
	public static long copyStream(InputStream in, OutputStream out) throws IOException {
		// Uses an 8192-byte buffer; total is a long, so copies past 2 GB are still counted.
		byte[] buf = new byte[8192];
		long total = 0;
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			total += n;
		}
		return total;
	}

	/**	@return the number of regular files in a folder and its subfolders, 1 for a file */
	public static long getFileCount(File fileOrDir) {
		// A missing path is neither a directory nor a file, so it counts as 0.
		if (!fileOrDir.isDirectory()) {
			return fileOrDir.isFile() ? 1 : 0;
		}
		long count = 0;
		File[] files = fileOrDir.listFiles();
		// listFiles gives null for a folder that can't be listed, which then counts as 0.
		if (files != null) {
			for (File f : files) {
				count += getFileCount(f);
			}
		}
		return count;
	}

	/**	Reads to the end of is; does not close it. */
	public static String readTextFile(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copyStream(is, bos);
		// Decodes only once all bytes are in, so a multi-byte UTF-8 character split across buffer
		// reads is not broken.
		return bos.toString("UTF-8");
	}

	/**	@return the content, or null if the file can't be read */
	public static String readTextFile(File file) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			return readTextFile(fis);
		} catch (IOException e) {
			return null;
		} finally {
			closeQuietly(fis);
		}
	}

	/**	Creates or overwrites the file, and its missing parent folders.
	 *	@return false on failure or null content
	 */
	public static boolean writeTextFile(String content, File file) {
		try {
			// Null content returns false without touching the file; the IOException caught here is
			// getBytes's UnsupportedEncodingException.
			return content != null && writeBinaryFile(content.getBytes("UTF-8"), file);
		} catch (IOException e) {
			return false;
		}
	}

	/**	Creates or overwrites the file, and its missing parent folders.
	 *	@return false on failure
	 */
	public static boolean writeBinaryFile(byte[] content, File file) {
		FileOutputStream fos = null;
		try {
			File parent = file.getParentFile();
			if (parent != null) {
				// The result of mkdirs is not checked; if the folders are still missing, opening
				// the stream fails and false is returned.
				parent.mkdirs();
			}
			fos = new FileOutputStream(file);
			fos.write(content);
			fos.close();
			// Cleared after a successful close so that the finally block does not close it again;
			// a failed close goes to the catch and returns false.
			fos = null;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(fos);
		}
	}

	/**	Deletes a file, or a folder with all it holds. */
	public static boolean deleteTree(File file) {
		// listFiles gives null for a plain file, which ends the recursion.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteTree(f);
			}
		}
		// True only if this file or folder itself is gone; a child that stayed makes the folder's
		// delete fail.
		return file.delete();
	}

	public static boolean deleteTree(String path) {
		return deleteTree(new File(path));
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
