/*
 * Holds one trade fill as a mutable bean and turns it, through getTradeHist, into a new
 * TradeHistStruct for display. Fill and exchange fill times are formatted along the way, and a
 * missing fill time becomes "N/A". The book-in and transfer-parent flags pick which of the two
 * times to show. Trades sort by trade reference in ascending string order.
 */
package com.talrotia.android.iq.nstd.msg;

import com.talrotia.android.iq.trade.struct.TradeHistStruct;

import app.trade.TradeUtils;

public class Trade implements Comparable<Trade> {

    private String accId;
    private String accType;
    private String bookInFlag;
    private String cancel;
    private String ccy;
    private String clientId;
    private int curPage;
    private String exchFillTime;
    private long exchFillTimeNanos;
    /**
     * exchangeId defaults to "HKG" and stockName to the empty string; both are package-private and
     * may be set directly within this package.
     */
    String exchangeId = "HKG";
    private String fillPrice;
    private long fillQty;
    private String fillTime;
    private long fillTimeNanos;
    private String orderSide;
    private String origOrderId;
    private String secId;
    String stockName = "";
    private String tradeRef;
    private String transferParentFlag;

    /**
     * Orders by tradeRef alone, so two trades with equal references compare as equal. A null
     * tradeRef on either side throws NullPointerException.
     */
    @Override
    public int compareTo(Trade o) {
        return tradeRef.compareTo(o.getTradeRef());
    }

    public String getAccId() {
        return accId;
    }

    public String getAccType() {
        return accType;
    }

    public String getBookInFlag() {
        return bookInFlag;
    }

    public String getCancel() {
        return cancel;
    }

    public String getCcy() {
        return ccy;
    }

    public String getClientId() {
        return clientId;
    }

    public int getCurPage() {
        return curPage;
    }

    public String getExchFillTime() {
        return exchFillTime;
    }

    public long getExchFillTimeNanos() {
        return exchFillTimeNanos;
    }

    public String getExchangeId() {
        return exchangeId;
    }

    public String getFillPrice() {
        return fillPrice;
    }

    public long getFillQty() {
        return fillQty;
    }

    public String getFillTime() {
        return fillTime;
    }

    public long getFillTimeNanos() {
        return fillTimeNanos;
    }

    public String getOrderSide() {
        return orderSide;
    }

    public String getOrigOrderId() {
        return origOrderId;
    }

    public String getSecId() {
        return secId;
    }

    public String getStockName() {
        return stockName;
    }

    /**
     * Builds a new TradeHistStruct with recordcount as its record index. The cancel and book-in
     * flags must be non-null because each is compared with equals. The transfer-parent flag must
     * be non-null too, unless book-in is "Y".
     */
    public TradeHistStruct getTradeHist(final int recordcount) {
        final TradeHistStruct trade = new TradeHistStruct();
        trade.setRecordIndex(recordcount);
        trade.setOrderType(getOrderSide());
        trade.setStockCode(getSecId());
        trade.setExePrice(getFillPrice());
        // Fill quantity becomes its decimal text, so 1500 gives "1500"; the fill price string
        // passes through unchanged.
        trade.setTradeQty(String.valueOf(getFillQty()));
        // A null exchange fill time is skipped, which leaves the struct's own value for that field
        // in place.
        if (getExchFillTime() != null) {
            trade.setExchFillTime(TradeUtils.formatDateTimeIso(getExchFillTime()));
        }
        // The exe time is never left unset: a null fill time becomes "N/A", and otherwise it is
        // formatted the same way as the exchange time.
        if (getFillTime() == null) {
            trade.setExeTime("N/A");
        } else {
            trade.setExeTime(TradeUtils.formatDateTimeIso(getFillTime()));
        }
        trade.setExeTimeNanos(getFillTimeNanos());
        trade.setExchFillTimeNanos(getExchFillTimeNanos());
        trade.setTradeRef(getTradeRef());
        trade.setClientId(getClientId());
        trade.setExchangeCode(getExchangeId());
        trade.setStockCurrency(getCcy());
        // Cancel is true only for the exact string "Y"; "y" or "N" gives false.
        trade.setCancel(getCancel().equals("Y"));
        trade.setBookInFlag(getBookInFlag());
        trade.setTransferParentFlag(getTransferParentFlag());
        // Reads both times back from the struct, so it must follow both setters above. If book-in
        // is "Y" or transfer-parent is "N", the exe time is chosen; otherwise the exchange fill
        // time is. With book-in "N" and transfer-parent "Y", the exchange fill time is used, and
        // it keeps the struct's own value if exchFillTime was null. The || short-circuits, so
        // transfer-parent is not read when book-in is "Y".
        trade.setShouldShowExeTime(getBookInFlag().equals("Y") || getTransferParentFlag().equals("N") ? trade.getExeTime() : trade.getExchFillTime());
        return trade;
    }

    public String getTradeRef() {
        return tradeRef;
    }

    public String getTransferParentFlag() {
        return transferParentFlag;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public void setBookInFlag(String bookInFlag) {
        this.bookInFlag = bookInFlag;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    public void setCcy(String ccy) {
        this.ccy = ccy;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public void setExchFillTime(String exchFillTime) {
        this.exchFillTime = exchFillTime;
    }

    public void setExchFillTimeNanos(long exchFillTimeNanos) {
        this.exchFillTimeNanos = exchFillTimeNanos;
    }

    public void setExchangeId(String exchangeId) {
        this.exchangeId = exchangeId;
    }

    public void setFillPrice(String fillPrice) {
        this.fillPrice = fillPrice;
    }

    public void setFillQty(long fillQty) {
        this.fillQty = fillQty;
    }

    public void setFillTime(String fillTime) {
        this.fillTime = fillTime;
    }

    public void setFillTimeNanos(long fillTimeNanos) {
        this.fillTimeNanos = fillTimeNanos;
    }

    public void setOrderSide(String orderSide) {
        this.orderSide = orderSide;
    }

    public void setOrigOrderId(String origOrderId) {
        this.origOrderId = origOrderId;
    }

    public void setSecId(String secId) {
        this.secId = secId;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setTradeRef(String tradeRef) {
        this.tradeRef = tradeRef;
    }

    public void setTransferParentFlag(String transferParentFlag) {
        this.transferParentFlag = transferParentFlag;
    }

}
