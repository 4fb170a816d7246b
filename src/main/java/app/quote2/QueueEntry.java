package app.quote2;

/**
 * One level of a bid/ask queue: its index, and the price, count and price suffix of its bid and
 * ask sides as the feed sends them (text). Fields not set stay null.
 */
public class QueueEntry {
    private Integer index;
    private String bidPrice;
    private String bidCount;
    private String bidSuffix;
    private String askPrice;
    private String askCount;
    private String askSuffix;

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setBidPrice(String bidPrice) {
        this.bidPrice = bidPrice;
    }

    public String getBidCount() {
        return bidCount;
    }

    public void setBidCount(String bidCount) {
        this.bidCount = bidCount;
    }

    public void setBidSuffix(String bidSuffix) {
        this.bidSuffix = bidSuffix;
    }

    public void setAskPrice(String askPrice) {
        this.askPrice = askPrice;
    }

    public String getAskCount() {
        return askCount;
    }

    public void setAskCount(String askCount) {
        this.askCount = askCount;
    }

    public void setAskSuffix(String askSuffix) {
        this.askSuffix = askSuffix;
    }
}
