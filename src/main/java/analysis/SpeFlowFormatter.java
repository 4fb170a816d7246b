package analysis;

import formatters.FieldFormatter;

/**
 * Gives the value's fields as a list.
 */
public class SpeFlowFormatter extends FieldFormatter {
    private static final SpeFlowFormatter INSTANCE = new SpeFlowFormatter();

    public static SpeFlowFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public java.util.List format(String symbol, String key, Object value) {
        return toList(value);
    }
}
