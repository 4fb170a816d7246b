/*
 * Creates a three-entry topic map whose SymbolInfo values repeat the key, carry an empty label and
 * each hold their own handler.
 */
package app.feed;

import java.util.HashMap;

import app.feed.handlers.EighteenFeedHandler;
import app.feed.handlers.LongListParser;
import app.feed.handlers.TwelveFeedHandler;
import app.model2.SymbolInfo;

@SuppressWarnings("unchecked")
public final class MinimalTopicMap extends HashMap {
    public MinimalTopicMap() {
        put("12", new SymbolInfo("12", "", "12", new TwelveFeedHandler()));
        // "75" is the only key here that UsTopicMap lacks; the two maps share "12" and "18" with
        // the same handler classes.
        put("75", new SymbolInfo("75", "", "75", new LongListParser()));
        put("18", new SymbolInfo("18", "", "18", new EighteenFeedHandler()));
    }
}
