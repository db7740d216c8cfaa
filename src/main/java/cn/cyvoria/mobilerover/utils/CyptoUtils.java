/*
 * encode and decode both get a new cipher from getCipher on each call, so no cipher state is
 * shared between calls. Any failure is printed and turned into "", the same value as for empty
 * input.
 */
package cn.cyvoria.mobilerover.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encoding of small secrets kept in the app's properties: AES under a key derived
 * (MD5) from the given key string, written as hex. decode(key, encode(key, s)) gives s back.
 */
public class CyptoUtils {

	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

	private static Cipher getCipher(String key, int mode) throws Exception {
		// MD5 always yields 16 bytes, so a key string of any length gives a 128-bit AES key.
		byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
		return cipher;
	}

	/**
	 * An empty or null data gives "", so the result can always be stored.
	 */
	public static String encode(String key, String data) {
		if (data == null || data.length() == 0) {
			return "";
		}
		try {
			byte[] bytes = getCipher(key, Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Each byte becomes two lowercase hex digits. Masking with 0xff turns a byte of -1
				// into "ff" rather than a negative number.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Null, empty or undecodable data gives "".
	 */
	public static String decode(String key, String data) {
		if (data == null || data.length() == 0) {
			return "";
		}
		try {
			// Two hex characters make one byte, and an odd trailing character is dropped. A pair
			// that is not hex throws, which ends in "".
			byte[] bytes = new byte[data.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
			}
			// Data that fails to decrypt or unpad, for example data encoded under another key,
			// also ends in "".
			return new String(getCipher(key, Cipher.DECRYPT_MODE).doFinal(bytes), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
