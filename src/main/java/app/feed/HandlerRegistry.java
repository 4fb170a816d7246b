/*
 * Holds one static instance of each of the five CSV handler maps, all built when the class first
 * initializes. indexedHandlers and indexedHandlersAlt have equal contents but separate handler
 * objects.
 */
package app.feed;

public abstract class HandlerRegistry {

    public static final CsvMessageHandlers primaryHandlers = new CsvMessageHandlers();
    public static final CsvNumberedHandlers indexedHandlers = new CsvNumberedHandlers();
    public static final CsvIndexHandlers indexedHandlersAlt = new CsvIndexHandlers();
    public static final CsvExtendedHandlers extendedHandlers = new CsvExtendedHandlers();
    public static final CsvExtendedHandlersAlt extendedHandlersAlt = new CsvExtendedHandlersAlt();

}
