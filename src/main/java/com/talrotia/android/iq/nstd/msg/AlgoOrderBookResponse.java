package com.talrotia.android.iq.nstd.msg;

import java.util.List;

/**
 * The condition (algo) orders (msgType algoOrderBook).
 */
public class AlgoOrderBookResponse extends ResponseMsg {

    /** A book TradeStorage builds from what it holds (TradeConnection.register2 hands it on): a successful one. */
    public AlgoOrderBookResponse() {
        super("algoOrderBook");
        returnCode = SUCCESS;
    }

    private List<AlgoOrder> algoOrderList;

    public List<AlgoOrder> getAlgoOrderList() {
        return algoOrderList;
    }

    public void setAlgoOrderList(List<AlgoOrder> algoOrderList) {
        this.algoOrderList = algoOrderList;
    }
}
