/*
 * Routes a data request to a provider chosen by the request symbol and returns that provider's
 * result with its key and title filled in. Providers come from the shared registry, are configured
 * with the session and are kept in cachedTypes; symbols not in the registry go to a StringParser
 * fallback. session must be set before handleRequest runs, because the method dereferences it for
 * the title lookup and hands it to new providers.
 */
package app.cache;

import app.feed.DefaultSessionSettings;
import app.feed.QuoteFieldRegistry;
import app.model2.DataProvider;
import app.model2.ProcessorConfig;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import app.model2.SearchResult;
import app.parser.StringParser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class DataRequestHandler extends DefaultSessionSettings {
    public final ConcurrentHashMap<String, DataProvider> cachedTypes = new ConcurrentHashMap<>();
    public final QuoteFieldRegistry typeRegistry;
    public final StringParser fallbackHandler;
    public ProcessorConfig session;

    public DataRequestHandler() {
        this.typeRegistry = DefaultSessionSettings.instance;
        this.fallbackHandler = new StringParser();
        for (Object e : typeRegistry.entrySet()) {
        }
    }

    public final ResultHolder handleRequest(String code, RequestParams request) {
        DataProvider provider;
        ResultHolder result = null;
        String symbol = request.getSymbol();
        // A cached provider is looked up by the registry entry's kind; on a miss the entry's
        // source is configured with the session and stored under the symbol if nothing is stored
        // there yet.
        if (typeRegistry.containsKey(symbol)) {
            if (cachedTypes.containsKey(((SearchResult) typeRegistry.get(symbol)).getKind())) {
                provider = cachedTypes.get(((SearchResult) typeRegistry.get(symbol)).getKind());
            } else {
                provider = ((SearchResult) typeRegistry.get(symbol)).getSource();
                provider.setConfig(session);
                if (cachedTypes.get(symbol) == null) {
                    cachedTypes.put(symbol, provider);
                }
            }
        } else {
            provider = fallbackHandler;
        }
        SearchResult entry = (SearchResult) session.getIndex().byId.get(request.getSymbol());
        try {
            // A String payload asks for a summary and a List payload for detail; any other
            // payload, or a null from either call, falls through to fetchData.
            if (request.getPayload() instanceof String) {
                result = provider.fetchSummary(code, request);
            } else if (request.getPayload() instanceof List) {
                result = provider.fetchDetail(code, request);
            }
            if (result == null) {
                result = provider.fetchData(code, request);
            }
            if (result != null) {
                // A missing key defaults to the request symbol, and the title of the session index
                // entry becomes the message when one exists.
                if (result.getKey() == null) result.setKey(request.getSymbol());
                if (entry != null) result.setMessage(entry.getTitle());
            }
        } catch (Exception e) {
            // A provider failure is logged and the method still returns; result stays null if the
            // exception came from one of the fetch calls.
            Logger.getLogger(DataRequestHandler.class.getName()).log(Level.WARNING,
                    "Provider request failed for symbol " + request.getSymbol(), e);
        }
        return result;
    }
}
