// Stand-in for the obfuscated image loader's Md5FileNameGenerator (Universal-Image-Loader-like); called members only.
package i6;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names a cached image file by the MD5 of its URI.
 */
public class c_2 {

    public String generate(String imageUri) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(imageUri.getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, md5).toString(36);
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(imageUri.hashCode());
        }
    }
}
