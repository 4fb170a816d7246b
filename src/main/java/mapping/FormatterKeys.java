package mapping;

import java.util.HashMap;
import java.util.Map;

/**
 * For each formatter name in FormatterRegistry, the quote attribute keys it formats. The keys are
 * those the screens read from a formatted store as a number or as text; any other key keeps its
 * raw value.
 */
public final class FormatterKeys {
    private static final String[] LONG_KEYS = {"37", "38", "75", "84", "428"};
    private static final String[] DOUBLE_KEYS = {"18", "43", "499", "501", "503"};
    private static final String[] STRING_KEYS = {"1", "2", "3", "4", "34", "36", "40", "49", "78", "85", "227",
            "292", "320", "409", "411", "412", "413", "414", "419", "500", "502", "504"};

    private FormatterKeys() {
    }

    /** A new map each call; US and other symbols read the same keys. */
    public static Map<String, String[]> forMarket(boolean isUS) {
        Map<String, String[]> keys = new HashMap<>();
        keys.put("LongFormatter", LONG_KEYS.clone());
        keys.put("DoubleFormatter", DOUBLE_KEYS.clone());
        keys.put("StringFormatter", STRING_KEYS.clone());
        // The VCM state (field 422), which the lists and the quote page read as a DefaultFeedSource.
        keys.put("VcmTriggerFomatter", new String[] {"422"});
        // The market breadth (field 160), which the dashboards read as a MarketBreadth.
        keys.put("PriceADUIFormatter", new String[] {"160"});
        return keys;
    }
}
