package com.talrotia.android.iq.nstd.msg;

/**
 * Asks for the holdings of every account of the session.
 */
public class PortfolioRequest extends MsgBase {

    public PortfolioRequest() {
        setMsgType("portfolio");
    }
}
