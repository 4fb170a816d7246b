package indicator.params;

/**
 * Four moving-average periods with their switches; type 0 simple, 1 exponential, 2 weighted.
 */
public class MovingAverageParams {
    private int ma1 = 10;
    private int ma2 = 20;
    private int ma3 = 50;
    private int ma4 = 100;
    private boolean ma1Enabled = true;
    private boolean ma2Enabled = true;
    private boolean ma3Enabled = true;
    private boolean ma4Enabled = true;
    private int type = 0;

    public int getMa1() {
        return ma1;
    }

    public void setMa1(int value) {
        ma1 = value;
    }

    public int getMa2() {
        return ma2;
    }

    public void setMa2(int value) {
        ma2 = value;
    }

    public int getMa3() {
        return ma3;
    }

    public void setMa3(int value) {
        ma3 = value;
    }

    public int getMa4() {
        return ma4;
    }

    public void setMa4(int value) {
        ma4 = value;
    }

    public boolean isMa1Enabled() {
        return ma1Enabled;
    }

    public void setMa1Enabled(boolean value) {
        ma1Enabled = value;
    }

    public boolean isMa2Enabled() {
        return ma2Enabled;
    }

    public void setMa2Enabled(boolean value) {
        ma2Enabled = value;
    }

    public boolean isMa3Enabled() {
        return ma3Enabled;
    }

    public void setMa3Enabled(boolean value) {
        ma3Enabled = value;
    }

    public boolean isMa4Enabled() {
        return ma4Enabled;
    }

    public void setMa4Enabled(boolean value) {
        ma4Enabled = value;
    }

    public int get_type() {
        return type;
    }

    public void set_type(int value) {
        type = value;
    }
}
