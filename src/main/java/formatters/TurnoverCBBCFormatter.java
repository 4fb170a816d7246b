package formatters;

/**
 * Gives the value as a whole number.
 */
public class TurnoverCBBCFormatter extends FieldFormatter {
    private static final TurnoverCBBCFormatter INSTANCE = new TurnoverCBBCFormatter();

    public static TurnoverCBBCFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public Long format(String symbol, String key, Object value) {
        return toLong(value);
    }
}
