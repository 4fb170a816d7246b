/*
 * String map of parameters for a sorted, paged list request. Numbers become decimal strings, and
 * only the first sort field is used, so an empty sortFields list makes get(0) throw. A null
 * filters or customCodes builder becomes the text "null" through String.valueOf.
 */
package app.quote4;

import java.util.HashMap;
import java.util.List;

public final class RequestParams extends HashMap {
    public RequestParams(int reqId, String category, List sortFields, String sort, int from, int size, StringBuilder filters, StringBuilder customCodes) {
        this.put("reqID", String.valueOf(reqId));
        this.put("category", category);
        this.put("sortFieldID", (String)sortFields.get(0));
        this.put("sort", sort);
        this.put("from", String.valueOf(from));
        this.put("size", String.valueOf(size));
        this.put("filters", String.valueOf(filters));
        this.put("customCodes", String.valueOf(customCodes));
    }
}
