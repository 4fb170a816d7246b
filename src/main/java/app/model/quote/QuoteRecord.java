/*
 * Mutable quote record. Boxed fields start null to mean not yet set; the fields are
 * package-private, so same-package code can read those without a getter here. Setters store the
 * given value as is, with no checks.
 */
package app.model.quote;

public class QuoteRecord {
	 Double bid = null;
	 Double ask = null;

	 String symbol = null;
	 String name = null;
	 Double previousClose = null;
	 /**
	  * Primitive, unlike the other numbers, so change can never be unset; it reads as 0.0 until
	  * setChange is called.
	  */
	 double change = 0.0D;
	 Double open = null;
	 Double close = null;
	 Double high = null;
	 Double low = null;
	 Double lastPrice = null;

	 Long volume = null;
	 Long bidVolume = null;
	 Long askVolume = null;
	 Long turnover = null;
	 Long tradedQty = null;
	 Long lotSize = null;

	 /**
	  * Starts true; only setEnabled writes it in this class.
	  */
	 boolean enabled = true;
	 Long tradeCount = null;
	 Long minQty = null;
	 Long maxQty = null;

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String val) {
		symbol = val;
	}

	public void setPreviousClose(Double val) {
		previousClose = val;
	}

	public String getName() {
		return name;
	}

	public Long getVolume() {
		return volume;
	}

	public void setBid(Double val) {
		bid = val;
	}

	public void setAsk(Double val) {
		ask = val;
	}

	public void setLastPrice(Double val) {
		lastPrice = val;
	}

	public void setName(String val) {
		name = val;
	}

	public void setEnabled(boolean flag) {
		enabled = flag;
	}

	public void setMinQty(Long val) {
		minQty = val;
	}

	public void setMaxQty(Long val) {
		maxQty = val;
	}

	public void setLow(Double val) {
		low = val;
	}

	public void setHigh(Double val) {
		high = val;
	}

	public Long getBidVolume() {
		return bidVolume;
	}

	public void setBidVolume(Long val) {
		bidVolume = val;
	}

	public Long getAskVolume() {
		return askVolume;
	}

	public void setAskVolume(Long val) {
		askVolume = val;
	}

	public void setTurnover(Long val) {
		turnover = val;
	}

	public void setTradedQty(Long val) {
		tradedQty = val;
	}

	public void setLotSize(Long val) {
		lotSize = val;
	}

	public void setTradeCount(Long val) {
		tradeCount = val;
	}

	/**
	 * Takes a primitive double, so a null change cannot be stored.
	 */
	public void setChange(double val) {
		change = val;
	}

	public void setOpen(Double val) {
		open = val;
	}

	public void setClose(Double val) {
		close = val;
	}

	public void setVolume(Long val) {
		volume = val;
	}

	public Long getTurnover() {
		return turnover;
	}

	public Long getTradedQty() {
		return tradedQty;
	}
}
