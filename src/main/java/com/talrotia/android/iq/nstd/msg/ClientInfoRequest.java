package com.talrotia.android.iq.nstd.msg;

/**
 * Asks for the clients the login may act for; an empty clientId means all of them.
 */
public class ClientInfoRequest extends MsgBase {

    private String clientId;

    public ClientInfoRequest() {
        setMsgType("clientInfo");
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
