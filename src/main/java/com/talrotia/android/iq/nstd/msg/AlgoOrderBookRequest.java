package com.talrotia.android.iq.nstd.msg;

/**
 * Asks for the condition (algo) orders.
 */
public class AlgoOrderBookRequest extends MsgBase {

    public AlgoOrderBookRequest() {
        setMsgType("algoOrderBook");
    }
}
