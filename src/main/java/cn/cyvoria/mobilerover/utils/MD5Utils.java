/*
 * A single method hashes a string with MessageDigest and formats the digest as hex. A null str
 * throws NullPointerException.
 */
package cn.cyvoria.mobilerover.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as sent for passwords.
 */
public class MD5Utils {

	/**
	 * The MD5 of the UTF-8 bytes of str, as 32 lowercase hex characters.
	 */
	public static String encrypt(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are both required on every Java platform, so these catches are not
			// expected to run. They rethrow unchecked exceptions, so callers need no try block.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
