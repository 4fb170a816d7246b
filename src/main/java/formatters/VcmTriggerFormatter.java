package formatters;

import app.quote2.DefaultFeedSource;

/**
 * The VCM state of field 422 as the screens read it (app.quote2.DefaultFeedSource): none (null) for
 * an empty value, else the trigger's direction ("1" up, "2" down) the value gives.
 */
public class VcmTriggerFormatter extends FieldFormatter {
    private static final VcmTriggerFormatter INSTANCE = new VcmTriggerFormatter();

    public static VcmTriggerFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public Object format(String symbol, String key, Object value) {
        String direction = text(value);
        return direction == null || direction.isEmpty() ? null : new DefaultFeedSource(null, null, null, direction);
    }
}
