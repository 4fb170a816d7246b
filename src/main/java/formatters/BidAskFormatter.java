package formatters;

/**
 * Gives the value's fields as a list.
 */
public class BidAskFormatter extends FieldFormatter {
    private static final BidAskFormatter INSTANCE = new BidAskFormatter();

    public static BidAskFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public java.util.List format(String symbol, String key, Object value) {
        return toList(value);
    }
}
