package charts;

import formatters.FieldFormatter;

/**
 * Gives the value's fields as a list.
 */
public class WarrantChartFormatter extends FieldFormatter {
    private static final WarrantChartFormatter INSTANCE = new WarrantChartFormatter();

    public static WarrantChartFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public java.util.List format(String symbol, String key, Object value) {
        return toList(value);
    }
}
