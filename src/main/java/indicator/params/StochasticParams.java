package indicator.params;

/**
 * Stochastic oscillator: %K and %D periods (slowK/slowD are the slow variant's names for them); type 0 slow, 1 fast.
 */
public class StochasticParams {
    private int k = 14;
    private int d = 3;
    private int type = 0;

    public int getK() {
        return k;
    }

    public void setK(int value) {
        k = value;
    }

    public int getSlowK() {
        return k;
    }

    public void setSlowK(int value) {
        k = value;
    }

    public int getD() {
        return d;
    }

    public void setD(int value) {
        d = value;
    }

    public int getSlowD() {
        return d;
    }

    public void setSlowD(int value) {
        d = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int value) {
        type = value;
    }
}
