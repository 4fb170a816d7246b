package formatters;

/**
 * Gives the value's fields as a list.
 */
public class BidAskSummaryAShareFormatter extends FieldFormatter {
    private static final BidAskSummaryAShareFormatter INSTANCE = new BidAskSummaryAShareFormatter();

    public static BidAskSummaryAShareFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public java.util.List format(String symbol, String key, Object value) {
        return toList(value);
    }
}
