package com.talrotia.android.iq.nstd.msg;

import java.util.List;

/**
 * One page of past trades (msgType tradeHist).
 */
public class TradeHistResponse extends ResponseMsg {

    private List<Trade> trades;
    private int totalPage;

    public List<Trade> getTrades() {
        return trades;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
