package hashing;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.util.Logger;

/**
 * MD5 hash helper that returns a compact base-36 representation.
 */
public class Md5Hasher implements StringHasher {
    @Override
    public String hash(String input) {
        byte[] digest = md5(input.getBytes());
        BigInteger absoluteValue = new BigInteger(digest).abs();
        return absoluteValue.toString(36);
    }

    /**
     * Computes the MD5 digest of the provided bytes.
     */
    private byte[] md5(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            return digest.digest();
        } catch (NoSuchAlgorithmException ex) {
            Logger.logException(ex);
            return null;
        }
    }
}
