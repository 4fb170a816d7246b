package indicator.params;

/**
 * RSI: period and the period of its moving average.
 */
public class RsiParams {
    private int interval = 14;
    private int sma = 6;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int value) {
        interval = value;
    }

    public int getSma() {
        return sma;
    }

    public void setSma(int value) {
        sma = value;
    }
}
