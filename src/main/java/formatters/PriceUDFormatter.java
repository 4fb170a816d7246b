package formatters;

/**
 * Gives the value as a number.
 */
public class PriceUDFormatter extends FieldFormatter {
    private static final PriceUDFormatter INSTANCE = new PriceUDFormatter();

    public static PriceUDFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public Double format(String symbol, String key, Object value) {
        return toDouble(value);
    }
}
