package app.fields;

import java.util.Map;

import app.quote4.QuoteFieldNames;

/**
 * Quote field ids by field name, the reverse of QuoteFieldNames: lookup("high") gives "41".
 */
public final class FieldIds {
    private static final QuoteFieldNames NAMES = new QuoteFieldNames();

    private FieldIds() {
    }

    /** The id of the named field, or null when no field has that name. */
    public static String lookup(String name) {
        for (Object obj : NAMES.entrySet()) {
            Map.Entry ent = (Map.Entry) obj;
            if (name.equals(ent.getValue())) {
                return (String) ent.getKey();
            }
        }
        return null;
    }
}
