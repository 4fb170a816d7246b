package analysis;

import formatters.FieldFormatter;

/**
 * Gives the value as text.
 */
public class RegionFormatter extends FieldFormatter {
    private static final RegionFormatter INSTANCE = new RegionFormatter();

    public static RegionFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public String format(String symbol, String key, Object value) {
        return text(value);
    }
}
