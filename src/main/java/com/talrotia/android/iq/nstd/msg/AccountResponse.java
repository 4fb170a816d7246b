package com.talrotia.android.iq.nstd.msg;

import java.util.List;

/**
 * The account figures of the session's clients (msgType accountInfo).
 */
public class AccountResponse extends ResponseMsg {

    private List<Account> accounts;

    public List<Account> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
    }
}
