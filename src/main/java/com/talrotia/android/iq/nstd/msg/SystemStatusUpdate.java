package com.talrotia.android.iq.nstd.msg;

/**
 * Trading system status notice (msgType sysStatus).
 */
public class SystemStatusUpdate extends ResponseMsg {

    private String status;

    public String getStatus() {
        return status;
    }
}
