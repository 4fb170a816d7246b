package com.talrotia.android.iq.nstd.msg;

import java.util.List;

/**
 * Today's trades (msgType tradeBook).
 */
public class TradeBookResponse extends ResponseMsg {

    /** A book TradeStorage builds from what it holds (TradeConnection.register2 hands it on): a successful one. */
    public TradeBookResponse() {
        super("tradeBook");
        returnCode = SUCCESS;
    }

    private List<Trade> trades;

    public List<Trade> getTrades() {
        return trades;
    }

    public void setTrades(List<Trade> trades) {
        this.trades = trades;
    }
}
