package com.talrotia.android.iq.nstd.msg;

import java.util.Map;

/**
 * Asks for the order book; after a reconnect, fromOrderId (exchange to last order id) and osOrderId
 * (exchange to its pending order ids, comma separated) limit it to orders changed since.
 */
public class OrderBookRequest extends MsgBase {

    private Map<String, String> fromOrderId;
    private Map<String, String> osOrderId;

    public OrderBookRequest() {
        setMsgType("orderBook");
    }

    public void setFromOrderId(Map<String, String> fromOrderId) {
        this.fromOrderId = fromOrderId;
    }

    public void setOsOrderId(Map<String, String> osOrderId) {
        this.osOrderId = osOrderId;
    }
}
