package formatters;

/**
 * Gives the value as a whole number.
 */
public class TurnoverSummaryFormatter extends FieldFormatter {
    private static final TurnoverSummaryFormatter INSTANCE = new TurnoverSummaryFormatter();

    public static TurnoverSummaryFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public Long format(String symbol, String key, Object value) {
        return toLong(value);
    }
}
