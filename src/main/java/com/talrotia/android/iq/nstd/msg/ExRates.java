package com.talrotia.android.iq.nstd.msg;

/**
 * One exchange rate: units of HKD for one unit of fromCcy.
 */
public class ExRates {

    private String fromCcy;
    private String toCcy;
    private double exRate;

    public String getFromCcy() {
        return fromCcy;
    }

    public String getToCcy() {
        return toCcy;
    }

    public double getExRate() {
        return exRate;
    }
}
