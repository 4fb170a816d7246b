package com.talrotia.android.iq.nstd.msg;

/**
 * Resumes a logged-in session on a new socket.
 */
public class ResumeSessionRequest extends MsgBase {

    private String loginId;
    private String deviceId;

    public ResumeSessionRequest() {
        setMsgType("resumeSession");
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
