package app.parse;

import java.util.List;

import formatters.FieldFormatter;

/**
 * A quote field formatter that keeps values per code between calls: format() records the symbol
 * and field id, then parses the raw value (a list of records, or its text). Each parser class keeps
 * its per-code values in its own QuoteStore, named storeKey.
 */
public abstract class FieldParser extends FieldFormatter {
    protected final String storeKey = getClass().getName();
    protected String code;
    protected String fieldId;

    public abstract Object parseList(List records);

    public abstract Object parseValue(String text);

    @Override
    public synchronized Object format(String symbol, String key, Object value) {
        code = symbol;
        fieldId = key;
        return value instanceof List ? parseList((List) value) : parseValue(text(value));
    }
}
