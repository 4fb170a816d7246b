package app.lanlatix;

/**
 * One of the user's eIPO applications as the trade server lists it ("appList"); every value is
 * kept as the text it came as.
 */
public class AppListItem {
    private String allottedShare;
    private String appAmt;
    private String clientIntDay;
    private String clientRebateRate;
    private String creationDate;
    private String depositAmt;
    private String estIntAmt;
    private String handlingFee;
    private String handlingFeeCcy;
    private String intRate;
    private String ipoId;
    private String isMargin;
    private String loanAmt;
    private String marginRatio;
    private String quantity;
    private String refundAmt;
    private String remarkCn;
    private String remarkEn;
    private String remarkTw;
    private String reqId;
    private String status;
    private String stockCcy;
    private String stockCode;
    private String stockNameCn;
    private String stockNameEn;
    private String stockNameTw;
    private String totalAmountPayment;

    public void setAllottedShare(String allottedShare) {
        this.allottedShare = allottedShare;
    }

    public String getAllottedShare() {
        return allottedShare;
    }

    public void setAppAmt(String appAmt) {
        this.appAmt = appAmt;
    }

    public String getAppAmount() {
        return appAmt;
    }

    public void setClientIntDay(String clientIntDay) {
        this.clientIntDay = clientIntDay;
    }

    public void setClientRebateRate(String clientRebateRate) {
        this.clientRebateRate = clientRebateRate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setDepositAmt(String depositAmt) {
        this.depositAmt = depositAmt;
    }

    public void setEstIntAmt(String estIntAmt) {
        this.estIntAmt = estIntAmt;
    }

    public void setHandlingFee(String handlingFee) {
        this.handlingFee = handlingFee;
    }

    public void setHandlingFeeCcy(String handlingFeeCcy) {
        this.handlingFeeCcy = handlingFeeCcy;
    }

    public String getHandlingFeeCcy() {
        return handlingFeeCcy;
    }

    public void setIntRate(String intRate) {
        this.intRate = intRate;
    }

    public void setIpoId(String ipoId) {
        this.ipoId = ipoId;
    }

    public void setIsMargin(String isMargin) {
        this.isMargin = isMargin;
    }

    public void setLoanAmt(String loanAmt) {
        this.loanAmt = loanAmt;
    }

    public void setMarginRatio(String marginRatio) {
        this.marginRatio = marginRatio;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setRefundAmt(String refundAmt) {
        this.refundAmt = refundAmt;
    }

    public String getRefundAmount() {
        return refundAmt;
    }

    public void setRemarkCn(String remarkCn) {
        this.remarkCn = remarkCn;
    }

    public void setRemarkEn(String remarkEn) {
        this.remarkEn = remarkEn;
    }

    public void setRemarkTw(String remarkTw) {
        this.remarkTw = remarkTw;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getRequestId() {
        return reqId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setStockCcy(String stockCcy) {
        this.stockCcy = stockCcy;
    }

    public String getStockCcy() {
        return stockCcy;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setStockNameCn(String stockNameCn) {
        this.stockNameCn = stockNameCn;
    }

    public String getStockNameCn() {
        return stockNameCn;
    }

    public void setStockNameEn(String stockNameEn) {
        this.stockNameEn = stockNameEn;
    }

    public String getStockNameEn() {
        return stockNameEn;
    }

    public void setStockNameTw(String stockNameTw) {
        this.stockNameTw = stockNameTw;
    }

    public void setTotalAmountPayment(String totalAmountPayment) {
        this.totalAmountPayment = totalAmountPayment;
    }
}
