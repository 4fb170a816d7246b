/*
 * Encrypts a string with Triple DES (DESede) in ECB mode with no cipher padding. Before encryption
 * the plaintext is padded with trailing spaces to a multiple of 8 bytes. encryptUrl turns the
 * cipher bytes into URL query text. A single Cipher is created once in the static block and
 * shared, and encrypt is synchronized because each call re-initialises that shared cipher.
 */
package app.ui;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public abstract class DesEncryptor {

    private static Cipher cipher;
    /**
     * encryptUrl uses this key; encrypt takes its key as a parameter, and that parameter hides
     * this field inside encrypt.
     */
    private static byte[] keyBytes = "REPLACE_WITH_24BYTE_KEY!".getBytes();
    private static Key lastKey;

    static {
        try {
            cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        } catch (NoSuchPaddingException e) {
            System.err.println("No such padding method");
            System.err.println(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            System.err.println("No such algorithm");
            System.err.println(e.getMessage());
        }
    }

    /**
     * Counts bytes in the default charset rather than characters, so 13 bytes gets 3 spaces to
     * reach 16 while 16 bytes or an empty string gets none. A null input returns null, which then
     * fails at getBytes in encrypt, and encryptUrl turns that failure into null.
     */
    private static String padToBlockSize(String text) {
        StringBuffer buf = new StringBuffer();

        if (text == null) {
            return null;
        }

        buf.append(text);

        int length = text.getBytes().length;
        int numSpaces = 0;

        if (length % 8 != 0) {
            numSpaces = 8 - (length % 8);
        }

        for (int i = 0; i < numSpaces; i++) {
            buf.append(" ");
        }

        return buf.toString();
    }

    public static String encryptUrl(String url) {
        try {
            byte[] byteLoginUrl = encrypt(url, keyBytes);
            // ISO-8859-1 maps each byte from 0 to 255 to exactly one char, so no cipher byte is
            // lost before URL encoding.
            String strLoginUrl = new String(byteLoginUrl, "ISO-8859-1");
            strLoginUrl = URLEncoder.encode(strLoginUrl, "UTF-8");
            return strLoginUrl;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Prints the error and returns null if the key is rejected, for example because it has the
     * wrong length, or if the padded input is not a whole number of blocks.
     */
    public static synchronized byte[] encrypt(String plaintext, byte[] keyBytes) {
        byte[] ciphertext = null;
        try {
            lastKey = new SecretKeySpec(keyBytes, "DESede");
            cipher.init(Cipher.ENCRYPT_MODE, lastKey);
            String trimedCode = padToBlockSize(plaintext);
            byte[] temp = trimedCode.getBytes();
            ciphertext = cipher.doFinal(temp);
        } catch (InvalidKeyException e) {
            System.err.println("Error in performing password encryption");
            System.err.println("Invalid key is given to Cipher.init");
            System.err.println(e.getMessage());
        } catch (BadPaddingException e) {
            e.printStackTrace(System.err);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace(System.err);
        }
        return ciphertext;

    }
}
