package formatters;

/**
 * Gives the value as text.
 */
public class OptionFormatter extends FieldFormatter {
    private static final OptionFormatter INSTANCE = new OptionFormatter();

    public static OptionFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public String format(String symbol, String key, Object value) {
        return text(value);
    }
}
