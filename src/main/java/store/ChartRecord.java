package store;

/**
 * One bar of a streamed chart as the quote core caches it: the time it is keyed by, and the trade
 * time, date and update time the core sets on the latest bar (ms).
 */
public class ChartRecord {
    private Long timestamp;
    private Long time;
    private Long date;
    private Long updateTime;

    public ChartRecord(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
