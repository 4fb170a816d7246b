package app.quote;

/**
 * The prices a stock's small chart is drawn against (StockChartPresenter): the previous close its
 * baseline is drawn at and the latest price. NaN while unknown.
 */
public class IpoStock {
    public double prevClose = Double.NaN;
    public double lastPrice = Double.NaN;

    /** The change of the latest price from the previous close, NaN while either is unknown. */
    public double change() {
        return lastPrice - prevClose;
    }
}
