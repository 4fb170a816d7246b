package codec;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes a request's text for a URL query (UTF-8 form encoding).
 */
public final class Codec {
    public String encode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF-8");
    }
}
