/*
 * Encodes bytes with the standard Base64 alphabet and padding and decodes such text back.
 * Malformed input becomes a CryptoException.
 */
package net.galnoren.crypto;

import java.util.Base64;

/**
 * Turns cipher bytes into text and back (Base64).
 */
public final class TextCodec {
	private TextCodec() {
	}

	public static String encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	public static byte[] decode(String text) throws CryptoException {
		try {
			return Base64.getDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new CryptoException(e.getMessage());
		}
	}
}
