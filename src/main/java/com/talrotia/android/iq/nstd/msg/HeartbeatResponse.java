package com.talrotia.android.iq.nstd.msg;

/**
 * Server heartbeat (msgType heartbeat).
 */
public class HeartbeatResponse extends ResponseMsg {
}
