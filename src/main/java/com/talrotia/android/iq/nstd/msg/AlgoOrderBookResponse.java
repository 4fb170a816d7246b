package com.talrotia.android.iq.nstd.msg;

import java.util.List;

/**
 * The condition (algo) orders (msgType algoOrderBook).
 */
public class AlgoOrderBookResponse extends ResponseMsg {

    private List<AlgoOrder> algoOrderList;

    public List<AlgoOrder> getAlgoOrderList() {
        return algoOrderList;
    }

    public void setAlgoOrderList(List<AlgoOrder> algoOrderList) {
        this.algoOrderList = algoOrderList;
    }
}
