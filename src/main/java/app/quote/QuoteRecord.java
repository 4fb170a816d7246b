package app.quote;

import app.quote2.VcmData;

/**
 * One security's quote as the trade tickets and lists use it: codes, names in three languages,
 * prices and the auction / volatility-control panels. Several getters name the same value (the
 * spellings the screens use); each value is held once.
 */
public class QuoteRecord {

    /** Broker-queue figures filled straight from the quote map. */
    public String avgPrice, brokerInstId, buyRate1, buyRate2, buyRate3, buySellState, sellBrokerInstName, sellRate1, sellRate2, sellRate3, sharesTradedToday, sharesTradedTodayDiff, turVol;
    /** The feed the last price came from. */
    public Object lastPriceSource;

    /** Security code, with the exchange prefix where the market has one. */
    private String code = "";
    /** Name in the language the quote came in. */
    private String name = "";
    /** Name in the app's language. */
    private String displayName = "";
    /** English name. */
    private String nameEn = "";
    /** Traditional Chinese name. */
    private String nameTc = "";
    /** Simplified Chinese name. */
    private String nameSc = "";
    private String currency = "";
    /** Last (nominal) price. */
    private String nominal = "";
    private String prevClose = "";
    private String high = "";
    private String low = "";
    /** Best bid price. */
    private String bid = "";
    /** Best ask price. */
    private String ask = "";
    private boolean bidUpdated;
    private boolean askUpdated;
    /** Change from the previous close. */
    private String change = "";
    /** Change from the previous close in percent. */
    private String changePercent = "";
    /** Time of the quote. */
    private String time = "";
    /** When the search list that gave this record was updated. */
    private String lastUpdate;
    /** Board lot. */
    private String lotSize = "";
    private String tradeUnit = "";
    private String tradeLimit = "";
    private String valueUnit = "";
    private String volume = "";
    private String turnover = "";
    /** Spread table type (see Spread). */
    private String spreadType = "";
    /** Decimal places of the price. */
    private String spreadDigits = "";
    private String exchange = "";
    private String exchangeCode = "";
    private String marketType = "";
    private String securityType = "";
    /** Record kind, "D" for one built from a search. */
    private String type = "";
    private String status = "";
    private String sourceType = "";
    private String extraField = "";
    private String extraText = "";
    private String extraValue = "";
    private String beta = "";
    private String sigma = "";
    private boolean highFlag;
    private boolean lowFlag;
    /** Closing auction session (CAS) panel. */
    private String casIndicator = "";
    private String casRefPrice = "";
    private String casLimitLow = "";
    private String casLimitHigh = "";
    /** Pre-opening session (POS) panel. */
    private String posIndicator = "";
    private String posRefPrice = "";
    private String posBidRangeLow = "";
    private String posBidRangeHigh = "";
    private String posAskRangeLow = "";
    private String posAskRangeHigh = "";
    private String imbalanceCategory = "";
    private String imbalanceQty = "";
    /** A note the ticket keeps with the stock. */
    private String remark = "";
    /** Volatility control (VCM) state, null when none. */
    private VcmInfo vcmInfo;

    public String getCode() {
        return code;
    }

    public String getStockCode() {
        return code;
    }

    public String getSymbol() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getStockName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getEnName() {
        return nameEn;
    }

    public String getEnglishName() {
        return nameEn;
    }

    public String getNameSecondary() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setNameEng(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameTc() {
        return nameTc;
    }

    public String getTcName() {
        return nameTc;
    }

    public String getTraditionalName() {
        return nameTc;
    }

    public String getNameZhHk() {
        return nameTc;
    }

    public String getNameCode() {
        return nameTc;
    }

    public void setNameTc(String nameTc) {
        this.nameTc = nameTc;
    }

    public void setTcName(String nameTc) {
        this.nameTc = nameTc;
    }

    public void setNameTrad(String nameTc) {
        this.nameTc = nameTc;
    }

    public String getNameSc() {
        return nameSc;
    }

    public String getScName() {
        return nameSc;
    }

    public String getSimplifiedName() {
        return nameSc;
    }

    public String getNameCn() {
        return nameSc;
    }

    public String getNameZhCn() {
        return nameSc;
    }

    public String getNamePrimary() {
        return nameSc;
    }

    public void setNameSc(String nameSc) {
        this.nameSc = nameSc;
    }

    public void setScName(String nameSc) {
        this.nameSc = nameSc;
    }

    public void setNameChin(String nameSc) {
        this.nameSc = nameSc;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getNominal() {
        return nominal;
    }

    public String getNominalPrice() {
        return nominal;
    }

    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    public void setLastPrice(String nominal) {
        this.nominal = nominal;
    }

    public String getPrevClose() {
        return prevClose;
    }

    public void setPrevClose(String prevClose) {
        this.prevClose = prevClose;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getBid() {
        return bid;
    }

    public String getBidPrice() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getAsk() {
        return ask;
    }

    public String getAskPrice() {
        return ask;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public boolean isBidUpdated() {
        return bidUpdated;
    }

    public void setBidUpdated(boolean bidUpdated) {
        this.bidUpdated = bidUpdated;
    }

    public boolean isAskUpdated() {
        return askUpdated;
    }

    public void setAskUpdated(boolean askUpdated) {
        this.askUpdated = askUpdated;
    }

    public String getChange() {
        return change;
    }

    public String getUpDown() {
        return change;
    }

    public String getQuoteDiff() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getChangePercent() {
        return changePercent;
    }

    public String getUpDownBy() {
        return changePercent;
    }

    public String getQuoteDiffBy() {
        return changePercent;
    }

    public void setChangePercent(String changePercent) {
        this.changePercent = changePercent;
    }

    public String getTime() {
        return time;
    }

    public String getQuoteTime() {
        return time;
    }

    public String getUpdateTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimestamp(String time) {
        this.time = time;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getLotSize() {
        return lotSize;
    }

    public String getBoardLot() {
        return lotSize;
    }

    public void setLotSize(String lotSize) {
        this.lotSize = lotSize;
    }

    public void setBoardLot(String lotSize) {
        this.lotSize = lotSize;
    }

    public String getTradeUnit() {
        return tradeUnit;
    }

    public void setTradeUnit(String tradeUnit) {
        this.tradeUnit = tradeUnit;
    }

    public String getTradeLimit() {
        return tradeLimit;
    }

    public void setTradeLimit(String tradeLimit) {
        this.tradeLimit = tradeLimit;
    }

    public String getValueUnit() {
        return valueUnit;
    }

    public void setValueUnit(String valueUnit) {
        this.valueUnit = valueUnit;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getTurnover() {
        return turnover;
    }

    public void setTurnover(String turnover) {
        this.turnover = turnover;
    }

    public String getSpreadType() {
        return spreadType;
    }

    public void setSpreadType(String spreadType) {
        this.spreadType = spreadType;
    }

    public String getSpreadDigits() {
        return spreadDigits;
    }

    public String getPriceScale() {
        return spreadDigits;
    }

    public void setSpreadDigits(String spreadDigits) {
        this.spreadDigits = spreadDigits;
    }

    public String getExchange() {
        return exchange;
    }

    public String getMarket() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public void setMarket(String exchange) {
        this.exchange = exchange;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public String getMarketCode() {
        return exchangeCode;
    }

    public void setExchangeCode(String exchangeCode) {
        this.exchangeCode = exchangeCode;
    }

    public void setMarketCode(String exchangeCode) {
        this.exchangeCode = exchangeCode;
    }

    public String getMarketType() {
        return marketType;
    }

    public void setMarketType(String marketType) {
        this.marketType = marketType;
    }

    public String getSecurityType() {
        return securityType;
    }

    public String getSecType() {
        return securityType;
    }

    public String getInstrumentType() {
        return securityType;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
    }

    public void setSecType(String securityType) {
        this.securityType = securityType;
    }

    public void setInstrumentType(String securityType) {
        this.securityType = securityType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getExtraField() {
        return extraField;
    }

    public void setExtraField(String extraField) {
        this.extraField = extraField;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }

    public String getBeta() {
        return beta;
    }

    public void setBeta(String beta) {
        this.beta = beta;
    }

    public String getSigma() {
        return sigma;
    }

    public void setSigma(String sigma) {
        this.sigma = sigma;
    }

    public boolean isHighFlag() {
        return highFlag;
    }

    public void setHighFlag(boolean highFlag) {
        this.highFlag = highFlag;
    }

    public boolean isLowFlag() {
        return lowFlag;
    }

    public void setLowFlag(boolean lowFlag) {
        this.lowFlag = lowFlag;
    }

    public String getCasIndicator() {
        return casIndicator;
    }

    public void setCasIndicator(String casIndicator) {
        this.casIndicator = casIndicator;
    }

    public String getCasRefPrice() {
        return casRefPrice;
    }

    public void setCasRefPrice(String casRefPrice) {
        this.casRefPrice = casRefPrice;
    }

    public String getCasLimitLow() {
        return casLimitLow;
    }

    public void setCasLimitLow(String casLimitLow) {
        this.casLimitLow = casLimitLow;
    }

    public String getCasLimitHigh() {
        return casLimitHigh;
    }

    public void setCasLimitHigh(String casLimitHigh) {
        this.casLimitHigh = casLimitHigh;
    }

    public String getPosIndicator() {
        return posIndicator;
    }

    public void setPosIndicator(String posIndicator) {
        this.posIndicator = posIndicator;
    }

    public String getPosRefPrice() {
        return posRefPrice;
    }

    public void setPosRefPrice(String posRefPrice) {
        this.posRefPrice = posRefPrice;
    }

    public String getPosBidRangeLow() {
        return posBidRangeLow;
    }

    public void setPosBidRangeLow(String posBidRangeLow) {
        this.posBidRangeLow = posBidRangeLow;
    }

    public String getPosBidRangeHigh() {
        return posBidRangeHigh;
    }

    public void setPosBidRangeHigh(String posBidRangeHigh) {
        this.posBidRangeHigh = posBidRangeHigh;
    }

    public String getPosAskRangeLow() {
        return posAskRangeLow;
    }

    public void setPosAskRangeLow(String posAskRangeLow) {
        this.posAskRangeLow = posAskRangeLow;
    }

    public String getPosAskRangeHigh() {
        return posAskRangeHigh;
    }

    public void setPosAskRangeHigh(String posAskRangeHigh) {
        this.posAskRangeHigh = posAskRangeHigh;
    }

    public String getImbalanceCategory() {
        return imbalanceCategory;
    }

    public void setImbalanceCategory(String imbalanceCategory) {
        this.imbalanceCategory = imbalanceCategory;
    }

    public String getImbalanceQty() {
        return imbalanceQty;
    }

    public void setImbalanceQty(String imbalanceQty) {
        this.imbalanceQty = imbalanceQty;
    }

    public VcmInfo getVcmInfo() {
        return vcmInfo;
    }

    public void setVcmInfo(VcmInfo vcmInfo) {
        this.vcmInfo = vcmInfo;
    }

    public void setEnglishName(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setQuoteTime(String time) {
        this.time = time;
    }

    public void setSimplifiedName(String nameSc) {
        this.nameSc = nameSc;
    }

    public void setStockCode(String code) {
        this.code = code;
    }

    public void setStockName(String name) {
        this.name = name;
    }

    public void setSymbol(String code) {
        this.code = code;
    }

    public void setTraditionalName(String nameTc) {
        this.nameTc = nameTc;
    }

    public void setBidPrice(String bid) {
        this.bid = bid;
    }

    public void setAskPrice(String ask) {
        this.ask = ask;
    }

    public void setNominalText(String nominal) {
        this.nominal = nominal;
    }

    public void setQuoteDiff(String change) {
        this.change = change;
    }

    public void setQuoteDiffBy(String changePercent) {
        this.changePercent = changePercent;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean hasBid() {
        return bid != null && bid.trim().length() > 0;
    }

    public boolean hasAsk() {
        return ask != null && ask.trim().length() > 0;
    }

    /** Volatility control state of a security. */
    public static class VcmInfo {
        private VcmData vcmData;

        public VcmInfo(VcmData vcmData) {
            this.vcmData = vcmData;
        }

        public VcmData getVcmData() {
            return vcmData;
        }
    }

    /** The change percent to three decimals. */
    private String changePercentFull = "";

    public void setChangePercentFull(String changePercentFull) {
        this.changePercentFull = changePercentFull;
    }
}
