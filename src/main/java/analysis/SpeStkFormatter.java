package analysis;

import formatters.FieldFormatter;

/**
 * Gives the value's fields as a list.
 */
public class SpeStkFormatter extends FieldFormatter {
    private static final SpeStkFormatter INSTANCE = new SpeStkFormatter();

    public static SpeStkFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public java.util.List format(String symbol, String key, Object value) {
        return toList(value);
    }
}
