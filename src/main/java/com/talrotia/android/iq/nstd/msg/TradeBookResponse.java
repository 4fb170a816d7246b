package com.talrotia.android.iq.nstd.msg;

import java.util.List;

/**
 * Today's trades (msgType tradeBook).
 */
public class TradeBookResponse extends ResponseMsg {

    private List<Trade> trades;

    public List<Trade> getTrades() {
        return trades;
    }

    public void setTrades(List<Trade> trades) {
        this.trades = trades;
    }
}
