/*
 * Holds one portfolio position as a mutable bean. Through getClientPortfolioStruct, it turns the
 * position into a new ClientPortfolioStruct for a given record index. Positions sort by security
 * id in ascending string order. Quantity setters take int values and store them in long fields.
 */
package com.talrotia.android.iq.nstd.msg;

import com.talrotia.android.iq.trade.struct.ClientPortfolioStruct;

import app.trade.TradeUtils;

public class Portfolio implements Comparable<Portfolio> {

    /**
     * Fields are package-private, so other classes in this package may assign them directly,
     * including quantities beyond the int range that the setters accept.
     */
    String accId;
    String accType;
    String ccy;
    String clientId;
    double cost;
    String exchangeId;
    /**
     * Market value is held as a string and passed on unparsed, while cost is a double.
     */
    String mk_value;
    long onHandQty;
    long osBuyExchQty;
    long osBuyPendQty;
    long osSellExchQty;
    long osSellPendQty;
    String secId;
    long sellableQty;

    /**
     * Compares secId lexicographically, so "0005" sorts before "05". A null secId on either side
     * throws NullPointerException.
     */
    @Override
    public int compareTo(Portfolio o) {
        return secId.compareTo(o.getSecId());
    }

    public String getAccId() {
        return accId;
    }

    public String getAccType() {
        return accType;
    }

    public String getCcy() {
        return ccy;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Copies only security, exchange, quantities, cost and market value. Account, client and
     * currency fields are not carried over. On-hand and sellable quantities go through
     * TradeUtils.formatIntegerValue, while the four outstanding quantities pass as raw longs.
     */
    public ClientPortfolioStruct getClientPortfolioStruct(final int recordcount) {
        final ClientPortfolioStruct portfolio = new ClientPortfolioStruct();
        // The record index is the caller's recordcount, stored without change; this method does
        // not check it.
        portfolio.setRecordIndex(recordcount);
        portfolio.setStockCode(getSecId());
        portfolio.setExchangeCode(getExchangeId());
        portfolio.setStockOnHand(TradeUtils.formatIntegerValue(onHandQty));
        portfolio.setOsSellExchangeQty(osSellExchQty);
        portfolio.setOsSellPendQty(osSellPendQty);
        portfolio.setOsBuyExchangeQty(osBuyExchQty);
        portfolio.setOsBuyPendQty(osBuyPendQty);
        portfolio.setSellableQty(TradeUtils.formatIntegerValue(sellableQty));
        portfolio.setCost(cost);
        portfolio.setMktValue(getMk_value());
        return portfolio;
    }

    public double getCost() {
        return cost;
    }

    public String getExchangeId() {
        return exchangeId;
    }

    public String getMk_value() {
        return mk_value;
    }

    public long getOnHandQty() {
        return onHandQty;
    }

    public long getOsBuyExchQty() {
        return osBuyExchQty;
    }

    public long getOsBuyPendQty() {
        return osBuyPendQty;
    }

    public long getOsSellExchQty() {
        return osSellExchQty;
    }

    public long getOsSellPendQty() {
        return osSellPendQty;
    }

    public String getSecId() {
        return secId;
    }

    public long getSellableQty() {
        return sellableQty;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public void setCcy(String ccy) {
        this.ccy = ccy;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setExchangeId(String exchangeId) {
        this.exchangeId = exchangeId;
    }

    public void setMk_value(String mk_value) {
        this.mk_value = mk_value;
    }

    /**
     * Each int argument widens to long without loss. A caller holding a long above
     * Integer.MAX_VALUE has to narrow it to int first, and that cast keeps only the low 32 bits.
     */
    public void setOnHandQty(int i) {
        onHandQty = i;
    }

    public void setOsBuyExchQty(int i) {
        osBuyExchQty = i;
    }

    public void setOsBuyPendQty(int i) {
        osBuyPendQty = i;
    }

    public void setOsSellExchQty(int i) {
        osSellExchQty = i;
    }

    public void setOsSellPendQty(int i) {
        osSellPendQty = i;
    }

    public void setSecId(String secId) {
        this.secId = secId;
    }

    public void setSellableQty(int i) {
        sellableQty = i;
    }

}
