package charts;

import formatters.FieldFormatter;

/**
 * Gives the value's fields as a list.
 */
public class DChartFormatter extends FieldFormatter {
    private static final DChartFormatter INSTANCE = new DChartFormatter();

    public static DChartFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public java.util.List format(String symbol, String key, Object value) {
        return toList(value);
    }
}
