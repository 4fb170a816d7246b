/*
 * Gathers the lookup stores, quote state, request handling and feed links used by one market
 * session. The constructor creates the stores and passes itself to the module registry and request
 * handler. It borrows subscriptions, the stream registry, the proxy and the feed source from the
 * controller's owner when there is one. mergeConfig, buildIndex and loadSettings then fill the
 * catalog, lookup tables and settings cache from parsed data, and the getters expose the stores.
 */
package app.model2;

import android.util.Log;

import java.net.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cache.ChartCache;
import app.cache.DataRequestHandler;
import app.feed.ConnectionConfig;
import app.model.Catalog;
import app.model.CatalogSnapshot;
import app.model.LookupIndex;
import app.model.LookupTables;
import app.model.RecordEntry;
import app.network.DataModuleRegistry;
import app.quote4.DefaultFeedSource;
import app.quote4.QuoteStates;
import app.quote4.QuoteSubscriptions;
import app.quote4.SessionController;
import app.quote4.StreamRegistry;
import quote.MarketDataStore;
import market.Market;

public class ProcessorConfig {

    ConnectionConfig listener;
    Catalog registry;
    LookupIndex settings;
    LookupTables index;
    DataModuleRegistry eventBus;
    ChartCache monitor;
    DataRequestHandler tracker;
    QuoteInfo quoteInfo;
    MarketDataStore scheduler;
    QuoteStates pool;
    QuoteSubscriptions buffer;
    StreamRegistry channel;
    Proxy proxy;
    DefaultFeedSource env;
    Market sessionKey;

    public ProcessorConfig(SessionController controller) {
        DefaultFeedSource repo = null;
        // Without an owner, buffer, channel, env and proxy all stay null.
        if (controller.getOwner() != null) {
            repo = controller.getOwner();
        }
        // getSessionKey calls toString on this market, so it must be non-null there.
        this.sessionKey = controller.market;
        eventBus = new DataModuleRegistry();
        // onResult(this) and the tracker links run before later members are created, so anything
        // they read from this at that point is still null.
        eventBus.onResult(this);
        registry = new Catalog();
        settings = new LookupIndex();
        index = new LookupTables();
        monitor = new ChartCache();
        tracker = new DataRequestHandler();
        // The tracker and its fallback handler each receive a reference to this config.
        tracker.session = this;
        tracker.fallbackHandler.setConfig(this);
        scheduler = new MarketDataStore();
        pool = new QuoteStates();
        if (repo != null) {
            buffer = repo.subscriptions;
            channel = repo.streamRegistry;
        }
        env = repo;
        proxy = repo != null ? repo.proxy : null;
    }

    /**
     * Adds every payload item to the catalog list, then merges the entry's table into the map
     * already stored under its name, overwriting matching keys. For a new name it stores the
     * entry's own table map, which later entries with that name merge into. Table values must be
     * SymbolInfo or the cast fails.
     */
    public void mergeConfig(RecordEntry stockFileInfo) {
        Catalog lookupManager = registry;
        lookupManager.items.addAll(stockFileInfo.payload);
        if (lookupManager.byKey.containsKey(stockFileInfo.name)) {
            Map existing = (Map) lookupManager.byKey.get(stockFileInfo.name);
            for (Object obj : stockFileInfo.table.entrySet()) {
                Map.Entry ent = (Map.Entry) obj;
                existing.put(ent.getKey(), (SymbolInfo) ent.getValue());
            }
        } else {
            lookupManager.byKey.put(stockFileInfo.name, stockFileInfo.table);
        }
    }

    /**
     * byId always gets key to result, byType gets key to its sorted matches, and byName gets, per
     * match, a map that includes key to result. Example: key "K" with matches ["M","L"] is sorted
     * to ["L","M"], so byType holds K to [L,M], and the byName maps for L and M each gain K to
     * result.
     */
    public void buildIndex(Map tmpHashMap) {
        LookupTables indexManager = this.index;
        for (Object obj : tmpHashMap.entrySet()) {
            Map.Entry ent = (Map.Entry) obj;
            String mapKey = (String) ent.getKey();
            SearchResult searchResult = (SearchResult) ent.getValue();
            indexManager.byId.put(mapKey, searchResult);
            List matchList = searchResult.getMatches();
            // Only byId is filled when matches is null or is exactly the key itself, such as "K"
            // with ["K"].
            if (matchList == null || matchList.size() != 1 || !((String) matchList.get(0)).equals(mapKey)) {
                if (matchList != null) {
                    // Sorts the result's own list in place, so its getMatches order changes too;
                    // the elements must be mutually comparable Strings.
                    Collections.sort(matchList);
                    indexManager.byType.put(mapKey, matchList);
                    for (Object obj2 : matchList) {
                        String letter = (String) obj2;
                        if (indexManager.byName.get(letter) == null) {
                            indexManager.byName.put(letter, new HashMap());
                        }
                        Map subMap = (Map) indexManager.byName.get(letter);
                        subMap.put(mapKey, searchResult);
                        // Each byName map also maps its own name to a result. The first result
                        // stored there keeps that entry, and later results do not replace it.
                        if (subMap.get(letter) == null) {
                            subMap.put(letter, searchResult);
                        }
                    }
                }
            }
        }
    }

    /**
     * Merges entries into the cache without overwriting. A key holding a non-null entry keeps it,
     * while a new key or one mapped to null takes the incoming FormatterEntry.
     */
    public void loadSettings(Map tmpHashMap) {
        LookupIndex settingMgr = settings;
        for (Object obj : tmpHashMap.keySet()) {
            String key = (String) obj;
            if (settingMgr.cache.get(key) == null) {
                settingMgr.cache.put(key, (FormatterEntry) tmpHashMap.get(key));
            } else {
                // an existing entry is kept
                FormatterEntry newForm = (FormatterEntry) settingMgr.cache.get(key);
                settingMgr.cache.put(key, newForm);
            }
        }
        Log.i("ProcessorConfig", "set config done");
    }

    public QuoteStates getPool() {
        return this.pool;
    }


    public CatalogSnapshot snapshot() {
        return new CatalogSnapshot((registry).byKey, (registry).items);
    }

    public MarketDataStore getScheduler() {
        return scheduler;
    }

    public ConnectionConfig getListener() {
        return listener;
    }

    public void setListener(ConnectionConfig listener) {
        this.listener = listener;
    }

    public DataModuleRegistry getEventBus() {
        return eventBus;
    }

    public StreamRegistry getChannel() {
        return channel;
    }


    public LookupTables getIndex() {
        return index;
    }

    public QuoteSubscriptions getBuffer() {
        return buffer;
    }

    /**
     * Reads the flag from env, so it needs a config built from a controller with an owner.
     */
    public boolean isEnabled() {
        return env.enabled;
    }


    public String getSessionKey() {
        return sessionKey.toString();
    }

    public DefaultFeedSource getEnv() {
        return env;
    }

    /**
     * Returns the settings cache map itself, the same one loadSettings fills.
     */
    public Map getSettings() {
        return settings.cache;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public ChartCache getMonitor() {
        return monitor;
    }

    public DataRequestHandler getTracker() {
        return tracker;
    }

    /**
     * quoteInfo and listener are not set by the constructor; they stay null until their setters
     * are called.
     */
    public QuoteInfo getQuoteInfo() {
        return quoteInfo;
    }

    public void setQuoteInfo(QuoteInfo quoteInfo) {
        this.quoteInfo = quoteInfo;
    }
}
