package com.talrotia.android.iq.hybrid.Corporate;

import com.talrotia.android.iq.hybrid.eStatement.EStatementFragment;

import app.account.AppConfig;

/**
 * Corporate actions of the client's holdings: the broker's corporate-action web page
 * (AppConfig.corpactionUrl) for the session logged in.
 */
public class CorporateFragment extends EStatementFragment {

    @Override
    protected String pageUrl() {
        return AppConfig.corpactionUrl;
    }

    /** Opens the corporate-action list again (a push or a link asked for it). */
    public void showCorporateContent() {
        sendRequest();
    }
}
