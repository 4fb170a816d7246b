package formatters;

/**
 * Gives the value's fields as a list.
 */
public class SummaryNumericQueuePeekFormatter extends FieldFormatter {
    private static final SummaryNumericQueuePeekFormatter INSTANCE = new SummaryNumericQueuePeekFormatter();

    public static SummaryNumericQueuePeekFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public java.util.List format(String symbol, String key, Object value) {
        return toList(value);
    }
}
