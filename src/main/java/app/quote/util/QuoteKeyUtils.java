package app.quote.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Day stamps of the reference-data lists: a list saved with today's stamp of its key counts as
 * fresh until the day (Hong Kong time) changes.
 */
public class QuoteKeyUtils {

    /** The MD5, in hex, of the key with today's date. */
    public static String digestOf(String key) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
        String stamp = key + "|" + day.format(new Date());
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(stamp.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            return stamp;
        }
    }
}
