/*
 * Builds a lookup table from wire field keys to readable field names, for example "41" to "high"
 * and "34O1" to "optionNorminal". Every entry is added in the constructor, so each new instance
 * starts with the same full table. Keys are strings: most are plain decimal numbers, some add a
 * suffix such as "US", "O1", "S1" or "C1", and a few are words. Callers read a name with get(key),
 * and a key that is not in the table gives null.
 */
package app.quote4;

import java.util.HashMap;

/**
 * Extends the raw HashMap, so keys and values are typed Object. get returns Object and must be
 * cast to String, and an Integer key such as 41 matches nothing because every key put here is a
 * String.
 */
public final class QuoteFieldNames extends HashMap {
    
    /**
     * No key string appears twice, so each put adds a new entry. Because HashMap keeps one value
     * per key, a repeated key would silently replace the earlier name.
     */
    public QuoteFieldNames() {
        // Lookups must match the key string exactly, so "01" or " 1" find nothing, while "1" gives
        // "code".
        this.put("1", "code");
        this.put("2", "tcName");
        this.put("3", "scName");
        this.put("4", "enName");
        this.put("5", "sma10");
        this.put("6", "sma20");
        this.put("7", "sma50");
        this.put("8", "sma250");
        this.put("9", "mthHigh1");
        this.put("10", "mthLow1");
        this.put("11", "wkHigh52");
        this.put("12", "wkLow52");
        this.put("13", "market");
        this.put("14", "industryRelation");
        this.put("15", "indexRelation");
        this.put("16", "securityType");
        this.put("17", "hv20");
        this.put("18", "marketCap");
        this.put("19", "mNav");
        // The numbering skips "21", and later "30", "35", "82", "98" and "108", so get on any of
        // those gives null rather than a name.
        this.put("20", "exercisePrice");
        this.put("22", "entitlementRatio");
        this.put("23", "issuerNameTChi");
        this.put("24", "issuerNameSChi");
        this.put("25", "issuerNameEng");
        this.put("26", "lpCode");
        this.put("27", "warrantType");
        this.put("28", "callPrice");
        this.put("29", "CBBCType");
        this.put("31", "srRU");
        this.put("32", "CBBCRelation");
        this.put("33", "warrantRelation");
        this.put("34", "nominal");
        this.put("36", "perChange");
        this.put("37", "turnover");
        this.put("38", "volume");
        this.put("39", "noOfTrans");
        this.put("40", "change");
        this.put("41", "high");
        this.put("42", "low");
        this.put("43", "peRatio");
        this.put("44", "dps");
        this.put("45", "eps");
        this.put("46", "expectEps");
        this.put("47", "expectDps");
        this.put("48", "expectmNav");
        this.put("49", "close");
        this.put("50", "iep");
        this.put("51", "iev");
        this.put("52", "ask");
        this.put("53", "bid");
        this.put("54", "open");
        this.put("55", "percentYield");
        this.put("56", "expectPercentYield");
        this.put("57", "expectPeRatio");
        this.put("58", "weightedAverage");
        this.put("59", "volumeRatio");
        this.put("60", "volT");
        this.put("61", "amtT");
        this.put("62", "percentMNav");
        this.put("63", "expectNetProfit");
        this.put("64", "percentIV");
        this.put("65", "conversionCost");
        this.put("66", "delta");
        this.put("67", "gearingRatio");
        this.put("68", "effectiveGearingRatio");
        this.put("69", "daysToExpiry");
        this.put("70", "lastTradingDate");
        this.put("71", "lpBuyVolume");
        this.put("72", "lpBuyPrice");
        this.put("73", "lpSoldVolume");
        this.put("74", "lpSoldPrice");
        this.put("75", "outstandingQuantity");
        this.put("76", "perOutstandingQuantity");
        this.put("77", "unitsIssued");
        this.put("78", "shortsell");
        this.put("79", "percentPremium");
        this.put("80", "availableTradingDay");
        // There is no bare "82" entry. Only "82S1" and "82S2" further down resolve, each to its
        // own transQueue name.
        this.put("81", "summaryQueue");
        this.put("83", "brokerQueue");
        this.put("84", "boardLot");
        this.put("85", "currency");
        this.put("86", "spread");
        this.put("87", "bidaskforcebar");
        this.put("88", "buysellforcebar");
        this.put("89", "indBuysellforcebar");
        this.put("90", "adrCloseHKD");
        this.put("91", "adrPercentChg");
        this.put("92", "priceUpDown");
        this.put("93", "underlyingCBBCTurnover");
        this.put("94", "underlyingWARTurnover");
        this.put("95", "d52WeekNHigh");
        this.put("96", "d52WeekNLow");
        this.put("97", "freeText");
        this.put("99", "industryBuySellTurnoverRatioBar");
        this.put("100", "warPerOutstandingQuantity");
        this.put("101", "CBBCPerOutstandingQuantity");
        this.put("102", "warOutstandingQuantity");
        this.put("103", "CBBCOutstandingQuantity");
        this.put("104", "industryTurnover");
        this.put("105", "industryPerMT");
        this.put("106", "rate");
        this.put("107", "premium");
        this.put("109", "warNewListing");
        this.put("110", "CBBCNewListing");
        this.put("111", "warExpiring");
        this.put("112", "CBBCExpiring");
        this.put("113", "CBBCKnockOuts");
        this.put("114", "CBBCHighRisk");
        this.put("115", "previousDayTurnover");
        this.put("116", "perPreviousDayTurnoverOfMT");
        this.put("117", "upLimit");
        this.put("118", "downLimit");
        this.put("119", "singleQty");
        this.put("120", "futureQueue");
        this.put("121", "lastQty");
        this.put("122", "lastIndicator");
        this.put("123", "prvVol");
        this.put("124", "chgVol");
        this.put("125", "g_o_i");
        this.put("126", "n_o_i");
        this.put("127", "chgGOI");
        this.put("128", "chgNOI");
        this.put("129", "eas");
        // Between "129" and "133" only "131" is present, so "130" and "132" give null.
        this.put("131", "time");
        this.put("133", "l_high");
        this.put("134", "l_low");
        this.put("135", "ttlVol");
        this.put("136", "ttlPrvVol");
        this.put("137", "ttlGOI");
        this.put("138", "ttlNOI");
        this.put("139", "ttlChgGOI");
        this.put("140", "ttlChgNOI");
        this.put("145", "comboSeriesName");
        this.put("148", "fpp1M");
        this.put("149", "fpp3M");
        this.put("150", "fpp6M");
        this.put("151", "fpp1Y");
        this.put("153", "avgPerChange");
        this.put("158", "bidAskForceBarNormal");
        this.put("160", "priceUpDownNoChangeNoTurnover");
        this.put("200", "perMoneyness");
        this.put("201", "stock2SpreadTable");
        this.put("202", "perChgToCallPrc");
        this.put("203", "chgToCallPrc");
        this.put("204", "issuerPrice");
        this.put("205", "prosticksModalPoint");
        this.put("206", "prosticksModalCount");
        this.put("207", "prosticksActiveRangeUP");
        this.put("208", "prosticksActiveRangeLow");
        this.put("209", "nbv");
        this.put("210", "currencyFinStmt");
        this.put("211", "netProfit");
        this.put("212", "currencyProfitEstSummary");
        this.put("215", "listCurrency");
        this.put("216", "listPrice");
        this.put("217", "listDate");
        this.put("218", "isc");
        this.put("219", "eventRemindar_ExDate");
        this.put("220", "eventRemindar_PayDate");
        this.put("221", "eventRemindar_AnnDate");
        this.put("222", "eventRemindar_ResultDate");
        this.put("223", "eventRemindar");
        this.put("224", "dividendAnnouncement");
        this.put("225", "disclosureofInterests");
        this.put("226", "fundRaising");
        this.put("227", "shortSellDate");
        this.put("228", "asc");
        this.put("229", "noAdjHistHigh");
        this.put("230", "noAdjHistLow");
        this.put("231", "issuerInitEng");
        this.put("232", "issuerInitTChi");
        this.put("233", "issuerInitSChi");
        this.put("234", "called");
        this.put("235", "turnover_top50");
        this.put("237", "cCloseAt1MthsAgo");
        // "323" sits among the 1-, 6- and 12-month close entries, but its place makes no
        // difference. HashMap lookup and iteration order depend on hashing, not on the order of
        // the put calls.
        this.put("323", "cCloseAt3MthsAgo");
        this.put("238", "cCloseAt6MthsAgo");
        this.put("239", "cCloseAt12MthsAgo");
        this.put("241", "dSummaryQueue");
        this.put("245", "underlyingAssetTC");
        this.put("246", "underlyingAssetSC");
        this.put("247", "underlyingAssetEng");
        this.put("248", "categoryTC");
        this.put("249", "categorySC");
        this.put("250", "categoryEng");
        this.put("286", "stkSuspendReminder");
        this.put("289", "nav");
        this.put("290", "etfNavDate");
        this.put("292", "ahftMktStatus");
        this.put("299", "ratio");
        this.put("315", "prefixGBName");
        this.put("316", "perMaxRise");
        this.put("317", "perMaxDecline");
        this.put("318", "sSummaryQueue");
        this.put("319", "stockConnect");
        this.put("320", "stockIndustry");
        this.put("324", "freeFloatISC");
        this.put("325", "upLimitPrice");
        this.put("326", "downLimitPrice");
        this.put("327", "reachLimitUpDown");
        this.put("400", "blockTradeTurnoverRatioBar");
        this.put("401", "blockTurnover");
        this.put("402", "blockVolume");
        this.put("406", "pbRatio");
        this.put("407", "p_est_nav");
        this.put("409", "prem");
        this.put("417", "rsi9");
        this.put("418", "rsi14");
        this.put("419", "shortSellPercent");
        this.put("420", "shortSell5SMA");
        this.put("421", "ETFPremium");
        this.put("422", "vcmTrigger");
        this.put("423", "vcmIndicator");
        this.put("424", "casRefPrice");
        this.put("425", "iepRefPriceUpLimit");
        this.put("426", "iepRefPriceLowLimit");
        this.put("427", "casDirection");
        this.put("428", "casBalanceQty");
        this.put("429", "casIndicator");
        this.put("430", "tradeStatusID");
        this.put("431", "vcmTime");
        this.put("432", "vcmTriggerPeriod");
        this.put("434", "etfIOPV");
        this.put("435", "casStatus");
        this.put("437", "S_HK_SZ_StockConnect");
        // Keys "473" to "489" map to names with a "pre" prefix, and "490" onward to names with a
        // "post" prefix.
        this.put("473", "preOpen");
        this.put("474", "preHigh");
        this.put("475", "preLow");
        this.put("477", "preNominal");
        this.put("478", "preChange");
        this.put("479", "prePerChange");
        this.put("480", "preNoOfTrans");
        this.put("481", "preTransQueue");
        this.put("482", "preTranQueueTickNo");
        this.put("485", "preTurnover");
        this.put("488", "preAsk");
        this.put("489", "preBid");
        this.put("490", "postOpen");
        this.put("491", "postHigh");
        this.put("492", "postLow");
        // From "494" to "505" the post names are reached only with "US" appended to the number, so
        // a caller must add the suffix itself to get these values.
        this.put("494US", "postNominal");
        this.put("495US", "postChange");
        this.put("496US", "postPerChange");
        this.put("497US", "postNoOfTrans");
        this.put("498US", "postTransQueue");
        this.put("499US", "postTranQueueTickNo");
        this.put("502US", "postTurnover");
        this.put("505US", "postAsk");
        // "506" has no suffix, so postBid is found with the plain number, while its neighbours
        // "502US" and "505US" need the suffix.
        this.put("506", "postBid");
        this.put("517", "dayClose");
        // "324S1" is a separate key from "324" (freeFloatISC). A suffix after a number always
        // selects a different entry from the bare number.
        this.put("324S1", "turnoverRate");
        // From here some keys are words rather than numbers and must match exactly, including
        // case. "orderratio" finds nothing, and "OrderRatio" and "OrderRatioAH" are two distinct
        // entries.
        this.put("OrderRatioAH", "orderRatioAH");
        this.put("TICK", "tickTransQueue");
        // "161S1" has no bare "161" counterpart, so only the suffixed form resolves.
        this.put("161S1", "161_transQueue");
        this.put("82S1", "82S1_transQueue");
        this.put("82S2", "82S2_transQueue");
        this.put("OrderRatio", "orderRatio");
        // "49C1" and "49C2" share the number of "49" (close) but resolve to limitUp and limitDown.
        this.put("49C1", "limitUp");
        this.put("49C2", "limitDown");
        this.put("Fluctuation", "fluctuation");
        // These keys map to themselves, so for them a lookup only confirms that the key is known
        // and returns the same text.
        this.put("Data4MoneyFlow", "Data4MoneyFlow");
        this.put("Data4ShortSell", "Data4ShortSell");
        this.put("Data4Warrant", "Data4Warrant");
        this.put("Data4H", "Data4H");
        this.put("Data4A", "Data4A");
        this.put("Premium4AH", "Premium4AH");
        // The "O1" keys pair with plain numbers and give names with an option prefix. "34" gives
        // "nominal" while "34O1" gives "optionNorminal", and "38" gives "volume" while "38O1"
        // gives "optionVol".
        this.put("34O1", "optionNorminal");
        this.put("38O1", "optionVol");
        this.put("40O1", "optionChg");
        this.put("41O1", "optionHigh");
        this.put("42O1", "optionLow");
        this.put("49O1", "optionPrv_Close");
        this.put("52O1", "optionAsk");
        this.put("53O1", "optionBid");
        this.put("54O1", "optionOpen");
        this.put("119O1", "optionBidAsk");
        this.put("121O1", "optionLast_Qty");
        this.put("122O1", "optionLastIndicator");
        this.put("123O1", "optionPre_Vol");
        this.put("124O1", "optionChgVol");
        this.put("125O1", "optionGOI");
        this.put("126O1", "optionNOI");
        this.put("127O1", "optionChgGOI");
        this.put("128O1", "optionChgNOI");
        // "TRANSSUM" is all capitals but maps to camel-case "transSummary", so here the key and
        // the name differ in case.
        this.put("TRANSSUM", "transSummary");
        this.put("HotSectors", "hotSectors");
        this.put("DailyQuotaData", "DailyQuotaData");
        this.put("MonthlyQuotaData", "MonthlyQuotaData");
        this.put("Top10StockConnectTurnover", "Top10StockConnectTurnover");
        // "451" and "458" to "472" are numbers not used earlier in the table, so these puts add
        // entries and overwrite nothing.
        this.put("451", "exchangeCode");
        this.put("458", "allDividendAnnouncement");
        this.put("459", "operatingReveuePerShare");
        this.put("460", "bookValuePerShare");
        this.put("461", "cashFlowYield");
        this.put("462", "enterpriseValue");
        this.put("463", "revenue");
        this.put("464", "MSEarningsPerShare");
        this.put("465", "MSForwardEstimateEPS");
        this.put("466", "MSMediumBusinessDesc");
        this.put("467", "preVolume");
        this.put("468", "postVolume");
        this.put("469", "CUSIP");
        this.put("471", "generalInstrumentStatus");
        this.put("472", "msIndCd");
        // These plain keys reuse the numbers of the "US" keys above but are separate entries:
        // get("505") returns "strikeWidth", while get("505US") returns "postAsk".
        this.put("494", "lowerStrikePrice");
        this.put("495", "upperStrikePrice");
        this.put("496", "inTheRangePayment");
        this.put("497", "outOfTheRangePayment");
        this.put("498", "potentialReturn");
        this.put("499", "upperStrikeDistance");
        this.put("500", "upperStrikeDistanceRate");
        this.put("501", "lowerStrikeDistance");
        this.put("502", "lowerStrikeDistanceRate");
        this.put("503", "strikeDistanceRate");
        this.put("504", "isInTheRange");
        this.put("505", "strikeWidth");
        // The last three keys equal their values, like the Data4 entries above.
        this.put("underlyingEN", "underlyingEN");
        this.put("underlyingSC", "underlyingSC");
        this.put("underlyingTC", "underlyingTC");
    }
}
