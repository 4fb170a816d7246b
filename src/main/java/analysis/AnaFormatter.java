package analysis;

import formatters.FieldFormatter;

/**
 * Gives the value as text.
 */
public class AnaFormatter extends FieldFormatter {
    private static final AnaFormatter INSTANCE = new AnaFormatter();

    public static AnaFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public String format(String symbol, String key, Object value) {
        return text(value);
    }
}
