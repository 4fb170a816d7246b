/*
 * Packs an industry sort request into a raw map under fixed key names, always marked as a snapshot
 * subscriber, together with its frequency and common-sort flag.
 */
package app.quote3;

import java.util.HashMap;
import java.util.Map;

import config.Listener;
import market.Market;

public final class IndustrySortParams extends HashMap {
    /**
     * Also kept as a typed field, so callers can read it without casting the map value.
     */
    public final Listener model;

    public IndustrySortParams(String subscriberName, Listener model, Market market, String type, String domain, String path, Map extraInfo, int frequency, boolean isCommonIndustrySort) {
        this.model = model;
        this.put("subscriberName", subscriberName);
        this.put("model", model);
        this.put("market", market);
        this.put("type", type);
        this.put("domain", domain);
        this.put("path", path);
        this.put("theExtraInfo", extraInfo);
        this.put("isSnapshotSubscriber", true);
        this.put("frequency", frequency);
        this.put("isCommonIndustrySort", isCommonIndustrySort);
    }
}
