/*
 * Flattens a sort request into string parameters. Numbers are written as decimal text, and only
 * the first sort field is sent. The two builders are copied as their text, or as the string "null"
 * when a builder is null.
 */
package app.quote4;

import java.util.HashMap;
import java.util.List;

public final class SortRequestParams extends HashMap<String, String> {
    public SortRequestParams(int reqID, String category,
                      List<String> fields, String order,
                      int from, int size,
                      StringBuilder ids, StringBuilder customs) {

        this.put("reqID", String.valueOf(reqID));
        this.put("category", category);
        // An empty fields list throws IndexOutOfBoundsException here.
        this.put("sortFieldID", fields.get(0));
        this.put("sort", order);
        this.put("from", String.valueOf(from));
        this.put("size", String.valueOf(size));
        this.put("filters", String.valueOf(ids));
        this.put("customCodes", String.valueOf(customs));

    }

}
