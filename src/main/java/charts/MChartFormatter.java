package charts;

import formatters.FieldFormatter;

/**
 * Gives the value's fields as a list.
 */
public class MChartFormatter extends FieldFormatter {
    private static final MChartFormatter INSTANCE = new MChartFormatter();

    public static MChartFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public java.util.List format(String symbol, String key, Object value) {
        return toList(value);
    }
}
