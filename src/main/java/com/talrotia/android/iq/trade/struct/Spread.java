package com.talrotia.android.iq.trade.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * Price spread (tick size) tables. The built-in tables are the SEHK ones: type 1 is Part A, the
 * standard table for shares, and type 3 is Part B for exchange-traded products. They are used
 * when the tables from the server cannot be read.
 */
public class Spread {

    public ArrayList<SpreadTable> tableList = new ArrayList<SpreadTable>();

    public Spread() {
        tableList.add(build(1, 0.01, new double[][] { { 0.25, 0.001 }, { 0.5, 0.005 }, { 10, 0.01 }, { 20, 0.02 },
                { 100, 0.05 }, { 200, 0.1 }, { 500, 0.2 }, { 1000, 0.5 }, { 2000, 1 }, { 5000, 2 }, { 9995, 5 } }));
        tableList.add(build(3, 0.01, new double[][] { { 1, 0.001 }, { 5, 0.002 }, { 10, 0.005 }, { 20, 0.01 },
                { 50, 0.02 }, { 100, 0.05 }, { 200, 0.1 }, { 500, 0.2 }, { 1000, 0.5 }, { 2000, 1 }, { 5000, 2 },
                { 9995, 5 } }));
    }

    /** Builds one table from its first price and rows of (priceTo, step). */
    static SpreadTable build(int type, double firstPrice, double[][] bands) {
        ArrayList<SpreadUnit> list = new ArrayList<SpreadUnit>();
        double from = firstPrice;
        for (double[] band : bands) {
            list.add(new SpreadUnit(type, from, band[0], band[1], 3, "SEHK", false));
            from = band[0];
        }
        return new SpreadTable(type, list);
    }

    /** One table: its type code and its bands in rising price order. */
    public static class SpreadTable {
        public int type;
        public List<SpreadUnit> list;

        public SpreadTable(int type, List<SpreadUnit> list) {
            this.type = type;
            this.list = list;
        }
    }

    /** One band: prices from priceFrom up to priceTo move in steps of spreadValue. */
    public static class SpreadUnit {
        public int type;
        public double priceFrom;
        public double priceTo;
        public double spreadValue;
        public int decimals;
        public String exchange;
        public boolean china;

        public SpreadUnit(int type, double priceFrom, double priceTo, double spreadValue, int decimals, String exchange, boolean china) {
            this.type = type;
            this.priceFrom = priceFrom;
            this.priceTo = priceTo;
            this.spreadValue = spreadValue;
            this.decimals = decimals;
            this.exchange = exchange;
            this.china = china;
        }
    }
}
