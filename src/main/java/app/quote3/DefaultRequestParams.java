/*
 * Builds a raw map of placeholder subscription parameters, using a subset of the keys
 * SubscribeRequestParams fills: empty strings, fresh empty lists and boxed integers.
 */
package app.quote3;

import java.util.ArrayList;
import java.util.HashMap;

/** A Map pre-populated with default empty/zero values for subscription
 * request parameters. */
public final class DefaultRequestParams extends HashMap {

  public DefaultRequestParams() {
    put("code", "");
    // reqId defaults to -1, while the index and count entries below default to zero.
    put("reqId", Integer.valueOf(-1));
    put("market", "");
    put("quoteFields", new ArrayList());
    put("sortFields", new ArrayList());
    put("sortOrder", "");
    // startIdx and numRecords share this one boxed zero; Integer is immutable, so neither entry
    // can change the other.
    Integer zero = Integer.valueOf(0);
    put("startIdx", zero);
    put("numRecords", zero);
    put("filters", new ArrayList());
    put("customCodes", new ArrayList());
  }
}
