package app.portfolio;

/**
 * One holding of a trading account as the portfolio and quote screens read it: the security and
 * its exchange, the quantity on hand and the market value (formatted text), the portfolio it
 * belongs to and its quote code.
 */
public class PortfolioInfo {
    private String portfolioId;
    private String index;
    private String secId;
    private String exchangeId;
    private String code;
    private String onHandQty = "0";
    private String marketValue;

    public String getPortfolioId() { return portfolioId; }
    public void setPortfolioId(String portfolioId) { this.portfolioId = portfolioId; }
    /** The index of the account the holding belongs to. */
    public String getIndex() { return index; }
    public void setIndex(String index) { this.index = index; }
    public String getSecId() { return secId; }
    public void setSecId(String secId) { this.secId = secId; }
    public String getExchangeId() { return exchangeId; }
    public void setExchangeId(String exchangeId) { this.exchangeId = exchangeId; }
    /** The quote code (the security id when none was given). */
    public String getCode() { return code != null ? code : secId; }
    public void setCode(String code) { this.code = code; }
    public String getOnHandQty() { return onHandQty; }
    public void setOnHandQty(String onHandQty) { this.onHandQty = onHandQty; }
    public String getMarketValue() { return marketValue; }
    public void setMarketValue(String marketValue) { this.marketValue = marketValue; }
}
