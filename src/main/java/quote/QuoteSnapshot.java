/*
 * A chart record carrying one quote's times, prices, change figures, name, precision and status.
 * The constructor passes cumVolume up to store.ChartRecord and stores all thirteen values. Plain
 * getters and setters expose fields that other classes in the package can also reach directly.
 */
package quote;

public class QuoteSnapshot extends store.ChartRecord {
    /**
     * Argument order differs from the natural price order: low comes after changeRate, and
     * precision comes before status. Positional callers must follow it exactly.
     */
    public QuoteSnapshot(Long time, Long volume, Long cumVolume, Double open, Double close, Double high, Double changeRate, Double low, Double prevClose, Double change, String name, Integer precision, Integer status) {
        // the chart core keys its cached bars (ChartRecord) by the bar's time, held in cumVolume
        super(cumVolume);
        this.time = time;
        this.volume = volume;
        this.cumVolume = cumVolume;
        this.open = open;
        this.close = close;
        this.high = high;
        this.changeRate = changeRate;
        this.low = low;
        this.prevClose = prevClose;
        this.change = change;
        this.name = name;
        this.status = status;
        this.precision = precision;
    }

    public Double getChange() {
        return this.change;
    }

    public Double getChangeRate() {
        return this.changeRate;
    }

    /**
     * Returns the time field, which is separate from getTimestamp (cumVolume) and
     * getGroupTimestamp (volume).
     */
    public Long getTime() {
        return this.time;
    }

    /**
     * Reads the same field that getGroupTimestamp returns.
     */
    public Long getVolume() {
        return this.volume;
    }

    public Double getClose() {
        return this.close;
    }

    public Double getHigh() {
        return this.high;
    }

    public Double getLow() {
        return this.low;
    }

    public Double getOpen() {
        return this.open;
    }

    /**
     * Reads the same field that getTimestamp returns.
     */
    public Long getCumVolume() {
        return this.cumVolume;
    }

    public String getName() {
        return this.name;
    }

    public Integer getStatus() {
        return this.status;
    }

    public Integer getPrecision() {
        return this.precision;
    }

    public Double getPrevClose() {
        return this.prevClose;
    }

    public void setChange(Double change) {
        this.change = change;
    }

    public void setChangeRate(Double changeRate) {
        this.changeRate = changeRate;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setVolume(Long volume) {
        this.volume = volume;
    }

    public void setClose(Double close) {
        this.close = close;
    }

    public void setHigh(Double high) {
        this.high = high;
    }

    public void setLow(Double low) {
        this.low = low;
    }

    public void setOpen(Double open) {
        this.open = open;
    }

    /**
     * Changes only this field and never calls into ChartRecord, so the value handed to super at
     * construction stays as it was.
     */
    public void setCumVolume(Long cumVolume) {
        this.cumVolume = cumVolume;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setPrecision(Integer precision) {
        this.precision = precision;
    }

    public void setPrevClose(Double prevClose) {
        this.prevClose = prevClose;
    }

    /**
     * These fields have package access, so classes in the quote package can read or write them
     * without the accessors.
     */
    Long time;
    Long volume;
    Long cumVolume;
    Double open;
    Double close;
    Double high;
    Double changeRate;
    Double low;
    Double prevClose;
    Double change;
    String name;
    Integer status;
    Integer precision;

    /** In chart data: the snapshot's own time (ms), which chart data keeps in cumVolume. */
    public Long getTimestamp() {
        return this.cumVolume;
    }

    /** In chart data: the time of the bar the snapshot is grouped into, kept in volume. */
    public Long getGroupTimestamp() {
        return this.volume;
    }
}
