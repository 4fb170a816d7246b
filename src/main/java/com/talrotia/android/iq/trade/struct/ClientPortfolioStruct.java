package com.talrotia.android.iq.trade.struct;

/**
 * One stock position of a trading account as the portfolio screens show it: code, exchange,
 * quantities (on hand and sellable as formatted text, outstanding orders as counts), cost, market
 * value, and the nominal price the screen fills in from quotes.
 */
public class ClientPortfolioStruct {

	private int recordIndex;
	private String stockCode = "";
	private String stockName = "";
	private String exchangeCode = "";
	private String currency = "";
	private String stockOnHand = "0";
	private String sellableQty = "0";
	private long osBuyExchangeQty;
	private long osBuyPendQty;
	private long osSellExchangeQty;
	private long osSellPendQty;
	private double cost;
	private String mktValue = "";
	private String nominal = "";
	private boolean prevClose;
	private String dtdcStockCode;
	private String dtdcStockOnHand;

	public int getRecordIndex() {
		return recordIndex;
	}

	public void setRecordIndex(int recordIndex) {
		this.recordIndex = recordIndex;
	}

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public String getExchangeCode() {
		return exchangeCode;
	}

	public void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getStockOnHand() {
		return stockOnHand;
	}

	public void setStockOnHand(String stockOnHand) {
		this.stockOnHand = stockOnHand;
	}

	public String getSellableQty() {
		return sellableQty;
	}

	public void setSellableQty(String sellableQty) {
		this.sellableQty = sellableQty;
	}

	public long getOsBuyExchangeQty() {
		return osBuyExchangeQty;
	}

	public void setOsBuyExchangeQty(long osBuyExchangeQty) {
		this.osBuyExchangeQty = osBuyExchangeQty;
	}

	public long getOsBuyPendQty() {
		return osBuyPendQty;
	}

	public void setOsBuyPendQty(long osBuyPendQty) {
		this.osBuyPendQty = osBuyPendQty;
	}

	public long getOsSellExchangeQty() {
		return osSellExchangeQty;
	}

	public void setOsSellExchangeQty(long osSellExchangeQty) {
		this.osSellExchangeQty = osSellExchangeQty;
	}

	public long getOsSellPendQty() {
		return osSellPendQty;
	}

	public void setOsSellPendQty(long osSellPendQty) {
		this.osSellPendQty = osSellPendQty;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public String getMktValue() {
		return mktValue;
	}

	public void setMktValue(String mktValue) {
		this.mktValue = mktValue;
	}

	public String getNominal() {
		return nominal;
	}

	public void setNominal(String nominal) {
		this.nominal = nominal;
	}

	/** True when the nominal is the previous close (no trade yet today). */
	public boolean isPrevClose() {
		return prevClose;
	}

	public void setPrevClose(boolean prevClose) {
		this.prevClose = prevClose;
	}

	/** The code of the same stock in the DTDC (depository) system, when it has one. */
	public String getDtdcStockCode() {
		return dtdcStockCode;
	}

	public void setDtdcStockCode(String dtdcStockCode) {
		this.dtdcStockCode = dtdcStockCode;
	}

	public String getDtdcStockOnHand() {
		return dtdcStockOnHand;
	}

	public void setDtdcStockOnHand(String dtdcStockOnHand) {
		this.dtdcStockOnHand = dtdcStockOnHand;
	}
}
