/*
 * Packs a domain and path subscription for a stock list into a raw map, with field IDs, extra info
 * text and a boxed snapshot flag under fixed key names.
 */
package app.quote3;

import java.util.ArrayList;
import java.util.HashMap;

public final class DomainSubscribeParams extends HashMap {
    public DomainSubscribeParams(ArrayList stockCodes, String domain, String path, ArrayList fieldIds, String extraInfo, boolean isSnapshot) {
        this.put("subscribeStockList", stockCodes);
        this.put("subscribeDomain", domain);
        this.put("subscribePath", path);
        this.put("subscribeStockFieldID", fieldIds);
        this.put("subscribeExtraInfo", extraInfo);
        this.put("isSnapshotSubscriber", isSnapshot);
    }
}
