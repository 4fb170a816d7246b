/*
 * Fills a raw HashMap at construction, keyed by string message codes, where each value is a
 * FormatterEntry tagged "csv" with a handler name and a new handler instance. HandlerRegistry
 * keeps one static instance. Codes 2 to 6, 14 to 17 and 20 to 23 all route to sort handling. Codes
 * 11 to 13, 18 and 19 have no entry, so get returns null for them.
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
 * Suppresses the unchecked warnings raised by calling put on the raw HashMap type.
 */
@SuppressWarnings("unchecked")
public final class CsvExtendedHandlers extends HashMap {
    public CsvExtendedHandlers() {
        put("0", new FormatterEntry("csv", "heartbeat", new HeartbeatHandler()));
        put("1", new FormatterEntry("csv", "quote", new QuoteHandler()));
        // Each put builds its own SortHandler, so the sort codes never share a handler object.
        put("2", new FormatterEntry("csv", "sort", new SortHandler()));
        put("3", new FormatterEntry("csv", "sort", new SortHandler()));
        put("4", new FormatterEntry("csv", "sort", new SortHandler()));
        put("5", new FormatterEntry("csv", "sort", new SortHandler()));
        put("6", new FormatterEntry("csv", "sort", new SortHandler()));
        put("7", new FormatterEntry("csv", "broker", new BrokerHandler()));
        put("8", new FormatterEntry("csv", "login", new LoginHandler()));
        put("9", new FormatterEntry("csv", "news", new NewsHandler()));
        put("10", new FormatterEntry("csv", "reconnect", new ReconnectHandler()));
        put("14", new FormatterEntry("csv", "sort", new SortHandler()));
        put("15", new FormatterEntry("csv", "sort", new SortHandler()));
        put("16", new FormatterEntry("csv", "sort", new SortHandler()));
        put("17", new FormatterEntry("csv", "sort", new SortHandler()));
        put("20", new FormatterEntry("csv", "sort", new SortHandler()));
        put("21", new FormatterEntry("csv", "sort", new SortHandler()));
        put("22", new FormatterEntry("csv", "sort", new SortHandler()));
        // Code 23 is the entry that sets this map apart from CsvMessageHandlers, which stops at
        // 22.
        put("23", new FormatterEntry("csv", "sort", new SortHandler()));
    }
}
