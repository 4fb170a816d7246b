package entity;

/**
 * A stock's names from the static code list (quote fields 2, 3 and 4: traditional Chinese,
 * simplified Chinese, English), its market and its short code.
 */
public class StockInfo {
    /** Field 2, the traditional Chinese name. */
    public String mid;
    /** Field 3, the simplified Chinese name. */
    public String high;
    /** Field 4, the English name. */
    public String low;
    private String market;
    private String simCode;

    public StockInfo(String mid, String low, String high) {
        this.mid = mid;
        this.low = low;
        this.high = high;
    }

    public StockInfo() {
    }

    public String getTraditionalChineseName() { return mid; }
    public void setNameTc(String name) { mid = name; }
    public String getSimplifiedChineseName() { return high; }
    public void setNameSc(String name) { high = name; }
    public String getEnglishName() { return low; }
    public void setNameEn(String name) { low = name; }

    /** The name to show first (traditional Chinese). */
    public String getPrimaryName() { return mid; }
    public String getSecondaryName() { return high; }
    /** The name used when no other fits (English). */
    public String getDefaultName() { return low; }

    public String getMarket() { return market; }
    public void setMarket(String market) { this.market = market; }
    public String getSimCode() { return simCode; }
    public void setSimCode(String simCode) { this.simCode = simCode; }
}
