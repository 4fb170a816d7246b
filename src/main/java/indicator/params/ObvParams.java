package indicator.params;

/**
 * OBV: whether volume is weighted by the close.
 */
public class ObvParams {
    private boolean bwc = false;

    public boolean isBwc() {
        return bwc;
    }

    public void setBwc(boolean value) {
        bwc = value;
    }
}
