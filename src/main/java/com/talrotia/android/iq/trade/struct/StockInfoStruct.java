package com.talrotia.android.iq.trade.struct;

import com.talrotia.library.external.QuoteIntegrate;

import app.trade.TradeUtils;

import app.quote.QuoteRecord;

public class StockInfoStruct {

	private String stockCode;
	private String stockName;
	private double nominalPrice;
	private int lotSize;
	private int spreadType;
	private double askPrice;
	private double bidPrice;
	private int clicks;
	private String timestamp;
	private String currency;
	
	/**
	 * Returns "" for null and at most the first three characters. For example, "HKD " becomes
	 * "HKD".
	 */
	public String getCurrency() {
		if(currency==null)
			return "";
		if (currency.length()>3){
			return currency.substring(0,3);
		}else{
		return currency;
		}
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public StockInfoStruct(){
		resetDefaultValue();
	}
	/**
	 * Currency is not reset here, so clear() keeps the last currency.
	 */
	private void resetDefaultValue(){
		stockCode = "";
		stockName = "";
		nominalPrice = 0;
		lotSize = 0;
		spreadType = 0;
		askPrice = 0;
		bidPrice = 0;
		clicks = 0;
		timestamp = "";
	}
	/**
	 * Resets the fields to their default values.
	 */
	public void clear(){
		resetDefaultValue();
	}
	
	/**
	 * Gets the ask price.
	 *
	 * @return the ask price
	 */
	public double getAskPrice() {
		return askPrice;
	}
	
	/**
	 * Gets the bid price.
	 *
	 * @return the bid price
	 */
	public double getBidPrice() {
		return bidPrice;
	}
	
	/**
	 * Gets the clicks.
	 *
	 * @return the clicks
	 */
	public int getClicks() {
		return clicks;
	}
	
	/**
	 * Gets the lot size.
	 *
	 * @return the lot size
	 */
	public int getLotSize() {
		return lotSize;
	}
	public double getNominalPrice() {
		return nominalPrice;
	}
	
	/**
	 * Gets the spread type.
	 *
	 * @return the spread type
	 */
	public int getSpreadType() {
		return spreadType;
	}
	public String getStockCode() {
		return stockCode;
	}
	
	/**
	 * Gets the stock name.
	 *
	 * @return the stock name
	 */
	public String getStockName() {
		return stockName;
	}
	
	/**
	 * Gets the timestamp.
	 *
	 * @return the timestamp
	 */
	public String getTimestamp() {
		return timestamp;
	}
	
	/**
	 * Sets the ask price.
	 *
	 * @param priceMo the new ask price
	 */
	public void setAskPrice(double priceMo) {
		this.askPrice = priceMo;
	}
	/**
	 * Sets the bid price.
	 *
	 * @param priceMOOC the new bid price
	 */
	public void setBidPrice(double priceMOOC) {
		this.bidPrice = priceMOOC;
	}
	/**
	 * Sets the clicks.
	 *
	 * @param clicks the new clicks
	 */
	public void setClicks(int clicks) {
		this.clicks = clicks;
	}
	/**
	 * Sets the lot size.
	 *
	 * @param priceLo the new lot size
	 */
	public void setLotSize(int priceLo) {
		this.lotSize = priceLo;
	}
	/**
	 * Sets the nominal price.
	 *
	 * @param priceMOF the new nominal price
	 */
	public void setNominalPrice(double priceMOF) {

		this.nominalPrice = priceMOF;
	}
	
	/**
	 * Sets the spread type.
	 *
	 * @param priceOO the new spread type
	 */
	public void setSpreadType(int priceOO) {

		this.spreadType = priceOO;
	}
	
	/**
	 * Sets the stock code.
	 *
	 * @param stockCode the new stock code
	 */
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
	
	/**
	 * Sets the stock name.
	 *
	 * @param stockName the new stock name
	 */
	public void setStockName(String stockName) {
		this.stockName = stockName;
	}
	/**
	 * Sets the timestamp.
	 *
	 * @param timestamp the new timestamp
	 */
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	/**
	 * Only non-empty fields overwrite. A field missing from the record keeps its previous value,
	 * and price, ask, bid, clicks and timestamp are never touched here.
	 */
	public void setValuesFromRecent(QuoteRecord rec) {
		// An exception stops the remaining fields silently. For example, a non-numeric lot size
		// leaves spread type and currency unchanged, while the code and name already set stay.
		try{
			String sCode = rec.getStockCode();
			 if(sCode!=null && !"".equals(sCode)){
				 // Codes are left-padded to five characters. For example, "5" becomes "00005".
				 sCode = TradeUtils.padLeftZeros(sCode, 5);
				 this.stockCode = sCode;
			}
			
			 String stockName = rec.getStockName();
			 // The stock name only gates the update. The stored name is built from the code and
			 // name parts instead.
			 if(stockName!=null && !"".equals(stockName)){
				 this.stockName = QuoteIntegrate.processCodeName(rec.getNameCode(), rec.getNamePrimary(), rec.getNameSecondary());
			}
			 String lotSize = rec.getLotSize();
			 if(lotSize!=null && !"".equals(lotSize)){
				 this.lotSize = Integer.parseInt(lotSize);
			}
			 String stockType = rec.getSpreadType();
			 if(stockType!=null && !"".equals(stockType)){
				 this.spreadType = Integer.parseInt(stockType);
			}
			 
			  String ccy= rec.getCurrency();
			 if(ccy!=null && !"".equals(ccy)){
				 this.currency = ccy;
			}
			 
		}catch (Exception e) {
			
		}
		
	}
}
