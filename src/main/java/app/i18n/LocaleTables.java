package app.i18n;

import java.util.HashMap;
import java.util.Map;

/**
 * The names the quote lists give their instrument groups, in each of the app's languages.
 */
public final class LocaleTables {
    public static final Map english = new HashMap();
    public static final Map simplified = new HashMap();
    public static final Map traditional = new HashMap();

    static {
        english.put("ASA_FUTURE_NAME", "Futures");
        english.put("ASA_OPTION_NAME", "Options");
        simplified.put("ASA_FUTURE_NAME", "期货");
        simplified.put("ASA_OPTION_NAME", "期权");
        traditional.put("ASA_FUTURE_NAME", "期貨");
        traditional.put("ASA_OPTION_NAME", "期權");
    }

    private LocaleTables() {
    }
}
