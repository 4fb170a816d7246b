package app.feed;

import java.util.HashMap;

import app.feed.handlers.ExchangeFlagParser;
import app.feed.handlers.FuturesContractParser;
import app.feed.handlers.LongListParser;
import app.feed.handlers.SeventyFeedHandler;
import app.model2.SymbolInfo;

/**
 * Raw HashMap from topic code to SymbolInfo. Each entry repeats its key as the first and third
 * SymbolInfo argument.
 */
@SuppressWarnings("unchecked")
public final class MixedProviderMap extends HashMap {
    public MixedProviderMap() {
        put("70", new SymbolInfo("70", "", "70", new SeventyFeedHandler()));
        put("71", new SymbolInfo("71", "", "71", new ExchangeFlagParser()));
        put("73", new SymbolInfo("73", "", "73", new FuturesContractParser()));
        put("75", new SymbolInfo("75", "", "75", new LongListParser()));
    }
}
