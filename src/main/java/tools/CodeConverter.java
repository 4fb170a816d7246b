package tools;

import app.quote4.QuoteFieldNames;

/**
 * Turns a quote field id into the field name the US feed keys its values by ("494US" gives
 * "postNominal"). Ids without a name pass through unchanged.
 */
public final class CodeConverter {
    private static final QuoteFieldNames NAMES = new QuoteFieldNames();

    private CodeConverter() {
    }

    public static String convert(String fieldId) {
        Object name = NAMES.get(fieldId);
        return name != null ? (String) name : fieldId;
    }
}
