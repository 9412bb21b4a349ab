/*
 * XORs the UTF-8 bytes with the repeating key and Base64-encodes the result. Because XOR undoes
 * itself, decrypt runs the same helper after decoding. Any failure gives an empty string.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLUtils;

import android.util.Base64;

// The servers' enc=1 protocol: URL parameters are XORed with the protocol key and sent as URL-safe
// Base64. decrypt reverses crypt.
public class Encrypter {
	private static final byte[] KEY = "GLGameEnc".getBytes();
	private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

	private static byte[] xor(byte[] data) {
		// Byte i uses key byte i % key length; the array is changed in place.
		for (int i = 0; i < data.length; i++)
			data[i] ^= KEY[i % KEY.length];
		return data;
	}

	public static String crypt(String plain) {
		try {
			return Base64.encodeToString(xor(plain.getBytes("UTF-8")), FLAGS);
		} catch (Exception e) {
			return "";
		}
	}

	public static String decrypt(String encoded) {
		try {
			return new String(xor(Base64.decode(encoded, FLAGS)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
