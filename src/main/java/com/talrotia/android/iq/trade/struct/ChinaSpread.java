package com.talrotia.android.iq.trade.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * Price spread tables of the Shanghai and Shenzhen markets: type 1 shares move in steps of 0.01,
 * type 2 funds and bonds in steps of 0.001.
 */
public class ChinaSpread {

    public ArrayList<Spread.SpreadTable> tableList = new ArrayList<Spread.SpreadTable>();

    public ChinaSpread() {
        ArrayList<Spread.SpreadUnit> shares = new ArrayList<Spread.SpreadUnit>();
        shares.add(new Spread.SpreadUnit(1, 0.01, 9999.99, 0.01, 2, "SSE", true));
        tableList.add(new Spread.SpreadTable(1, shares));
        ArrayList<Spread.SpreadUnit> funds = new ArrayList<Spread.SpreadUnit>();
        funds.add(new Spread.SpreadUnit(2, 0.001, 9999.999, 0.001, 3, "SSE", true));
        tableList.add(new Spread.SpreadTable(2, funds));
    }
}
