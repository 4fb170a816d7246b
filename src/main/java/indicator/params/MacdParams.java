package indicator.params;

/**
 * MACD: fast and slow EMA periods and the signal period.
 */
public class MacdParams {
    private int macd1 = 12;
    private int macd2 = 26;
    private int diff = 9;

    public int getMacd1() {
        return macd1;
    }

    public void setMacd1(int value) {
        macd1 = value;
    }

    public int getMacd2() {
        return macd2;
    }

    public void setMacd2(int value) {
        macd2 = value;
    }

    public int getDiff() {
        return diff;
    }

    public void setDiff(int value) {
        diff = value;
    }
}
