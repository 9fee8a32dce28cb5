/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS5 padding. encrypt turns the text
 * into UTF-8 bytes, runs cipher and encodes the result with TextCodec; decrypt decodes with
 * TextCodec, runs cipher and reads the bytes back as UTF-8. The key comes from a string through
 * toKey and the IV is a constant, so decrypting needs only the key and the encoded text.
 */
package net.galnoren.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	/**
	 * Builds a 128-bit AES key from the UTF-8 bytes of key: the first 16 bytes are used and
	 * shorter keys are filled out with zero bytes; e.g. "abc" gives 3 key bytes followed by 13
	 * zeros. Returns null only if UTF-8 is unsupported.
	 */
	public static SecretKey toKey(String key) {
        byte[] raw = new byte[16];
		// 空バイト列を敷き詰めて16バイト
        Arrays.fill( raw, (byte)0x00 );
        SecretKeySpec skeySpec = null;;
		try {
			byte[] b = key.getBytes("UTF-8");
	        // Copies min(b.length, 16) bytes, so a longer key is truncated rather than overflowing
	        // raw.
	        System.arraycopy(b, 0, raw, 0, b.length<raw.length ? b.length : raw.length);
	        skeySpec = new SecretKeySpec(raw, "AES");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        return skeySpec;
	}
	
    public static byte[] cipher(CipherMode opmode, String key, String plainText){
    	// Stays empty when padding fails, so a BadPaddingException, as from a wrong key on
    	// decryption, returns an empty array instead of throwing.
    	byte[] outBytes = new byte[0];
		try {
        	byte[] sk = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
        	SecretKey skeySpec = toKey(key);
            
            // The IV must be 16 bytes, the AES block size, and the same value serves both
            // directions.
            byte[] iv = {0x49,0x72,0x6f,0x69,0x72,0x6f,0x4d,0x65,0x6e,0x64,0x6f,0x6b,0x75,0x73,0x61,0x69};

            //暗号/復号化
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            
            int mode = opmode.opmode;
            // Encryption takes the plain text's UTF-8 bytes; decryption expects text from
            // TextCodec.encode and turns it back into cipher bytes.
            byte[] inputBytes = opmode == CipherMode.encrypt ? plainText.getBytes("UTF-8") : TextCodec.decode(plainText);

            cipher.init(mode, skeySpec, new IvParameterSpec(iv));
            outBytes = cipher.doFinal(inputBytes);
    	} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// This and every later catch wrap the error in a RuntimeException, so callers see only
			// unchecked failures; CryptoException can come from TextCodec.decode.
			throw new RuntimeException("Invalid environment", e);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			throw new RuntimeException("Invalid environment", e);
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			throw new RuntimeException("Invalid environment", e);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			throw new RuntimeException("Invalid environment", e);
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			throw new RuntimeException("Invalid environment", e);
		} catch (CryptoException e) {
			e.printStackTrace();
			throw new RuntimeException("Invalid environment", e);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new RuntimeException("Invalid environment", e);
		}
		return outBytes;
    }
    
    public static String encrypt(String key, String word) {
    	// The encrypted bytes are made text by TextCodec.encode, the inverse of the decode used
    	// when decrypting.
    	return TextCodec.encode(AesCipher.cipher(CipherMode.encrypt, key, word));
    }
    
    public static String decrypt(String key, String code) {
		try {
			// An empty array from a padding failure becomes an empty string.
			return new String(AesCipher.cipher(CipherMode.decrypt, key, code), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new RuntimeException("Invalid environment", e);
		}
    }

}
