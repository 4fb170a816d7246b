/*
 * Plain data holder for one market snapshot: Long counts of advancing, unchanged and declining
 * stocks with a total, and strings for 52-week high and low, limit-up and limit-down, average
 * changes, industry leaders, turnover, short-sell ratio and a date. Accessors store and return
 * values as given, with no parsing or checks, and toString joins every field into one bracketed
 * line.
 */
package app.home2;

public class MarketAnalysisStruct {
    /**
     * Counts are boxed Longs and may be null, and nothing here ties up + noChange + down to
     * totalCount.
     */
    private Long up;
    private Long noChange;
    private Long down;
    private Long totalCount;
    private String wHiStock52;
    private String wLoStock52;
    private String limitUpStock;
    private String limitDownStock;
    /**
     * avgUpChg through shortSellRatio have no getters or setters here, so toString is the only
     * code that reads them.
     */
    private String avgUpChg;
    private String avgDownChg;
    private String topTurnoverIndustry;
    private String gainerIndustry;
    private String loserIndustry;
    private String totalTurnover;
    private String shortSellRatio;
    /**
     * These are separate from totalTurnover and shortSellRatio above, and only these Value fields
     * have accessors.
     */
    private String totalTurnoverValue;
    private String shortSellRatioValue;
    private String date;

    public String getDate() {
        return date;
    }

    public Long getDown() {
        return down;
    }

    public String getLimitDownStock() {
        return limitDownStock;
    }

    public String getLimitUpStock() {
        return limitUpStock;
    }

    public Long getNoChange() {
        return noChange;
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public String getShortSellRatioValue() { return shortSellRatioValue; }

    public String getTotalTurnoverValue() {
        return totalTurnoverValue;
    }

    public Long getUp() {
        return up;
    }

    public String getWHiStock52() {
        return wHiStock52;
    }

    public String getWLoStock52() {
        return wLoStock52;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDown(Long down) {
        this.down = down;
    }

    public void setLimitDownStock(String limitDownStock) {
        this.limitDownStock = limitDownStock;
    }

    public void setLimitUpStock(String limitUpStock) {
        this.limitUpStock = limitUpStock;
    }

    public void setNoChange(Long noChange) {
        this.noChange = noChange;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    public void setShortSellRatioValue(String shortSellRatioValue) {
        this.shortSellRatioValue = shortSellRatioValue;
    }

    public void setTotalTurnoverValue(String totalTurnoverValue) {
        this.totalTurnoverValue = totalTurnoverValue;
    }

    public void setUp(Long up) {
        this.up = up;
    }

    @Override
    public String toString() {
        // Labels do not all match field names (wHiStock_52, total_Turnover, short_sell_Ratio), and
        // null fields print as the text null.
        return "MarketAnalysisDataStruct [up=" + this.up + ", noChange=" + this.noChange + ", down=" + this
                .down + ", wHiStock_52=" + this.wHiStock52 + ", wLoStock_52=" + this
                .wLoStock52 + ", limitUpStock=" + this.limitUpStock + ", limitDownStock=" + this
                .limitDownStock + ", avgUpChg=" + this.avgUpChg + ", avgDownChg=" + this
                .avgDownChg + ", topTurnoverIndustry=" + this.topTurnoverIndustry + ", gainerIndustry=" + this
                .gainerIndustry + ", loserIndustry=" + this.loserIndustry + ", totalTurnover=" + this
                .totalTurnover + ", shortsellRatio=" + this.shortSellRatio + ", total_Turnover=" + this
                .totalTurnoverValue + ", short_sell_Ratio=" + this.shortSellRatioValue + ", date=" + this
                .date + "]";
    }

    /**
     * The parameter name drops the leading w, but the value lands in wHiStock52; setWLoStock52
     * does the same for wLoStock52.
     */
    public void setWHiStock52(String hiStock52) {
        wHiStock52 = hiStock52;
    }

    public void setWLoStock52(String loStock52) {
        wLoStock52 = loStock52;
    }
}
