package indicator.params;

/**
 * Bollinger Bands: period and number of standard deviations.
 */
public class BollingerParams {
    private int interval = 20;
    private double noStdDev = 2.0;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int value) {
        interval = value;
    }

    public double getNoStdDev() {
        return noStdDev;
    }

    public void setNoStdDev(double value) {
        noStdDev = value;
    }
}
