package app.quote4;

import android.util.Log;

import java.util.HashMap;
import java.util.List;

import app.chart2.ChartSubscription;
import app.market.IntervalUtils;
import io.reactivex.disposables.Disposable;

/**
 * A session's chart subscriptions, one ChartSubscription per subscriber name. Each listens to the
 * session's connected flag (ChartSubscriberAdapter): it subscribes while connected.
 */
public final class ChartSubscriberController {
    public final SessionController context;
    public final HashMap subscriptions = new HashMap();
    public final HashMap disposables = new HashMap();

    public ChartSubscriberController(SessionController context) {
        this.context = context;
    }

    public final void subscribe(String name, List stockList, String period, Integer range, String dataType,
            String session, boolean sessionCombine, boolean tradingDayOnly, boolean snapshot, boolean delay) {
        ChartSubscription subscription = (ChartSubscription) this.subscriptions.get(name);
        if (subscription != null) {
            subscription.stop();
        } else {
            subscription = new ChartSubscription(name);
            subscription.setRequest(this.context.services);
            this.subscriptions.put(name, subscription);
        }
        subscription.stockList = stockList;
        subscription.period = period;
        subscription.range = range;
        subscription.setDataType(IntervalUtils.toStreamType(dataType));
        subscription.session = session;
        subscription.sessionCombine = sessionCombine;
        subscription.tradingDayOnly = tradingDayOnly;
        subscription.snapshot = snapshot;
        subscription.delay = delay;
        Disposable previous = (Disposable) this.disposables.get("newChartSubscriber-" + name);
        if (previous != null) {
            previous.dispose();
        }
        this.context.services.getPool().sortSubject.subscribe(new ChartSubscriberAdapter(this, name, subscription));
    }

    public final void unsubscribe(String name) {
        Log.i("ChartSubscriberController", "Unsubscribing !!");
        Disposable disposable = (Disposable) this.disposables.remove("newChartSubscriber-" + name);
        if (disposable != null) {
            disposable.dispose();
        }
        ChartSubscription subscription = (ChartSubscription) this.subscriptions.remove(name);
        if (subscription != null) {
            subscription.stop();
        }
    }
}
