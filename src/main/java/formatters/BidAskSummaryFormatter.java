package formatters;

/**
 * Gives the value's fields as a list.
 */
public class BidAskSummaryFormatter extends FieldFormatter {
    private static final BidAskSummaryFormatter INSTANCE = new BidAskSummaryFormatter();

    public static BidAskSummaryFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public java.util.List format(String symbol, String key, Object value) {
        return toList(value);
    }
}
