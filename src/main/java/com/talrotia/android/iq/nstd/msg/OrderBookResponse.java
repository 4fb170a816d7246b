package com.talrotia.android.iq.nstd.msg;

import java.util.List;

/**
 * The order book (msgType orderBook).
 */
public class OrderBookResponse extends ResponseMsg {

    private List<Order> orders;

    public List<Order> getOrders() {
        return orders;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }
}
