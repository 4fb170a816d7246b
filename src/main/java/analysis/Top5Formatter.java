package analysis;

import formatters.FieldFormatter;

/**
 * Gives the value's fields as a list.
 */
public class Top5Formatter extends FieldFormatter {
    private static final Top5Formatter INSTANCE = new Top5Formatter();

    public static Top5Formatter getInstance() {
        return INSTANCE;
    }

    @Override
    public java.util.List format(String symbol, String key, Object value) {
        return toList(value);
    }
}
