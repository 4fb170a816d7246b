package com.talrotia.android.iq.nstd.msg;

/**
 * Keeps the trade session alive (msgType heartbeat).
 */
public class HeartbeatRequest extends MsgBase {

    public HeartbeatRequest() {
        setMsgType("heartbeat");
    }
}
