package com.talrotia.android.iq.trade.struct;

/**
 * One executed trade as the trade-history screens list it (built by Trade.getTradeHist): side,
 * stock, fill price and quantity, execution and exchange fill times (with their nanoseconds), the
 * trade reference, account and exchange, and the cancel, book-in and transfer flags.
 */
public class TradeHistStruct {

	private int recordIndex;
	private String orderType;
	private String stockCode;
	private String stockName;
	private String stockCurrency;
	private String exePrice;
	private String tradeQty;
	private String exeTime;
	private long exeTimeNanos;
	private String exchFillTime;
	private long exchFillTimeNanos;
	private String tradeRef;
	private String origOrderId;
	private String clientId;
	private String exchangeCode;
	private boolean cancel;
	private String bookInFlag = "";
	private String transferParentFlag = "";
	private String shouldShowExeTime;

	public int getRecordIndex() { return recordIndex; }
	public void setRecordIndex(int recordIndex) { this.recordIndex = recordIndex; }

	/** The side of the trade (buy or sell). */
	public String getOrderType() { return orderType; }
	public void setOrderType(String orderType) { this.orderType = orderType; }

	public String getStockCode() { return stockCode; }
	public void setStockCode(String stockCode) { this.stockCode = stockCode; }

	public String getStockName() { return stockName; }
	public void setStockName(String stockName) { this.stockName = stockName; }

	public String getStockCurrency() { return stockCurrency; }
	public void setStockCurrency(String stockCurrency) { this.stockCurrency = stockCurrency; }

	public String getExePrice() { return exePrice; }
	public void setExePrice(String exePrice) { this.exePrice = exePrice; }

	public String getTradeQty() { return tradeQty; }
	public void setTradeQty(String tradeQty) { this.tradeQty = tradeQty; }

	public String getExeTime() { return exeTime; }
	public void setExeTime(String exeTime) { this.exeTime = exeTime; }

	public long getExeTimeNanos() { return exeTimeNanos; }
	public void setExeTimeNanos(long exeTimeNanos) { this.exeTimeNanos = exeTimeNanos; }

	public String getExchFillTime() { return exchFillTime; }
	public void setExchFillTime(String exchFillTime) { this.exchFillTime = exchFillTime; }

	public long getExchFillTimeNanos() { return exchFillTimeNanos; }
	public void setExchFillTimeNanos(long exchFillTimeNanos) { this.exchFillTimeNanos = exchFillTimeNanos; }

	public String getTradeRef() { return tradeRef; }
	public void setTradeRef(String tradeRef) { this.tradeRef = tradeRef; }

	/** The reference shown and sorted on: the trade reference. */
	public String getRefNumber() { return tradeRef; }

	public String getOrigOrderId() { return origOrderId; }
	public void setOrigOrderId(String origOrderId) { this.origOrderId = origOrderId; }

	public String getClientId() { return clientId; }
	public void setClientId(String clientId) { this.clientId = clientId; }

	public String getExchangeCode() { return exchangeCode; }
	public void setExchangeCode(String exchangeCode) { this.exchangeCode = exchangeCode; }
	public String getExchangeId() { return exchangeCode; }

	public boolean isCancel() { return cancel; }
	public void setCancel(boolean cancel) { this.cancel = cancel; }

	public String getBookInFlag() { return bookInFlag; }
	public void setBookInFlag(String bookInFlag) { this.bookInFlag = bookInFlag; }

	public String getTransferParentFlag() { return transferParentFlag; }
	public void setTransferParentFlag(String transferParentFlag) { this.transferParentFlag = transferParentFlag; }

	/** The time the row shows: the execution time, or the exchange fill time for transfers. */
	public String getOrderDatetime() { return shouldShowExeTime; }
	public void setShouldShowExeTime(String time) { this.shouldShowExeTime = time; }
}
