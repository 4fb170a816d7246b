/*
 * A HashMap with one entry: code "4", whose SymbolInfo wraps a new ExchangeCodeMapper.
 */
package app.feed;

import java.util.HashMap;

import app.feed.handlers.ExchangeCodeMapper;
import app.model2.SymbolInfo;

public final class SingleEntryProviderMap extends HashMap {
    public SingleEntryProviderMap() {
        put("4", new SymbolInfo("4", "", "4", new ExchangeCodeMapper()));
    }
}
