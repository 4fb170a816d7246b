package indicator.params;

/**
 * DMI: period, and whether ADXR is shown.
 */
public class DmiParams {
    private int interval = 14;
    private boolean showAdxr = true;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int value) {
        interval = value;
    }

    public boolean isShowAdxr() {
        return showAdxr;
    }

    public void setShowAdxr(boolean value) {
        showAdxr = value;
    }
}
