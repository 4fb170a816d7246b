package app.quote4;

import android.util.Log;

import java.util.HashMap;
import java.util.List;

import app.chart2.QuoteSubscription;

/**
 * A session's quote subscriptions, one QuoteSubscription per subscriber name. A subscribe for a
 * known name reconfigures and restarts its subscription.
 */
public final class QuoteSubscriberController {
    public final SessionController context;
    public final HashMap subscribers = new HashMap();
    public boolean active = true;

    public QuoteSubscriberController(SessionController context) {
        this.context = context;
    }

    public final void subscribe(String name, List stockList, String domain, String path, List fieldIds,
            String extraInfo, boolean snapshot) {
        if (!this.active) {
            return;
        }
        QuoteSubscription subscription = (QuoteSubscription) this.subscribers.get(name);
        if (subscription == null) {
            subscription = new QuoteSubscription(name);
            subscription.setRequest(this.context.services);
            this.subscribers.put(name, subscription);
        } else {
            subscription.stop();
        }
        subscription.setStockList(stockList);
        subscription.setFieldIds(fieldIds);
        subscription.domain = domain;
        subscription.path = path;
        subscription.extraInfo = extraInfo;
        subscription.snapshot = snapshot;
        subscription.start();
    }

    /** A one-time request: the answer comes once and the subscription ends itself. */
    public final void subscribeSnapshot(String name, List stockList, String domain, String path, List fieldIds,
            String extraInfo, boolean snapshot) {
        subscribe(name, stockList, domain, path, fieldIds, extraInfo, true);
    }

    public final void unsubscribe(String name) {
        Log.i("QuoteSubscriberController", "Unsubscribing !!");
        QuoteSubscription subscription = (QuoteSubscription) this.subscribers.remove(name);
        if (subscription != null) {
            subscription.cancel();
        }
    }
}
