package formatters;

/**
 * Gives the value as a number.
 */
public class PriceADUIFormatter extends FieldFormatter {
    private static final PriceADUIFormatter INSTANCE = new PriceADUIFormatter();

    public static PriceADUIFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public Double format(String symbol, String key, Object value) {
        return toDouble(value);
    }
}
