package com.talrotia.android.iq.nstd.msg;

/**
 * A client the login may act for, as the trade server sends it in a clientInfo reply; the web pages get
 * it back as JSON (Gson).
 */
public class Client {

    private String clientId;
    private String clientName;

    public String getClientId() {
        return clientId;
    }
}
