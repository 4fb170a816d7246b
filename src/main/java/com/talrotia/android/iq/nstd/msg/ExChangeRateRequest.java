package com.talrotia.android.iq.nstd.msg;

/**
 * Asks for the exchange rates against HKD.
 */
public class ExChangeRateRequest extends MsgBase {

    public ExChangeRateRequest() {
        setMsgType("exRate");
    }
}
