package app.quote4;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chart2.HttpSubscriber;
import app.chart2.QuoteSubscription;
import app.concurrent.ThreadPools;
import app.event.DataEvent;
import app.shared.GlobalHolder;
import com.talrotia.library.android.util.StringUtil;

/**
 * A session's quote subscriptions, one QuoteSubscription per subscriber name. A subscribe for a
 * known name reconfigures and restarts its subscription.
 */
public final class QuoteSubscriberController {
    public final SessionController context;
    public final HashMap subscribers = new HashMap();
    public boolean active = true;
    /** Message type of a quote subscribe request line. */
    static final int QUOTE_SUBSCRIBE = 1;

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
            subscription = new QuoteSubscription(name) {
            };
            subscription.setRequest(this.context.services);
            // Its rows (the field ids, then one row per code) go on the session bus as the quote
            // data the subscriber's stream takes: code to field id to value, its codes only. They go
            // through the core's thread, so the answer to a request comes after the task that sent it
            // has put the subscriber's stream on the bus (StreamRegistry.getOrCreateStream).
            final QuoteSubscription owner = subscription;
            subscription.setListener((rows, market, seq) -> {
                String[] ids = (String[]) rows.get(0);
                Map data = new HashMap();
                for (Object item : rows.subList(1, rows.size())) {
                    String[] row = (String[]) item;
                    if (owner.codes.contains(row[0])) {
                        Map fields = new HashMap();
                        for (int i = 0; i < ids.length && i < row.length; i++) {
                            // a field without a value is left out (the screens write only those present)
                            if (!row[i].isEmpty()) {
                                fields.put(ids[i], row[i]);
                            }
                        }
                        data.put(row[0], fields);
                    }
                }
                if (!data.isEmpty()) {
                    ThreadPools.executor.submit(() -> GlobalHolder.session.eventBus.dispatch(new DataEvent(DataEvent.QUOTE_DATA_RECEIVED, name, market.toString(), data)));
                }
            });
            this.subscribers.put(name, subscription);
        } else {
            subscription.stop();
        }
        subscription.setStockList(stockList);
        subscription.setFieldIds(fieldIds);
        subscription.snapshot = snapshot;
        if (snapshot && !path.isEmpty()) {
            // A snapshot is asked once over HTTP from the api model's source (domain and path): the
            // codes, the field ids and the extra parameters ("k=v&..."). Its answer (a header, the
            // field ids, one row per code) goes to the same listener as the stream's rows.
            HttpSubscriber http = new HttpSubscriber("HttpSubscriber@" + name);
            http.setRequest(this.context.services);
            http.snapshot = true;
            http.extraSession = domain;
            http.servletPath = path;
            http.code = String.join(",", stockList);
            http.params.put("fieldid", String.join(",", fieldIds));
            for (String pair : extraInfo.split("&")) {
                if (pair.contains("=")) {
                    http.params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
            final QuoteSubscription owner = subscription;
            http.listener = (lines, market, seq) -> {
                List rows = new ArrayList();
                for (Object line : lines.subList(Math.min(1, lines.size()), lines.size())) {
                    rows.add(StringUtil.parseCsvLine(String.valueOf(line)));
                }
                if (rows.size() > 1) {
                    owner.listener.onData(rows, market, seq);
                }
            };
            http.send();
            return;
        }
        subscription.start();
        // The request goes out at once while the session is connected; otherwise the session's
        // resubscribe on connecting sends it.
        if (Boolean.TRUE.equals(this.context.services.getPool().sortSubject.getValue())) {
            this.context.services.getEventBus().requests.sendRequest(QUOTE_SUBSCRIBE, stockList, fieldIds);
        }
    }

    /**
     * A one-time request: the answer comes once, over HTTP from the source that domain and path
     * name (over the stream when they name none).
     */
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
