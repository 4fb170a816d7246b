package app.futures.ui;

/**
 * The latest quote of one futures contract as the interval screen shows it above its list: the
 * values already formatted for display (last, change, change %, high, low, volume) and the
 * reference price the rows' differences are taken from. FuturesIntervalFragment fills one for
 * the current contract and one for the previous; IntervalListAdapter shows them.
 */
public class TiOptionStore {
    private String code = "";
    private String lastPrice = "";
    private String change = "";
    private String changePercent = "";
    private String high = "";
    private String low = "";
    private String volume = "";
    private String referencePrice = "";

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }

    public String getLastPrice() { return lastPrice; }
    public void setLastPrice(String lastPrice) { this.lastPrice = lastPrice; }

    public String getChange() { return change; }
    public void setChange(String change) { this.change = change; }

    public String getChangePercent() { return changePercent; }
    public void setChangePercent(String changePercent) { this.changePercent = changePercent; }

    public String getHigh() { return high; }
    public void setHigh(String high) { this.high = high; }

    public String getLow() { return low; }
    public void setLow(String low) { this.low = low; }

    public String getVolume() { return volume; }
    public void setVolume(String volume) { this.volume = volume; }

    /** The price the rows' differences are taken from (field 49). */
    public String getReferencePrice() { return referencePrice; }
    public void setReferencePrice(String referencePrice) { this.referencePrice = referencePrice; }
}
