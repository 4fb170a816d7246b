package app.model2;

import app.chart2.ChartData;

/**
 * Flag and chart data are fixed at construction; there are no setters.
 */
public class FlaggedValue {

    boolean flag;
    ChartData value;

    public FlaggedValue(boolean flag, ChartData value) {
        this.flag = flag;
        this.value = value;
    }

    public ChartData getValue() {
        return value;
    }

    public boolean isFlag() {
        return flag;
    }

}
