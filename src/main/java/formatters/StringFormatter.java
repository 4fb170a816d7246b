package formatters;

/**
 * Gives the value as text.
 */
public class StringFormatter extends FieldFormatter {
    private static final StringFormatter INSTANCE = new StringFormatter();

    public static StringFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public String format(String symbol, String key, Object value) {
        return text(value);
    }
}
