/*
 * Packs a quote request for a list of codes into a raw map under fixed key names, always marked as
 * a snapshot subscriber and carrying a frequency value.
 */
package app.quote3;

import java.util.HashMap;
import java.util.List;

import config.Listener;
import market.Market;

public final class QuoteRequestParams extends HashMap {
    /**
     * Also kept as a typed field, so callers need no cast.
     */
    public final Listener model;

    public QuoteRequestParams(String subscriberName, Listener model, Market market, String type, List codes, String domain, String path, List fieldIds, StringBuilder extraInfo, int frequency) {
        this.model = model;
        this.put("subscriberName", subscriberName);
        this.put("model", model);
        this.put("market", market);
        this.put("type", type);
        this.put("codes", codes);
        this.put("domain", domain);
        this.put("path", path);
        this.put("fieldIds", fieldIds);
        // The builder is stored as text; a null builder becomes the string null.
        this.put("theExtraInfo", String.valueOf(extraInfo));
        this.put("isSnapshotSubscriber", true);
        this.put("frequency", frequency);
    }
}
