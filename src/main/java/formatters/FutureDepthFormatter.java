package formatters;

/**
 * Gives the value's fields as a list.
 */
public class FutureDepthFormatter extends FieldFormatter {
    private static final FutureDepthFormatter INSTANCE = new FutureDepthFormatter();

    public static FutureDepthFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public java.util.List format(String symbol, String key, Object value) {
        return toList(value);
    }
}
