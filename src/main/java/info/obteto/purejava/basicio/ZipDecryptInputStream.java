/*
 * Reads the whole zip into memory, rebuilds it in decrypt with each encrypted entry's data
 * deciphered and its local header rewritten, then serves the result from a byte array. The three
 * key fields are the cipher state: initKeys sets them from the password for each entry, and
 * decryptByte must see an entry's bytes in order, because each output byte updates them. A wrong
 * password surfaces as an IOException from the constructor.
 */
package info.obteto.purejava.basicio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a zip whose entries use the zip format's traditional (PKWARE) encryption and gives the
 * same zip with the entries decrypted, for ZipInputStream. The whole zip is read at construction.
 */
public class ZipDecryptInputStream extends InputStream {

	private static final int LOCAL_HEADER = 0x04034b50;
	private static final int CENTRAL_HEADER = 0x02014b50;
	private static final int DATA_DESCRIPTOR = 0x08074b50;

	/**
	 * Lookup table for the CRC-32 step used by updateKeys, built once when the class loads.
	 */
	private static final int[] CRC_TABLE = new int[256];
	static {
		for (int i = 0; i < 256; i++) {
			int c = i;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? (c >>> 1) ^ 0xedb88320 : c >>> 1;
			}
			CRC_TABLE[i] = c;
		}
	}

	private final InputStream source;
	private final ByteArrayInputStream plain;
	private int key0, key1, key2;

	public ZipDecryptInputStream(InputStream zipBytes, String password) throws IOException {
		this.source = zipBytes;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		FileHelper.copyStream(zipBytes, bos);
		// All decrypting happens here, so read never fails on content; only the constructor does.
		this.plain = new ByteArrayInputStream(decrypt(bos.toByteArray(), password.getBytes("UTF-8")));
	}

	@Override
	public int read() throws IOException {
		return plain.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return plain.read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		// Closes the source, which has already been read to its end; the in-memory copy needs no
		// closing.
		source.close();
	}

	private byte[] decrypt(byte[] zip, byte[] password) throws IOException {
		Map<Integer, int[]> central = centralEntries(zip);
		ByteArrayOutputStream out = new ByteArrayOutputStream(zip.length);
		int p = 0;
		// Stops at the first offset without a local header signature; everything from there on is
		// copied as is after the loop.
		while (p + 30 <= zip.length && int32(zip, p) == LOCAL_HEADER) {
			int flags = int16(zip, p + 6);
			// The fixed 30 bytes, plus the file name length at offset 26 and the extra field
			// length at offset 28.
			int headerLength = 30 + int16(zip, p + 26) + int16(zip, p + 28);
			// crc, compressed size and size, from the central directory as the local header
			// holds none when a data descriptor follows the data
			int[] entry = central.get(p);
			// Without a central record for this offset, the local header's crc (offset 14),
			// compressed size (18) and size (22) are used.
			if (entry == null) {
				entry = new int[] { int32(zip, p + 14), int32(zip, p + 18), int32(zip, p + 22) };
			}
			int compressedSize = entry[1];
			boolean encrypted = (flags & 1) != 0;
			boolean descriptor = (flags & 8) != 0;
			// Copy of the local header; clearing bits 0 and 3 of its flags (mask 9) below marks
			// the entry as neither encrypted nor followed by a descriptor.
			byte[] header = new byte[headerLength];
			System.arraycopy(zip, p, header, 0, headerLength);
			// The plain entry gets its values in the local header, with no data descriptor.
			header[6] &= ~9;
			putInt32(header, 14, entry[0]);
			// The 12-byte encryption header is dropped: a compressed size of 112 becomes 100,
			// matching the bytes 12 to 111 written below.
			putInt32(header, 18, encrypted ? compressedSize - 12 : compressedSize);
			putInt32(header, 22, entry[2]);
			out.write(header);
			int q = p + headerLength;
			if (encrypted) {
				// The keys restart from the password for every entry.
				initKeys(password);
				for (int i = 0; i < 12; i++) {
					zip[q + i] = decryptByte(zip[q + i]);
				}
				// The last of the 12 decrypted header bytes must equal the top byte of the crc or,
				// when a data descriptor is used, the top byte of the 16-bit value at offset 10.
				int check = descriptor ? int16(zip, p + 10) >>> 8 : entry[0] >>> 24;
				if ((zip[q + 11] & 0xff) != check) {
					throw new IOException("wrong password");
				}
				for (int i = 12; i < compressedSize; i++) {
					out.write(decryptByte(zip[q + i]));
				}
			} else {
				out.write(zip, q, compressedSize);
			}
			p = q + compressedSize;
			if (descriptor) {
				// Skips the descriptor: 12 bytes of crc and sizes, or 16 when it starts with its
				// signature.
				p += int32(zip, p) == DATA_DESCRIPTOR ? 16 : 12;
			}
		}
		out.write(zip, p, zip.length - p);
		return out.toByteArray();
	}

	/**	@return crc, compressed size and size by local header offset, from the central directory */
	private static Map<Integer, int[]> centralEntries(byte[] zip) {
		Map<Integer, int[]> entries = new HashMap<Integer, int[]>();
		// Scans backward from 22 bytes before the end for that signature; the offset-16 field of
		// the first hit gives where the central headers begin, and the map stays empty when there
		// is no hit.
		for (int p = zip.length - 22; p >= 0; p--) {
			if (int32(zip, p) == 0x06054b50) {
				int c = int32(zip, p + 16);
				while (c >= 0 && c + 46 <= zip.length && int32(zip, c) == CENTRAL_HEADER) {
					// Each central header is keyed by its local header offset at 42; its crc,
					// compressed size and size sit at 16, 20 and 24.
					entries.put(int32(zip, c + 42), new int[] { int32(zip, c + 16), int32(zip, c + 20), int32(zip, c + 24) });
					// Each central header is 46 bytes plus the name, extra and comment lengths
					// stored at 28, 30 and 32.
					c += 46 + int16(zip, c + 28) + int16(zip, c + 30) + int16(zip, c + 32);
				}
				break;
			}
		}
		return entries;
	}

	private void initKeys(byte[] password) {
		key0 = 0x12345678;
		key1 = 0x23456789;
		key2 = 0x34567890;
		for (byte b : password) {
			updateKeys(b);
		}
	}

	private void updateKeys(byte b) {
		key0 = crc32(key0, b);
		// int arithmetic wraps, which gives the cipher's arithmetic modulo 2^32.
		key1 = (key1 + (key0 & 0xff)) * 134775813 + 1;
		key2 = crc32(key2, (byte) (key1 >>> 24));
	}

	private byte decryptByte(byte b) {
		int t = (key2 | 2) & 0xffff;
		// Bits 8 to 15 of the product, kept by the byte cast, form the key-stream byte; the
		// decrypted byte, not the input, is what updates the keys.
		byte plainByte = (byte) (b ^ ((t * (t ^ 1)) >>> 8));
		updateKeys(plainByte);
		return plainByte;
	}

	private static int crc32(int crc, byte b) {
		// b is sign-extended, but & 0xff keeps only the low byte of the xor, so negative bytes
		// still index correctly.
		return CRC_TABLE[(crc ^ b) & 0xff] ^ (crc >>> 8);
	}

	private static int int16(byte[] b, int p) {
		// Little-endian: the bytes 0x50, 0x4b give 0x4b50.
		return (b[p] & 0xff) | (b[p + 1] & 0xff) << 8;
	}

	private static int int32(byte[] b, int p) {
		return int16(b, p) | int16(b, p + 2) << 16;
	}

	private static void putInt32(byte[] b, int p, int v) {
		for (int i = 0; i < 4; i++) {
			// Writes v little-endian, low byte first.
			b[p + i] = (byte) (v >>> (8 * i));
		}
	}
}
