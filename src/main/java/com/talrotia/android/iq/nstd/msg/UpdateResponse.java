package com.talrotia.android.iq.nstd.msg;

import java.util.ArrayList;
import java.util.List;

/**
 * A "tradeUpdate" push from the trade server: what changed in the user's accounts, one order, one
 * trade or one position, and any price alerts triggered.
 */
public class UpdateResponse extends ResponseMsg {
    private List<Account> accounts = new ArrayList<>();
    private Order order;
    private Trade trade;
    private Portfolio portfolio;
    private List<Alert> alerts = new ArrayList<>();

    public UpdateResponse() {
        super("tradeUpdate");
    }

    public List<Account> getAccounts() {
        return accounts;
    }

    public Order getOrder() {
        return order;
    }

    public Trade getTrade() {
        return trade;
    }

    public Portfolio getPortfolio() {
        return portfolio;
    }

    public List<Alert> getAlerts() {
        return alerts;
    }
}
