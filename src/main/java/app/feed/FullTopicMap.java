/*
 * Builds at construction a raw HashMap of 23 topic keys, mostly numeric strings plus "RFR". Each
 * key maps to a SymbolInfo that holds the key twice, a label and a new parser or feed handler.
 * FilteredCatalogHolder creates one of these maps for its catalog and lists four of the keys
 * beside it. As a HashMap it iterates in hash order, not in the order of the put calls below, so
 * nothing may rely on that order.
 */
package app.feed;

import java.util.HashMap;

import app.feed.handlers.BrokerParser;
import app.feed.handlers.ContractIdParser;
import app.feed.handlers.EightFeedHandler;
import app.feed.handlers.ElevenFeedHandler;
import app.feed.handlers.EntryListParser;
import app.feed.handlers.EtfFeedHandler;
import app.feed.handlers.ExchangeCodeMapper;
import app.feed.handlers.EighteenFeedHandler;
import app.feed.handlers.FieldMapParser;
import app.feed.handlers.FuturesListParser;
import app.feed.handlers.ListingParser;
import app.feed.handlers.NineFeedHandler;
import app.feed.handlers.NumericCodeParser;
import app.feed.handlers.RfrFeedHandler;
import app.feed.handlers.SeventeenFeedHandler;
import app.feed.handlers.SixFeedHandler;
import app.feed.handlers.StockNameFeedHandler;
import app.feed.handlers.ThirtyOneFeedHandler;
import app.feed.handlers.TradeCodeParser;
import app.feed.handlers.TwelveFeedHandler;
import app.feed.handlers.TwentyFiveFeedHandler;
import app.feed.handlers.TwentyFourFeedHandler;
import app.feed.handlers.TwentyNineFeedHandler;
import app.model2.SymbolInfo;

/**
 * Suppresses unchecked warnings from put on the raw map type.
 */
@SuppressWarnings("unchecked")
public final class FullTopicMap extends HashMap {
    public FullTopicMap() {
        // The second SymbolInfo argument is empty here and in every entry except "10" and "19".
        put("4", new SymbolInfo("4", "", "4", new ExchangeCodeMapper()));
        put("5", new SymbolInfo("5", "", "5", new BrokerParser()));
        put("6", new SymbolInfo("6", "", "6", new SixFeedHandler()));
        put("7", new SymbolInfo("7", "", "7", new FieldMapParser()));
        put("8", new SymbolInfo("8", "", "8", new EightFeedHandler()));
        put("9", new SymbolInfo("9", "", "9", new NineFeedHandler()));
        put("10", new SymbolInfo("10", "stockName", "10", new StockNameFeedHandler()));
        put("11", new SymbolInfo("11", "", "11", new ElevenFeedHandler()));
        put("12", new SymbolInfo("12", "", "12", new TwelveFeedHandler()));
        put("17", new SymbolInfo("17", "", "17", new SeventeenFeedHandler()));
        put("18", new SymbolInfo("18", "", "18", new EighteenFeedHandler()));
        put("19", new SymbolInfo("19", "etf", "19", new EtfFeedHandler()));
        put("25", new SymbolInfo("25", "", "25", new TwentyFiveFeedHandler()));
        put("29", new SymbolInfo("29", "", "29", new TwentyNineFeedHandler()));
        // The third argument equals the key in every entry of this map, unlike UsTopicMap, where
        // three entries add a "US" suffix.
        put("88", new SymbolInfo("88", "", "88", new ContractIdParser()));
        put("31", new SymbolInfo("31", "", "31", new ThirtyOneFeedHandler()));
        put("RFR", new SymbolInfo("RFR", "", "RFR", new RfrFeedHandler()));
        put("36", new SymbolInfo("36", "", "36", new FuturesListParser()));
        put("40", new SymbolInfo("40", "", "40", new ListingParser()));
        put("83", new SymbolInfo("83", "", "83", new NumericCodeParser()));
        put("85", new SymbolInfo("85", "", "85", new TradeCodeParser()));
        put("87", new SymbolInfo("87", "", "87", new EntryListParser()));
        // "24" is added last, yet it is one of the four keys FilteredCatalogHolder names, along
        // with "7", "17" and "RFR".
        put("24", new SymbolInfo("24", "", "24", new TwentyFourFeedHandler()));
    }
}
