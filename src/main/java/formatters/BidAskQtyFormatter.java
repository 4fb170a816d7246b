package formatters;

/**
 * Gives the value's fields as a list.
 */
public class BidAskQtyFormatter extends FieldFormatter {
    private static final BidAskQtyFormatter INSTANCE = new BidAskQtyFormatter();

    public static BidAskQtyFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public java.util.List format(String symbol, String key, Object value) {
        return toList(value);
    }
}
