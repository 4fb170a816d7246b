/*
 * Maps 18 string message codes to FormatterEntry objects whose second field is the code itself
 * rather than a word such as "quote". A new handler is created for each entry at construction. The
 * contents match CsvNumberedHandlers, and HandlerRegistry keeps one instance as
 * indexedHandlersAlt. Codes 11 to 13, 18, 19 and 23 have no entry.
 */
package app.feed;

import java.util.HashMap;

import app.model2.FormatterEntry;
import app.messages.BrokerHandler;
import app.messages.HeartbeatHandler;
import app.messages.LoginHandler;
import app.messages.NewsHandler;
import app.messages.QuoteHandler;
import app.messages.ReconnectHandler;
import app.messages.SortHandler;

/**
 * Silences unchecked warnings from put on the raw map.
 */
@SuppressWarnings("unchecked")
public final class CsvIndexHandlers extends HashMap {
    public CsvIndexHandlers() {
        put("0", new FormatterEntry("csv", "0", new HeartbeatHandler()));
        put("1", new FormatterEntry("csv", "1", new QuoteHandler()));
        // Codes 2 to 6 here, and 14 to 17 and 20 to 22 below, each get a separate SortHandler.
        put("2", new FormatterEntry("csv", "2", new SortHandler()));
        put("3", new FormatterEntry("csv", "3", new SortHandler()));
        put("4", new FormatterEntry("csv", "4", new SortHandler()));
        put("5", new FormatterEntry("csv", "5", new SortHandler()));
        put("6", new FormatterEntry("csv", "6", new SortHandler()));
        put("7", new FormatterEntry("csv", "7", new BrokerHandler()));
        put("8", new FormatterEntry("csv", "8", new LoginHandler()));
        put("9", new FormatterEntry("csv", "9", new NewsHandler()));
        put("10", new FormatterEntry("csv", "10", new ReconnectHandler()));
        put("14", new FormatterEntry("csv", "14", new SortHandler()));
        put("15", new FormatterEntry("csv", "15", new SortHandler()));
        put("16", new FormatterEntry("csv", "16", new SortHandler()));
        put("17", new FormatterEntry("csv", "17", new SortHandler()));
        put("20", new FormatterEntry("csv", "20", new SortHandler()));
        put("21", new FormatterEntry("csv", "21", new SortHandler()));
        // 22 is the highest code; unlike CsvExtendedHandlers there is no entry for 23.
        put("22", new FormatterEntry("csv", "22", new SortHandler()));
    }
}
