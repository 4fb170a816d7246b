package com.talrotia.android.iq.nstd.msg;

/**
 * The server ends the session, e.g. on a login elsewhere (msgType forceLogout).
 */
public class ForceUserLogout extends ResponseMsg {

    private String loginId;

    public String getLoginId() {
        return loginId;
    }
}
