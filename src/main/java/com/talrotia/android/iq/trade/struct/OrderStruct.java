/*
 * Mutable record for one listed order, holding account, instrument, price, quantity, status and
 * timing fields that are set one by one through setters. Its natural ordering sorts by the order
 * date-time text in descending order. The original order type is read with a fallback to the queue
 * type.
 */
package com.talrotia.android.iq.trade.struct;

import androidx.annotation.NonNull;

public class OrderStruct implements Comparable<OrderStruct>{

	/**
	 * The first block of fields starts at empty strings and zeros, so reading them before any
	 * setter is called does not yield null.
	 */
	private int recordIndex 	= 0;
	private String accountId 	= "";
	private String orderType 	= "";
	private String stockCode 	= "";
	private String stockName 	= "";
	private double orderPrice 	= 0;
	/**
	 * Quantities are whole-number longs, while prices and amount are doubles.
	 */
	private long orderQty 		= 0;
	private double avgExePrice 	= 0;
	private long exeQty 		= 0;
	private String status 		= "";
	private String queueType 	= "";
	private String origOrderType= "";
	private String orderDatetime= "";
	private String refNumber 	= "";
	private double amount 		= 0;
	private long modifyQty 		= 0;
	private String stockCcy 	= "";

	/**
	 * Most fields from here down have no initialiser: clientId, settleCcy, gtdFlag, rejectReason
	 * and systemCancelFlag are null and instructionSeq is 0 until set, while goodTillDate and
	 * exchangeCode start empty.
	 */
	private long instructionSeq;
	private String clientId;
	private String settleCcy;
	private String goodTillDate = "";
	private String exchangeCode = "";
    private String gtdFlag;
    private String rejectReason;
    private String systemCancelFlag;

    public String getAccountId() {
		return accountId;
	}

	public double getAmount() {
		return amount;
	}

	public double getAvgExePrice() {
		return avgExePrice;
	}

	public String getClientId() {
		return clientId;
	}

	public String getExchangeCode() {
		return exchangeCode;
	}

	public long getExeQty() {
		return exeQty;
	}

	public String getGoodTillDate() {
		return goodTillDate;
	}

    public String getGtdFlag() {
        return gtdFlag;
    }

    public long getInstructionSeq() {
		return instructionSeq;
	}

	public long getModifyQty() {
		return modifyQty;
	}

	public String getOrderDatetime() {
		return orderDatetime;
	}

	public double getOrderPrice() {
		return orderPrice;
	}

	public long getOrderQty() {
		return orderQty;
	}

	public String getOrderType() {
		return orderType;
	}

	// falls back to the queue type when no original order type was set
	public String getOrigOrderType() {

		// Because origOrderType starts as an empty string, the queue type is returned only after
		// setOrigOrderType(null) has been called; an empty string is returned as is.
		return (origOrderType == null) ? getQueueType() : origOrderType;

	}

	public String getQueueType() {
		return queueType;
	}

	public int getRecordIndex() {
		return recordIndex;
	}

	public String getRefNumber() {
		return refNumber;
	}

    public String getRejectReason() {
        return rejectReason;
    }

    public String getSettleCcy() {
		return settleCcy;
	}

	public String getStatus() {
		return status;
	}

	public String getStockCcy() {
		return stockCcy;
	}

	public String getStockCode() {
		return stockCode;
	}

	public String getStockName() {
		return stockName;
	}

    public String getSystemCancelFlag() {
        return systemCancelFlag;
    }

    public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setAvgExePrice(double avgExePrice) {
		this.avgExePrice = avgExePrice;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}

	public void setExeQty(long exeQty) {
		this.exeQty = exeQty;
	}

	public void setGoodTillDate(String goodTillDate) {
		this.goodTillDate = goodTillDate;
	}

    public void setGtdFlag(String gtdFlag) {
        this.gtdFlag = gtdFlag;
    }

    public void setInstructionSeq(long instructionSeq) {
		this.instructionSeq = instructionSeq;
	}

	/**
	 * modifyQty is stored independently of orderQty and exeQty, and no setter keeps the three
	 * consistent.
	 */
	public void setModifyQty(long modifyQty) {
		this.modifyQty = modifyQty;
	}

	/**
	 * The value set here is the only sort key that compareTo uses, so its text format decides list
	 * order.
	 */
	public void setOrderDatetime(String orderDatetime) {
		this.orderDatetime = orderDatetime;
	}

	public void setOrderPrice(double orderPrice) {
		this.orderPrice = orderPrice;
	}

	public void setOrderQty(long orderQty) {
		this.orderQty = orderQty;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	/**
	 * Passing null here makes getOrigOrderType report the queue type instead.
	 */
	public void setOrigOrderType(String origOrderType) {
		this.origOrderType = origOrderType;
	}
	
	public void setQueueType(String queueType) {
		this.queueType = queueType;
	}

	public void setRecordIndex(int recordIndex) {
		this.recordIndex = recordIndex;
	}

	public void setRefNumber(String refNumber) {
		this.refNumber = refNumber;
	}

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public void setSettleCcy(String settleCcy) {
		this.settleCcy = settleCcy;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStockCcy(String stockCcy) {
		this.stockCcy = stockCcy;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

    public void setSystemCancelFlag(String systemCancelFlag) {
        this.systemCancelFlag = systemCancelFlag;
    }

    // newest order first
    @Override
	public int compareTo(@NonNull OrderStruct another) {

		// Compares the date-time text character by character, so the order is chronological only
		// when every value uses the same fixed-width, most-significant-first layout; negating the
		// result puts the larger string first. A null orderDatetime on either side throws
		// NullPointerException.
		return this.orderDatetime.compareTo(another.getOrderDatetime()) * -1;

	}

}
