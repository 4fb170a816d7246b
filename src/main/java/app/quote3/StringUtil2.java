package app.quote3;

import java.util.List;

public abstract class StringUtil2 {
    /**
     * Returns the builder rather than a String; a null argument appends "null".
     */
    public static StringBuilder concat(String _prefix, String _value) {
        return new StringBuilder().append(_prefix).append(_value);
    }

    /**
     * The parts' texts joined by the separator; a null part is joined as "null".
     */
    public static String join(List parts, String separator) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                joined.append(separator);
            }
            joined.append(parts.get(i));
        }
        return joined.toString();
    }
}
