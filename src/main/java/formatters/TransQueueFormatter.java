package formatters;

/**
 * Gives the value's fields as a list.
 */
public class TransQueueFormatter extends FieldFormatter {
    private static final TransQueueFormatter INSTANCE = new TransQueueFormatter();

    public static TransQueueFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public java.util.List format(String symbol, String key, Object value) {
        return toList(value);
    }
}
