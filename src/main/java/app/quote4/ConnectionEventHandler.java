/*
 * Turns per-market connection result events into session state changes. onResult finds the
 * market's SessionController, records a status string on it, and then, by event code, opens the
 * NSS socket, announces readiness, counts heartbeat timeouts, schedules a RetryTask during
 * maintenance, restarts ASA loading on reconnect, or clears storage on disconnect. Session
 * announcements go out through QuoteSubscriptions.registerSessionEvent, and follow-up result codes
 * go out through registerResultEvent. Between calls, the controller's sessionState holds the
 * consecutive-timeout count. The shared session's connectCount pairs with RetryTask's errorCount
 * so that only the newest retry acts.
 */
package app.quote4;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.event.SessionEvent;
import app.event.ResultEvent;

import market.Market;

import app.asa.AsaInitiator;
import app.chart.ChartRequest;
import app.chart.QuoteRequest;
import app.chart2.ItemDividerDecoration;
import app.cache.ChartCache;
import app.model.ConnectionOptions;
import app.model2.ProcessorConfig;
import app.network.BundleBuilder;
import net.dorrira.NssConnection;
import okhttp3.WebSocket;

public final class ConnectionEventHandler implements QuoteResultListener {
    /**
     * Shared controller: supplies the forMarket lookup, the retry timer and counters, and the
     * services that provide listener options.
     */
    public final SessionController session;

    public ConnectionEventHandler(SessionController session) {
        this.session = session;
    }

    @Override
    public final void onResult(ResultEvent event) {
        Market market = event.getMarket();
        SessionController controller;
        // An event for a market with no controller is dropped before any status changes.
        if (this.session.forMarket(market) != null) {
            controller = this.session.forMarket(market);
        } else {
            controller = null;
        }
        if (controller == null) {
            return;
        }

        ProcessorConfig services = controller.services;
        // The HTTP login's success (SUCCESS, which LoginEventHandler posts) asks for the NSS
        // connection as NSS_CONNECT does; nothing else opened it.
        if (event.getCode() == ResultEvent.NSS_CONNECT || event.getCode() == ResultEvent.SUCCESS) {
            controller.status = "NssConnect";
            market.toString();
            NssConnection connection = controller.services.getEventBus().socket.link;
            // Together the two tests reduce to the link being null, so connect() runs only when
            // the event bus has no NSS link yet; an existing link that is not initialized is left
            // as it is.
            if ((connection == null || !connection.initialized)
                    && controller.services.getEventBus().socket.link == null) {
                controller.connect();
            }
        } else if (event.getCode() == ResultEvent.NSS_CONNECTED) {
            controller.status = "NssConnected";
        } else if (event.getCode() == ResultEvent.NSS_ASA_PROGRESS) {
            controller.status = "NssAsaProgress";
        } else if (event.getCode() == ResultEvent.NSS_ASA_LOAD || event.getCode() == ResultEvent.NSS_SUCCESS
                && controller.services.getEventBus().socket.link != null) {
            // The stream's login success (NSS_SUCCESS, from LoginEventHandler) leaves no ASA to
            // load on a first connection, so the session is ready as after an ASA load. A snapshot
            // login posts NSS_SUCCESS with no stream open (QuoteDataCore.connectServerCore): its
            // session stays on HTTP.
            controller.status = "NssAsaLoad";
            Objects.toString(controller.market);
            services.getBuffer();
            // Because && binds tighter than ||, NSS_ASA_LOAD enters this branch whatever the link
            // state, while NSS_SUCCESS needs a link. The branch then posts, in order, a news-load
            // result stamped with the current time in microseconds (milliseconds times 1000), sets
            // the pool's sort subject to true, and announces the SERVER_CONNECTED and NSS_ASA_LOAD
            // session events.
            QuoteSubscriptions.registerResultEvent(new ResultEvent(ResultEvent.NSS_NEWS_LOAD, "NssAsaLoad", market.toString(),
                    Long.valueOf(Calendar.getInstance().getTimeInMillis() * 1000)));
            // The disconnect branch sets this sort subject back to false.
            controller.services.getPool().sortSubject.update(Boolean.TRUE);
            services.getBuffer();
            QuoteSubscriptions.registerSessionEvent(new SessionEvent(SessionEvent.SERVER_CONNECTED, "ServerConnected", market.toString(), new ServerConnectedPayload()));
            services.getBuffer();
            QuoteSubscriptions.registerSessionEvent(new SessionEvent(SessionEvent.NSS_ASA_LOAD, "NssAsaLoad", market.toString(), Calendar.getInstance().getTimeInMillis() * 1000));
            // Only the US pre-market and core sessions get a market-status subscription.
            if (market == Market.US_PRE || market == Market.US_CORE) {
                this.session.subscribeMarketStatus(services, market);
            }
        } else if (event.getCode() == ResultEvent.NSS_NEWS_LOAD) {
            controller.status = "NssNewsLoad";
        } else if (event.getCode() == ResultEvent.NSS_MAINTENANCE) {
            // The status check means repeated maintenance codes announce SERVER_UNDER_MAINTENANCE
            // only once, while the retry below is still scheduled for each code.
            if (!controller.status.equals("NssMaintenance")) {
                controller.status = "NssMaintenance";
                services.getBuffer();
                QuoteSubscriptions.registerSessionEvent(new SessionEvent(SessionEvent.SERVER_UNDER_MAINTENANCE, "NssMaintenance", market.toString(), new MaintenancePayload()));
            }

            // Each maintenance event bumps connectCount and queues its own RetryTask 8 seconds
            // out, and that task acts only when its errorCount increment reaches connectCount.
            // Example, with both counters at 0: three maintenance codes within 8 seconds raise
            // connectCount to 3; the first two tasks see errorCount 1 and 2 and do nothing, and
            // the third sees 3 and resets the connection.
            ++this.session.connectCount;
            RetryTask retryTask = new RetryTask(this, controller);
            this.session.timer.schedule(retryTask, 8000L);
        } else if (event.getCode() != ResultEvent.NSS_IGNORED) {
            if (event.getCode() == ResultEvent.NSS_HEARTBEAT) {
                services.getBuffer();
                // A heartbeat only relays the event's payload text; it leaves the status and the
                // timeout count unchanged.
                QuoteSubscriptions.registerSessionEvent(new SessionEvent(SessionEvent.SERVER_HEARTBEAT, "ServerHeartbeat", market.toString(), new HeartbeatPayload(event)));
            } else if (event.getCode() == ResultEvent.NSS_HEARTBEAT_TIMEOUT) {
                // The status starts as NssHeartbeatTimeout, and the ladder below may replace it.
                controller.status = "NssHeartbeatTimeout";
                services.getBuffer();
                QuoteSubscriptions.registerSessionEvent(new SessionEvent(SessionEvent.SERVER_CONNECTION_UNSTABLE, "NssHeartbeatTimeout", market.toString(), new UnstablePayload()));
                // escalate with each consecutive timeout, dropping the connection after the fourth
                int timeouts = controller.sessionState;
                // Trace from sessionState 0: timeouts one to four move it to 1, 2, 3 and 4, and
                // the fifth finds 4 and takes the else branch, which closes the socket. Only the
                // second timeout keeps the NssHeartbeatTimeout status.
                if (timeouts == 0) {
                    Log.e("NssCore", "first timeout, it is unstable now");
                    controller.sessionState = 1;
                    controller.status = "NssUnstable";
                } else if (timeouts < 2) {
                    Log.e("NssCore", "timeout again, very unstable");
                    ++controller.sessionState;
                } else if (timeouts < 4) {
                    Log.e("NssCore", "timeout again, unreliable connection");
                    controller.status = "NssUnstable";
                    ++controller.sessionState;
                } else {
                    Log.e("NssCore", "we treat it as lost connection, try to reconnect");
                    controller.status = "NssDisconnected";
                    // This branch closes the socket but does not clear the scheduler or cache as
                    // RetryTask does. Nulling webSocket after the close makes a repeat of this
                    // branch skip the close call.
                    if (controller.services.getEventBus().socket.link != null) {
                        NssConnection connection = controller.services.getEventBus().socket.link;
                        connection.retryDelay = 3500;
                        WebSocket socket = connection.webSocket;
                        if (socket != null) {
                            socket.close(3500, "retry connection");
                            connection.webSocket = null;
                        }
                        connection.initialized = false;
                    }
                }

                // The extra ServerConnectionUnstable event goes out only when sessionState is
                // below 2, which after the ladder means only the timeout that moved it from 0 to
                // 1.
                if (controller.sessionState < 2) {
                    services.getBuffer();
                    QuoteSubscriptions.registerSessionEvent(new SessionEvent(SessionEvent.SERVER_CONNECTION_UNSTABLE, "ServerConnectionUnstable", market.toString(), new ConnectionUnstablePayload()));
                }
            } else if (event.getCode() != ResultEvent.NSS_UNKNOWN) {
                if (event.getCode() == ResultEvent.NSS_RECONNECT) {
                    controller.status = "NssReconnect";
                    Log.i("NssCore", "Reconnect    " + market);
                    Log.i("NssCore", "start watch dog");
                    // Reconnect arms the watch dog, and the disconnect branch disarms it.
                    services.getEventBus().watchDog.ready = true;
                    Log.i("NssCore", "broadcast cleanup event");
                    services.getBuffer();
                    // The cleanup result event goes out before the new initiator is built; the
                    // NSS_CLEANUP branch below only records the NssCleanup status.
                    QuoteSubscriptions.registerResultEvent(new ResultEvent(ResultEvent.NSS_CLEANUP, "NssReconnect", market.toString(), null));
                    // Every reconnect puts a fresh initiator on controller.user, and its request
                    // map comes from the services snapshot: each index key maps to a list of its
                    // inner map's keys.
                    AsaInitiator initiator = new AsaInitiator(market);
                    controller.user = initiator;
                    initiator.configuration = services;
                    initiator.asaRegistry = services.snapshot();
                    Iterator registryEntries = initiator.asaRegistry.index.entrySet().iterator();

                    while (registryEntries.hasNext()) {
                        Map.Entry entry = (Map.Entry) registryEntries.next();
                        initiator.requestMap.put((String) entry.getKey(), new ArrayList(((Map) entry.getValue()).keySet()));
                    }

                    // The snapshot's listed items are the pending ones.
                    initiator.pendingItems = initiator.asaRegistry.entries;
                    // The decoration wraps the initiator and is the data source that every chart
                    // and quote request below is sent to.
                    initiator.dataSource = new ItemDividerDecoration("asa-initiator", initiator);
                    initiator = controller.user;
                    // When a full reload is already pending, the processed count restarts at zero
                    // and the scheduler is emptied before any request goes out.
                    if (initiator.completionPending) {
                        initiator.processedCount = 0;
                        initiator.configuration.getScheduler().clearAll();
                    }

                    // Loading starts only if at least one key has a non-empty item list; otherwise
                    // no request and no NSS_ASA_LOAD result are sent.
                    Iterator lists = controller.user.requestMap.values().iterator();
                    boolean hasRequests = false;
                    while (lists.hasNext()) {
                        List list = (List) lists.next();
                        if (list != null && list.size() > 0) {
                            hasRequests = true;
                            break;
                        }
                    }

                    if (hasRequests) {
                        ConnectionOptions options = this.session.services.getListener().options;
                        AsaInitiator starter = controller.user;
                        starter.getClass();
                        Log.i("AsaInitiator", "start initiator");
                        starter.processedCount = 0;
                        // An initiator with no pending reload reuses cached data for up to an
                        // hour. If completedAt is more than 3,600,000 ms old (for example 90
                        // minutes, or 5,400,000 ms), completionPending is set, so every item that
                        // is neither a source key nor pending gets a quote request.
                        if (!starter.completionPending) {
                            if (Calendar.getInstance().getTimeInMillis() - starter.completedAt > 3600000L) {
                                Log.i("AsaInitiator", "cache expired, reload all asa");
                                starter.completionPending = true;
                            } else {
                                Log.i("AsaInitiator", "snapshot quote load from cached");
                            }
                        }

                        // Every branch of this first pass adds one, so totalCount ends as the
                        // number of items across all keys, duplicates included.
                        starter.totalCount = 0;
                        Iterator entries = starter.requestMap.entrySet().iterator();

                        while (entries.hasNext()) {
                            Map.Entry entry = (Map.Entry) entries.next();
                            String key = (String) entry.getKey();
                            Iterator items = ((List) entry.getValue()).iterator();

                            while (items.hasNext()) {
                                String item = (String) items.next();
                                if (starter.sourceKeys.contains(item)) {
                                    ++starter.totalCount;
                                } else if (starter.pendingItems.contains(item)) {
                                    ++starter.totalCount;
                                } else if (starter.completionPending) {
                                    ++starter.totalCount;
                                } else {
                                    ++starter.totalCount;
                                }
                            }
                        }

                        // The second pass routes each item by its first match. A source key sends
                        // a ChartRequest to its URL from sourceUrls, a pending item sends a
                        // QuoteRequest with 2, a due reload sends a QuoteRequest with 1, and
                        // anything else counts as cached. Each send first sets the data source's
                        // loading flag.
                        int cachedCount = 0;
                        entries = starter.requestMap.entrySet().iterator();

                        while (entries.hasNext()) {
                            Map.Entry entry = (Map.Entry) entries.next();
                            String key = (String) entry.getKey();
                            Iterator items = ((List) entry.getValue()).iterator();

                            while (items.hasNext()) {
                                String item = (String) items.next();
                                if (starter.sourceKeys.contains(item)) {
                                    String url = (String) starter.sourceUrls.get(item);
                                    BundleBuilder builder = starter.configuration.getEventBus().bundleBuilder;
                                    ChartRequest chartRequest = new ChartRequest(url, item, key, new HashMap(), builder.mode, false);
                                    chartRequest.request = builder.config;
                                    ItemDividerDecoration dataSource = starter.dataSource;
                                    dataSource.loading = true;
                                    chartRequest.send(dataSource);
                                } else if (starter.pendingItems.contains(item)) {
                                    BundleBuilder builder = starter.configuration.getEventBus().bundleBuilder;
                                    List itemList = Collections.singletonList(item);
                                    List keyList = Collections.singletonList(key);
                                    ArrayList uniqueItems = new ArrayList(new LinkedHashSet(itemList));
                                    ArrayList uniqueKeys = new ArrayList(new LinkedHashSet(keyList));
                                    QuoteRequest quoteRequest = new QuoteRequest(2, uniqueItems, uniqueKeys, builder.mode);
                                    quoteRequest.config = builder.config;
                                    ItemDividerDecoration dataSource = starter.dataSource;
                                    dataSource.loading = true;
                                    quoteRequest.send(dataSource);
                                } else if (starter.completionPending) {
                                    BundleBuilder builder = starter.configuration.getEventBus().bundleBuilder;
                                    List itemList = Collections.singletonList(item);
                                    List keyList = Collections.singletonList(key);
                                    ArrayList uniqueItems = new ArrayList(new LinkedHashSet(itemList));
                                    ArrayList uniqueKeys = new ArrayList(new LinkedHashSet(keyList));
                                    QuoteRequest quoteRequest = new QuoteRequest(1, uniqueItems, uniqueKeys, builder.mode);
                                    quoteRequest.config = builder.config;
                                    ItemDividerDecoration dataSource = starter.dataSource;
                                    dataSource.loading = true;
                                    quoteRequest.send(dataSource);
                                } else {
                                    ++cachedCount;
                                    Log.i("AsaInitiator", "already exists in cache");
                                }
                            }
                        }

                        // When every item counted as cached, no request was sent, so the initiator
                        // marks itself complete and posts NSS_ASA_LOAD stamped with its own
                        // completedAt. Example: three items, none a source key or pending and no
                        // reload due, give cachedCount 3, equal to totalCount 3.
                        if (cachedCount == starter.totalCount) {
                            starter.completionPending = false;
                            Log.i("AsaInitiator", "no asa will be subscribed again, asa loaded");
                            starter.configuration.getBuffer();
                            QuoteSubscriptions.registerResultEvent(new ResultEvent(ResultEvent.NSS_ASA_LOAD, null, starter.market.toString(), Long.valueOf(starter.completedAt)));
                        }
                    }

                    controller.user.getClass();
                } else if (event.getCode() == ResultEvent.NSS_CLEANUP) {
                    controller.status = "NssCleanup";
                } else if (event.getCode() == ResultEvent.NSS_DISCONNECT) {
                    controller.status = "NssDisconnect";
                    ConnectionOptions options = this.session.services.getListener().options;
                    AsaInitiator initiator = controller.user;
                    if (initiator != null) {
                        Log.i("AsaInitiator", "initiator inactive");
                        ProcessorConfig configuration = initiator.configuration;
                        if (configuration != null) {
                            NssConnection connection = configuration.getEventBus().socket.link;
                        }

                        // Flags the existing initiator for a full reload, then resubmits each of
                        // its pending items as a single-item quote request through its data
                        // source.
                        initiator.completionPending = true;
                        Iterator entries = initiator.requestMap.entrySet().iterator();

                        while (entries.hasNext()) {
                            Map.Entry entry = (Map.Entry) entries.next();
                            String key = (String) entry.getKey();
                            Iterator items = ((List) entry.getValue()).iterator();

                            while (items.hasNext()) {
                                String item = (String) items.next();
                                if (initiator.pendingItems.contains(item)) {
                                    QuoteRequest quoteRequest = initiator.configuration.getEventBus().bundleBuilder
                                            .createQuoteRequest(Collections.singletonList(item), Collections.singletonList(key));
                                    initiator.dataSource.submit(quoteRequest);
                                }
                            }
                        }
                    }

                    Log.i("NssCore", "clear storage");
                    // Same storage clear as RetryTask: scheduler, cache counter, entries and
                    // subscribers.
                    services.getScheduler().clearAll();
                    ChartCache cache = services.getMonitor();
                    cache.counter = 0;
                    cache.entriesByCode.clear();
                    cache.subscribersById.clear();
                    Log.i("NssCore", "clear watch dog");
                    // Disarms the watch dog armed on reconnect, then announces SERVER_DISCONNECTED
                    // and sets the sort subject back to false.
                    services.getEventBus().watchDog.ready = false;
                    services.getBuffer();
                    QuoteSubscriptions.registerSessionEvent(new SessionEvent(SessionEvent.SERVER_DISCONNECTED, "NssDisconnect", market.toString(), new DisconnectedPayload()));
                    controller.services.getPool().sortSubject.update(Boolean.FALSE);
                }
            }
        }

    }
}
