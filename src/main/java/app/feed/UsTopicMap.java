/*
 * Fills a five-entry topic map at construction; ServerConfigs builds a separate instance for each
 * of its three static objects.
 */
package app.feed;

import java.util.HashMap;

import app.feed.handlers.EightyNineUsFeedHandler;
import app.feed.handlers.EighteenFeedHandler;
import app.feed.handlers.IdListParser;
import app.feed.handlers.NinetyUsFeedHandler;
import app.feed.handlers.TwelveFeedHandler;
import app.model2.SymbolInfo;

@SuppressWarnings("unchecked")
public final class UsTopicMap extends HashMap {
    public UsTopicMap() {
        put("12", new SymbolInfo("12", "", "12", new TwelveFeedHandler()));
        // For "87", "89" and "90" the third argument is the key plus "US", unlike "12" and "18".
        // Key "87" here holds an IdListParser, where FullTopicMap holds an EntryListParser.
        put("87", new SymbolInfo("87", "", "87US", new IdListParser()));
        put("18", new SymbolInfo("18", "", "18", new EighteenFeedHandler()));
        put("89", new SymbolInfo("89", "", "89US", new EightyNineUsFeedHandler()));
        put("90", new SymbolInfo("90", "", "90US", new NinetyUsFeedHandler()));
    }
}
