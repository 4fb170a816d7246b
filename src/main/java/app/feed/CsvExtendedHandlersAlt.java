/*
 * Builds at construction the same 19 mappings as CsvExtendedHandlers, from string message codes to
 * FormatterEntry objects tagged "csv" with a handler name and a fresh handler. HandlerRegistry
 * holds one static instance as extendedHandlersAlt. Every entry is a new object, so this map
 * shares no handler instances with CsvExtendedHandlers even though the contents match. Codes 11 to
 * 13, 18 and 19 are absent, so lookups for them return null.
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
 * Needed because put is called on the raw HashMap type.
 */
@SuppressWarnings("unchecked")
public final class CsvExtendedHandlersAlt extends HashMap {
    public CsvExtendedHandlersAlt() {
        put("0", new FormatterEntry("csv", "heartbeat", new HeartbeatHandler()));
        put("1", new FormatterEntry("csv", "quote", new QuoteHandler()));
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
        // Keys are compared as strings, so a lookup with "023" or the Integer 23 finds nothing.
        put("23", new FormatterEntry("csv", "sort", new SortHandler()));
    }
}
