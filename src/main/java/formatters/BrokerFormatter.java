package formatters;

/**
 * Gives the value's fields as a list.
 */
public class BrokerFormatter extends FieldFormatter {
    private static final BrokerFormatter INSTANCE = new BrokerFormatter();

    public static BrokerFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public java.util.List format(String symbol, String key, Object value) {
        return toList(value);
    }
}
