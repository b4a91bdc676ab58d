/*
 * Hashes a string's UTF-8 bytes with SHA-1 and spells the 20-byte digest as hex.
 */
package info.obteto.purejava.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash helpers.
 */
public class SecurityHelper {

	/**	@return the SHA-1 of the UTF-8 bytes of s, as 40 lowercase hex digits. */
	public static String makeSha1(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns a negative byte such as -1 into 255, printed ff, and %02x keeps
				// leading zeros, so 20 bytes always give 40 digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
