package app.otp;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time passwords (RFC 6238): HMAC-SHA1 over the count of 60-second steps since
 * the epoch, truncated to 6 digits. The seed is the device's security key in Base32.
 */
public abstract class TotpGenerator {
    public static final int STEP_SECONDS = 60;
    public static final int DIGITS = 6;

    public static String generateTotp(String seed) throws GeneralSecurityException {
        return generateTotp(seed, System.currentTimeMillis());
    }

    public static String generateTotp(String seed, long timeMillis) throws GeneralSecurityException {
        if (seed == null || seed.length() == 0) throw new GeneralSecurityException("no seed");
        long step = timeMillis / 1000L / STEP_SECONDS;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(base32Decode(seed), "HmacSHA1"));
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
        int offset = hash[hash.length - 1] & 0x0f;
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        return String.format(Locale.US, "%06d", binary % 1000000);
    }

    private static byte[] base32Decode(String seed) throws GeneralSecurityException {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        String s = seed.trim().replace("=", "").replace(" ", "").toUpperCase(Locale.US);
        ByteBuffer out = ByteBuffer.allocate(s.length() * 5 / 8);
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < s.length(); i++) {
            int v = alphabet.indexOf(s.charAt(i));
            if (v < 0) throw new GeneralSecurityException("seed is not Base32");
            buffer = (buffer << 5) | v;
            bits += 5;
            if (bits >= 8) {
                out.put((byte) (buffer >> (bits - 8)));
                bits -= 8;
            }
        }
        return out.array();
    }
}
