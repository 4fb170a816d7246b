package formatters;

/**
 * Gives the value as a whole number.
 */
public class LongFormatter extends FieldFormatter {
    private static final LongFormatter INSTANCE = new LongFormatter();

    public static LongFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public Long format(String symbol, String key, Object value) {
        return toLong(value);
    }
}
