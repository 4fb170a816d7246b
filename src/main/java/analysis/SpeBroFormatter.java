package analysis;

import formatters.FieldFormatter;

/**
 * Gives the value's fields as a list.
 */
public class SpeBroFormatter extends FieldFormatter {
    private static final SpeBroFormatter INSTANCE = new SpeBroFormatter();

    public static SpeBroFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public java.util.List format(String symbol, String key, Object value) {
        return toList(value);
    }
}
