/*
 * Builds a fixed lookup table that maps quote field id strings to SearchResult definitions, and
 * fills all of it in the constructor, so a registry is complete as soon as it exists. Each
 * definition repeats its id and carries an optional list of other ids it draws on, a field name, a
 * value type tag and a parser object created for that entry alone. Plain ids such as "38" carry no
 * list. Composite ids such as "49C1", "Data4H", "38O1" or "I5S_PRE" list the plain ids whose
 * values feed them. Lookups go through the inherited HashMap methods with String keys, and a later
 * put replaces an earlier one, so the last registration of a repeated id is the one that stays.
 */
package app.feed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import app.model2.SearchResult;
import app.parser.BidAskParser;
import app.parser.BidAskQtyParser;
import app.parser.BidAskSummaryParser;
import app.parser.BrokerQueueParser;
import app.parser.BuySellParser;
import app.parser.CodeParser;
import app.parser.DailyQuotaParser;
import app.parser.DayChartParser;
import app.parser.DoubleParser;
import app.parser.FluctuationParser;
import app.parser.FutureDepthParser;
import app.parser.HotSectorParser;
import app.parser.IndustryAnalysisParser;
import app.parser.LimitDownParser;
import app.parser.LimitUpParser;
import app.parser.LongParser;
import app.parser.MemoParser;
import app.parser.MinuteChartParser;
import app.parser.MoneyFlowParser;
import app.parser.MonthlyQuotaParser;
import app.parser.OptionParser;
import app.parser.OrderRatioAhParser;
import app.parser.OrderRatioParser;
import app.parser.PriceUpDownParser;
import app.parser.RegionParser;
import app.parser.ShortSellParser;
import app.parser.SpeBrokerParser;
import app.parser.SpeFlowParser;
import app.parser.SpeStockParser;
import app.parser.StringParser;
import app.parser.SummaryQueueParser;
import app.parser.TickChartParser;
import app.parser.TimeParser;
import app.parser.Top10StockConnectParser;
import app.parser.TransSummaryParser;
import app.parser.TransactionParser;
import app.parser.TurnoverCbbcParser;
import app.parser.TurnoverRateParser;
import app.parser.TurnoverWarrantParser;
import app.parser.VcmTriggerParser;
import app.parser.VcmTriggerPeriodParser;
import app.parser.WarrantChartParser;

/**
 * Maps quote field ids to their definitions: dependent field ids, field name, value type and parser.
 */
public final class QuoteFieldRegistry extends HashMap {
   /**
    * Runs every registration in one pass and takes no arguments. Each call allocates a new
    * SearchResult and a new parser object for every entry, so two registries never share parser
    * instances, and building one repeatedly costs several hundred allocations each time. Keys are
    * Strings, including the numeric ids, so get("38") finds the volume entry while get(38) with an
    * Integer does not match and returns null. Put order does not affect lookups, because HashMap
    * does not keep insertion order. It matters only where a key is put twice, since the later put
    * replaces the earlier value.
    */
   public QuoteFieldRegistry() {
      // In each entry the first SearchResult argument repeats the map key, so a renamed key has to
      // be changed in both places. A null second argument marks a field with no dependency list.
      // This entry is the only one whose type tag is "code", and it is paired with CodeParser.
      this.put("1", new SearchResult("1", null, "code", "code", new CodeParser()));
      this.put("2", new SearchResult("2", null, "tcName", "string", new StringParser()));
      this.put("3", new SearchResult("3", null, "scName", "string", new StringParser()));
      this.put("4", new SearchResult("4", null, "enName", "string", new StringParser()));
      // Simple numeric fields follow one pattern: a null dependency list, the "double" tag and a
      // new DoubleParser, as in sma10 through sma250 at ids 5 to 8.
      this.put("5", new SearchResult("5", null, "sma10", "double", new DoubleParser()));
      this.put("6", new SearchResult("6", null, "sma20", "double", new DoubleParser()));
      this.put("7", new SearchResult("7", null, "sma50", "double", new DoubleParser()));
      this.put("8", new SearchResult("8", null, "sma250", "double", new DoubleParser()));
      this.put("9", new SearchResult("9", null, "mthHigh1", "double", new DoubleParser()));
      this.put("10", new SearchResult("10", null, "mthLow1", "double", new DoubleParser()));
      this.put("11", new SearchResult("11", null, "wkHigh52", "double", new DoubleParser()));
      this.put("12", new SearchResult("12", null, "wkLow52", "double", new DoubleParser()));
      // Text fields pair the "string" tag with StringParser. Ids 13 to 16 hold relation and type
      // values as plain strings, and nothing here splits them further.
      this.put("13", new SearchResult("13", null, "market", "string", new StringParser()));
      this.put("14", new SearchResult("14", null, "industryRelation", "string", new StringParser()));
      this.put("15", new SearchResult("15", null, "indexRelation", "string", new StringParser()));
      this.put("16", new SearchResult("16", null, "securityType", "string", new StringParser()));
      this.put("17", new SearchResult("17", null, "hv20", "double", new DoubleParser()));
      this.put("18", new SearchResult("18", null, "marketCap", "double", new DoubleParser()));
      this.put("19", new SearchResult("19", null, "mNav", "double", new DoubleParser()));
      this.put("20", new SearchResult("20", null, "exercisePrice", "double", new DoubleParser()));
      this.put("21", new SearchResult("21", null, "expiryDate", "string", new StringParser()));
      this.put("22", new SearchResult("22", null, "entitlementRatio", "double", new DoubleParser()));
      this.put("23", new SearchResult("23", null, "issuerNameTChi", "string", new StringParser()));
      this.put("24", new SearchResult("24", null, "issuerNameSChi", "string", new StringParser()));
      this.put("25", new SearchResult("25", null, "issuerNameEng", "string", new StringParser()));
      this.put("26", new SearchResult("26", null, "lpCode", "string", new StringParser()));
      this.put("27", new SearchResult("27", null, "warrantType", "string", new StringParser()));
      this.put("28", new SearchResult("28", null, "callPrice", "double", new DoubleParser()));
      this.put("29", new SearchResult("29", null, "CBBCType", "string", new StringParser()));
      // Ids 30 and 35 are skipped in this run, so get("30") and get("35") return null rather than
      // a definition. A caller has to handle that for any id that is not registered.
      this.put("31", new SearchResult("31", null, "srRU", "double", new DoubleParser()));
      this.put("32", new SearchResult("32", null, "CBBCRelation", "string", new StringParser()));
      this.put("33", new SearchResult("33", null, "warrantRelation", "string", new StringParser()));
      this.put("34", new SearchResult("34", null, "nominal", "double", new DoubleParser()));
      // Id 36 (perChange) and the ids up to 54 cover the core price fields. Several of them,
      // namely 34, 37, 38, 41, 42, 49 and 54, reappear as dependencies of the option, limit,
      // fluctuation and day-chart entries further down, so renumbering one of them breaks those
      // lists.
      this.put("36", new SearchResult("36", null, "perChange", "double", new DoubleParser()));
      // Ids 37 to 39 use the "long" tag with LongParser, not the double pair. Turnover (37) and
      // volume (38) are the first dependency of the NS and S day-bar entries respectively.
      this.put("37", new SearchResult("37", null, "turnover", "long", new LongParser()));
      this.put("38", new SearchResult("38", null, "volume", "long", new LongParser()));
      this.put("39", new SearchResult("39", null, "noOfTrans", "long", new LongParser()));
      this.put("40", new SearchResult("40", null, "change", "double", new DoubleParser()));
      this.put("41", new SearchResult("41", null, "high", "double", new DoubleParser()));
      this.put("42", new SearchResult("42", null, "low", "double", new DoubleParser()));
      this.put("43", new SearchResult("43", null, "peRatio", "double", new DoubleParser()));
      this.put("44", new SearchResult("44", null, "dps", "double", new DoubleParser()));
      this.put("45", new SearchResult("45", null, "eps", "double", new DoubleParser()));
      this.put("46", new SearchResult("46", null, "expectEps", "double", new DoubleParser()));
      this.put("47", new SearchResult("47", null, "expectDps", "double", new DoubleParser()));
      this.put("48", new SearchResult("48", null, "expectmNav", "double", new DoubleParser()));
      this.put("49", new SearchResult("49", null, "close", "double", new DoubleParser()));
      // The auction pair is typed unevenly: iep (50) is a string field while iev (51) is parsed as
      // a double.
      this.put("50", new SearchResult("50", null, "iep", "string", new StringParser()));
      this.put("51", new SearchResult("51", null, "iev", "double", new DoubleParser()));
      this.put("52", new SearchResult("52", null, "ask", "double", new DoubleParser()));
      this.put("53", new SearchResult("53", null, "bid", "double", new DoubleParser()));
      this.put("54", new SearchResult("54", null, "open", "double", new DoubleParser()));
      this.put("55", new SearchResult("55", null, "percentYield", "double", new DoubleParser()));
      this.put("56", new SearchResult("56", null, "expectPercentYield", "double", new DoubleParser()));
      this.put("57", new SearchResult("57", null, "expectPeRatio", "double", new DoubleParser()));
      this.put("58", new SearchResult("58", null, "weightedAverage", "double", new DoubleParser()));
      this.put("59", new SearchResult("59", null, "volumeRatio", "double", new DoubleParser()));
      this.put("60", new SearchResult("60", null, "volT", "double", new DoubleParser()));
      this.put("61", new SearchResult("61", null, "amtT", "double", new DoubleParser()));
      this.put("62", new SearchResult("62", null, "percentMNav", "double", new DoubleParser()));
      this.put("63", new SearchResult("63", null, "expectNetProfit", "double", new DoubleParser()));
      this.put("64", new SearchResult("64", null, "percentIV", "double", new DoubleParser()));
      this.put("65", new SearchResult("65", null, "conversionCost", "double", new DoubleParser()));
      this.put("66", new SearchResult("66", null, "delta", "double", new DoubleParser()));
      this.put("67", new SearchResult("67", null, "gearingRatio", "double", new DoubleParser()));
      this.put("68", new SearchResult("68", null, "effectiveGearingRatio", "double", new DoubleParser()));
      this.put("69", new SearchResult("69", null, "daysToExpiry", "double", new DoubleParser()));
      this.put("70", new SearchResult("70", null, "lastTradingDate", "string", new StringParser()));
      this.put("71", new SearchResult("71", null, "lpBuyVolume", "double", new DoubleParser()));
      this.put("72", new SearchResult("72", null, "lpBuyPrice", "double", new DoubleParser()));
      this.put("73", new SearchResult("73", null, "lpSoldVolume", "double", new DoubleParser()));
      this.put("74", new SearchResult("74", null, "lpSoldPrice", "double", new DoubleParser()));
      this.put("75", new SearchResult("75", null, "outstandingQuantity", "double", new DoubleParser()));
      this.put("76", new SearchResult("76", null, "perOutstandingQuantity", "double", new DoubleParser()));
      this.put("77", new SearchResult("77", null, "unitsIssued", "double", new DoubleParser()));
      this.put("78", new SearchResult("78", null, "shortsell", "double", new DoubleParser()));
      // Id 419 is registered here and again further down with the same name, type tag and parser
      // class. The second put replaces this entry with an equivalent new object, so the map holds
      // 419 once.
      this.put("419", new SearchResult("419", null, "shortSellPercent", "double", new DoubleParser()));
      this.put("79", new SearchResult("79", null, "percentPremium", "double", new DoubleParser()));
      this.put("80", new SearchResult("80", null, "availableTradingDay", "double", new DoubleParser()));
      // Queue and bar fields use their own type tags and parser classes rather than string or
      // double. The "summaryQueue" tag with SummaryQueueParser is shared with 241 (dSummaryQueue),
      // and 241 is the single dependency of the OrderRatio entry.
      this.put("81", new SearchResult("81", null, "summaryQueue", "summaryQueue", new SummaryQueueParser()));
      this.put("83", new SearchResult("83", null, "brokerQueue", "brokerqueue", new BrokerQueueParser()));
      this.put("84", new SearchResult("84", null, "boardLot", "double", new DoubleParser()));
      this.put("85", new SearchResult("85", null, "currency", "string", new StringParser()));
      this.put("86", new SearchResult("86", null, "spread", "string", new StringParser()));
      // The "bidAsk" tag with BidAskParser is shared with 158. The "buysell" tag with
      // BuySellParser is used by 88, 89, 99 and 400, so all four go through the same parser class
      // under different field names.
      this.put("87", new SearchResult("87", null, "bidaskforcebar", "bidAsk", new BidAskParser()));
      this.put("88", new SearchResult("88", null, "buysellforcebar", "buysell", new BuySellParser()));
      this.put("89", new SearchResult("89", null, "indBuysellforcebar", "buysell", new BuySellParser()));
      this.put("90", new SearchResult("90", null, "adrCloseHKD", "double", new DoubleParser()));
      this.put("91", new SearchResult("91", null, "adrPercentChg", "double", new DoubleParser()));
      // The "priceUpDown" tag and PriceUpDownParser also serve 160
      // (priceUpDownNoChangeNoTurnover). Its neighbours 93 and 94 each have a type tag and parser
      // class that no other entry uses.
      this.put("92", new SearchResult("92", null, "priceUpDown", "priceUpDown", new PriceUpDownParser()));
      this.put("93", new SearchResult("93", null, "underlyingCBBCTurnover", "turnovercbbc", new TurnoverCbbcParser()));
      this.put("94", new SearchResult("94", null, "underlyingWARTurnover", "turnoverwarr", new TurnoverWarrantParser()));
      this.put("95", new SearchResult("95", null, "d52WeekNHigh", "double", new DoubleParser()));
      this.put("96", new SearchResult("96", null, "d52WeekNLow", "double", new DoubleParser()));
      this.put("97", new SearchResult("97", null, "freeText", "string", new StringParser()));
      this.put("99", new SearchResult("99", null, "industryBuySellTurnoverRatioBar", "buysell", new BuySellParser()));
      this.put("100", new SearchResult("100", null, "warPerOutstandingQuantity", "double", new DoubleParser()));
      this.put("101", new SearchResult("101", null, "CBBCPerOutstandingQuantity", "double", new DoubleParser()));
      this.put("102", new SearchResult("102", null, "warOutstandingQuantity", "double", new DoubleParser()));
      this.put("103", new SearchResult("103", null, "CBBCOutstandingQuantity", "double", new DoubleParser()));
      this.put("104", new SearchResult("104", null, "industryTurnover", "double", new DoubleParser()));
      this.put("105", new SearchResult("105", null, "industryPerMT", "double", new DoubleParser()));
      this.put("106", new SearchResult("106", null, "rate", "double", new DoubleParser()));
      this.put("107", new SearchResult("107", null, "premium", "double", new DoubleParser()));
      // Ids 109 to 114 form the "memo" group. Each has no dependency list and its own MemoParser
      // instance.
      this.put("109", new SearchResult("109", null, "warNewListing", "memo", new MemoParser()));
      this.put("110", new SearchResult("110", null, "CBBCNewListing", "memo", new MemoParser()));
      this.put("111", new SearchResult("111", null, "warExpiring", "memo", new MemoParser()));
      this.put("112", new SearchResult("112", null, "CBBCExpiring", "memo", new MemoParser()));
      this.put("113", new SearchResult("113", null, "CBBCKnockOuts", "memo", new MemoParser()));
      this.put("114", new SearchResult("114", null, "CBBCHighRisk", "memo", new MemoParser()));
      this.put("115", new SearchResult("115", null, "previousDayTurnover", "double", new DoubleParser()));
      this.put("116", new SearchResult("116", null, "perPreviousDayTurnoverOfMT", "double", new DoubleParser()));
      this.put("117", new SearchResult("117", null, "upLimit", "double", new DoubleParser()));
      this.put("118", new SearchResult("118", null, "downLimit", "double", new DoubleParser()));
      // singleQty (119) is the only "bidaskqty" field, and the 119O1 option entry lists 119 as its
      // sole dependency.
      this.put("119", new SearchResult("119", null, "singleQty", "bidaskqty", new BidAskQtyParser()));
      // futureQueue (120) is the only "futuredepth" field. The futures fields that follow, 121 to
      // 140, mix double and string tags: the ttl totals at 135 to 140 are kept as strings while
      // the matching non-total values at 125 to 128 are doubles.
      this.put("120", new SearchResult("120", null, "futureQueue", "futuredepth", new FutureDepthParser()));
      this.put("121", new SearchResult("121", null, "lastQty", "double", new DoubleParser()));
      this.put("122", new SearchResult("122", null, "lastIndicator", "string", new StringParser()));
      this.put("123", new SearchResult("123", null, "prvVol", "string", new StringParser()));
      this.put("124", new SearchResult("124", null, "chgVol", "string", new StringParser()));
      this.put("125", new SearchResult("125", null, "g_o_i", "double", new DoubleParser()));
      this.put("126", new SearchResult("126", null, "n_o_i", "double", new DoubleParser()));
      this.put("127", new SearchResult("127", null, "chgGOI", "double", new DoubleParser()));
      this.put("128", new SearchResult("128", null, "chgNOI", "double", new DoubleParser()));
      this.put("129", new SearchResult("129", null, "eas", "string", new StringParser()));
      // The "time" tag with TimeParser is registered for id 131 only.
      this.put("131", new SearchResult("131", null, "time", "time", new TimeParser()));
      this.put("133", new SearchResult("133", null, "l_high", "double", new DoubleParser()));
      this.put("134", new SearchResult("134", null, "l_low", "double", new DoubleParser()));
      this.put("135", new SearchResult("135", null, "ttlVol", "string", new StringParser()));
      this.put("136", new SearchResult("136", null, "ttlPrvVol", "string", new StringParser()));
      this.put("137", new SearchResult("137", null, "ttlGOI", "string", new StringParser()));
      this.put("138", new SearchResult("138", null, "ttlNOI", "string", new StringParser()));
      this.put("139", new SearchResult("139", null, "ttlChgGOI", "string", new StringParser()));
      this.put("140", new SearchResult("140", null, "ttlChgNOI", "string", new StringParser()));
      this.put("145", new SearchResult("145", null, "comboSeriesName", "string", new StringParser()));
      // Ids 148 to 151 are doubles, and 152 is not registered, so the next id after 151 is 153.
      this.put("148", new SearchResult("148", null, "fpp1M", "double", new DoubleParser()));
      this.put("149", new SearchResult("149", null, "fpp3M", "double", new DoubleParser()));
      this.put("150", new SearchResult("150", null, "fpp6M", "double", new DoubleParser()));
      this.put("151", new SearchResult("151", null, "fpp1Y", "double", new DoubleParser()));
      this.put("153", new SearchResult("153", null, "avgPerChange", "double", new DoubleParser()));
      this.put("158", new SearchResult("158", null, "bidAskForceBarNormal", "bidAsk", new BidAskParser()));
      this.put("160", new SearchResult("160", null, "priceUpDownNoChangeNoTurnover", "priceUpDown", new PriceUpDownParser()));
      this.put("200", new SearchResult("200", null, "perMoneyness", "double", new DoubleParser()));
      this.put("201", new SearchResult("201", null, "stock2SpreadTable", "string", new StringParser()));
      this.put("202", new SearchResult("202", null, "perChgToCallPrc", "string", new StringParser()));
      this.put("203", new SearchResult("203", null, "chgToCallPrc", "string", new StringParser()));
      this.put("204", new SearchResult("204", null, "issuerPrice", "double", new DoubleParser()));
      this.put("205", new SearchResult("205", null, "prosticksModalPoint", "double", new DoubleParser()));
      this.put("206", new SearchResult("206", null, "prosticksModalCount", "double", new DoubleParser()));
      this.put("207", new SearchResult("207", null, "prosticksActiveRangeUP", "double", new DoubleParser()));
      this.put("208", new SearchResult("208", null, "prosticksActiveRangeLow", "double", new DoubleParser()));
      this.put("209", new SearchResult("209", null, "nbv", "double", new DoubleParser()));
      this.put("210", new SearchResult("210", null, "currencyFinStmt", "string", new StringParser()));
      this.put("211", new SearchResult("211", null, "netProfit", "string", new StringParser()));
      this.put("212", new SearchResult("212", null, "currencyProfitEstSummary", "string", new StringParser()));
      this.put("215", new SearchResult("215", null, "listCurrency", "string", new StringParser()));
      this.put("216", new SearchResult("216", null, "listPrice", "string", new StringParser()));
      this.put("217", new SearchResult("217", null, "listDate", "string", new StringParser()));
      this.put("218", new SearchResult("218", null, "isc", "double", new DoubleParser()));
      // The eventRemindar names are used as spelled. All five eventRemindar fields, 219 to 223,
      // are plain strings with no dependency list.
      this.put("219", new SearchResult("219", null, "eventRemindar_ExDate", "string", new StringParser()));
      this.put("220", new SearchResult("220", null, "eventRemindar_PayDate", "string", new StringParser()));
      this.put("221", new SearchResult("221", null, "eventRemindar_AnnDate", "string", new StringParser()));
      this.put("222", new SearchResult("222", null, "eventRemindar_ResultDate", "string", new StringParser()));
      this.put("223", new SearchResult("223", null, "eventRemindar", "string", new StringParser()));
      this.put("224", new SearchResult("224", null, "dividendAnnouncement", "string", new StringParser()));
      this.put("225", new SearchResult("225", null, "disclosureofInterests", "string", new StringParser()));
      this.put("226", new SearchResult("226", null, "fundRaising", "string", new StringParser()));
      this.put("227", new SearchResult("227", null, "shortSellDate", "string", new StringParser()));
      this.put("228", new SearchResult("228", null, "asc", "double", new DoubleParser()));
      this.put("229", new SearchResult("229", null, "noAdjHistHigh", "double", new DoubleParser()));
      this.put("230", new SearchResult("230", null, "noAdjHistLow", "double", new DoubleParser()));
      this.put("231", new SearchResult("231", null, "issuerInitEng", "string", new StringParser()));
      this.put("232", new SearchResult("232", null, "issuerInitTChi", "string", new StringParser()));
      this.put("233", new SearchResult("233", null, "issuerInitSChi", "string", new StringParser()));
      this.put("234", new SearchResult("234", null, "called", "double", new DoubleParser()));
      this.put("235", new SearchResult("235", null, "turnover_top50", "double", new DoubleParser()));
      this.put("237", new SearchResult("237", null, "cCloseAt1MthsAgo", "double", new DoubleParser()));
      // Id 323 is put between 237 and 238 instead of in numeric order. Its position has no effect
      // on lookup, since the map keys by value and not by the order of the puts.
      this.put("323", new SearchResult("323", null, "cCloseAt3MthsAgo", "double", new DoubleParser()));
      this.put("238", new SearchResult("238", null, "cCloseAt6MthsAgo", "double", new DoubleParser()));
      this.put("239", new SearchResult("239", null, "cCloseAt12MthsAgo", "double", new DoubleParser()));
      this.put("241", new SearchResult("241", null, "dSummaryQueue", "summaryQueue", new SummaryQueueParser()));
      this.put("245", new SearchResult("245", null, "underlyingAssetTC", "string", new StringParser()));
      this.put("246", new SearchResult("246", null, "underlyingAssetSC", "string", new StringParser()));
      this.put("247", new SearchResult("247", null, "underlyingAssetEng", "string", new StringParser()));
      this.put("248", new SearchResult("248", null, "categoryTC", "string", new StringParser()));
      this.put("249", new SearchResult("249", null, "categorySC", "string", new StringParser()));
      this.put("250", new SearchResult("250", null, "categoryEng", "string", new StringParser()));
      this.put("286", new SearchResult("286", null, "stkSuspendReminder", "string", new StringParser()));
      this.put("289", new SearchResult("289", null, "nav", "double", new DoubleParser()));
      this.put("290", new SearchResult("290", null, "etfNavDate", "string", new StringParser()));
      this.put("292", new SearchResult("292", null, "ahftMktStatus", "string", new StringParser()));
      this.put("299", new SearchResult("299", null, "ratio", "double", new DoubleParser()));
      this.put("315", new SearchResult("315", null, "prefixGBName", "string", new StringParser()));
      this.put("316", new SearchResult("316", null, "perMaxRise", "string", new StringParser()));
      this.put("317", new SearchResult("317", null, "perMaxDecline", "string", new StringParser()));
      // sSummaryQueue (318) has the "bidasksummaryashare" tag with BidAskSummaryParser. The
      // OrderRatioAH composite entry lists 318 as its only dependency.
      this.put("318", new SearchResult("318", null, "sSummaryQueue", "bidasksummaryashare", new BidAskSummaryParser()));
      this.put("319", new SearchResult("319", null, "stockConnect", "string", new StringParser()));
      this.put("320", new SearchResult("320", null, "stockIndustry", "string", new StringParser()));
      this.put("324", new SearchResult("324", null, "freeFloatISC", "double", new DoubleParser()));
      // Ids 325 to 327 are doubles. They sit apart from upLimit (117) and downLimit (118), and
      // those two, not 325 and 326, are what the 49C1 and 49C2 entries list.
      this.put("325", new SearchResult("325", null, "upLimitPrice", "double", new DoubleParser()));
      this.put("326", new SearchResult("326", null, "downLimitPrice", "double", new DoubleParser()));
      this.put("327", new SearchResult("327", null, "reachLimitUpDown", "double", new DoubleParser()));
      this.put("400", new SearchResult("400", null, "blockTradeTurnoverRatioBar", "buysell", new BuySellParser()));
      this.put("401", new SearchResult("401", null, "blockTurnover", "long", new LongParser()));
      this.put("402", new SearchResult("402", null, "blockVolume", "double", new DoubleParser()));
      this.put("406", new SearchResult("406", null, "pbRatio", "double", new DoubleParser()));
      this.put("407", new SearchResult("407", null, "p_est_nav", "long", new LongParser()));
      this.put("409", new SearchResult("409", null, "prem", "double", new DoubleParser()));
      this.put("417", new SearchResult("417", null, "rsi9", "double", new DoubleParser()));
      this.put("418", new SearchResult("418", null, "rsi14", "double", new DoubleParser()));
      // This second registration of 419 is the one left after construction, because it runs after
      // the first put above.
      this.put("419", new SearchResult("419", null, "shortSellPercent", "double", new DoubleParser()));
      this.put("420", new SearchResult("420", null, "shortSell5SMA", "double", new DoubleParser()));
      this.put("421", new SearchResult("421", null, "ETFPremium", "double", new DoubleParser()));
      // Ids 422 and 432 each have their own type tag and parser class. The neighbouring VCM and
      // CAS fields, 423 to 435, are plain strings or doubles.
      this.put("422", new SearchResult("422", null, "vcmTrigger", "vcmtrigger", new VcmTriggerParser()));
      this.put("423", new SearchResult("423", null, "vcmIndicator", "string", new StringParser()));
      this.put("424", new SearchResult("424", null, "casRefPrice", "double", new DoubleParser()));
      this.put("425", new SearchResult("425", null, "iepRefPriceUpLimit", "double", new DoubleParser()));
      this.put("426", new SearchResult("426", null, "iepRefPriceLowLimit", "double", new DoubleParser()));
      this.put("427", new SearchResult("427", null, "casDirection", "string", new StringParser()));
      this.put("428", new SearchResult("428", null, "casBalanceQty", "double", new DoubleParser()));
      this.put("429", new SearchResult("429", null, "casIndicator", "string", new StringParser()));
      this.put("430", new SearchResult("430", null, "tradeStatusID", "string", new StringParser()));
      this.put("431", new SearchResult("431", null, "vcmTime", "string", new StringParser()));
      this.put("432", new SearchResult("432", null, "vcmTriggerPeriod", "vcmtriggerperiod", new VcmTriggerPeriodParser()));
      this.put("434", new SearchResult("434", null, "etfIOPV", "double", new DoubleParser()));
      this.put("435", new SearchResult("435", null, "casStatus", "string", new StringParser()));
      this.put("437", new SearchResult("437", null, "S_HK_SZ_StockConnect", "string", new StringParser()));
      this.put("517", new SearchResult("517", null, "dayClose", "string", new StringParser()));
      // Composite entries start here. The second argument now lists the ids whose values feed the
      // field. 324S1 lists freeFloatISC (324) and then volume (38), in that order. Arrays.asList
      // returns a fixed-size list, so code that tries to add a dependency to it at runtime gets
      // UnsupportedOperationException.
      this.put("324S1", new SearchResult("324S1", Arrays.asList("324", "38"), "turnoverRate", "turnoverrate", new TurnoverRateParser()));
      // Collections.singletonList gives an immutable one-element list, here the single id 318.
      // This is the shape used for most one-dependency composites below.
      this.put("OrderRatioAH", new SearchResult("OrderRatioAH", Collections.singletonList("318"), "orderRatioAH", "orderratioah", new OrderRatioAhParser()));
      // The intraday chart keys I1 to I60 and their S variants all list id 159, share the field
      // name "minutebar" and the "minutechart" tag, and each gets its own MinuteChartParser. A
      // field name therefore does not identify one id, because many keys return the same name.
      this.put("I1", new SearchResult("I1", Collections.singletonList("159"), "minutebar", "minutechart", new MinuteChartParser()));
      this.put("I1S", new SearchResult("I1S", Collections.singletonList("159"), "minutebar", "minutechart", new MinuteChartParser()));
      this.put("I3", new SearchResult("I3", Collections.singletonList("159"), "minutebar", "minutechart", new MinuteChartParser()));
      this.put("I3S", new SearchResult("I3S", Collections.singletonList("159"), "minutebar", "minutechart", new MinuteChartParser()));
      this.put("I5", new SearchResult("I5", Collections.singletonList("159"), "minutebar", "minutechart", new MinuteChartParser()));
      this.put("I5S", new SearchResult("I5S", Collections.singletonList("159"), "minutebar", "minutechart", new MinuteChartParser()));
      this.put("I5S1", new SearchResult("I5S1", Collections.singletonList("159"), "minutebar", "minutechart", new MinuteChartParser()));
      this.put("I5S2", new SearchResult("I5S2", Collections.singletonList("159"), "minutebar", "minutechart", new MinuteChartParser()));
      this.put("I10", new SearchResult("I10", Collections.singletonList("159"), "minutebar", "minutechart", new MinuteChartParser()));
      this.put("I15", new SearchResult("I15", Collections.singletonList("159"), "minutebar", "minutechart", new MinuteChartParser()));
      this.put("I30", new SearchResult("I30", Collections.singletonList("159"), "minutebar", "minutechart", new MinuteChartParser()));
      this.put("I60", new SearchResult("I60", Collections.singletonList("159"), "minutebar", "minutechart", new MinuteChartParser()));
      // I1S is registered a second time with the same arguments as the earlier I1S entry, so the
      // map still holds one I1S definition equal in content to the first.
      this.put("I1S", new SearchResult("I1S", Collections.singletonList("159"), "minutebar", "minutechart", new MinuteChartParser()));
      // The SF variants keep the 159 dependency and the minutechart tag and parser but use the
      // field name "transQueue". That name is shared with the 161 and 82S1 transaction entries,
      // even though those entries use a different tag and parser.
      this.put("I1SF", new SearchResult("I1SF", Collections.singletonList("159"), "transQueue", "minutechart", new MinuteChartParser()));
      this.put("I1SSF", new SearchResult("I1SSF", Collections.singletonList("159"), "transQueue", "minutechart", new MinuteChartParser()));
      this.put("I3SF", new SearchResult("I3SF", Collections.singletonList("159"), "transQueue", "minutechart", new MinuteChartParser()));
      this.put("I3SSF", new SearchResult("I3SSF", Collections.singletonList("159"), "transQueue", "minutechart", new MinuteChartParser()));
      this.put("I5SF", new SearchResult("I5SF", Collections.singletonList("159"), "transQueue", "minutechart", new MinuteChartParser()));
      this.put("I5SSF", new SearchResult("I5SSF", Collections.singletonList("159"), "transQueue", "minutechart", new MinuteChartParser()));
      this.put("I5SS1F", new SearchResult("I5SS1F", Collections.singletonList("159"), "transQueue", "minutechart", new MinuteChartParser()));
      this.put("I5SS2F", new SearchResult("I5SS2F", Collections.singletonList("159"), "transQueue", "minutechart", new MinuteChartParser()));
      this.put("I10SF", new SearchResult("I10SF", Collections.singletonList("159"), "transQueue", "minutechart", new MinuteChartParser()));
      this.put("I15SF", new SearchResult("I15SF", Collections.singletonList("159"), "transQueue", "minutechart", new MinuteChartParser()));
      this.put("I30SF", new SearchResult("I30SF", Collections.singletonList("159"), "transQueue", "minutechart", new MinuteChartParser()));
      this.put("I60SF", new SearchResult("I60SF", Collections.singletonList("159"), "transQueue", "minutechart", new MinuteChartParser()));
      // The NS chart keys list id 82, while the S keys from here down list 161, and all of them
      // use the name "chartTransQueue".
      this.put("I1NS", new SearchResult("I1NS", Collections.singletonList("82"), "chartTransQueue", "minutechart", new MinuteChartParser()));
      // This put replaces the earlier I5S minutebar entry. After construction, get("I5S") returns
      // the definition that lists 161 and is named "chartTransQueue", not the one that lists 159.
      this.put("I5S", new SearchResult("I5S", Collections.singletonList("161"), "chartTransQueue", "minutechart", new MinuteChartParser()));
      this.put("I5NS", new SearchResult("I5NS", Collections.singletonList("82"), "chartTransQueue", "minutechart", new MinuteChartParser()));
      this.put("I15S", new SearchResult("I15S", Collections.singletonList("161"), "chartTransQueue", "minutechart", new MinuteChartParser()));
      this.put("I15NS", new SearchResult("I15NS", Collections.singletonList("82"), "chartTransQueue", "minutechart", new MinuteChartParser()));
      this.put("I30S", new SearchResult("I30S", Collections.singletonList("161"), "chartTransQueue", "minutechart", new MinuteChartParser()));
      this.put("I30NS", new SearchResult("I30NS", Collections.singletonList("82"), "chartTransQueue", "minutechart", new MinuteChartParser()));
      this.put("I60S", new SearchResult("I60S", Collections.singletonList("161"), "chartTransQueue", "minutechart", new MinuteChartParser()));
      this.put("I60NS", new SearchResult("I60NS", Collections.singletonList("82"), "chartTransQueue", "minutechart", new MinuteChartParser()));
      // TICK is the only entry using the "tickchart" tag and TickChartParser. Like the S chart
      // keys, it draws on id 161.
      this.put("TICK", new SearchResult("TICK", Collections.singletonList("161"), "tickTransQueue", "tickchart", new TickChartParser()));
      // The 161 entry lists its own id as its dependency, and so do 481 and 482 further down. Code
      // that expands dependencies recursively would meet the same id again, so it needs a check to
      // avoid looping on these entries.
      this.put("161", new SearchResult("161", Collections.singletonList("161"), "transQueue", "transaction", new TransactionParser()));
      this.put("82S1", new SearchResult("82S1", Collections.singletonList("161"), "transQueue", "transaction", new TransactionParser()));
      this.put("82S2", new SearchResult("82S2", Collections.singletonList("161"), "82S2_transQueue", "transaction", new TransactionParser()));
      // OrderRatio draws on dSummaryQueue (241), while OrderRatioAH above draws on sSummaryQueue
      // (318). Each has its own type tag and parser class.
      this.put("OrderRatio", new SearchResult("OrderRatio", Collections.singletonList("241"), "orderRatio", "orderratio", new OrderRatioParser()));
      // Limit-up and limit-down list three dependencies in the same order: close (49), the limit
      // (upLimit 117 or downLimit 118) and prefixGBName (315).
      this.put("49C1", new SearchResult("49C1", Arrays.asList("49", "117", "315"), "limitUp", "limitup", new LimitUpParser()));
      // This entry differs from 49C1 only in the middle id, the names and the parser class, so a
      // change to the shared close or prefix ids has to be made in both lists.
      this.put("49C2", new SearchResult("49C2", Arrays.asList("49", "118", "315"), "limitDown", "limitdown", new LimitDownParser()));
      // Fluctuation lists high (41), low (42) and close (49), in that order, and is the only
      // FluctuationParser user.
      this.put("Fluctuation", new SearchResult("Fluctuation", Arrays.asList("41", "42", "49"), "fluctuation", "fluctuation", new FluctuationParser()));
      // These three Data4 entries have a null dependency list and use their key as the field name.
      // Each is the only entry with its type tag and parser class.
      this.put("Data4MoneyFlow", new SearchResult("Data4MoneyFlow", null, "Data4MoneyFlow", "moneyflow", new MoneyFlowParser()));
      this.put("Data4ShortSell", new SearchResult("Data4ShortSell", null, "Data4ShortSell", "shortsell", new ShortSellParser()));
      this.put("Data4Warrant", new SearchResult("Data4Warrant", null, "Data4Warrant", "chartwar", new WarrantChartParser()));
      // The daily chart entries share one five-id list order: volume (38), nominal (34), open
      // (54), high (41) and low (42). Data4H, Data4A, Premium4AH and the I100S to I103S day bars
      // all use that order with DayChartParser.
      this.put("Data4H", new SearchResult("Data4H", Arrays.asList("38", "34", "54", "41", "42"), "Data4H", "daychart", new DayChartParser()));
      this.put("Data4A", new SearchResult("Data4A", Arrays.asList("38", "34", "54", "41", "42"), "Data4A", "daychart", new DayChartParser()));
      this.put("Premium4AH", new SearchResult("Premium4AH", Arrays.asList("38", "34", "54", "41", "42"), "Premium4AH", "daychart", new DayChartParser()));
      this.put("I100S", new SearchResult("I100S", Arrays.asList("38", "34", "54", "41", "42"), "daybar", "daychart", new DayChartParser()));
      this.put("I101S", new SearchResult("I101S", Arrays.asList("38", "34", "54", "41", "42"), "daybar", "daychart", new DayChartParser()));
      this.put("I102S", new SearchResult("I102S", Arrays.asList("38", "34", "54", "41", "42"), "daybar", "daychart", new DayChartParser()));
      this.put("I103S", new SearchResult("I103S", Arrays.asList("38", "34", "54", "41", "42"), "daybar", "daychart", new DayChartParser()));
      // The NS day bars keep the same positions but put turnover (37) first instead of volume
      // (38). For example, I100NS lists 37, 34, 54, 41, 42 while I100S lists 38, 34, 54, 41, 42.
      this.put("I100NS", new SearchResult("I100NS", Arrays.asList("37", "34", "54", "41", "42"), "daybar", "daychart", new DayChartParser()));
      this.put("I101NS", new SearchResult("I101NS", Arrays.asList("37", "34", "54", "41", "42"), "daybar", "daychart", new DayChartParser()));
      this.put("I102NS", new SearchResult("I102NS", Arrays.asList("37", "34", "54", "41", "42"), "daybar", "daychart", new DayChartParser()));
      this.put("I103NS", new SearchResult("I103NS", Arrays.asList("37", "34", "54", "41", "42"), "daybar", "daychart", new DayChartParser()));
      // Option entries are built by appending O1 to a plain id and listing that id as the only
      // dependency. For example, 34O1 lists nominal (34) and 49O1 lists close (49) under the name
      // optionPrv_Close. All eighteen use the "option" tag with a separate OptionParser.
      this.put("34O1", new SearchResult("34O1", Collections.singletonList("34"), "optionNorminal", "option", new OptionParser()));
      this.put("38O1", new SearchResult("38O1", Collections.singletonList("38"), "optionVol", "option", new OptionParser()));
      this.put("40O1", new SearchResult("40O1", Collections.singletonList("40"), "optionChg", "option", new OptionParser()));
      this.put("41O1", new SearchResult("41O1", Collections.singletonList("41"), "optionHigh", "option", new OptionParser()));
      this.put("42O1", new SearchResult("42O1", Collections.singletonList("42"), "optionLow", "option", new OptionParser()));
      this.put("49O1", new SearchResult("49O1", Collections.singletonList("49"), "optionPrv_Close", "option", new OptionParser()));
      this.put("52O1", new SearchResult("52O1", Collections.singletonList("52"), "optionAsk", "option", new OptionParser()));
      this.put("53O1", new SearchResult("53O1", Collections.singletonList("53"), "optionBid", "option", new OptionParser()));
      this.put("54O1", new SearchResult("54O1", Collections.singletonList("54"), "optionOpen", "option", new OptionParser()));
      this.put("119O1", new SearchResult("119O1", Collections.singletonList("119"), "optionBidAsk", "option", new OptionParser()));
      this.put("121O1", new SearchResult("121O1", Collections.singletonList("121"), "optionLast_Qty", "option", new OptionParser()));
      this.put("122O1", new SearchResult("122O1", Collections.singletonList("122"), "optionLastIndicator", "option", new OptionParser()));
      this.put("123O1", new SearchResult("123O1", Collections.singletonList("123"), "optionPre_Vol", "option", new OptionParser()));
      this.put("124O1", new SearchResult("124O1", Collections.singletonList("124"), "optionChgVol", "option", new OptionParser()));
      this.put("125O1", new SearchResult("125O1", Collections.singletonList("125"), "optionGOI", "option", new OptionParser()));
      this.put("126O1", new SearchResult("126O1", Collections.singletonList("126"), "optionNOI", "option", new OptionParser()));
      this.put("127O1", new SearchResult("127O1", Collections.singletonList("127"), "optionChgGOI", "option", new OptionParser()));
      this.put("128O1", new SearchResult("128O1", Collections.singletonList("128"), "optionChgNOI", "option", new OptionParser()));
      // TRANSSUM has no dependency list and is the only entry using TransSummaryParser.
      this.put("TRANSSUM", new SearchResult("TRANSSUM", null, "transSummary", "transsummary", new TransSummaryParser()));
      // HotSectors lists id 108, which is put near the end of the constructor. That is fine
      // because every put finishes before the registry is returned, so 108 is present whenever
      // HotSectors can be looked up.
      this.put("HotSectors", new SearchResult("HotSectors", Collections.singletonList("108"), "hotSectors", "hotsector", new HotSectorParser()));
      // The three quota and connect entries each list a single Q-prefixed id (Q1, Q2, Q3). Each is
      // the only user of its type tag and parser class.
      this.put("DailyQuotaData", new SearchResult("DailyQuotaData", Collections.singletonList("Q1"), "DailyQuotaData", "dailyquotadata", new DailyQuotaParser()));
      this.put("MonthlyQuotaData", new SearchResult("MonthlyQuotaData", Collections.singletonList("Q2"), "MonthlyQuotaData", "monthlyquotadata", new MonthlyQuotaParser()));
      this.put("Top10StockConnectTurnover", new SearchResult("Top10StockConnectTurnover", Collections.singletonList("Q3"), "Top10StockConnectTurnover", "top10stockconnectturnover", new Top10StockConnectParser()));
      // Ids 451 to 472 carry no dependencies. Most of them pair the "long" tag with LongParser,
      // and the rest pair the "string" tag with StringParser.
      this.put("451", new SearchResult("451", null, "exchangeCode", "string", new StringParser()));
      this.put("458", new SearchResult("458", null, "allDividendAnnouncement", "string", new StringParser()));
      this.put("459", new SearchResult("459", null, "operatingReveuePerShare", "long", new LongParser()));
      this.put("460", new SearchResult("460", null, "bookValuePerShare", "long", new LongParser()));
      this.put("461", new SearchResult("461", null, "cashFlowYield", "long", new LongParser()));
      this.put("462", new SearchResult("462", null, "enterpriseValue", "long", new LongParser()));
      this.put("463", new SearchResult("463", null, "revenue", "long", new LongParser()));
      this.put("464", new SearchResult("464", null, "MSEarningsPerShare", "long", new LongParser()));
      this.put("465", new SearchResult("465", null, "MSForwardEstimateEPS", "long", new LongParser()));
      this.put("466", new SearchResult("466", null, "MSMediumBusinessDesc", "string", new StringParser()));
      this.put("467", new SearchResult("467", null, "preVolume", "long", new LongParser()));
      this.put("468", new SearchResult("468", null, "postVolume", "long", new LongParser()));
      this.put("469", new SearchResult("469", null, "CUSIP", "long", new LongParser()));
      this.put("470", new SearchResult("470", null, "nasdaqFinStatus", "string", new StringParser()));
      this.put("471", new SearchResult("471", null, "generalInstrumentStatus", "string", new StringParser()));
      this.put("472", new SearchResult("472", null, "msIndCd", "string", new StringParser()));
      // Ids 494 to 505 are doubles except isInTheRange (504), which is a string. Several of these
      // numbers, namely 494 to 499, 502 and 505, are also the single dependencies of the
      // US-suffixed keys below.
      this.put("494", new SearchResult("494", null, "lowerStrikePrice", "double", new DoubleParser()));
      this.put("495", new SearchResult("495", null, "upperStrikePrice", "double", new DoubleParser()));
      this.put("496", new SearchResult("496", null, "inTheRangePayment", "double", new DoubleParser()));
      this.put("497", new SearchResult("497", null, "outOfTheRangePayment", "double", new DoubleParser()));
      this.put("498", new SearchResult("498", null, "potentialReturn", "double", new DoubleParser()));
      this.put("499", new SearchResult("499", null, "upperStrikeDistance", "double", new DoubleParser()));
      this.put("500", new SearchResult("500", null, "upperStrikeDistanceRate", "double", new DoubleParser()));
      this.put("501", new SearchResult("501", null, "lowerStrikeDistance", "double", new DoubleParser()));
      this.put("502", new SearchResult("502", null, "lowerStrikeDistanceRate", "double", new DoubleParser()));
      this.put("503", new SearchResult("503", null, "strikeDistanceRate", "double", new DoubleParser()));
      this.put("504", new SearchResult("504", null, "isInTheRange", "string", new StringParser()));
      this.put("505", new SearchResult("505", null, "strikeWidth", "double", new DoubleParser()));
      // The B1 to B9 entries use their key as the field name. B3, B4, B6 and B7 share the
      // "speflow" tag and SpeFlowParser, B5 and B9 share "spebro", and B1, B2 and B8 each have a
      // tag of their own.
      this.put("B1", new SearchResult("B1", null, "B1", "industryanalysis", new IndustryAnalysisParser()));
      this.put("B2", new SearchResult("B2", null, "B2", "spestk", new SpeStockParser()));
      this.put("B3", new SearchResult("B3", null, "B3", "speflow", new SpeFlowParser()));
      this.put("B4", new SearchResult("B4", null, "B4", "speflow", new SpeFlowParser()));
      this.put("B5", new SearchResult("B5", null, "B5", "spebro", new SpeBrokerParser()));
      this.put("B6", new SearchResult("B6", null, "B6", "speflow", new SpeFlowParser()));
      this.put("B7", new SearchResult("B7", null, "B7", "speflow", new SpeFlowParser()));
      this.put("B8", new SearchResult("B8", null, "B8", "region", new RegionParser()));
      this.put("B9", new SearchResult("B9", null, "B9", "spebro", new SpeBrokerParser()));
      // This is the id that HotSectors lists. It is registered here with StringParser and no
      // dependency list of its own.
      this.put("108", new SearchResult("108", null, "", "string", new StringParser()));
      this.put("302", new SearchResult("302", null, "tradeStatus", "string", new StringParser()));
      this.put("488", new SearchResult("488", null, "preAsk", "double", new DoubleParser()));
      this.put("489", new SearchResult("489", null, "preBid", "double", new DoubleParser()));
      // The pre-session ids are put out of numeric order, and 476 is not registered. Id 480
      // (preNoOfTrans) is the only long field in the group.
      this.put("473", new SearchResult("473", null, "preOpen", "double", new DoubleParser()));
      this.put("474", new SearchResult("474", null, "preHigh", "double", new DoubleParser()));
      this.put("475", new SearchResult("475", null, "preLow", "double", new DoubleParser()));
      this.put("477", new SearchResult("477", null, "preNominal", "double", new DoubleParser()));
      this.put("479", new SearchResult("479", null, "prePerChange", "double", new DoubleParser()));
      this.put("480", new SearchResult("480", null, "preNoOfTrans", "long", new LongParser()));
      this.put("478", new SearchResult("478", null, "preChange", "double", new DoubleParser()));
      // The 481 and 482 entries each list their own id, in the same way as the 161 entry.
      this.put("481", new SearchResult("481", Collections.singletonList("481"), "preTransQueue", "transaction", new TransactionParser()));
      this.put("482", new SearchResult("482", Collections.singletonList("482"), "preTranQueueTickNo", "transaction", new TransactionParser()));
      // The PRE minute charts all list preTransQueue (481) and reuse that field name, which
      // matches the 481 entry itself.
      this.put("I1S_PRE", new SearchResult("I1S_PRE", Collections.singletonList("481"), "preTransQueue", "minutechart", new MinuteChartParser()));
      this.put("I5S_PRE", new SearchResult("I5S_PRE", Collections.singletonList("481"), "preTransQueue", "minutechart", new MinuteChartParser()));
      this.put("I15S_PRE", new SearchResult("I15S_PRE", Collections.singletonList("481"), "preTransQueue", "minutechart", new MinuteChartParser()));
      this.put("I30S_PRE", new SearchResult("I30S_PRE", Collections.singletonList("481"), "preTransQueue", "minutechart", new MinuteChartParser()));
      this.put("I60S_PRE", new SearchResult("I60S_PRE", Collections.singletonList("481"), "preTransQueue", "minutechart", new MinuteChartParser()));
      // PRE day bars follow the daily five-slot order with pre-session ids: preVolume (467),
      // preNominal (477), preOpen (473), preHigh (474) and preLow (475).
      this.put("I100S_PRE", new SearchResult("I100S_PRE", Arrays.asList("467", "477", "473", "474", "475"), "daybar", "daychart", new DayChartParser()));
      this.put("I101S_PRE", new SearchResult("I101S_PRE", Arrays.asList("467", "477", "473", "474", "475"), "daybar", "daychart", new DayChartParser()));
      this.put("I102S_PRE", new SearchResult("I102S_PRE", Arrays.asList("467", "477", "473", "474", "475"), "daybar", "daychart", new DayChartParser()));
      this.put("I103S_PRE", new SearchResult("I103S_PRE", Arrays.asList("467", "477", "473", "474", "475"), "daybar", "daychart", new DayChartParser()));
      this.put("485", new SearchResult("485", null, "preTurnover", "daychart", new LongParser()));
      // Each US-suffixed key lists the plain id that matches its number, for example 505US lists
      // 505 and 494US lists 494. The plain key and the suffixed key stay separate map entries with
      // their own names and parsers.
      this.put("505US", new SearchResult("505US", Collections.singletonList("505"), "postAsk", "double", new DoubleParser()));
      this.put("506", new SearchResult("506", null, "postBid", "double", new DoubleParser()));
      this.put("490", new SearchResult("490", null, "postOpen", "double", new DoubleParser()));
      this.put("491", new SearchResult("491", null, "postHigh", "double", new DoubleParser()));
      this.put("492", new SearchResult("492", null, "postLow", "double", new DoubleParser()));
      this.put("494US", new SearchResult("494US", Collections.singletonList("494"), "postNominal", "double", new DoubleParser()));
      this.put("496US", new SearchResult("496US", Collections.singletonList("496"), "postPerChange", "double", new DoubleParser()));
      this.put("497US", new SearchResult("497US", Collections.singletonList("497"), "postNoOfTrans", "long", new LongParser()));
      this.put("495US", new SearchResult("495US", Collections.singletonList("495"), "postChange", "double", new DoubleParser()));
      this.put("498US", new SearchResult("498US", Collections.singletonList("498"), "postTransQueue", "transaction", new TransactionParser()));
      this.put("499US", new SearchResult("499US", Collections.singletonList("499"), "postTranQueueTickNo", "transaction", new TransactionParser()));
      // The POST minute charts all list 498, the same id that 498US lists for postTransQueue.
      this.put("I1S_POST", new SearchResult("I1S_POST", Collections.singletonList("498"), "postTransQueue", "minutechart", new MinuteChartParser()));
      this.put("I5S_POST", new SearchResult("I5S_POST", Collections.singletonList("498"), "postTransQueue", "minutechart", new MinuteChartParser()));
      this.put("I15S_POST", new SearchResult("I15S_POST", Collections.singletonList("498"), "postTransQueue", "minutechart", new MinuteChartParser()));
      this.put("I30S_POST", new SearchResult("I30S_POST", Collections.singletonList("498"), "postTransQueue", "minutechart", new MinuteChartParser()));
      this.put("I60S_POST", new SearchResult("I60S_POST", Collections.singletonList("498"), "postTransQueue", "minutechart", new MinuteChartParser()));
      // POST day bars use the five-slot order with 468 first, then 494, 490, 491 and 492. The
      // second slot, 494, is the same id that 494US lists.
      this.put("I100S_POST", new SearchResult("I100S_POST", Arrays.asList("468", "494", "490", "491", "492"), "daybar", "daychart", new DayChartParser()));
      this.put("I101S_POST", new SearchResult("I101S_POST", Arrays.asList("468", "494", "490", "491", "492"), "daybar", "daychart", new DayChartParser()));
      this.put("I102S_POST", new SearchResult("I102S_POST", Arrays.asList("468", "494", "490", "491", "492"), "daybar", "daychart", new DayChartParser()));
      this.put("I103S_POST", new SearchResult("I103S_POST", Arrays.asList("468", "494", "490", "491", "492"), "daybar", "daychart", new DayChartParser()));
      // This one-element list comes from Arrays.asList rather than singletonList, so it allows set
      // on its element but, like the others, does not allow add or remove.
      this.put("502US", new SearchResult("502US", Arrays.asList("502"), "postTurnover", "daychart", new LongParser()));
      // Ids 901 to 903 are the last registrations. Each is a string field with no dependency list.
      this.put("901", new SearchResult("901", null, "maxChangeStock", "string", new StringParser()));
      this.put("902", new SearchResult("902", null, "minChangeStock", "string", new StringParser()));
      this.put("903", new SearchResult("903", null, "maxTurnoverStock", "string", new StringParser()));
   }
}
