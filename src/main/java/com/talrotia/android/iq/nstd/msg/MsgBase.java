package com.talrotia.android.iq.nstd.msg;

/**
 * A trade-server message as sent and received over the trade connection (JSON through Gson):
 * its type, the client's running reference, and the session it belongs to.
 */
public class MsgBase {
    protected String msgType;
    protected String msgRef;
    protected String sessionId;

    public MsgBase() {
    }

    protected MsgBase(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgRef() {
        return msgRef;
    }

    public void setMsgRef(String msgRef) {
        this.msgRef = msgRef;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
