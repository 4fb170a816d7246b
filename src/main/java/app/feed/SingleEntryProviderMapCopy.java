/*
 * Builds the same single "4" entry as SingleEntryProviderMap, with its own ExchangeCodeMapper per
 * map.
 */
package app.feed;

import java.util.HashMap;

import app.feed.handlers.ExchangeCodeMapper;
import app.model2.SymbolInfo;

public final class SingleEntryProviderMapCopy extends HashMap {
    public SingleEntryProviderMapCopy() {
        put("4", new SymbolInfo("4", "", "4", new ExchangeCodeMapper()));
    }
}
