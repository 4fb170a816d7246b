/*
 * Encrypts and decrypts strings with DES under a key taken from a string. encrypt turns the UTF-8
 * bytes of the value into Base64 text; decrypt reverses this by Base64-decoding and then
 * decrypting. Both directions build a fresh key and Cipher on every call and share no state.
 * Cipher.getInstance("DES") uses the provider's default mode and padding, so output from encrypt
 * round-trips through decrypt when both run under the same provider defaults.
 */
package app.login;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Simple DES encryption helper.
 */
public abstract class DesCipher {
    /**
     * Decrypts a value with the given key.
     */
    public static String decrypt(
            String value,
            String key
    ) throws UnsupportedEncodingException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        // A null value returns null, but a null key still throws NullPointerException at
        // key.getBytes.
        if (value == null)
            return null;
        byte[] raw = Base64.decode(value, Base64.DEFAULT);
        byte[] decrypted = desDecrypt(raw, key.getBytes("utf-8"));
        // new String without a charset decodes with the platform default. That is UTF-8 on
        // Android, which matches the UTF-8 bytes encrypt starts from.
        return new String(decrypted);
    }

    private static byte[] desDecrypt(byte[] encryptedData, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecureRandom sr = new SecureRandom();
        // DESKeySpec uses only the first 8 bytes of the key and throws InvalidKeyException if
        // fewer are given. For example, a 10-character ASCII key is used up to its eighth
        // character.
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
        // Throws BadPaddingException or IllegalBlockSizeException when the input is not valid
        // ciphertext for this key, such as text not produced by encrypt with the same key.
        return cipher.doFinal(encryptedData);
    }

    /**
     * Encrypts a value with the given key.
     */
    public static String encrypt(
            String value,
            String key
    ) throws UnsupportedEncodingException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        // Unlike decrypt, there is no null check here, so a null value throws
        // NullPointerException.
        byte[] encrypted = desEncrypt(value.getBytes("utf-8"), key.getBytes("utf-8"));
        // Base64.DEFAULT inserts line breaks and a trailing newline, and decrypt's Base64.decode
        // with DEFAULT accepts them.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    private static byte[] desEncrypt(byte[] clearText, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
        return cipher.doFinal(clearText);
    }

    protected static final char hexDigits[] = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };
}
