/*
 * Holds one instruction's fields as a plain mutable bean that is filled through its setters and
 * read back through its getters. Every getter returns its field unchanged except the condition
 * time-to-send. That value is reformatted into a shorter time string on each read, while the
 * stored value stays as it was set.
 */
package com.talrotia.android.iq.nstd.msg;

import app.trade.TradeUtils;

public class Instruction {

    /**
     * Flags and codes are kept as strings exactly as received, and no getter or setter checks
     * their values.
     */
    private String allOrNothing;
    private String brokerComment;
    private String conditionIsStopLoss;
    /**
     * Prices are doubles, and the sequence and quantity are longs, so unset numeric fields read as
     * zero while unset string fields read as null.
     */
    private double conditionPrice;
    private String conditionStatus;
    private String conditionTimeToSend;
    private String conditionType;
    private String confirmFlag;
    private String errorCode;
    private long instructionSeq;
    private String lastUpdateTime;
    private double orderPrice;
    private long orderQty;
    private String orderSide;
    private String orderType;
    private String tradeClass;

    public String getAllOrNothing() {
        return allOrNothing;
    }

    public String getBrokerComment() {
        return brokerComment;
    }

    public String getConditionIsStopLoss() {
        return conditionIsStopLoss;
    }

    public double getConditionPrice() {
        return conditionPrice;
    }

    public String getConditionStatus() {
        return conditionStatus;
    }

    /**
     * Formats the stored value with TradeUtils.formatDateTimeIso, then keeps the characters from
     * index 11 up to, but not including, the last colon. For a formatted string shaped
     * yyyy-MM-ddTHH:mm:ss, index 11 is the first hour digit and the last colon comes just before
     * the seconds, so the result has the form HH:mm.
     */
    public String getConditionTimeToSend() {
        final String _timeDisplay = TradeUtils.formatDateTimeIso(conditionTimeToSend);
        // A blank formatted result, including one made only of spaces, returns the empty string
        // before any substring is taken.
        if (_timeDisplay.trim().equals("")) {
            return "";
        }
        // A non-blank result needs at least 11 characters and a last colon at index 11 or later;
        // otherwise substring throws StringIndexOutOfBoundsException.
        return _timeDisplay.substring(11, _timeDisplay.lastIndexOf(":"));
    }

    public String getConditionType() {
        return conditionType;
    }

    public String getConfirmFlag() {
        return confirmFlag;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public long getInstructionSeq() {
        return instructionSeq;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public long getOrderQty() {
        return orderQty;
    }

    public String getOrderSide() {
        return orderSide;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getTradeClass() {
        return tradeClass;
    }

    public void setAllOrNothing(String allOrNothing) {
        this.allOrNothing = allOrNothing;
    }

    public void setBrokerComment(String brokerComment) {
        this.brokerComment = brokerComment;
    }

    public void setConditionIsStopLoss(String conditionIsStopLoss) {
        this.conditionIsStopLoss = conditionIsStopLoss;
    }

    public void setConditionPrice(double conditionPrice) {
        this.conditionPrice = conditionPrice;
    }

    public void setConditionStatus(String conditionStatus) {
        this.conditionStatus = conditionStatus;
    }

    public void setConditionTimeToSend(String conditionTimeToSend) {
        this.conditionTimeToSend = conditionTimeToSend;
    }

    public void setConditionType(String conditionType) {
        this.conditionType = conditionType;
    }

    public void setConfirmFlag(String confirmFlag) {
        this.confirmFlag = confirmFlag;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setInstructionSeq(long instructionSeq) {
        this.instructionSeq = instructionSeq;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setOrderPrice(double orderPrice) {
        this.orderPrice = orderPrice;
    }

    public void setOrderQty(long orderQty) {
        this.orderQty = orderQty;
    }

    public void setOrderSide(String orderSide) {
        this.orderSide = orderSide;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setTradeClass(String tradeClass) {
        this.tradeClass = tradeClass;
    }

}
