/*
 * Turns raw bytes into Base64 characters; callers wrap the result in new String to build the
 * params value.
 */
package com.braviro.radida.common;

import android.util.Base64;

/**
 * Base64 (standard alphabet, padded, on one line) for the "params" request value.
 */
public class Base64Coder {

	public static char[] encode(byte[] in) {
		return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
	}
}
