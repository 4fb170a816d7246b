package formatters;

/**
 * Gives the value as text.
 */
public class MemoFormatter extends FieldFormatter {
    private static final MemoFormatter INSTANCE = new MemoFormatter();

    public static MemoFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public String format(String symbol, String key, Object value) {
        return text(value);
    }
}
