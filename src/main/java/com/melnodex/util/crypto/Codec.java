/*
 * Encodes text as Base64 of its UTF-8 bytes with no line breaks, and decodes it back, returning
 * null instead of throwing on bad input.
 */
package com.melnodex.util.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Encoding of the data field of the act= calls and of the user answers: Base64 of the UTF-8
 * text. The server uses the same encoding.
 */
public final class Codec {

	public static String encrypt(String plain) {
		try {
			return Base64.encodeToString(plain.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The plain text, or null when cipher is null or not valid Base64. */
	public static String decrypt(String cipher) {
		// The pattern rejects any character outside the Base64 alphabet, so plain JSON such as
		// {"Code":200} gives null at once; a wrong length still reaches decode and is caught
		// below.
		if (cipher == null || !cipher.matches("[A-Za-z0-9+/]*={0,2}")) {
			return null;
		}
		try {
			return new String(Base64.decode(cipher, Base64.NO_WRAP), "UTF-8");
		} catch (IllegalArgumentException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
