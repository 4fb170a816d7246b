package formatters;

/**
 * Gives the value as a number.
 */
public class DoubleFormatter extends FieldFormatter {
    private static final DoubleFormatter INSTANCE = new DoubleFormatter();

    public static DoubleFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public Double format(String symbol, String key, Object value) {
        return toDouble(value);
    }
}
