package com.talrotia.android.iq.nstd.msg;

/**
 * Asks for the account figures of one client (all clients when clientId is unset), consolidated in consolidateCcy.
 */
public class AccountRequest extends MsgBase {

    private String clientId;
    private String consolidateCcy;

    public AccountRequest() {
        setMsgType("accountInfo");
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setConsolidateCcy(String consolidateCcy) {
        this.consolidateCcy = consolidateCcy;
    }
}
