package com.talrotia.android.iq.nstd.msg;

import java.util.List;

/**
 * The order book (msgType orderBook).
 */
public class OrderBookResponse extends ResponseMsg {

    /** A book TradeStorage builds from what it holds (TradeConnection.register2 hands it on): a successful one. */
    public OrderBookResponse() {
        super("orderBook");
        returnCode = SUCCESS;
    }

    private List<Order> orders;

    public List<Order> getOrders() {
        return orders;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }
}
