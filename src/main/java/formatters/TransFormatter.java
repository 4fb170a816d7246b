package formatters;

/**
 * Gives the value's fields as a list.
 */
public class TransFormatter extends FieldFormatter {
    private static final TransFormatter INSTANCE = new TransFormatter();

    public static TransFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public java.util.List format(String symbol, String key, Object value) {
        return toList(value);
    }
}
