package indicator.params;

/**
 * Rate of change: period.
 */
public class RocParams {
    private int interval = 12;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int value) {
        interval = value;
    }
}
