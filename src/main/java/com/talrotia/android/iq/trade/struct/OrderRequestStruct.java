/*
 * Mutable holder for the fields of one order request, filled through setters and read back through
 * getters; no setter validates its input, so each value is stored exactly as given.
 */
package com.talrotia.android.iq.trade.struct;

public class OrderRequestStruct {
	private String exchangeId	;
	private String secId	;
	private String orderType	;
	/**
	 * Price is a double, so fractional prices are kept, while the quantity below is a whole-number
	 * long.
	 */
	private double price;
	private long qty;
	private	String orderSide;
	private	String settleCcy	;
	private	String toCC	;
	private	String origOrderId;
	/**
	 * Starts as "N" rather than null, so a request that never calls setConsiderationWarning still
	 * carries a value.
	 */
	private String considerationWarning = "N";
	/**
	 * Starts as an empty string, while the other String fields stay null until they are set.
	 */
	private String goodtillDate = "";
	private String clientId	;
	private String accType	;
	private	String accId	;
	private	String sessionId	;
	private String tradingSession;	
	
	public String getAccId() {
		return accId;
	}
	public String getAccType() {
		return accType;
	}
	public String getClientId() {
		return clientId;
	}
	public String getConsiderationWarning() {
		return considerationWarning;
	}
	public String getExchangeId() {
		return exchangeId;
	}
	public String getGoodtillDate() {
		return goodtillDate;
	}
	public String getOrderSide() {
		return orderSide;
	}
	public String getOrderType() {
		return orderType;
	}
	public String getOrigOrderId() {
		return origOrderId;
	}
	public double getPrice() {
		return price;
	}
	public long getQty() {
		return qty;
	}
	public String getSecId() {
		return secId;
	}
	public String getSessionId() {
		return sessionId;
	}
	
	public String getSettleCcy() {
		return settleCcy;
	}
	
	public String getToCC() {
		return toCC;
	}
	public String getTradingSession() {
		return tradingSession;
	}
	public void setAccId(String accId) {
		this.accId = accId;
	}
	public void setAccType(String accType) {
		this.accType = accType;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	/**
	 * Overwrites the "N" default; any string, null included, is accepted as is.
	 */
	public void setConsiderationWarning(String considerationWarning) {
		this.considerationWarning = considerationWarning;
	}
	public void setExchangeId(String exchangeId) {
		this.exchangeId = exchangeId;
	}
	/**
	 * Passing null here replaces the empty-string default with null.
	 */
	public void setGoodtillDate(String goodtillDate) {
		this.goodtillDate = goodtillDate;
	}
	public void setOrderSide(String orderSide) {
		this.orderSide = orderSide;
	}
	
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public void setOrigOrderId(String origOrderId) {
		this.origOrderId = origOrderId;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	/**
	 * There is no range check, so zero or negative quantities are stored unchanged.
	 */
	public void setQty(long qty) {
		this.qty = qty;
	}
	public void setSecId(String secId) {
		this.secId = secId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public void setSettleCcy(String settleCcy) {
		this.settleCcy = settleCcy;
	}
	
	public void setToCC(String toCC) {
		this.toCC = toCC;
	}
	
	/**
	 * Stored as given; this field is kept apart from sessionId, and neither setter touches the
	 * other.
	 */
	public void setTradingSession(String tradingSession) {
		this.tradingSession = tradingSession;
	}
	
}
