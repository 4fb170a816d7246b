package com.talrotia.android.iq.nstd.msg;

import java.util.List;

/**
 * The clients the login may act for (msgType clientInfo).
 */
public class ClientInfoResponse extends ResponseMsg {

    private List<Client> clients;

    public List<Client> getClients() {
        return clients;
    }
}
