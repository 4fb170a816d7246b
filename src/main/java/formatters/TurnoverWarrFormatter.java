package formatters;

/**
 * Gives the value as a whole number.
 */
public class TurnoverWarrFormatter extends FieldFormatter {
    private static final TurnoverWarrFormatter INSTANCE = new TurnoverWarrFormatter();

    public static TurnoverWarrFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public Long format(String symbol, String key, Object value) {
        return toLong(value);
    }
}
