/*
 * Packs every argument of a subscription request into a raw map, each under a key equal to its
 * parameter name, so the whole request can be passed around as one map. Primitive int and boolean
 * arguments are stored boxed; for example, startIdx 20 becomes Integer 20 and isSortOnly true
 * becomes Boolean.TRUE. Lists and other objects are stored as the same references passed in, and
 * HashMap keeps null arguments as null values.
 */
package app.quote3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.chart2.QuoteSubscriptionParams;

import market.Market;

/** A Map containing all parameters for a subscription request. */
public final class SubscribeRequestParams extends HashMap {

    public SubscribeRequestParams(
            String code,
            int reqId,
            Market market,
            String subscribeDomain,
            String subscribePath,
            ArrayList quoteFields,
            List sortFields,
            String sortOrder,
            int startIdx,
            int numRecords,
            List filters,
            ArrayList customCodes,
            QuoteSubscriptionParams sortSubscriber,
            boolean isSortOnly,
            boolean isSnapshotSubscriber,
            boolean isCommonIndustrySort) {
        put("code", code);
        // Readers of reqId, startIdx and numRecords must cast the value to Integer, not to int.
        put("reqId", Integer.valueOf(reqId));
        put("market", market);
        put("subscribeDomain", subscribeDomain);
        put("subscribePath", subscribePath);
        put("quoteFields", quoteFields);
        put("sortFields", sortFields);
        put("sortOrder", sortOrder);
        put("startIdx", Integer.valueOf(startIdx));
        put("numRecords", Integer.valueOf(numRecords));
        put("filters", filters);
        put("customCodes", customCodes);
        put("sortSubscriber", sortSubscriber);
        put("isSortOnly", Boolean.valueOf(isSortOnly));
        put("isSnapshotSubscriber", Boolean.valueOf(isSnapshotSubscriber));
        put("isCommonIndustrySort", Boolean.valueOf(isCommonIndustrySort));
    }
}
