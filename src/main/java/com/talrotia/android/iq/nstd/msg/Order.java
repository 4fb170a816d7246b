/*
 * Holds one order record as a mutable bean. Through getOrderDetails, it converts the record into a
 * new OrderStruct whose fields are copied, renamed or derived from this one. Most fields are
 * package-private, so classes in this package can set them directly as well as through the
 * setters. Orders sort by order time string in reverse, so a sorted list puts the greatest time
 * first.
 */
package com.talrotia.android.iq.nstd.msg;

import com.talrotia.android.iq.trade.struct.OrderStruct;

import app.trade.TradeUtils;

import app.ui.AppLog;

import java.util.Locale;

public class Order implements Comparable<Order> {

    private static final String TAG = "Order";
    /**
     * getOrderDetails leaves out accType, brokercomment, curPage, lastUpdateTime, osQty,
     * requestStatus, requestType and stockName; these are reached only through their own
     * accessors.
     */
    String accId;
    String accType;
    String brokercomment;
    String ccy;
    String clientId;
    int curPage;
    /**
     * Defaults to "HKG" until a setter or a direct write replaces it; stockName likewise starts as
     * an empty string rather than null.
     */
    String exchangeId = "HKG";
    long fillQty;
    private String goodtillDate;
    private String gtdFlag;
    long instructionSeq;
    String lastUpdateTime;
    String orderSide;
    String orderTime;
    String orderType;
    String origOrderId;
    private String origOrderType;
    long osQty;
    String price;
    long qty;
    String rejectReason;
    String requestStatus;
    String requestType;
    String secId;
    private String settleCcy;
    String status;
    String stockName = "";
    private String systemCancelFlag;

    /**
     * Negates the lexicographic comparison of orderTime, so the ordering is descending; for times
     * in the same fixed-width format, the later time sorts first. A null orderTime on either side
     * throws NullPointerException.
     */
    @Override
    public int compareTo(Order o) {
        return orderTime.compareTo(o.getOrderTime()) * -1;
    }

    public String getAccId() {
        return accId;
    }

    public String getAccType() {
        return accType;
    }

    public String getBrokercomment() {
        return brokercomment;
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

    public String getExchangeId() {
        return exchangeId;
    }

    public long getFillQty() {
        return fillQty;
    }

    public String getGoodtillDate() {
        return goodtillDate;
    }

    public String getGtdFlag() {
        return gtdFlag;
    }

    public long getInstructionSeq() {
        return instructionSeq;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Builds a new OrderStruct on each call, with recordcount stored as its record index. A
     * price string that does not parse as a double is logged, and the amount is then zero.
     */
    public OrderStruct getOrderDetails(final int recordcount) {

        final OrderStruct order = new OrderStruct();
        order.setRecordIndex(recordcount);
        // The struct's order type takes this order's side, while its queue type further down takes
        // this order's orderType.
        order.setOrderType(getOrderSide());

        order.setAccountId(getAccId());
        order.setClientId(getClientId());
        order.setExchangeCode(getExchangeId());
        order.setStockCode(getSecId());
        double price = 0;
        // Quantity is widened to double so that the amount product below is computed in floating
        // point. The cast back to long for the order quantity is exact for any value up to 2^53.
        final double qty = getQty();
        order.setOrderQty((long) qty);
        // A null price reaches Double.parseDouble and raises NullPointerException, which is caught
        // alongside NumberFormatException. In both cases no order price is set and the local price
        // stays 0.
        try {
            price = Double.parseDouble(getPrice());
            order.setOrderPrice(price);
        } catch (final NumberFormatException | NullPointerException e) {
            // The log names the order as the exchange id joined directly to the original order id,
            // followed by the raw price text.
            AppLog.log(TAG, String.format(Locale.getDefault(), "Order [%s%s] price [%s] not parsable.", getExchangeId(), getOrigOrderId(), getPrice()));
        }
        order.setRejectReason(getRejectReason());
        order.setGoodTillDate(getGoodtillDate());

        order.setSystemCancelFlag(getSystemCancelFlag());
        order.setGtdFlag(getGtdFlag());
        order.setInstructionSeq(getInstructionSeq());
        order.setSettleCcy(getSettleCcy());
        final double fqty = getFillQty();
        // Filled quantity becomes the executed quantity, again taken through double and cast back
        // to long.
        order.setExeQty((long) fqty);

        order.setStatus(getStatus());
        order.setStockCcy(getCcy());
        order.setQueueType(getOrderType());
        order.setOrigOrderType(getOrigOrderType());
        // The order time is passed through TradeUtils.formatDateTimeIso before it is stored, not
        // copied raw.
        order.setOrderDatetime(TradeUtils.formatDateTimeIso(getOrderTime()));
        // The reference number is the original order id, the same id the log message prints after
        // the exchange id.
        order.setRefNumber(getOrigOrderId());
        // Amount is the parsed price times the quantity; for example, price "12.5" and quantity
        // 400 give 5000.0.
        order.setAmount(price * qty);
        // Modify quantity is the unfilled remainder: quantity 400 with fill quantity 100 gives
        // 300. It is computed from qty and fillQty, not from the stored osQty.
        order.setModifyQty((long) (qty - fqty));
        return order;
    }

    public String getOrderSide() {
        return orderSide;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getOrigOrderId() {
        return origOrderId;
    }

    public String getOrigOrderType() {
        return origOrderType;
    }

    public long getOsQty() {
        return osQty;
    }

    public String getPrice() {
        return price;
    }

    public long getQty() {
        return qty;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getSecId() {
        return secId;
    }

    public String getSettleCcy() {
        return settleCcy;
    }

    public String getStatus() {
        return status;
    }

    public String getStockName() {
        return stockName;
    }

    public String getSystemCancelFlag() {
        return systemCancelFlag;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public void setBrokercomment(String brokercomment) {
        this.brokercomment = brokercomment;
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

    public void setExchangeId(String exchangeId) {
        this.exchangeId = exchangeId;
    }

    public void setFillQty(long fillQty) {
        this.fillQty = fillQty;
    }

    public void setGoodtillDate(String goodtillDate) {
        this.goodtillDate = goodtillDate;
    }

    public void setGtdFlag(String gtdFlag) {
        this.gtdFlag = gtdFlag;
    }

    public void setInstructionSeq(long instructionSeq) {
        this.instructionSeq = instructionSeq;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setOrderSide(String orderSide) {
        this.orderSide = orderSide;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setOrigOrderId(String origOrderId) {
        this.origOrderId = origOrderId;
    }

    public void setOrigOrderType(String origOrderType) {
        this.origOrderType = origOrderType;
    }

    public void setOsQty(long osQty) {
        this.osQty = osQty;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setQty(long qty) {
        this.qty = qty;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setSecId(String secId) {
        this.secId = secId;
    }

    public void setSettleCcy(String settleCcy) {
        this.settleCcy = settleCcy;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setSystemCancelFlag(String systemCancelFlag) {
        this.systemCancelFlag = systemCancelFlag;
    }

}
