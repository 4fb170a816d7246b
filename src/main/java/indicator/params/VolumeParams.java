package indicator.params;

/**
 * Volume: period of its moving average.
 */
public class VolumeParams {
    private int sma = 20;

    public int getSma() {
        return sma;
    }

    public void setSma(int value) {
        sma = value;
    }
}
