package com.talrotia.android.iq.nstd.msg;

/**
 * One order alert of a trade update: what happened to which order, and the fill for fills.
 */
public class Alert {
    private String alertType;
    private String time;
    private String stockCode;
    private String side;
    private String ccy;
    private String price;
    private String qty;
    private String rejectReason;
    private Trade trade;

    public String getAlertType() {
        return alertType;
    }

    public String getTime() {
        return time;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getSide() {
        return side;
    }

    public String getCcy() {
        return ccy;
    }

    public String getPrice() {
        return price;
    }

    public String getQty() {
        return qty;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public Trade getTrade() {
        return trade;
    }
}
