/*
 * Hashes strings with MD5 for the viewer link signature built in FragmentMyCaseDicom.
 */
package com.braviro.radida.common;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SpiderMD5 {

	// Lower-case hex MD5 of the UTF-8 bytes.
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff maps the signed byte to 0 to 255, and %02x pads it, so each
				// byte becomes exactly two characters: -1 gives "ff" and 10 gives "0a". The result
				// is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
