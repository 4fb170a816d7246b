package util;

import java.util.Map;
import java.util.regex.Pattern;

import app.model2.ProcessorConfig;
import app.stock.DataUtil;

/**
 * Stock code checks and lookups of the quote core.
 */
public final class StockCodeUtils {
    /** A Shanghai or Shenzhen A-share code: "SH.600000", "SZ.000001". */
    public static final Pattern pattern = Pattern.compile("^S(H|Z).\\d{6}$");

    private StockCodeUtils() {
    }

    /** The code's place in the index code list, or -1 when it is no index. */
    public static int findIndex(String code) {
        return DataUtil.indexCodes.indexOf(code);
    }

    /** The key the US trading-time list gives the code: "MDF." and the code without its prefix. */
    public static String toFeedCode(String code) {
        int dot = code.indexOf('.');
        return "MDF." + (dot >= 0 ? code.substring(dot + 1) : code);
    }

    /** The name the session's stock list gives the code, or null. */
    public static String findName(ProcessorConfig services, String code) {
        return (String) services.getScheduler().stockMap.get(code);
    }

    /** The code the session's stock list gives the name, or null. */
    public static String findCode(ProcessorConfig services, String name) {
        for (Object entry : services.getScheduler().stockMap.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            if (name.equals(e.getValue())) {
                return (String) e.getKey();
            }
        }
        return null;
    }
}
