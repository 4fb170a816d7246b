package chart;

/**
 * One tick of a stock's intraday trades as the chart stream sends it: its times, prices, volumes
 * and trade number.
 */
public class ChartSnapshot {
    private Long displayTimestamp;
    private Long groupTimestamp;
    private Long time;
    private Double open;
    private Double high;
    private Double low;
    private Double close;
    private Double nominal;
    private Long volume;
    private Long baseVolume;
    private String tranType;
    private String transNoSeq;
    private String transNo;

    public ChartSnapshot(Long time, Double open, Double high, Double low, Double close, Double nominal, Long volume,
            Long baseVolume, String tranType, String transNoSeq, String transNo, Long displayTimestamp,
            Long groupTimestamp) {
        this.time = time;
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.nominal = nominal;
        this.volume = volume;
        this.baseVolume = baseVolume;
        this.tranType = tranType;
        this.transNoSeq = transNoSeq;
        this.transNo = transNo;
        this.displayTimestamp = displayTimestamp;
        this.groupTimestamp = groupTimestamp;
    }

    public Long getDisplayTimestamp() {
        return displayTimestamp;
    }

    public Long getGroupTimestamp() {
        return groupTimestamp;
    }

    public Long getTime() {
        return time;
    }

    public Double getOpen() {
        return open;
    }

    public Double getHigh() {
        return high;
    }

    public Double getLow() {
        return low;
    }

    public Double getClose() {
        return close;
    }

    public Double getNominal() {
        return nominal;
    }

    public Long getVolume() {
        return volume;
    }

    public Long getBaseVolume() {
        return baseVolume;
    }

    public String getTranType() {
        return tranType;
    }

    public String getTransNoSeq() {
        return transNoSeq;
    }

    public String getTransNo() {
        return transNo;
    }
}
