package com.talrotia.android.iq.nstd.msg;

/**
 * Asks for today's trades.
 */
public class TradeBookRequest extends MsgBase {

    public TradeBookRequest() {
        setMsgType("tradeBook");
    }
}
