/*
 * Turns incoming data events into subscription changes on per-market controllers. Each event is
 * routed by its market type to a controller obtained from the shared session hub, and then by its
 * code to quote, chart or sort handling. There a loosely typed payload map is read with defaults
 * and passed to the matching subscriber controller. Subscribe and unsubscribe are forwarded
 * directly, while resubscribe either reconfigures a live subscription in place (stop, change,
 * start) or falls back to a fresh subscribe. Events with any other code, or for a market with no
 * controller, change no subscriptions.
 */
package app.quote4;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import market.Market;

import app.chart2.ChartSubscription;
import app.chart2.QuoteSubscription;
import app.chart2.QuoteSubscriptionParams;

import app.event.AppEvent;
import app.event.DataEvent;

import app.market.IntervalUtils;

/**
 * Holds no state apart from the hub reference, so one instance can serve events for every market
 * the hub knows.
 */
public final class SubscribeHandler implements MessageHandler {
    /**
     * Shared session hub, used both to find the per-market controller and to load common lists on
     * every message.
     */
    public final SessionController hub;

    public SubscribeHandler(SessionController hub) {
        this.hub = hub;
    }

    /**
     * Returns silently when nothing matches; payload values of the wrong type surface as
     * ClassCastException from the casts below rather than being reported.
     */
    @Override
    public final void onMessage(DataEvent msg) {
        // A null result means no controller exists for this market type, and the event is then
        // dropped once the common lists are loaded.
        SessionController handle = this.hub.forMarket(msg.getType()) != null ? this.hub.forMarket(msg.getType()) : null;
        // Runs before the null check, so common lists are loaded for every event, including those
        // for markets without a controller.
        this.hub.loadCommonLists();
        if (handle == null) {
            return;
        }
        // Codes are compared one after another, and only the first matching branch runs.
        if (msg.getCode() == DataEvent.QUOTE_DATA_SUBSCRIBE) {
            Log.i("NssCore", "Quote data subscribe");
            HashMap payload =  (HashMap) msg.getPayload();
            // Optional strings default to empty text rather than null, so the controller always
            // receives a non-null domain, path and extra info.
            String subscribeDomain = "";
            if (payload.get("subscribeDomain") != null) {
                subscribeDomain = String.valueOf(payload.get("subscribeDomain"));
            }
            String subscribePath = "";
            if (payload.get("subscribePath") != null) {
                subscribePath =  String.valueOf(payload.get("subscribePath"));
            }
            boolean isSnapshotSubscriber = false;
            // The flag is true only when the key is present and holds Boolean true; a String value
            // here would throw ClassCastException on the cast.
            if (payload.get("isSnapshotSubscriber") != null && (boolean) payload.get("isSnapshotSubscriber")) {
                isSnapshotSubscriber = true;
            }
            String subscribeExtraInfo = "";
            if (payload.get("subscribeExtraInfo") != null) {
                subscribeExtraInfo = String.valueOf(payload.get("subscribeExtraInfo"));
            }

            // Stock list and field ids are passed as found in the map, so they may be null when
            // the payload lacks them.
            handle.listeners.subscribe(
                msg.getName(),
                (List) payload.get("subscribeStockList"),
                subscribeDomain,
                subscribePath,
                (List) payload.get("subscribeStockFieldID"),
                subscribeExtraInfo,
                isSnapshotSubscriber
            );
        } else if (msg.getCode() == DataEvent.QUOTE_DATA_RESUBSCRIBE) {
            Log.i("NssCore", "Quote data resubscribe");
            HashMap payload =  (HashMap) msg.getPayload();
            String subscribeDomain = "";
            if (payload.get("subscribeDomain") != null) {
                subscribeDomain = String.valueOf(payload.get("subscribeDomain"));
            }
            String subscribePath = "";
            if (payload.get("subscribePath") != null) {
                subscribePath =  String.valueOf(payload.get("subscribePath"));
            }
            boolean isSnapshotSubscriber = false;
            if (payload.get("isSnapshotSubscriber") != null && (boolean) payload.get("isSnapshotSubscriber")) {
                isSnapshotSubscriber = true;
            }
            String subscribeExtraInfo = "";
            if (payload.get("subscribeExtraInfo") != null) {
                subscribeExtraInfo = String.valueOf(payload.get("subscribeExtraInfo"));
            }

            QuoteSubscriberController quotes = handle.listeners;
            String subscriberKey = msg.getName();
            List stockList = (List) payload.get("subscribeStockList");
            List fieldIds = (List) payload.get("subscribeStockFieldID");
            Log.i("QuoteSubscriberController", "Resubscribing !!");
            // When the quote controller is inactive the whole resubscribe is ignored, and nothing
            // is kept for later.
            if (quotes.active) {
                QuoteSubscription subscription = (QuoteSubscription) quotes.subscribers.get(subscriberKey);
                // A non-snapshot request keeps the existing subscription object and only swaps
                // what was supplied; for example a payload with only subscribeStockList keeps the
                // previous field ids.
                if (!isSnapshotSubscriber) {
                    if (subscription != null) {
                        // Reconfigure the existing subscription in place
                        subscription.stop();
                        if (stockList != null) {
                            subscription.setStockList(stockList);
                        }
                        if (fieldIds != null) {
                            subscription.setFieldIds(fieldIds);
                        }
                        // Restarting after the setters means the new list and fields take effect
                        // together rather than partway through a running stream.
                        subscription.start();
                    } else {
                        // No live subscription exists under this name, so the resubscribe acts as
                        // a first subscribe with the parsed values.
                        quotes.subscribe(subscriberKey, stockList, subscribeDomain, subscribePath, fieldIds,
                                subscribeExtraInfo, isSnapshotSubscriber);
                    }
                } else {
                    // A snapshot request stops any running stream for this name before handing
                    // over to the snapshot path, so the old stream does not keep delivering
                    // alongside it.
                    if (subscription != null) {
                        subscription.stop();
                    }
                    quotes.subscribeSnapshot(subscriberKey, stockList, subscribeDomain, subscribePath, fieldIds,
                            subscribeExtraInfo, isSnapshotSubscriber);
                }
            }
        } else if (msg.getCode() == DataEvent.QUOTE_DATA_UNSUBSCRIBE) {
            Log.i("NssCore", "Quote data unsubscribe");

            // Removal is by subscriber name alone; no payload is read.
            handle.listeners.unsubscribe(msg.getName());
        } else if (msg.getCode() == DataEvent.CHART_DATA_SUBSCRIBE) {
            Log.i("NssCore", "Chart data subscribe");
            HashMap payload =  (HashMap) msg.getPayload();
            boolean subscribeChartSessionCombine = false;
            // Only the String "true" turns these flags on, since equals compares against text; a
            // Boolean TRUE in the map leaves them false.
            if (payload.get("subscribeChartSessionCombine") != null &&
                payload.get("subscribeChartSessionCombine").equals("true")) {
                subscribeChartSessionCombine = true;
            }
            boolean subscribeChartIsTradingDayOnly = false;
            if (payload.get("subscribeChartIsTradingDayOnly") != null &&
                payload.get("subscribeChartIsTradingDayOnly").equals("true")) {
                subscribeChartIsTradingDayOnly = true;
            }
            // Kept as nullable Boolean so a missing key can default to false below instead of
            // failing on unboxing.
            Boolean isSnapshotSubscriber = (Boolean) payload.get("isSnapshotSubscriber");
            Boolean isDelay = (Boolean) payload.get("isDelay");

            // Period, range, data type and session are passed as found and may be null; range must
            // be an Integer in the map, not a String.
            handle.chartController.subscribe(
                msg.getName(),
                (List) payload.get("subscribeStockList"),
                (String) payload.get("subscribeChartDataPeriod"),
                (Integer) payload.get("subscribeChartDataRange"),
                (String) payload.get("subscribeChartDataType"),
                (String) payload.get("subscribeChartSession"),
                subscribeChartSessionCombine,
                subscribeChartIsTradingDayOnly,
                isSnapshotSubscriber != null ? isSnapshotSubscriber : false,
                isDelay != null ? isDelay : false
            );
        } else if (msg.getCode() == DataEvent.CHART_DATA_RESUBSCRIBE) {
            Log.i("NssCore", "Chart data resubscribe");
            HashMap payload =  (HashMap) msg.getPayload();
            boolean subscribeChartSessionCombine = false;
            if (payload.get("subscribeChartSessionCombine") != null &&
                payload.get("subscribeChartSessionCombine").equals("true")) {
                subscribeChartSessionCombine = true;
            }
            boolean subscribeChartIsTradingDayOnly = false;
            if (payload.get("subscribeChartIsTradingDayOnly") != null &&
                payload.get("subscribeChartIsTradingDayOnly").equals("true")) {
                subscribeChartIsTradingDayOnly = true;
            }
            Boolean isSnapshotSubscriber = (Boolean) payload.get("isSnapshotSubscriber");
            Boolean isDelay = (Boolean) payload.get("isDelay");

            ChartSubscriberController charts = handle.chartController;
            String subscriberKey = msg.getName();
            List stockList = (List) payload.get("subscribeStockList");
            String period = (String) payload.get("subscribeChartDataPeriod");
            Integer range = (Integer) payload.get("subscribeChartDataRange");
            String dataType = (String) payload.get("subscribeChartDataType");
            String session = (String) payload.get("subscribeChartSession");
            boolean snapshot = isSnapshotSubscriber != null ? isSnapshotSubscriber : false;
            boolean delay = isDelay != null ? isDelay : false;

            Log.i("ChartSubscriberController", "Resubscribing !!");
            ChartSubscription subscription = (ChartSubscription) charts.subscriptions.get(subscriberKey);
            // For a snapshot resubscribe, the existing subscription is marked as a snapshot before
            // being reconfigured below.
            if (snapshot) {
                if ((ChartSubscription) charts.subscriptions.get(subscriberKey) != null) {
                    subscription.stop();
                }
                if (subscription != null) {
                    subscription.snapshot = true;
                }
            }
            // Each field is replaced only when supplied, so a resubscribe with just a new period
            // keeps the previous stocks, range, type and session.
            if (subscription != null) {
                // Reconfigure the existing subscription in place
                subscription.stop();
                if (stockList != null) {
                    subscription.stockList = stockList;
                }
                if (period != null) {
                    subscription.period = period;
                }
                if (range != null) {
                    subscription.range = range;
                }
                if (dataType != null) {
                    // The data type text is converted to a stream type here, while the fresh
                    // subscribe below receives the raw text.
                    subscription.setDataType(IntervalUtils.toStreamType(dataType));
                }
                if (session != null) {
                    subscription.session = session;
                }
                // These flags are only ever set here, never cleared: a false or missing value
                // leaves whatever the subscription already had.
                if (subscribeChartSessionCombine) {
                    subscription.sessionCombine = true;
                }
                if (subscribeChartIsTradingDayOnly) {
                    subscription.tradingDayOnly = true;
                }
                if (delay) {
                    subscription.delay = true;
                }
                subscription.start();
            } else {
                // With no live subscription, the defaulted snapshot and delay values from above
                // are used for a new one.
                charts.subscribe(subscriberKey, stockList, period, range, dataType, session,
                        subscribeChartSessionCombine, subscribeChartIsTradingDayOnly, snapshot, delay);
            }
        } else if (msg.getCode() == DataEvent.CHART_DATA_UNSUBSCRIBE) {
            Log.i("NssCore", "Chart data unsubscribe");

            handle.chartController.unsubscribe(msg.getName());
        } else if (msg.getCode() == DataEvent.SORT_QUOTE_DATA_SUBSCRIBE) {
            Map payload = (Map) msg.getPayload();
            String subscribeDomain = "";
            if (payload.get("subscribeDomain") != null) {
                subscribeDomain = String.valueOf(payload.get("subscribeDomain"));
            }
            String subscribePath = "";
            if (payload.get("subscribePath") != null) {
                subscribePath =  String.valueOf(payload.get("subscribePath"));
            }
            // Market defaults to US_CORE when the payload omits it; a non-Market value throws
            // ClassCastException.
            Market market = Market.US_CORE;
            if (((Market) payload.get("market")) != null) {
                market = (Market) payload.get("market");
            }
            // Request id depends on the market
            int reqId = 22;
            // For example, market SZ gives reqId 6, while US_CORE or any other market keeps 22.
            if (market == Market.HK || market == Market.SH || market == Market.SZ) {
                reqId = 6;
            }

            // The sort controller receives the request id chosen above rather than one from the
            // payload.
            handle.sortController.subscribe(
                msg.getName(),
                subscribeDomain,
                subscribePath,
                String.valueOf(payload.get("code")),
                (List) payload.get("quoteFields"),
                (List) payload.get("sortFields"),
                reqId,
                String.valueOf(payload.get("sortOrder")),
                Integer.parseInt(String.valueOf(payload.get("startIdx"))),
                Integer.parseInt(String.valueOf(payload.get("numRecords"))),
                (List) payload.get("filters"),
                (List) payload.get("customCodes"),
                (QuoteSubscriptionParams) payload.get("sortSubscriber"),
                (Boolean) payload.get("isSortOnly"),
                (Boolean) payload.get("isSnapshotSubscriber"),
                (Boolean) payload.get("isCommonIndustrySort")
            );
        } else if (msg.getCode() == DataEvent.SORT_QUOTE_DATA_RESUBSCRIBE) {
            Map payload = (Map) msg.getPayload();
            String subscribeDomain = "";
            if (payload.get("subscribeDomain") != null) {
                subscribeDomain = String.valueOf(payload.get("subscribeDomain"));
            }
            String subscribePath = "";
            if (payload.get("subscribePath") != null) {
                subscribePath =  String.valueOf(payload.get("subscribePath"));
            }
            // Fill in a market-dependent request id when none was given
            if (payload.get("reqId") == null || Integer.parseInt(String.valueOf(payload.get("reqId"))) == -1) {
                // The caller's payload map is modified in place, so the filled-in id stays visible
                // to anyone holding the same map; for example, reqId -1 with market HK ends as 6.
                payload.put("reqId", 22);
                Market market = Market.US_CORE;
                if (((Market) payload.get("market")) != null) {
                    market = (Market) payload.get("market");
                }
                if (market == Market.HK || market == Market.SH || market == Market.SZ) {
                    payload.put("reqId", 6);
                }
            }

            // Unlike subscribe, the request id comes from the payload, either as supplied or as
            // filled in above.
            handle.sortController.resubscribe(
                msg.getName(),
                subscribeDomain,
                subscribePath,
                String.valueOf(payload.get("code")),
                (List) payload.get("quoteFields"),
                (List) payload.get("sortFields"),
                Integer.parseInt(String.valueOf(payload.get("reqId"))),
                String.valueOf(payload.get("sortOrder")),
                Integer.parseInt(String.valueOf(payload.get("startIdx"))),
                Integer.parseInt(String.valueOf(payload.get("numRecords"))),
                (List) payload.get("filters"),
                (List) payload.get("customCodes"),
                (QuoteSubscriptionParams) payload.get("sortSubscriber"),
                (Boolean) payload.get("isSortOnly"),
                (Boolean) payload.get("isSnapshotSubscriber"),
                (Boolean) payload.get("isCommonIndustrySort")
            );
        } else if (msg.getCode() == DataEvent.SORT_QUOTE_DATA_UNSUBSCRIBE) {
            Map payload = (Map) msg.getPayload();

            // Sort subscriptions are removed by subscriber name alone.
            handle.sortController.unsubscribe(msg.getName());
        }
    }
}
