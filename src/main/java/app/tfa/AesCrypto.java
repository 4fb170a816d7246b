/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode with PKCS5 padding, carried as Base64
 * text without line breaks. The key is derived from a password. encrypt and decrypt both derive
 * the key, pass the same static iv and call the byte-level helpers, so text from encrypt(p, s)
 * decrypts with decrypt(p, ...) back to s.
 */
package app.tfa;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesCrypto {
   /**
    * Used by both encrypt and decrypt; changing it leaves text made with the old value
    * undecryptable.
    */
   private static final byte[] iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   private static final byte[] zeroBytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

   /**
    * Reverses encrypt: Base64 decode, AES decrypt, then UTF-8 decode. A wrong password usually
    * fails the padding check with BadPaddingException, which callers receive as a
    * GeneralSecurityException.
    */
   public static String decrypt(String password, String cipherText) throws GeneralSecurityException {
      try {
         SecretKeySpec key = deriveKey(password);
         return new String(decryptBytes(key, iv, Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
      } catch (UnsupportedEncodingException e) {
         // Wrapping lets callers catch a single exception type for every failure.
         throw new GeneralSecurityException(e);
      }
   }

   public static byte[] decryptBytes(SecretKeySpec key, byte[] ivBytes, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      // A new Cipher on each call means no cipher state is shared between calls or threads.
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivBytes));
      return cipher.doFinal(data);
   }

   public static String encrypt(String password, String plainText) throws GeneralSecurityException {
      try {
         // UTF-8 bytes are encrypted and then Base64 encoded without line breaks, so the result is
         // a single line.
         return Base64.encodeToString(encryptBytes(deriveKey(password), iv, plainText.getBytes("UTF-8")), Base64.NO_WRAP);
      } catch (UnsupportedEncodingException e) {
         throw new GeneralSecurityException(e);
      }
   }

   public static byte[] encryptBytes(SecretKeySpec key, byte[] ivBytes, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivBytes));
      return cipher.doFinal(data);
   }

   // The AES key is the SHA-256 digest of the UTF-8 password
   private static SecretKeySpec deriveKey(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      byte[] bytes = password.getBytes("UTF-8");
      digest.update(bytes, 0, bytes.length);
      // SHA-256 yields 32 bytes, so the key is an AES-256 key.
      return new SecretKeySpec(digest.digest(), "AES");
   }
}
