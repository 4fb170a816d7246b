package app.futures.ui;

import java.util.Map;

import model2.NamedStore;

/**
 * The quote of one index futures contract on the futures screens' left (HSI) or right (HS1)
 * side: its code, contract level (1 for the near month, from the code's "X1", "X2" suffix) and
 * the latest values of its quote fields.
 */
public class FuturesQuote {
    private final boolean leftSide;
    private final String code;
    private final int level;
    private String lastPrice = "";
    private String change = "";
    private String changePercent = "";
    private String high = "";
    private String low = "";
    private String volume = "";

    public FuturesQuote(boolean leftSide, String code) {
        this.leftSide = leftSide;
        this.code = code;
        this.level = levelOf(code);
    }

    private static int levelOf(String code) {
        if (code == null) return 0;
        int x = code.lastIndexOf('X');
        if (x < 0 || x == code.length() - 1) return 0;
        try {
            return Integer.parseInt(code.substring(x + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isLeftSide() { return leftSide; }
    public String getCode() { return code; }
    /** The code without its market prefix ("HSI.X1" gives "X1"). */
    public String getSymbol() {
        int dot = code == null ? -1 : code.indexOf('.');
        return dot < 0 ? code : code.substring(dot + 1);
    }
    public int getLevel() { return level; }
    public String getLastPrice() { return lastPrice; }
    public String getChange() { return change; }
    public String getChangePercent() { return changePercent; }
    public String getHigh() { return high; }
    public String getLow() { return low; }
    public String getVolume() { return volume; }

    /** Takes the fields present in a streamed update (34, 40, 36, 41, 42, 37). */
    public void applyUpdate(NamedStore store) {
        Map attrs = store.getAttributes();
        if (attrs.containsKey("34")) lastPrice = text(attrs.get("34"));
        if (attrs.containsKey("40")) change = text(attrs.get("40"));
        if (attrs.containsKey("36")) changePercent = text(attrs.get("36"));
        if (attrs.containsKey("41")) high = text(attrs.get("41"));
        if (attrs.containsKey("42")) low = text(attrs.get("42"));
        if (attrs.containsKey("37")) volume = text(attrs.get("37"));
    }

    private static String text(Object v) {
        return v == null ? "" : v.toString();
    }
}
