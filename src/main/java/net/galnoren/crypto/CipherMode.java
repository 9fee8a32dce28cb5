/*
 * Maps each direction to the Cipher mode constant passed to Cipher.init.
 */
package net.galnoren.crypto;

import javax.crypto.Cipher;

public enum CipherMode {
	encrypt(Cipher.ENCRYPT_MODE),
	decrypt(Cipher.DECRYPT_MODE);
	public int opmode;
	private CipherMode(int mode) {
		opmode = mode;
	}
}
