/*
 * Checked crypto failure; AesCipher rethrows it wrapped in RuntimeException.
 */
package net.galnoren.crypto;

public class CryptoException extends Exception {
	public CryptoException() {
		super();
	}
	public CryptoException(String msg) {
		super(msg);
	}
}
