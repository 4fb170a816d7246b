package formatters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns the raw value of one quote attribute into the form the screens read for its key. The raw
 * value's text is the value: one streamed field, or several joined by "|".
 */
public abstract class FieldFormatter {
    public abstract Object format(String symbol, String key, Object value);

    /** The value's text, or null for no value. */
    protected static String text(Object value) {
        return value == null ? null : value.toString().trim();
    }

    /** The number in the text, or null when it is empty or not a number. */
    protected static Double toDouble(Object value) {
        String s = text(value);
        if (s == null || s.isEmpty()) {
            return null;
        }
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The whole number in the text (a decimal is cut), or null when there is none. */
    protected static Long toLong(Object value) {
        Double d = toDouble(value);
        return d == null ? null : Long.valueOf(d.longValue());
    }

    /** The streamed fields of the value, in order. */
    protected static List<String> toList(Object value) {
        String s = text(value);
        if (s == null || s.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(s.split("\\|", -1)));
    }
}
