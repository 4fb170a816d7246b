package com.talrotia.android.iq.nstd.msg;

import java.util.List;

/**
 * The account figures of the session's clients (msgType accountInfo).
 */
public class AccountResponse extends ResponseMsg {

    /** A book TradeStorage builds from what it holds (TradeConnection.register2 hands it on): a successful one. */
    public AccountResponse() {
        super("accountInfo");
        returnCode = SUCCESS;
    }

    private List<Account> accounts;

    public List<Account> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
    }
}
