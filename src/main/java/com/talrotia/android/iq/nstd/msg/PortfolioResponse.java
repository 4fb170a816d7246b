package com.talrotia.android.iq.nstd.msg;

import java.util.List;

/**
 * The holdings of the session's accounts (msgType portfolio).
 */
public class PortfolioResponse extends ResponseMsg {

    /** A book TradeStorage builds from what it holds (TradeConnection.register2 hands it on): a successful one. */
    public PortfolioResponse() {
        super("portfolio");
        returnCode = SUCCESS;
    }

    private List<Portfolio> portfolios;

    public List<Portfolio> getPortfolios() {
        return portfolios;
    }

    public void setPortfolios(List<Portfolio> portfolios) {
        this.portfolios = portfolios;
    }
}
