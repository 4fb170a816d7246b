package com.talrotia.android.iq.nstd.msg;

import java.util.List;

/**
 * One page of past orders (msgType orderHist).
 */
public class OrderHistResponse extends ResponseMsg {

    private List<Order> orders;
    private int totalPage;

    public List<Order> getOrders() {
        return orders;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
