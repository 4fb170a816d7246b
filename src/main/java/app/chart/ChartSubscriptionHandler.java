/*
 * Subscribes and unsubscribes a chart subscriber for each code in a symbol list, with every code
 * sharing one cache key built from the chart settings. subscribe registers the subscriber with the
 * subscription manager. It then either replays a cached entry or, when nothing is cached and a
 * context is set, starts one minute or day backend subscriber per code, named after the context.
 * unsubscribe removes the subscriber's items from the cache and, once no items remain for a code,
 * cancels and drops that backend subscriber. Both methods build the key the same way so that
 * unsubscribe finds what subscribe registered.
 */
package app.chart;

import android.util.Log;

import app.cache.ChartCache;
import app.chart2.ChartSubscriberBase;
import app.chart2.ChartSubscription;
import app.chart2.DayChartSubscriber;
import app.chart2.ItemDividerDecoration;
import app.chart2.MinuteChartSubscriber;
import app.chart2.QuoteSubscription;
import market.Market;
import market.time.TimeCodeUtils;
import app.market.IntervalUtils;
import app.model2.FlaggedValue;
import app.model2.MemoHolder;
import app.network.SubscriptionManager;
import app.quote3.RegexUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ChartSubscriptionHandler extends UatEnvProfile {
    public final int chartType;
    public final boolean combine;
    public final boolean fullAdjust;
    public final boolean isMinute;
    public final boolean adjusted;
    public final boolean silent;
    public final Market adjustMode;
    public final String symbol;
    public final String mode;
    public final String adjustKey;
    public final ArrayList<String> symbols;
    public ChartSubscription context;

    /**
     * The chartType field is taken from fallback, while isMinute and the superclass use the
     * chartType argument; isMinute is true only when that argument is 1.
     */
    public ChartSubscriptionHandler(int chartType, ArrayList symbols, String symbol, boolean adjusted,
                                    boolean fullAdjust, int fallback, String adjustKey, String mode,
                                    boolean combine, Market adjustMode, boolean silent) {
        super(null, chartType, null);
        this.symbols = symbols;
        this.symbol = symbol;
        this.chartType = fallback;
        this.adjusted = adjusted;
        this.fullAdjust = fullAdjust;
        this.isMinute = chartType == 1;
        this.adjustKey = adjustKey;
        this.mode = mode;
        this.combine = combine;
        this.adjustMode = adjustMode;
        this.silent = silent;
    }

    @Override
    public final void subscribe(ItemDividerDecoration subscriber) {
        SubscriptionManager chartSubManager = engine.getEventBus().newsCache;
        for (String code : symbols) {
            String key;
            // US_PRE and US_CORE keys carry a session suffix, which is the literal "combine" when
            // combine is set and mode otherwise; every other market uses the plain key.
            if (adjustMode == Market.US_PRE || adjustMode == Market.US_CORE) {
                String usedMode = mode;
                if (combine) {
                    usedMode = "combine";
                }
                key = IntervalUtils.buildKeyWithSuffix(symbol, adjusted, fullAdjust, chartType, isMinute, usedMode);
            } else {
                key = IntervalUtils.buildKey(symbol, adjusted, fullAdjust, chartType, isMinute);
            }
            ChartCache cache = chartSubManager.context.getMonitor();
            // With an entry already cached, the subscriber is only added, and when that entry's
            // result is non-null and isCancelled returns true it is pushed to the subscriber at
            // once.
            if (cache.entriesByCode.containsKey(code) && cache.entriesByCode.get(code).containsKey(key)) {
                chartSubManager.addSubscription(code, key, subscriber);
                MemoHolder cacheEntry = engine.getMonitor().getEntry(code, key);
                if (cacheEntry.getResult() != null && cacheEntry.getResult().isCancelled()) {
                    subscriber.onChartData(Collections.singletonList(cacheEntry), adjustMode);
                }
            } else {
                // With no cached entry, the subscriber is still registered, but a backend
                // subscriber is started only if a context is set.
                chartSubManager.addSubscription(code, key, subscriber);
                if (context != null) {
                    ChartSubscription chartSubscriptionContext = context;
                    // These locals copy the fields under other names: chartType here is the symbol
                    // string and interval is the chartType field, and each feeds the matching
                    // backend field below.
                    String chartType = symbol;
                    int interval = this.chartType;
                    boolean isDaily = this.adjusted;
                    boolean isWeekly = this.fullAdjust;
                    boolean alwaysUpdate = isMinute;
                    String adjustMode = adjustKey;
                    String mode = this.mode;
                    boolean combineMode = combine;
                    boolean silent = this.silent;
                    // One backend subscriber exists per code and context name, e.g. code AB with
                    // context name X gives "AB(X)", so later subscribes for the same code reuse
                    // the running one.
                    String key2 = code + "(" + chartSubscriptionContext.getName() + ")";
                    SubscriptionManager chartSubManager2 = chartSubscriptionContext.engine.getEventBus().newsCache;
                    if (!silent) {
                        Log.i("ChartSubscriber", "try to find subscriber with key= " + key2);
                    }
                    if (!chartSubManager2.subscriptions.containsKey(key2)) {
                        ChartSubscriberBase subscriber2;
                        // The symbol picks the class: a string of digits followed by I, such as
                        // "5I", selects MinuteChartSubscriber, and anything else, such as "D",
                        // selects DayChartSubscriber.
                        boolean isMinute = RegexUtil.matches2("^[\\d]+I.*", chartType);
                        if (isMinute) {
                            subscriber2 = new MinuteChartSubscriber("MinuteChartSubscriber@" + chartSubscriptionContext.instanceId);
                        } else {
                            subscriber2 = new DayChartSubscriber("DayChartSubscriber@" + chartSubscriptionContext.instanceId);
                        }
                        // The chart key comes from the code's market type and the symbol, and it
                        // is passed as a one-item list next to the one-item code list.
                        String chartKey = IntervalUtils.toIntervalCode(TimeCodeUtils.getMarketType(code), chartType, false, chartSubscriptionContext.chartOption);
                        subscriber2.ticker = chartType;
                        subscriber2.today = isDaily;
                        subscriber2.delayed = isWeekly;
                        subscriber2.limit = interval;
                        subscriber2.requestType = adjustMode;
                        subscriber2.session = mode;
                        subscriber2.useCoreSession = combineMode;
                        subscriber2.setContext(chartSubscriptionContext);
                        subscriber2.setRequest(chartSubscriptionContext.engine);
                        subscriber2.setStockList(Collections.singletonList(code));
                        subscriber2.setChartKeys(Collections.singletonList(chartKey));
                        subscriber2.alwaysUpdate = alwaysUpdate;
                        subscriber2.silent = silent;
                        // The subscriber is fully configured and started before it is stored, so a
                        // later lookup of key2 only ever finds a started one.
                        subscriber2.start();
                        chartSubManager2.subscriptions.put(key2, subscriber2);
                    } else {
                        Log.i("ChartSubscriber", "no subscriber key=" + key2);
                    }
                }
            }
        }
    }

    @Override
    public final void unsubscribe(ItemDividerDecoration subscriber) {
        SubscriptionManager chartSubManager = engine.getEventBus().newsCache;
        // The key does not depend on the code, so it is built once before the loop, exactly as in
        // subscribe.
        String finalKey;
        Market adjustMode = this.adjustMode;
        if (adjustMode == Market.US_PRE || adjustMode == Market.US_CORE) {
            String mode = this.mode;
            String finalMode = combine ? "combine" : mode;
            finalKey = IntervalUtils.buildKeyWithSuffix(symbol, adjusted, fullAdjust, chartType, isMinute, finalMode);
        } else {
            finalKey = IntervalUtils.buildKey(symbol, adjusted, fullAdjust, chartType, isMinute);
        }
        for (String code : symbols) {
            ChartCache chartCache = chartSubManager.context.getMonitor();
            if (chartCache.entriesByCode.containsKey(code) && chartCache.entriesByCode.get(code).containsKey(finalKey)) {
                MemoHolder cacheEntry = chartCache.entriesByCode.get(code).get(finalKey);
                // Walking from the end lets remove(i - 1) drop matching items without shifting the
                // indices still to be visited; matching is by identity, so a different subscriber
                // object is kept.
                for (int i = cacheEntry.getItems().size(); i > 0; i--) {
                    FlaggedValue flag = (FlaggedValue) cacheEntry.getItems().get(i - 1);
                    if (flag.getValue() == subscriber) {
                        cacheEntry.getItems().remove(i - 1);
                    }
                }
                // Empty entries and then empty codes are pruned, in the same way as
                // removeSubscriber in ChartCache.
                if (cacheEntry.getItems().size() == 0) {
                    chartCache.entriesByCode.get(code).remove(finalKey);
                }
                if (chartCache.entriesByCode.get(code).size() == 0) {
                    chartCache.entriesByCode.remove(code);
                }
            }
            ChartCache chartCache2 = chartSubManager.context.getMonitor();
            // The cache is read again so that a pruned entry yields an empty list, which is what
            // triggers the teardown below.
            List<FlaggedValue> items = new ArrayList<>();
            if (chartCache2.entriesByCode.containsKey(code) && chartCache2.entriesByCode.get(code).containsKey(finalKey)) {
                items = chartCache2.entriesByCode.get(code).get(finalKey).getItems();
            }
            // The backend subscriber for this code is torn down only when no items remain from any
            // subscriber and a context is set; when none exists, this is only logged.
            if (items.size() == 0 && context != null) {
                ChartSubscription chartSubscriptionContext = context;
                String chartType = symbol;
                String key = code + "(" + chartSubscriptionContext.getName() + ")";
                SubscriptionManager chartSubManager2 = chartSubscriptionContext.engine.getEventBus().newsCache;
                if (chartSubManager2.subscriptions.containsKey(key)) {
                    Log.i("ChartSubscriber", "remove subscription c=" + code + " f=" + chartType);
                    QuoteSubscription quoteSubscription = (QuoteSubscription) chartSubManager2.subscriptions.get(key);
                    quoteSubscription.cancel();
                    // The entry is removed only if the map still holds the same object after
                    // cancel, so a replacement stored in the meantime is kept.
                    if (chartSubManager2.subscriptions.get(key) == quoteSubscription) {
                        chartSubManager2.subscriptions.remove(key);
                    }
                } else {
                    Log.i("ChartSubscriber", "no one subscribe! c=" + code + " f=" + chartType);
                }
            }
        }
    }
}
