package com.talrotia.android.iq.nstd.msg;

/**
 * Asks for one page of past trades between dateFrom and dateTo (yyyyMMdd).
 */
public class TradeHistRequest extends MsgBase {

    private String clientId;
    private int page;
    private String dateFrom;
    private String dateTo;
    private int pageSize;

    public TradeHistRequest() {
        setMsgType("tradeHist");
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
