/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, taking plain text in and
 * giving Base64 text out, or the reverse. encrypt and decrypt both go through doFinal, which
 * builds a 16-byte key from the password via generatePaddedPasswordSecretKey, applies a fixed
 * 16-byte IV and runs the cipher in the direction carried by CryptMode. generateSecretKey offers a
 * separate PBKDF2 derivation from a password and salt.
 */
package net.galnoren.crypt;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCryptUtils
{
    private static final String CHARSET_UTF_8 = "UTF-8";

    private static final String CIPHER_ALGORITHM = "AES";

    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final String PBE_ALGORITHM = "PBKDF2WithHmacSHA1";

    /**
     * Maps each direction to the Cipher mode constant that doFinal passes to Cipher.init.
     */
    public enum CryptMode
    {
        encrypt    (Cipher.ENCRYPT_MODE),
        decrypt    (Cipher.DECRYPT_MODE)
        ;

        public int _value;

        CryptMode (int value)
        {
            _value = value;
        }
    }

    /**
     * Derives a 128-bit key with PBKDF2-HMAC-SHA1 over 1027 iterations; returns null when the
     * provider lacks the algorithm or rejects the spec, so callers must check for null.
     */
    public static SecretKey generateSecretKey (String password, byte[] salt)
    {
        int iterationCount = 1027;
        int length = 128;

        SecretKey result = null;

        try {
            char[] resW = password.toCharArray();
            KeySpec keySpec = new PBEKeySpec (resW, salt, iterationCount, length);
            // Zeroes this local char array once the spec has been built from it.
            Arrays.fill (resW, '\0');

            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance (PBE_ALGORITHM);
            SecretKey tempSecretKey = secretKeyFactory.generateSecret (keySpec);

            // Rewraps the derived bytes so the key reports the algorithm "AES", which an AES
            // Cipher expects, instead of the PBKDF2 name.
            result = new SecretKeySpec (tempSecretKey.getEncoded (), CIPHER_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace ();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace ();
        }

        return result;
    }

    /**
     * Uses the password's UTF-8 bytes as the key, cut or zero-filled to 16 bytes: "abc" gives 61
     * 62 63 followed by 13 zero bytes, and a 20-byte password keeps only its first 16, so
     * passwords sharing those 16 bytes give the same key.
     */
    public static SecretKey generatePaddedPasswordSecretKey (String password)
    {
        byte[] keyBytes = new byte[16];

        Arrays.fill (keyBytes, (byte) 0x0);

        SecretKey result = null;
        try {
            byte[] passwordBytes = password.getBytes ("UTF-8");

            // Copies min(password length, 16) bytes and leaves the rest zero.
            System.arraycopy (passwordBytes, 0, keyBytes, 0, passwordBytes.length < keyBytes.length ? passwordBytes.length
                    : keyBytes.length);

            result = new SecretKeySpec (keyBytes, "AES");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace ();
        }

        return result;
    }

    /**
     * Encrypt takes UTF-8 text and returns raw ciphertext; decrypt takes Base64 text and returns
     * plaintext bytes. A padding failure yields an empty array, while every other checked failure
     * is rethrown as a RuntimeException.
     */
    public static byte[] doFinal (CryptMode cryptMode, String password, String source)
    {
        byte[] result = new byte[0];

        try {
            byte[] salt = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

            SecretKey secretKey = generatePaddedPasswordSecretKey (password);

            // The same IV is used for every call, so equal text under an equal password always
            // encrypts to equal output, and decryption needs this exact IV.
            byte[] zeroBlockIv =  {0x49, 0x72, 0x6f, 0x69, 0x72, 0x6f, 0x4d, 0x65, 0x6e, 0x64, 0x6f, 0x6b, 0x75, 0x73, 0x61, 0x69};

            IvParameterSpec ivParam = new IvParameterSpec (zeroBlockIv);

            int cipherMode = cryptMode._value;

            // The direction decides how the input string becomes bytes.
            byte[] buf = (CryptMode.encrypt == cryptMode) ? source.getBytes (CHARSET_UTF_8) : Base64.decode (source);

            final Cipher cipher = Cipher.getInstance (CIPHER_TRANSFORMATION);
            cipher.init (cipherMode, secretKey, ivParam);
            result = cipher.doFinal (buf);
        } catch (BadPaddingException e) {
            // Swallowed: result stays an empty array, which is what a wrong password or corrupted
            // data usually produces here.
            e.printStackTrace ();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace ();
            throw new RuntimeException ("Invalid environment", e);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace ();
            throw new RuntimeException ("Invalid environment", e);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace ();
            throw new RuntimeException ("Invalid environment", e);
        } catch (InvalidKeyException e) {
            e.printStackTrace ();
            throw new RuntimeException ("Invalid environment", e);
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace ();
            throw new RuntimeException ("Invalid environment", e);
        } catch (Base64DecoderException e) {
            // Malformed Base64 given to decrypt ends up here as a RuntimeException.
            e.printStackTrace ();
            throw new RuntimeException ("Invalid environment", e);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace ();
            throw new RuntimeException ("Invalid environment", e);
        }

        return result;
    }


    /**
     * PKCS5 always adds padding, so a 5-byte input gives 16 bytes of ciphertext and a 16-byte
     * input gives 32, before Base64 encoding.
     */
    public static String encrypt (String password, String value)
    {
        return Base64.encode (doFinal (CryptMode.encrypt, password, value));
    }

    /**
     * A padding failure returns an empty string; a wrong key can still pass the padding check and
     * return garbled text.
     */
    public static String decrypt (String password, String value)
    {
        try {
            byte[] data = doFinal (CryptMode.decrypt, password, value);
            return new String (data, CHARSET_UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace ();
            throw new RuntimeException ("Invalid environment", e);
        }
    }

}
