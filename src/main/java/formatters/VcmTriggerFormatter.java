package formatters;

/**
 * Gives the value as text.
 */
public class VcmTriggerFormatter extends FieldFormatter {
    private static final VcmTriggerFormatter INSTANCE = new VcmTriggerFormatter();

    public static VcmTriggerFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public String format(String symbol, String key, Object value) {
        return text(value);
    }
}
