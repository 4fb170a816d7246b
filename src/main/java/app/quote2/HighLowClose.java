package app.quote2;

/**
 * The high, low and close of one code, and its fluctuation: the day's range as a percent of the
 * close, (high - low) / close * 100. The result stays null until all three are known and the close
 * is not zero.
 */
public class HighLowClose {
    private Double high;
    private Double low;
    private Double close;
    private Double result;

    public void setHigh(Double high) {
        this.high = high;
    }

    public void setLow(Double low) {
        this.low = low;
    }

    public void setClose(Double close) {
        this.close = close;
    }

    public void calculate() {
        result = high != null && low != null && close != null && close != 0 ? (high - low) / close * 100 : null;
    }

    public Double getResult() {
        return result;
    }
}
