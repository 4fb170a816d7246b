package com.talrotia.android.iq.nstd.msg;

/**
 * Local notice of a lost or failed trade connection (msgType connection); returnCode -1 failed, -2 lost.
 */
public class ConnectionUpdate extends ResponseMsg {

    public ConnectionUpdate() {
        setMsgType("connection");
    }
}
