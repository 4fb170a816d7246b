package formatters;

/**
 * Gives the value's fields as a list.
 */
public class BuySellFormatter extends FieldFormatter {
    private static final BuySellFormatter INSTANCE = new BuySellFormatter();

    public static BuySellFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public java.util.List format(String symbol, String key, Object value) {
        return toList(value);
    }
}
