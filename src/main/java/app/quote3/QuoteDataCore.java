package app.quote3;

import android.text.format.DateFormat;
import android.util.Log;

import device.DeviceCheck;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import auth.LoginClient;
import app.shared.GlobalHolder;
import app.quote4.ChartSubscriberController;
import app.quote4.MessageHandler;
import client.MarketRights;
import app.quote4.QuoteSubscriberController;
import app.quote4.SessionController;
import app.quote4.SortSubscriberController;
import app.quote4.StreamRegistry;
import config.AdjustType;
import config.ClientConfig;
import config.DeviceInfo;
import config.Listener;
import config.Region;
import config.Request;
import callback.StatusCallback;
import core.SessionRegistry;
import app.event.DataEvent;
import app.event.LoginEvent;
import app.event.SessionEvent;
import app.concurrent.ThreadPools;
import field.FieldCodes;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import login.LoginResponse;
import app.stock.DataUtil;
import market.Market;
import app.model2.ProcessorConfig;
import app.model2.SummaryBundle;
import model.SummaryItem;
import app.model2.TradeBatch;
import io.reactivex.disposables.Disposable;
import region.MarketRegion;
import subject.DataSource;
import store.ChartRecord;
import quote.MarketDataStore;
import subscriber.SubscriberKey;
import app.chart2.ChartSubscription;
import app.chart2.QuoteSubscription;
import app.chart2.QuoteSubscriptionParams;
import app.chart2.QuoteSubscriber;
import app.info.TradingTimeInfo;
import app.market.IntervalUtils;
import app.market.MarketUtils;
import app.market.MarketsHelper;
import util.StockCodeUtils;

/**
 * Instance state lives in plain HashMaps and lists that caller threads, executor tasks and Timer
 * threads all touch. flushPendingTasks is the one synchronized method, pendingTasks the one
 * synchronized list and chartRequests the one concurrent map.
 */
public class QuoteDataCore {
    private static final String DATA_CORE_TAG = "AcmeDataCoreLibrary";
    private static QuoteDataCore instance;
    /**
     * Static, so one mode is shared by every instance. setMarketMode changes it (initialize passes
     * config.region) and resetState puts it back to US_MS.
     */
    private static Region marketMode = Region.US_MS;
    /**
     * These three static flags are shared by every instance and stay FALSE until initialize copies
     * config.debug, config.verbose and config.followRedirects into them. quoteRawEnabled adds the
     * extra "-…Raw" mirror streams, and snapshotEnabled picks the field key onAhftMarketStatus
     * reads.
     */
    public static Boolean quoteRawEnabled;
    /**
     * connectEnabled gates connecting and decides whether streaming requests are queued.
     * connectServer sets it TRUE; disconnectMarketTask and resetState set it FALSE.
     */
    public static Boolean connectEnabled;
    public static Boolean snapshotEnabled;
    /**
     * Set by startRefreshTimer to a Timer that runs a ConnectionPeriodTask every 5000 ms. It is
     * null while stopped.
     */
    private Timer refreshTimer;
    private final String version;
    private final String libraryName;
    /**
     * Maps a market type to TRUE once this class has sent or registered a login for it;
     * isConnected reads it. Snapshot connections are not recorded here.
     */
    private HashMap connectedStates;
    /**
     * Maps a market type to its enabled flag, read by isMarketConnected, isDataEnabled and
     * hasAnyConnection. This class itself only writes FALSE into it; other package code reaches
     * the map through accessConnectionFlags.
     */
    private HashMap connectionFlags;
    /**
     * Becomes null after resetState, which is why most methods check it first. connectServerCore
     * fetches SessionRegistry.getInstance() again when it finds it null.
     */
    public SessionRegistry dataCore;
    /**
     * Login data sent with every sendCommand. The constructor, setClientInfo and ensureConnection
     * replace it, and resetState nulls it together with dataCore, so code that dereferences it
     * only runs after a dataCore check.
     */
    private LoginResponse coreConfig;
    private String userName;
    private String host;
    private String deviceId;
    private String domain;
    private String path;
    private String tradeStatus;
    private String extraInfo;
    private Map subscriberParams;
    /**
     * Carries the trade status string. fetchTradeStatus pushes a changed status into it,
     * subscribeUsMarketCode attaches observers to it, and resetState pushes "".
     */
    private DataSource quoteCache;
    private final Map fieldCache;
    private boolean isOpen;
    /**
     * Disposables keyed by purpose strings such as "coreEvent-MARKET" or
     * "quoteSubscribe-MARKET-subscriber". An existing entry is disposed before a new observer is
     * attached for the same purpose, so no more than one stays live per key through that path.
     */
    private Map coreEventSubs;
    /**
     * One Disposable per subscriber. clearStatusForStock disposes it and leaves a null entry;
     * resetState disposes them all.
     */
    private Map subscriptionTasks;
    private final int maxSubscriptionCount;
    private final int maxStockCodes;
    private final int maxFieldCount;
    /**
     * Key "subscriber|MARKET" mapped to its Market. The map's size is what checkSubscriptionLimits
     * compares with 30, and isAlreadySubscribed scans its keys.
     */
    private final Map activeSubscriptions;
    /**
     * Key "subscriber|MARKET" mapped to a two-element list [Boolean active, Market]. Subscribe
     * paths write [TRUE, market]; unsubscribe paths write [FALSE, market] instead of removing the
     * entry, so the handlers can tell a stopped subscriber from an unknown one.
     */
    private final Map subscriberStates;
    /**
     * Key "subscriber|MARKET|code" mapped to a map from timestamp string to that record's position
     * in the dataBuffers list under the same key. The two maps must change together, or
     * mergeChartData replaces the wrong record.
     */
    private final Map subscriptionDataIndex;
    private final Map dataBuffers;
    private final int marketOpenBufferMs;
    private final int timeZoneOffset;
    /**
     * A synchronized list of Request objects whose priority says what they replay: 0 for quote, 1
     * for chart and 2 for sort. flushPendingTasks consumes it, and resetState swaps in a new empty
     * list.
     */
    private List pendingTasks;
    private List subscriberKeys;
    /**
     * Becomes true once initialize has stored connection-period rules. After that, getOrConnect
     * goes through connectServerCore even when already connected, and isConnectionOpen consults
     * connectionPeriodStates.
     */
    private boolean hasOpenPeriod;
    /**
     * Region mapped to [open, close, margin], read by isInConnectionPeriod. open and close are
     * HHmm values and margin is in minutes.
     */
    private HashMap marketPeriodTimes;
    /**
     * Region mapped to a Timer running PeriodTimerTask every 6000 ms, or to null after
     * cancelConnectionTimer. Keys stay in the map after a cancel.
     */
    private HashMap connectionTimers;
    // Per region: index 1 is true while the market is inside its connection period
    private HashMap connectionPeriodStates;
    /**
     * Holds the last Timer created by an auto-snapshot call and is overwritten on each one. The
     * per-subscriber timers are the ones kept in autoSnapshotTimers.
     */
    private Timer timer;
    Calendar calendar;
    /**
     * Subscriber mapped to the Timer of its repeating snapshot. cancelAutoSnapshot cancels it and
     * stores null, and stopMarket cancels the Timers without removing them.
     */
    private HashMap autoSnapshotTimers;
    /**
     * Key "subscriber|MARKET" set to FALSE when a chart is subscribed in a mode other than
     * "STREAM_SNAP". The chart handler sets it TRUE on the first event and closes the stream on a
     * later one.
     */
    private HashMap chartDataSubscribed;
    /**
     * The market given to the constructor; it goes back to HK after resetState. connectCore
     * compares its market type with US_CORE and US_PRE to pick which US session to log in.
     */
    private Market currentMarket;
    /**
     * The three suffixes are "---" followed by a US market name. The handlers search event names
     * for them with contains and strip them, since a StringBuffer is a CharSequence.
     */
    private final StringBuffer postPrefix;
    private final StringBuffer prePrefix;
    private final StringBuffer corePrefix;
    private Map marketStatusMap;
    private List queuedTasks;
    private Map marketSubscriptions;
    private Map ahftSubscriptions;
    /**
     * The last status read from the HK status stream, "" until one arrives. resolveFutureCode
     * picks the code form by whether it is "0", "1" or empty.
     */
    private String ahftMarketStatus;
    /**
     * Copied from config.maxRetries, with -1 meaning none is set. initialize stores it as the
     * margin in minutes at index 2 of each region's period times.
     */
    private int connectionPeriodIndex;
    /**
     * Copied from config.headers: Market mapped to a list whose first two items are the open and
     * close HHmm of that market's region.
     */
    private Map marketTimeMap;
    /**
     * Starts with no permits. chartSubscribeProcess acquires one for snapshot requests after
     * unsubscribeChartForSnapshot has released one. unsubscribeChartTask also releases one
     * whenever it finishes with isSnapshot true.
     */
    Semaphore chartAck;
    /**
     * The constructor's callback. checkConnectionPeriods notifies it when a region enters or
     * leaves its period, and resetState nulls it.
     */
    private CoreEventCallback eventListener;

    static {
        // Starting the static flags at FALSE means conditions such as "if (connectEnabled)" can
        // unbox them before initialize has run.
        Boolean disabled = Boolean.FALSE;
        quoteRawEnabled = disabled;
        connectEnabled = disabled;
        snapshotEnabled = disabled;
    }

    /**
     * The fields get their defaults first and then the constructor arguments. appName becomes
     * deviceId and the territory becomes currentMarket and the market of coreConfig.
     */
    public QuoteDataCore(Market territory, String host, String userName, String appName, ClientConfig config,
            CoreEventCallback dataListener) {
        this.version = "1.3.3.4-demo";
        this.libraryName = DATA_CORE_TAG;
        this.connectedStates = new HashMap<>();
        this.connectionFlags = new HashMap<>();
        this.dataCore = SessionRegistry.getInstance();
        this.coreConfig = null;
        this.userName = "";
        this.host = "";
        this.deviceId = "";
        this.domain = "";
        this.path = "";
        this.tradeStatus = "";
        this.extraInfo = "";
        this.subscriberParams = new HashMap<>();
        this.quoteCache = DataSource.create("");
        this.fieldCache = new HashMap<>();
        this.isOpen = false;
        this.coreEventSubs = new HashMap<>();
        this.subscriptionTasks = new HashMap<>();
        this.maxSubscriptionCount = 30;
        this.maxStockCodes = 50;
        this.maxFieldCount = 50;
        this.activeSubscriptions = new HashMap<>();
        this.subscriberStates = new HashMap<>();
        this.subscriptionDataIndex = new HashMap<>();
        this.dataBuffers = new HashMap<>();
        this.marketOpenBufferMs = 900000;
        this.timeZoneOffset = 19800000;
        this.pendingTasks = Collections.synchronizedList(new ArrayList<>());
        this.subscriberKeys = new ArrayList<>();
        this.hasOpenPeriod = false;
        this.marketPeriodTimes = new HashMap<>();
        this.connectionTimers = new HashMap<>();
        this.connectionPeriodStates = new HashMap<>();
        this.timer = new Timer();
        this.calendar = Calendar.getInstance();
        this.autoSnapshotTimers = new HashMap<>();
        this.chartDataSubscribed = new HashMap<>();
        this.currentMarket = Market.HK;
        this.postPrefix = new StringBuffer("---").append(Market.US_POST.toString());
        this.prePrefix = new StringBuffer("---").append(Market.US_PRE.toString());
        this.corePrefix = new StringBuffer("---").append(Market.US_CORE.toString());
        this.marketStatusMap = new HashMap<>();
        this.queuedTasks = new ArrayList<>();
        this.marketSubscriptions = new HashMap<>();
        this.ahftSubscriptions = new HashMap<>();
        this.ahftMarketStatus = "";
        this.connectionPeriodIndex = -1;
        this.marketTimeMap = new HashMap<>();
        this.chartAck = new Semaphore(0);
        this.userName = userName;
        this.host = host;
        this.deviceId = appName;
        this.currentMarket = territory;
        this.coreConfig = new LoginResponse(host, userName, territory.toString(), null, null, null, null, null, null,
                null, this.deviceId);
        this.eventListener = dataListener;
        this.dataCore = SessionRegistry.getInstance();
        // initialize runs on the executor, so the constructor returns before the config flags,
        // period rules, mappings and first connection are applied. Calls made right after
        // construction still see connectEnabled FALSE and no period rules.
        ThreadPools.executor.submit(() -> {
            initialize(config, territory, dataListener, host, userName, appName);
        });
    }

    /**
     * isSameSubscriber, isChartSubscriber, isSubscriberMatch and isSubscriberKey all compare only
     * the name. Used with removeIf, each drops every SubscriberKey of that subscriber whatever its
     * listener.
     */
    public static boolean isSameSubscriber(String str, SubscriberKey subscriberKey) {
        return subscriberKey.name.equals(str);
    }

    /**
     * Every subscribe body returns early when this fails. "---" joins subscriber and market in
     * stream names and the handlers strip "---" plus a US market name, so a subscriber name
     * containing it would be cut in the wrong place.
     */
    public static boolean isValidSubscriberName(String str) {
        if (!str.contains("@") && !str.contains("---")) {
            return true;
        }
        Log.e(DATA_CORE_TAG,
                str.concat(" - Subscribe failed! The subscriber name could have contained \"@\" and \"---\""));
        return false;
    }

    public static boolean isChartSubscriber(String str, SubscriberKey subscriberKey) {
        return subscriberKey.name.equals(str);
    }

    static StatusCallback accessStatusCallback(QuoteDataCore core) {
        return null;
    }

    /**
     * These static accessors let other code in the package read or change the private state of a
     * given core.
     */
    static Map accessCoreEventSubs(QuoteDataCore core) {
        return core.coreEventSubs;
    }

    static String accessTradeStatus(QuoteDataCore core) {
        return core.tradeStatus;
    }

    static boolean accessOpen(QuoteDataCore core) {
        return core.isOpen;
    }

    static HashMap accessConnectionFlags(QuoteDataCore core) {
        return core.connectionFlags;
    }

    static Map accessSubscriberParams(QuoteDataCore core) {
        return core.subscriberParams;
    }

    static Map accessActiveSubscriptions(QuoteDataCore core) {
        return core.activeSubscriptions;
    }

    static String accessExtraInfo(QuoteDataCore core) {
        return core.extraInfo;
    }

    static DataSource accessQuoteCache(QuoteDataCore core) {
        return core.quoteCache;
    }

    static Map accessSubscriptionTasks(QuoteDataCore core) {
        return core.subscriptionTasks;
    }

    static Map accessFieldCache(QuoteDataCore core) {
        return core.fieldCache;
    }

    static Map accessMarketStatusMap(QuoteDataCore core) {
        return core.marketStatusMap;
    }

    static void accessSetTradeStatus(QuoteDataCore core, String tradeStatus) {
        core.tradeStatus = tradeStatus;
    }

    static void accessSetOpen(QuoteDataCore core, boolean isOpen) {
        core.isOpen = isOpen;
    }

    public static boolean isSubscriberMatch(String str, SubscriberKey subscriberKey) {
        return subscriberKey.name.equals(str);
    }

    static void accessSetExtraInfo(QuoteDataCore core, String extraInfo) {
        core.extraInfo = extraInfo;
    }

    public static boolean isSubscriberKey(String str, SubscriberKey subscriberKey) {
        return subscriberKey.name.equals(str);
    }

    /**
     * Builds the parameter map for a sort subscription and replaces the subscriber's sort stream
     * on the market type's stream registry, optionally with raw mirror streams.
     */
    public final void sortQuoteSubscribeProcess(String subscriber, Market market, String domain, String path,
            String category, int reqId, List fieldIds, List sortFieldIds, String sort, int from, int size,
            List filters, List customCodes, QuoteSubscriptionParams sortSubscriber, boolean isSnapshot, boolean resubscribe,
            boolean isCommonIndustrySort, MarketDataStore dataStore, MessageHandler handler) {
        Log.i(DATA_CORE_TAG, "sortQuoteSubscribeProcess");
        new ArrayList<>();
        new ArrayList<>();
        ArrayList validCodes = new ArrayList<>();
        // For SH, SZ and HK, each prefixed custom code is kept only if it is in the matching code
        // set of dataStore, and unknown ones are logged and dropped. Unlike the quote path there
        // is no StockCodeUtils.findIndex fallback here. Other markets keep every code.
        List prefixedCodes = DataUtil.prefixSymbols(customCodes, market);
        if (!prefixedCodes.isEmpty()) {
            if (market.equals(Market.SH)) {
                for (String code : (List<String>) prefixedCodes) {
                    Pattern pattern = StockCodeUtils.pattern;
                    if (dataStore.sseCodes.contains(code)) {
                        validCodes.add(code);
                        continue;
                    }
                    Log.i(DATA_CORE_TAG, code + " is not in SH-Share list, please check");
                }
            } else if (market.equals(Market.SZ)) {
                for (String code : (List<String>) prefixedCodes) {
                    Pattern pattern = StockCodeUtils.pattern;
                    if (dataStore.szseCodes.contains(code)) {
                        validCodes.add(code);
                        continue;
                    }
                    Log.i(DATA_CORE_TAG, code + " is not in SZ-Share list, please check");
                }
            } else if (market.equals(Market.HK)) {
                for (String code : (List<String>) prefixedCodes) {
                    Pattern pattern = StockCodeUtils.pattern;
                    if (dataStore.hkexCodes.contains(code)) {
                        validCodes.add(code);
                        continue;
                    }
                    Log.i(DATA_CORE_TAG, code + " is not in HK-Share list, please check");
                }
            } else {
                validCodes.addAll(prefixedCodes);
            }
        }
        ArrayList fields;
        // Each field ID is normalized, and a field that FieldCodes.isUsOnly reports for this
        // market gets "US" appended. With no field IDs the market's default list from DataUtil is
        // used.
        if (fieldIds != null && fieldIds.size() > 0) {
            fields = new ArrayList<>();
            for (String fieldId : (List<String>) fieldIds) {
                String normalized = FieldCodes.normalize(fieldId);
                if (FieldCodes.isUsOnly(String.valueOf(market), normalized)) {
                    fields.add(normalized + "US");
                    continue;
                }
                fields.add(normalized);
            }
        } else {
            fields = DataUtil.defaultFieldIds(market);
        }
        List sortFields;
        if (sortFieldIds != null && sortFieldIds.size() > 0) {
            ArrayList normalizedSortFields = new ArrayList<>();
            sortFields = normalizedSortFields;
            for (String fieldId : (List<String>) sortFieldIds) {
                normalizedSortFields.add(FieldCodes.normalize(fieldId));
            }
        } else {
            // With no sort fields given, the sort runs on field "34".
            sortFields = Arrays.asList(new String[]{"34"});
        }
        // The same params map is handed to the main stream and to both raw mirror streams.
        Map params = new SubscribeRequestParams(category, reqId, market, domain, path, fields, sortFields, sort, from,
                size, filters, validCodes, sortSubscriber, isSnapshot, resubscribe, isCommonIndustrySort);
        Market marketType = MarketsHelper.toMarketType(market);
        // unsubscribeSortRaw only queues the unsubscribe on the executor, so it is not guaranteed
        // to finish before the new stream below is opened.
        if (resubscribe) {
            unsubscribeSortRaw(subscriber, market);
        }
        // Closing the name before getOrCreateStream leaves one stream per name. The name is
        // "subscriber---MARKET" while the registry key is the market type from MarketsHelper.
        ThreadPools.executor.submit(() -> {
            SessionRegistry registry = this.dataCore;
            if (registry != null && registry.getStreamRegistry() != null) {
                this.dataCore.getStreamRegistry().closeStream(subscriber + "---" + market.toString(), marketType);
                DataEvent event = new DataEvent(DataEvent.SORT_QUOTE_DATA_SUBSCRIBE, subscriber + "---" + market.toString(),
                        marketType.toString(), params);
                this.dataCore.getStreamRegistry().getOrCreateStream(handler, event);
            }
        });
        // The raw mirrors are opened on the caller's thread, while the main stream is opened on
        // the executor, so their order relative to each other is not fixed. Both mirrors use
        // SORT_QUOTE_DATA_SUBSCRIBE.
        if (quoteRawEnabled) {
            SessionRegistry registry = this.dataCore;
            if (registry != null && registry.getStreamRegistry() != null) {
                this.dataCore.getStreamRegistry().closeStream(subscriber + "-quoteDataSubscribeRaw", marketType);
                DataEvent rawEvent = new DataEvent(DataEvent.SORT_QUOTE_DATA_SUBSCRIBE, subscriber + "-quoteDataSubscribeRaw",
                        marketType.toString(), params);
                this.dataCore.getStreamRegistry().getOrCreateStream(handler, rawEvent);
                this.dataCore.getStreamRegistry().closeStream(subscriber + "-sortDataSubscribeRaw", marketType);
                this.dataCore.getStreamRegistry().getOrCreateStream(handler, new DataEvent(DataEvent.SORT_QUOTE_DATA_SUBSCRIBE,
                        subscriber + "-sortDataSubscribeRaw", marketType.toString(), params));
            }
        }
    }

    /**
     * Passing isSnapshot true makes unsubscribeChartTask tear the chart down even when the market
     * is not connected, and release one chartAck permit when done. The repeating snapshot timer is
     * cancelled as well.
     */
    public void unsubscribeChartAndSnapshot(String subscriber, Market market) {
        unsubscribeChart(market, subscriber, true);
        cancelAutoSnapshot(subscriber);
    }

    /**
     * Runs connectServer on the executor, so the caller never blocks on the connection.
     */
    public void connectMarket(Market market) {
        Objects.toString(market);
        ThreadPools.executor.submit(() -> {
            connectServer(market);
        });
    }

    /**
     * Polls the trade status over HTTP on the executor. The connect timeout is 1000 and the read
     * timeout 3000, both in TimeUnit.SECONDS.
     */
    public final void fetchTradeStatus() {
        ThreadPools.executor.submit(() -> {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            TimeUnit unit = TimeUnit.SECONDS;
            builder.connectTimeout(1000L, unit);
            OkHttpClient httpClient = builder.build();
            Response response = null;
            try {
                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url("http://quotes.example/uscontent/demo/us_tradeStatus.php?code=US").build();
                response = httpClient.newBuilder().readTimeout(3000L, unit).build().newCall(request).execute();
                ResponseBody body = response.body();
                Objects.requireNonNull(body);
                String text = body.string();
                // The status is the last character of the body, so a body ending in "…=1" gives
                // "1". An empty body gives "".
                String status = text.isEmpty() ? "" : text.substring(text.length() - 1);
                // Observers of quoteCache see only a non-empty status that differs from the last
                // one. tradeStatus is overwritten either way, including with "".
                if (!status.equals("") && !status.equals(tradeStatus)) {
                    this.quoteCache.update(status);
                }
                tradeStatus = status;
            } catch (IOException e) {
                System.out.println("Failed.....");
                e.printStackTrace();
            } finally {
                if (response != null) {
                    response.close();
                }
            }
        });
    }

    /**
     * The try only covers handing the task to the executor; errors inside unsubscribeQuoteTask do
     * not reach this catch.
     */
    public final void unsubscribeQuote(String subscriber, Market market) {
        try {
            Objects.toString(market);
            ThreadPools.executor.submit(() -> {
                unsubscribeQuoteTask(market, subscriber);
            });
        } catch (Exception e) {
            Log.e(DATA_CORE_TAG, "quoteUnsubscribe Error: " + e.toString());
        }
    }

    /**
     * Replays queued requests once the given market is enabled. It is synchronized so two flushes
     * do not dispatch and remove the same entries.
     */
    public final synchronized void flushPendingTasks(Market market) {
        if (isMarketEnabled(market) && pendingTasks.size() > 0) {
            int i = 0;
            while (i < pendingTasks.size()) {
                Request request = (Request) pendingTasks.get(i);
                // While none of HK, US_PRE, US_CORE or US_POST is enabled, each request is stepped
                // over and stays queued for a later flush.
                if (!isMarketEnabled(Market.HK) && !isMarketEnabled(Market.US_PRE) && !isMarketEnabled(Market.US_CORE)
                        && !isMarketEnabled(Market.US_POST)) {
                    i++;
                    continue;
                }
                // The Request fields go, in order, into the parameter lists of subscribeQuoteTask,
                // submitChartSubscribe or subscribeSortTask. A priority other than 0, 1 or 2 is
                // removed without being dispatched.
                int type = request.priority;
                if (type == 0) {
                    List items = request.items;
                    if (items == null) {
                        subscribeQuoteTask(request.name, "", "", "", false, request.listener, request.mode,
                                request.extras, new ArrayList<>());
                    } else {
                        subscribeQuoteTask(request.name, request.endpoint, request.method, request.body,
                                request.retryable, request.listener, request.mode, request.extras, items);
                    }
                } else if (type == 1) {
                    submitChartSubscribe(request.name, request.flag, request.listener, request.mode, request.extras,
                            request.json, request.interval, request.start, request.end, request.flag2,
                            request.retryable, request.stats, request.adjust);
                } else if (type == 2) {
                    subscribeSortTask(request.name, request.endpoint, request.method, request.snapshot, request.mode,
                            request.from, request.sortFields, request.retryable, request.listener, request.sortOrder,
                            request.size, request.sortRes, request.customCodes, request.sort2, request.codes,
                            request.filters, request.streaming);
                }
                // The dispatch calls only submit work to the executor, so the request is removed
                // before it runs. i is not increased because remove shifts the next entry into
                // slot i. A replayed request that still cannot run queues itself again from the
                // body method.
                pendingTasks.remove(i);
            }
        }
    }

    /**
     * Sends the login command for one session of the region and records it in connectedStates. For
     * US it does this only when neither US_PRE nor US_CORE is enabled yet and connectEnabled is
     * TRUE.
     */
    public final void connectCore(MarketRegion region) {
        if (dataCore != null) {
            if (region == MarketRegion.US) {
                Market usPre = Market.US_PRE;
                if (!isDataEnabled(usPre)) {
                    Market usCore = Market.US_CORE;
                    if (!isDataEnabled(usCore) && connectEnabled) {
                        // The first two tests prefer the session that is not the current market
                        // type. With currentMarket on US_CORE and both sessions present, the first
                        // test fails and the second logs in US_PRE. The last two tests cover the
                        // case where only the current type's session exists.
                        if (dataCore.getSession(usCore) != null && MarketsHelper.toMarketType(currentMarket) != usCore) {
                            connectedStates.put(usCore, Boolean.TRUE);
                            Log.e(" connectCore  ", String.valueOf(usCore));
                            dataCore.getSession(usCore).sendCommand(coreConfig.getHost(), coreConfig.getUserName(),
                                    coreConfig);
                            return;
                        }
                        if (dataCore.getSession(usPre) != null && MarketsHelper.toMarketType(currentMarket) != usPre) {
                            connectedStates.put(usPre, Boolean.TRUE);
                            Log.e(" connectCore  ", String.valueOf(usPre));
                            dataCore.getSession(usPre).sendCommand(coreConfig.getHost(), coreConfig.getUserName(),
                                    coreConfig);
                            return;
                        }
                        if (dataCore.getSession(usCore) != null && MarketsHelper.toMarketType(currentMarket) == usCore) {
                            connectedStates.put(usCore, Boolean.TRUE);
                            Log.e(" connectCore  ", String.valueOf(usCore));
                            dataCore.getSession(usCore).sendCommand(coreConfig.getHost(), coreConfig.getUserName(),
                                    coreConfig);
                            return;
                        }
                        if (dataCore.getSession(usPre) != null && MarketsHelper.toMarketType(currentMarket) == usPre) {
                            connectedStates.put(usPre, Boolean.TRUE);
                            Log.e(" connectCore  ", String.valueOf(usPre));
                            dataCore.getSession(usPre).sendCommand(coreConfig.getHost(), coreConfig.getUserName(),
                                    coreConfig);
                        }
                    }
                }
            } else {
                // Every region other than US falls back to the HK session.
                Market hk = Market.HK;
                if (!isDataEnabled(hk) && dataCore.getSession(hk) != null && connectEnabled) {
                    connectedStates.put(hk, Boolean.TRUE);
                    Log.e(" connectCore  ", String.valueOf(hk));
                    dataCore.getSession(hk).sendCommand(coreConfig.getHost(), coreConfig.getUserName(), coreConfig);
                }
            }
        }
    }

    /**
     * Unpacks a sort request from extraParams and subscribes it with the limit check skipped and
     * an empty field list.
     */
    public final void handleSortRequest(String subscriber, Listener listener, Market market, String domain,
            String path, Map extraParams, boolean isSnapshot, boolean isCommonIndustrySort) {
        String category = String.valueOf(extraParams.get("category"));
        // reqID, from and size go through String.valueOf, so a missing key becomes "null" and
        // Integer.parseInt throws to the caller.
        int reqId = Integer.parseInt(String.valueOf(extraParams.get("reqID")));
        List sortFieldIds = (List) extraParams.get("sortFieldID");
        String sort = String.valueOf(extraParams.get("sort"));
        int from = Integer.parseInt(String.valueOf(extraParams.get("from")));
        int size = Integer.parseInt(String.valueOf(extraParams.get("size")));
        String filterText = String.valueOf(extraParams.get("filters"));
        String customCodeText;
        if (extraParams.get("customCodes") != null) {
            customCodeText = String.valueOf(extraParams.get("customCodes"));
        } else {
            customCodeText = "";
        }
        // The first and last characters are dropped and the rest is split on "|", so "[a|b]" gives
        // ["a", "b"]. A missing key gives "null" and the single filter "ul".
        List filters = Arrays.asList(filterText.substring(1, filterText.length() - 1).split("\\|"));
        List prefixed = DataUtil.prefixSymbols(Arrays.asList(customCodeText.split(",")), market);
        // An empty customCodes string gives an empty list rather than one prefixed empty code.
        List customCodes = !customCodeText.equals("") && customCodeText.length() != 0 ? prefixed : new ArrayList<>();
        subscribeSortTask(subscriber, domain, path, true, market, reqId, new ArrayList<>(), isSnapshot, listener,
                category, from, sortFieldIds, sort, size, filters, customCodes, isCommonIndustrySort);
    }

    /**
     * For HK, it opens a stream for field "292" of "HSI" whose events go to onAhftMarketStatus.
     * Other markets just schedule a flush of the pending requests.
     */
    public final void subscribeAhftMarketStatus(Market marketType) {
        if (marketType == Market.HK) {
            List codes = Collections.singletonList("HSI");
            List fieldIds = Collections.singletonList("292");
            HashMap params = new HashMap<>();
            params.put("subscribeStockList", codes);
            params.put("subscribeStockFieldID", fieldIds);
            // An earlier status stream for the market is disposed first, so only one stays live.
            if (ahftSubscriptions.get(marketType.toString()) != null) {
                ((Disposable) ahftSubscriptions.get(marketType.toString())).dispose();
            }
            Map subscriptions = ahftSubscriptions;
            String key = marketType.toString();
            StreamRegistry streams = dataCore.getSession(marketType).services.getChannel();
            DataEvent event = new DataEvent(DataEvent.QUOTE_DATA_SUBSCRIBE, "ahft_mkt_status_HK", marketType.toString(),
                    params);
            subscriptions.put(key, streams.getOrCreateStream(dataEvent -> onAhftMarketStatus("HSI", marketType, dataEvent),
                    event));
        } else {
            // US_POST shares the US_CORE connection, so its flush runs for US_CORE. Any other name
            // maps to itself.
            String name = marketType.toString();
            Market market = Market.valueOf(name.equals("US_POST") ? "US_CORE" : name);
            if (connectEnabled) {
                scheduleFlushPending(market);
            }
        }
    }

    /**
     * Chart counterpart of quoteSubscribeProcess: the whole validation and stream setup runs on
     * the executor.
     */
    public final void submitChartProcess(String subscriber, Listener listener, Market market, ArrayList codes,
            String period, Integer range, String mode, String sessionType, boolean sessionCombine,
            boolean tradingDayOnly, AdjustType adjustType, boolean isSnapshot, boolean isDelay,
            MarketDataStore dataStore, MessageHandler handler) {
        ThreadPools.executor.submit(() -> chartSubscribeProcess(codes, market, dataStore, subscriber, listener,
                period, range, mode, sessionType, sessionCombine, tradingDayOnly, isDelay, adjustType, isSnapshot,
                handler));
    }

    /**
     * Validates the codes, builds the quote parameter map and replaces the subscriber's quote
     * stream.
     */
    public final void quoteSubscribeProcess(String subscriber, Listener listener, Market market, ArrayList codes,
            String domain, String path, List fieldIds, String extra, boolean isSnapshot, MarketDataStore dataStore,
            MessageHandler handler) {
        Log.i(DATA_CORE_TAG, "quoteSubscribeProcess");
        ArrayList validCodes = new ArrayList<>();
        // With no codes, or a null dataStore, no code is checked and the stream is opened with an
        // empty code list.
        if (!codes.isEmpty() && dataStore != null) {
            if (market.equals(Market.SH)) {
                for (String code : (ArrayList<String>) codes) {
                    Pattern pattern = StockCodeUtils.pattern;
                    // An SH code is kept if it is in the SSE code set or StockCodeUtils.findIndex
                    // finds it; otherwise it is logged and skipped. SZ below works the same way
                    // with its own set.
                    if (!dataStore.sseCodes.contains(code) && StockCodeUtils.findIndex(code) == -1) {
                        Log.i(DATA_CORE_TAG, code + " is not in SH-Share list, please check");
                        continue;
                    }
                    validCodes.add(code);
                }
            } else if (market.equals(Market.SZ)) {
                for (String code : (ArrayList<String>) codes) {
                    Pattern pattern = StockCodeUtils.pattern;
                    if (!dataStore.szseCodes.contains(code) && StockCodeUtils.findIndex(code) == -1) {
                        Log.i(DATA_CORE_TAG, code + " is not in SZ-Share list, please check");
                        continue;
                    }
                    validCodes.add(code);
                }
            } else if (market.equals(Market.HK)) {
                for (String code : (ArrayList<String>) codes) {
                    // An HK code that resolves to a futures code is replaced by that code. The
                    // sentinel "is future code" means the after-hours status is not known yet.
                    String resolved = resolveFutureCode(code, market);
                    if (resolved != null && !resolved.equals("") && !resolved.equals("is future code")) {
                        validCodes.add(resolved);
                        continue;
                    }
                    // On the sentinel, the whole request is queued as priority 0 and the market
                    // connected if needed, and the method returns. The status arrival schedules a
                    // flush that replays it.
                    if (resolved != null && resolved.equals("is future code")) {
                        Request request = new Request(0, subscriber, listener, market, codes, fieldIds, domain, path,
                                extra, isSnapshot);
                        pendingTasks.add(request);
                        if (!isMarketEnabled(market)) {
                            connectMarket(market);
                        }
                        return;
                    }
                    Pattern pattern = StockCodeUtils.pattern;
                    if (!dataStore.hkexCodes.contains(code) && StockCodeUtils.findIndex(code) == -1) {
                        Log.i(DATA_CORE_TAG, code + " is not in HK-Share list, please check");
                        continue;
                    }
                    validCodes.add(code);
                }
            } else {
                validCodes.addAll(codes);
            }
        }
        ArrayList fields;
        if (fieldIds != null && !fieldIds.isEmpty()) {
            ArrayList normalizedFields = new ArrayList<>();
            for (String fieldId : (List<String>) fieldIds) {
                String normalized = FieldCodes.normalize(fieldId);
                if (FieldCodes.isUsOnly(String.valueOf(market), normalized)) {
                    normalizedFields.add(normalized + "US");
                    continue;
                }
                normalizedFields.add(normalized);
            }
            fields = new ArrayList<>(normalizedFields);
        } else {
            fields = DataUtil.defaultFieldIds(market);
        }
        HashMap params = new DomainSubscribeParams(validCodes, domain, path, fields, extra, isSnapshot);
        Market marketType = MarketsHelper.toMarketType(market);
        // A snapshot first drops any running quote subscription of the subscriber, so the new
        // snapshot stream starts afresh.
        if (isSnapshot) {
            unsubscribeQuote(subscriber, market);
        }
        SessionRegistry registry = this.dataCore;
        if (registry != null && registry.getStreamRegistry() != null) {
            if (isSnapshot) {
                unsubscribeQuote(subscriber, market);
            }
            // The stream is reopened under "subscriber---MARKET" on the executor. The raw mirror
            // below is opened on the caller's thread.
            ThreadPools.executor.submit(() -> {
                this.dataCore.getStreamRegistry().closeStream(subscriber + "---" + market.toString(), marketType);
                this.dataCore.getStreamRegistry().getOrCreateStream(handler, new DataEvent(DataEvent.QUOTE_DATA_SUBSCRIBE,
                        subscriber + "---" + market.toString(), marketType.toString(), params));
            });
            if (quoteRawEnabled) {
                this.dataCore.getStreamRegistry().closeStream(subscriber + "-quoteDataSubscribeRaw", marketType);
                this.dataCore.getStreamRegistry().getOrCreateStream(handler, new DataEvent(DataEvent.QUOTE_DATA_SUBSCRIBE,
                        subscriber + "-quoteDataSubscribeRaw", marketType.toString(), params));
            }
        }
    }

    /**
     * Disposes every subscription and timer, clears the maps, resets the static flags and releases
     * the registry. Because it acts only while dataCore is non-null, a second call does nothing.
     */
    public void resetState() {
        if (dataCore != null) {
            connectedStates.clear();
            connectionFlags.clear();
            coreConfig = null;
            host = "";
            userName = "";
            this.deviceId = "";
            tradeStatus = "";
            extraInfo = "";
            coreEventSubs.clear();
            subscriberParams.clear();
            quoteCache.update("");
            fieldCache.clear();
            isOpen = false;
            activeSubscriptions.clear();
            subscriberStates.clear();
            subscriptionDataIndex.clear();
            dataBuffers.clear();
            hasOpenPeriod = false;
            marketPeriodTimes.clear();
            connectionPeriodStates.clear();
            marketStatusMap.clear();
            queuedTasks = new ArrayList<>();
            // Each Disposable is disposed before its map is cleared, so its stream or observer
            // stops instead of being left unreferenced.
            for (Disposable subscription : (Collection<Disposable>) marketSubscriptions.values()) {
                if (subscription != null) {
                    subscription.dispose();
                }
            }
            marketSubscriptions.clear();
            for (Disposable subscription : (Collection<Disposable>) subscriptionTasks.values()) {
                if (subscription != null) {
                    subscription.dispose();
                }
            }
            subscriptionTasks.clear();
            marketMode = Region.US_MS;
            stopRefreshTimer();
            pendingTasks = Collections.synchronizedList(new ArrayList<>());
            subscriberKeys = new ArrayList<>();
            cancelConnectionTimer(null);
            connectionTimers.clear();
            eventListener = null;
            HashMap timers = autoSnapshotTimers;
            if (timers != null) {
                for (Map.Entry entry : (Set<Map.Entry>) timers.entrySet()) {
                    Timer snapshotTimer = (Timer) entry.getValue();
                    if (snapshotTimer != null) {
                        snapshotTimer.cancel();
                        snapshotTimer.purge();
                    }
                }
                Log.i(DATA_CORE_TAG, "all auto snapshot subscribe cancelled");
            }
            autoSnapshotTimers.clear();
            chartDataSubscribed.clear();
            // These flags and marketMode are static, so resetting them here changes them for every
            // other instance too.
            Boolean disabled = Boolean.FALSE;
            quoteRawEnabled = disabled;
            connectEnabled = disabled;
            snapshotEnabled = disabled;
            currentMarket = Market.HK;
            marketStatusMap.clear();
            queuedTasks = new ArrayList<>();
            // dataCore and instance are nulled last. From then on most methods return early, and
            // connectServerCore fetches a new registry.
            dataCore.disconnectAll(true);
            dataCore.release();
            dataCore = null;
            instance = null;
        }
    }

    /**
     * Starts a quote or sort snapshot for the subscriber, either once or repeated on a Timer.
     * Categories other than "quote" and "sort" do nothing.
     */
    public final void subscribeAutoSnapshot(String subscriber, Listener listener, Market market, DeviceInfo request,
            List codes, Map params, int intervalSeconds, boolean isCommonIndustrySort) {
        if (!isValidSubscriberName(subscriber)) {
            return;
        }
        String category = request.category;
        String domain = request.method;
        String path = request.endpoint;
        // request.fields is a comma-separated list of field IDs, so "1,2" gives ["1", "2"].
        List fieldList = Arrays.asList(request.fields.split(","));
        if (category.equals("quote")) {
            // Builds "key=value&" for each param in the map's iteration order, so {a=1, b=2} can
            // give "a=1&b=2&" with a trailing "&".
            StringBuilder builder = new StringBuilder("");
            for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                builder.append((String) entry.getKey());
                builder.append("=");
                builder.append(entry.getValue());
                builder.append("&");
            }
            if (intervalSeconds > 0) {
                // Cancelling first keeps at most one repeating snapshot per subscriber in
                // autoSnapshotTimers.
                cancelAutoSnapshot(subscriber);
                QuoteRequestParams requestParams = new QuoteRequestParams(subscriber, listener, market, category,
                        codes, domain, path, fieldList, builder, intervalSeconds);
                timer = new Timer();
                QuoteRequestTimerTask requestTimerTask = new QuoteRequestTimerTask(this, requestParams);
                autoSnapshotTimers.put(subscriber, timer);
                // The first run is immediate and the period is intervalSeconds × 1000 ms, so 5
                // gives 5000 ms.
                timer.scheduleAtFixedRate(requestTimerTask, 0L, intervalSeconds * 1000);
            } else {
                // With no interval, one quote snapshot is sent (isSnapshot true), carrying the
                // built string as its extra info.
                subscribeQuoteTask(subscriber, domain, path, builder.toString(), true, listener, market, codes,
                        fieldList);
            }
        } else if (category.equals("sort")) {
            if (intervalSeconds > 0) {
                cancelAutoSnapshot(subscriber);
                IndustrySortParams sortParams = new IndustrySortParams(subscriber, listener, market, category, domain,
                        path, params, intervalSeconds, isCommonIndustrySort);
                timer = new Timer();
                IndustrySortTimerTask sortTimerTask = new IndustrySortTimerTask(this, sortParams);
                autoSnapshotTimers.put(subscriber, timer);
                timer.scheduleAtFixedRate(sortTimerTask, 0L, intervalSeconds * 1000);
            } else {
                // With no interval, one sort snapshot goes straight through handleSortRequest.
                handleSortRequest(subscriber, listener, market, domain, path, params, true, isCommonIndustrySort);
            }
        }
    }

    /**
     * Runs disconnectMarketTask on the executor.
     */
    public void disconnectServer(Market market) {
        Objects.toString(market);
        ThreadPools.executor.submit(() -> {
            disconnectMarketTask(market);
        });
    }

    /**
     * Records the after-hours status from an event of the HK status stream, then schedules a flush
     * so that queued futures requests can resolve.
     */
    public final void onAhftMarketStatus(String code, Market marketType, DataEvent dataEvent) {
        Log.i("subscribeAhftMktStatus ", String.valueOf(dataEvent));
        if (dataEvent.getPayload() instanceof Map) {
            Map payload = (Map) dataEvent.getPayload();
            if (payload != null) {
                // The status is read from key "292" when snapshotEnabled is TRUE and from
                // "ahftMktStatus" otherwise. A null value leaves the previous status in place.
                if (snapshotEnabled) {
                    if (payload.containsKey(code)) {
                        Map fields = (Map) payload.get(code);
                        if (fields.containsKey("292")) {
                            String status = (String) ((Map) payload.get(code)).get("292");
                            if (status != null) {
                                ahftMarketStatus = status;
                            }
                        }
                    }
                } else if (payload.containsKey(code)) {
                    Map fields = (Map) payload.get(code);
                    if (fields.containsKey("ahftMktStatus")) {
                        String status = (String) ((Map) payload.get(code)).get("ahftMktStatus");
                        if (status != null) {
                            ahftMarketStatus = status;
                        }
                    }
                }
                Log.i("ahft mkt status HK: ", ahftMarketStatus);
            }
            // The flush runs even when the payload held no status, as long as the payload is a Map
            // and connectEnabled is TRUE.
            String name = marketType.toString();
            Market market = Market.valueOf(name.equals("US_POST") ? "US_CORE" : name);
            if (connectEnabled) {
                scheduleFlushPending(market);
            }
        }
    }

    public final void scheduleFlushPending(Market market) {
        ThreadPools.executor.submit(() -> {
            flushPendingTasks(market);
        });
    }

    /**
     * Hands the whole request to a ChartSubscribeTask on the executor.
     */
    public final void submitChartSubscribe(String subscriber, boolean sessionCombine, Listener listener,
            Market market, List codes, String period, Integer range, String mode, String sessionType,
            boolean tradingDayOnly, boolean isSnapshot, boolean isDelay, AdjustType adjustType) {
        Objects.toString(market);
        ThreadPools.executor.submit(new ChartSubscribeTask(this, subscriber, isSnapshot, listener, market, codes,
                period, range, mode, sessionType, sessionCombine, tradingDayOnly, isDelay, adjustType));
    }

    /**
     * Stops the enabled sessions of a region, clears their flags and cancels every auto-snapshot
     * timer.
     */
    public final void stopMarket(MarketRegion region) {
        if (dataCore != null) {
            if (region == MarketRegion.US) {
                Market usPre = Market.US_PRE;
                if (isDataEnabled(usPre) && dataCore.getSession(usPre) != null) {
                    dataCore.getSession(usPre).postUpdate(false);
                    Boolean disabled = Boolean.FALSE;
                    connectedStates.put(usPre, disabled);
                    connectionFlags.put(usPre, disabled);
                    connectedStates.put(usPre, disabled);
                    connectionFlags.put(usPre, disabled);
                }
                Market usCore = Market.US_CORE;
                if (isDataEnabled(usCore) && dataCore.getSession(usCore) != null) {
                    dataCore.getSession(usCore).postUpdate(false);
                    Boolean disabled = Boolean.FALSE;
                    connectedStates.put(usCore, disabled);
                    connectionFlags.put(usCore, disabled);
                    connectedStates.put(usCore, disabled);
                    connectionFlags.put(usCore, disabled);
                }
            } else {
                Market hk = Market.HK;
                if (isDataEnabled(hk) && dataCore.getSession(hk) != null) {
                    dataCore.getSession(hk).postUpdate(false);
                    Boolean disabled = Boolean.FALSE;
                    connectedStates.put(hk, disabled);
                    connectionFlags.put(hk, disabled);
                    connectedStates.put(hk, disabled);
                    connectionFlags.put(hk, disabled);
                }
            }
            // The Timers are cancelled but left in the map. A later cancelAutoSnapshot finds them
            // and cancels them again, which Timer.cancel allows.
            HashMap timers = autoSnapshotTimers;
            if (timers != null) {
                for (Map.Entry entry : (Set<Map.Entry>) timers.entrySet()) {
                    Timer snapshotTimer = (Timer) entry.getValue();
                    if (snapshotTimer != null) {
                        snapshotTimer.cancel();
                        snapshotTimer.purge();
                    }
                }
                Log.i(DATA_CORE_TAG, "all auto snapshot subscribe cancelled");
            }
        }
    }

    /**
     * Validates the codes, derives the chart options and replaces the subscriber's chart stream.
     * For a snapshot it waits on chartAck until the old chart has been removed.
     */
    public final void chartSubscribeProcess(List codes, Market market, MarketDataStore dataStore, String subscriber,
            Listener listener, String period, Integer range, String mode, String sessionType,
            boolean sessionCombine, boolean tradingDayOnly, boolean isDelay, AdjustType adjustType,
            boolean isSnapshot, MessageHandler handler) {
        Log.i(DATA_CORE_TAG, "chartSubscribeProcess");
        ArrayList validCodes = new ArrayList<>();
        // Unlike the quote path, one invalid SH, SZ or HK code ends the whole chart request, not
        // just that code.
        if (!codes.isEmpty()) {
            if (market.equals(Market.SH)) {
                for (String code : (List<String>) codes) {
                    Pattern pattern = StockCodeUtils.pattern;
                    if (!dataStore.sseCodes.contains(code) && StockCodeUtils.findIndex(code) == -1) {
                        Log.i(DATA_CORE_TAG, code + " is not in SH-Share list, please check");
                        return;
                    }
                    validCodes.add(code);
                }
            } else if (market.equals(Market.SZ)) {
                for (String code : (List<String>) codes) {
                    Pattern pattern = StockCodeUtils.pattern;
                    if (!dataStore.szseCodes.contains(code) && StockCodeUtils.findIndex(code) == -1) {
                        Log.i(DATA_CORE_TAG, code + " is not in SZ-Share list, please check");
                        return;
                    }
                    validCodes.add(code);
                }
            } else if (market.equals(Market.HK)) {
                // A resolved futures code only approves the entry; the original code, not the
                // resolved one, goes into validCodes.
                for (String code : (List<String>) codes) {
                    String resolved = resolveFutureCode(code, market);
                    if (resolved != null && !resolved.equals("") && !resolved.equals("is future code")) {
                        validCodes.add(code);
                        continue;
                    }
                    if (resolved != null && resolved.equals("is future code")) {
                        Request request = new Request(1, subscriber, listener, market, codes, null, period,
                                range.intValue(), mode, sessionType, sessionCombine, tradingDayOnly, isDelay,
                                adjustType, isSnapshot);
                        pendingTasks.add(request);
                        if (!isMarketEnabled(market)) {
                            connectMarket(market);
                        }
                        return;
                    }
                    Pattern pattern = StockCodeUtils.pattern;
                    if (!dataStore.hkexCodes.contains(code) && StockCodeUtils.findIndex(code) == -1) {
                        Log.i(DATA_CORE_TAG, code + " is not in HK-Share list, please check");
                        return;
                    }
                    validCodes.add(code);
                }
            } else {
                validCodes.addAll(codes);
            }
        }
        // With no period "5I" is used, and with no mode "STREAM_SNAP". A given mode is translated
        // by IntervalUtils.toStreamType.
        String periodValue = period != null ? period : "5I";
        String modeValue = mode != null ? IntervalUtils.toStreamType(mode) : "STREAM_SNAP";
        // An explicit session name wins; otherwise the US market type decides
        String sessionValue;
        // The name is lower-cased, so "Core" gives "core". With no name, US_POST gives "post", and
        // HK gives "".
        switch (sessionType != null ? sessionType.toLowerCase() : "") {
            case "pre":
                sessionValue = "pre";
                break;
            case "core":
                sessionValue = "core";
                break;
            case "post":
                sessionValue = "post";
                break;
            case "combine":
                sessionValue = "combine";
                break;
            default:
                switch (market) {
                    case US_PRE:
                        sessionValue = "pre";
                        break;
                    case US_CORE:
                        sessionValue = "core";
                        break;
                    case US_POST:
                        sessionValue = "post";
                        break;
                    default:
                        sessionValue = "";
                        break;
                }
                break;
        }
        // The booleans travel as the strings "true" and "false" inside ChartSubscribeRequest.
        String combineValue = sessionCombine ? "true" : "false";
        String tradingDayValue = tradingDayOnly ? "true" : "false";
        ChartSubscribeRequest params = new ChartSubscribeRequest(validCodes, periodValue, range, modeValue,
                sessionValue, combineValue, tradingDayValue, isSnapshot, isDelay);
        Market marketType = MarketsHelper.toMarketType(market);
        // unsubscribeChartForSnapshot runs on this thread and releases one permit before it
        // returns, so acquire takes that permit. An interrupt is printed and the subscription goes
        // on.
        if (isSnapshot) {
            unsubscribeChartForSnapshot(subscriber, market);
            try {
                chartAck.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        SessionRegistry registry = this.dataCore;
        if (registry != null && registry.getStreamRegistry() != null) {
            this.dataCore.getStreamRegistry().closeStream(subscriber + "---" + market.toString(), marketType);
            this.dataCore.getStreamRegistry().getOrCreateStream(handler, new DataEvent(DataEvent.CHART_DATA_SUBSCRIBE,
                    subscriber + "---" + market.toString(), marketType.toString(), params));
            // Each raw mirror is opened on the caller's thread. A snapshot then queues
            // unsubscribeChart with isSnapshot true, which releases one more chartAck permit when
            // it finishes.
            if (quoteRawEnabled) {
                this.dataCore.getStreamRegistry().closeStream(subscriber + "-chartDataSubscribeRaw", marketType);
                this.dataCore.getStreamRegistry().getOrCreateStream(handler, new DataEvent(DataEvent.CHART_DATA_SUBSCRIBE,
                        subscriber + "-chartDataSubscribeRaw", marketType.toString(), params));
                if (isSnapshot) {
                    unsubscribeChart(market, subscriber, isSnapshot);
                }
            }
        }
    }

    /**
     * Stops a quote subscription. When the market is enabled it cancels the session's
     * QuoteSubscription and closes the stream; otherwise it only updates the maps.
     */
    public final void unsubscribeQuoteTask(Market market, String subscriber) {
        if (isMarketEnabled(market)) {
            ArrayList codes = new ArrayList<>();
            new StockListSubscribeParams(codes);
            Market marketType = MarketsHelper.toMarketType(market);
            SessionRegistry registry = this.dataCore;
            if (registry != null) {
                // The method returns when there is no sessions object or no session for the type,
                // and this return skips the subscriberKeys cleanup at the end.
                if (registry.getSessions() != null ? !this.dataCore.getSessions().hasSession(marketType) : true) {
                    Log.i(DATA_CORE_TAG, "quoteUnsubscribe null");
                    return;
                }
                // The subscriber is marked [FALSE, market] rather than removed, so handlers still
                // running for it close their streams.
                ArrayList state = new ArrayList<>();
                state.add(Boolean.FALSE);
                state.add(market);
                subscriberStates.put(subscriber + "|" + market.toString(), state);
                activeSubscriptions.remove(subscriber + "|" + market.toString());
                if (this.dataCore.getSessions() != null && this.dataCore.getSessions().findSession(marketType) != null) {
                    QuoteSubscriberController controller = this.dataCore.getSessions().findSession(marketType)
                            .listeners;
                    String streamName = subscriber + "---" + market.toString();
                    QuoteSubscription quoteSubscription = (QuoteSubscription) controller.subscribers.get(streamName);
                    if (quoteSubscription != null) {
                        quoteSubscription.cancel();
                        controller.subscribers.remove(streamName);
                    }
                }
                this.dataCore.getStreamRegistry().closeStream(subscriber + "---" + market.toString(), marketType);
            }
        } else {
            // When the market is not enabled, the inactive mark is written only if
            // subscriberStates already has entries.
            if (subscriberStates.size() > 0) {
                ArrayList state = new ArrayList<>();
                state.add(Boolean.FALSE);
                state.add(market);
                subscriberStates.put(subscriber + "|" + market.toString(), state);
            }
            activeSubscriptions.remove(subscriber + "|" + market.toString());
        }
        // Every key with this subscriber name is dropped, whatever its listener.
        subscriberKeys.removeIf((Predicate<SubscriberKey>) entryKey -> isSubscriberKey(subscriber, entryKey));
    }

    /**
     * Replaces any earlier period timer of the region and marks index 0 of its state as waiting.
     * PeriodTimerTask then runs every 6000 ms, starting now.
     */
    public final void startConnectionTimer(MarketRegion region) {
        if (connectionTimers.containsKey(region) && connectionTimers.get(region) != null) {
            ((Timer) connectionTimers.get(region)).cancel();
            ((Timer) connectionTimers.get(region)).purge();
            connectionTimers.put(region, null);
        }
        Timer periodTimer = new Timer();
        PeriodTimerTask periodTimerTask = new PeriodTimerTask(this);
        connectionTimers.put(region, periodTimer);
        // The state list comes from Arrays.asList, so set works on it but add or remove would
        // throw.
        if (connectionPeriodStates.get(region) == null) {
            connectionPeriodStates.put(region, Arrays.asList(new Boolean[]{Boolean.TRUE, Boolean.FALSE}));
        } else {
            ((List) connectionPeriodStates.get(region)).set(0, Boolean.TRUE);
        }
        if (connectionTimers.get(region) != null) {
            ((Timer) connectionTimers.get(region)).scheduleAtFixedRate(periodTimerTask, 0L, 6000L);
        }
    }

    /**
     * The split result is not used; the whole subscriber string is passed on to
     * unsubscribeChartTask on the executor.
     */
    public final void unsubscribeChart(Market market, String subscriber, boolean isSnapshot) {
        String name = subscriber.split("\\|")[0];
        Objects.toString(market);
        ThreadPools.executor.submit(() -> {
            unsubscribeChartTask(market, subscriber, isSnapshot);
        });
    }

    /**
     * Dispatches a subscription described by a map. Nothing happens unless "subscriberName",
     * "model" and "market" are all present.
     */
    public void handleSubscribeMap(Map map) {
        String subscriber = (String) map.get("subscriberName");
        Listener listener = (Listener) map.get("model");
        Market market = (Market) map.get("market");
        if (subscriber != null && listener != null && market != null) {
            String type = (String) map.get("type");
            List codes = (List) map.get("codes");
            Object domainValue = map.get("domain");
            String empty = "";
            String domain;
            if (domainValue != null) {
                domain = (String) map.get("domain");
            } else {
                domain = "";
            }
            String path;
            if (map.get("path") != null) {
                path = (String) map.get("path");
            } else {
                path = "";
            }
            List fieldIds = (List) map.get("fieldIds");
            // "isSnapshotSubscriber" is unboxed directly, so a missing key throws. A missing
            // "type" also throws at type.equals below.
            boolean isSnapshot = (Boolean) map.get("isSnapshotSubscriber");
            if (map.get("frequency") != null) {
                ((Integer) map.get("frequency")).intValue();
            }
            if (!type.equals("")) {
                if (type.equals("quote")) {
                    // A missing "theExtraInfo" becomes "" for quotes and an empty map for sorts.
                    subscribeQuoteTask(subscriber, domain, path,
                            (String) map.get("theExtraInfo") != null ? (String) map.get("theExtraInfo") : empty,
                            isSnapshot, listener, market, codes, fieldIds);
                } else {
                    boolean isSort = type.equals("sort");
                    boolean commonIndustrySort = true;
                    if (isSort) {
                        // isCommonIndustrySort is true only when the key is present and TRUE.
                        handleSortRequest(subscriber, listener, market, domain, path,
                                map.get("theExtraInfo") != null ? (Map) map.get("theExtraInfo") : new HashMap<>(),
                                isSnapshot,
                                map.get("isCommonIndustrySort") == null
                                        || !((Boolean) map.get("isCommonIndustrySort")).booleanValue() ? false
                                        : commonIndustrySort);
                    } else if (type.equals("chart")) {
                        new HashMap<>();
                        // A chart request here is always a snapshot in "SNAP" mode with session
                        // type "". With no values given, the code list is empty, the period is ""
                        // and the range 0.
                        List stockCodes = map.get("stockCodeList") != null ? (List) map.get("stockCodeList")
                                : new ArrayList<>();
                        String period = map.get("chartDataPeriod") != null
                                ? String.valueOf(map.get("chartDataPeriod")) : "";
                        int range = map.get("chartDataRange") != null
                                ? ((Integer) map.get("chartDataRange")).intValue() : 0;
                        boolean sessionCombine = map.get("chartSessionCombine") != null
                                && (Boolean) map.get("chartSessionCombine");
                        boolean tradingDayOnly = map.get("isTradingDayOnly") != null
                                && (Boolean) map.get("isTradingDayOnly");
                        boolean isDelay = map.get("isDelay") != null && (Boolean) map.get("isDelay");
                        submitChartSubscribe(subscriber, sessionCombine, listener, market, stockCodes, period, range,
                                "SNAP", "", tradingDayOnly, true, isDelay, null);
                    }
                }
            }
        }
    }

    /**
     * A null region cancels every region's timer. Entries are set to null rather than removed,
     * which does not change the map's structure, so the loop can update the map while iterating
     * it.
     */
    public final void cancelConnectionTimer(MarketRegion region) {
        if (region != null) {
            if (connectionTimers.get(region) != null) {
                ((Timer) connectionTimers.get(region)).cancel();
                ((Timer) connectionTimers.get(region)).purge();
                connectionTimers.put(region, null);
            }
        } else {
            for (Map.Entry entry : (Set<Map.Entry>) connectionTimers.entrySet()) {
                MarketRegion key = (MarketRegion) entry.getKey();
                if (connectionTimers.get(key) != null) {
                    ((Timer) connectionTimers.get(key)).cancel();
                    ((Timer) connectionTimers.get(key)).purge();
                    connectionTimers.put(key, null);
                }
            }
        }
    }

    public String getPath() {
        return path;
    }

    /**
     * Logs in the market type with a fresh LoginResponse carrying the current host, userName,
     * domain and path, unless connectedStates already marks that type as connected.
     */
    public final void ensureConnection(Market market, CoreEventCallback callback) {
        Market marketType = MarketsHelper.toMarketType(market);
        if (!isConnected(marketType)) {
            (coreConfig = new LoginResponse(host, userName)).setDomain(getDomain());
            coreConfig.setPath(getPath());
            connectServerCore(marketType, coreConfig, false, callback);
        }
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Only logs. An empty message is logged as "Receive CoreEvent Data Error", and the event
     * itself is not used.
     */
    public final void reportError(SessionEvent event, String message) {
        Log.e(DATA_CORE_TAG, message.isEmpty() ? "Receive CoreEvent Data Error" : message);
    }

    public Region getMarketMode() {
        return marketMode;
    }

    // Code 225 carries the server time; stock code mappings are reloaded at fixed offsets from the core market open
    public final void handleCoreEvent(SessionEvent event, Market marketType) {
        // Event code 225 carries a server time in data["data"]. The six stock-code-mapping reload
        // times are set once, and each one fires at most once.
        if (event.getCode() == 225) {
            // DataUtil.reloadScheduled is static, so the times are computed on the first 225 event
            // only. If the open time is 0, the list is left as it was.
            if (!DataUtil.reloadScheduled) {
                DataUtil.reloadScheduled = true;
                try {
                    long openTime = getTodayCoreMarketOpenTimestamp(event);
                    if (openTime != 0) {
                        DataUtil.reloadTimes.clear();
                        // The times are offsets from the core open: slots 0 to 2 are -20700000,
                        // +65700000 and +152100000 ms, and slots 3 to 5 are -900000, +85500000 and
                        // +171900000 ms.
                        DataUtil.reloadTimes.add(Long.valueOf(openTime - 20700000));
                        DataUtil.reloadTimes.add(Long.valueOf(65700000 + openTime));
                        DataUtil.reloadTimes.add(Long.valueOf(152100000 + openTime));
                        DataUtil.reloadTimes.add(Long.valueOf(openTime - 900000));
                        DataUtil.reloadTimes.add(Long.valueOf(85500000 + openTime));
                        DataUtil.reloadTimes.add(Long.valueOf(openTime + 171900000));
                    }
                } catch (Exception e) {
                    Log.e("ResetStockCodeMappingListReloadTime ", e.toString());
                }
            }
            new HashMap<>();
            HashMap data = (HashMap) event.getData();
            if (data.get("data") != null) {
                // data["data"] must be the server time in milliseconds as a string; anything else
                // makes Long.parseLong throw.
                long serverTime = Long.parseLong((String) data.get("data"));
                long openTime = getTodayCoreMarketOpenTimestamp(event);
                for (int i = 0; i < DataUtil.reloadTimes.size(); i++) {
                    Calendar now = Calendar.getInstance(Locale.US);
                    now.setTimeZone(TimeZone.getTimeZone(String.valueOf(marketType).contains("US_")
                            ? "America/New_York" : "Asia/Hong_Kong"));
                    // Before openTime − 900000 ms only slots 0 to 2 are checked, and from then on
                    // only slots 3 to 5. A due slot reloads the mappings, is set to 0 and ends the
                    // method, so one event triggers at most one reload.
                    if (now.getTimeInMillis() > openTime - 900000) {
                        if (i > 2 && serverTime >= ((Long) DataUtil.reloadTimes.get(i)).longValue()
                                && ((Long) DataUtil.reloadTimes.get(i)).longValue() != 0) {
                            DataUtil.loadMappings();
                            DataUtil.reloadTimes.set(i, 0L);
                            return;
                        }
                    } else if (i <= 2 && serverTime >= ((Long) DataUtil.reloadTimes.get(i)).longValue()
                            && ((Long) DataUtil.reloadTimes.get(i)).longValue() != 0) {
                        DataUtil.loadMappings();
                        DataUtil.reloadTimes.set(i, 0L);
                        return;
                    }
                }
            }
        }
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Applies the config, sets up the connection-period rules, loads the code mappings and then
     * logs in or connects.
     */
    public final void initialize(ClientConfig config, Market market, CoreEventCallback callback, String host,
            String userName, String deviceId) {
        if (config != null) {
            setMarketMode(config.region);
            connectionPeriodIndex = config.maxRetries;
            marketTimeMap = config.headers;
            DataUtil.setAppContext(config.appId);
            DataUtil.addCustomMappings(config.extras);
            DataUtil.addNbMappings(config.params);
            DataUtil.addIbMappings(config.cookies);
            quoteRawEnabled = config.debug;
            connectEnabled = config.verbose;
            snapshotEnabled = config.followRedirects;
            domain = config.endpoint;
            path = config.userAgent;
            // A failure while setting the proxy on the default feed source is caught and the rest
            // of the setup goes on.
            if (config.proxy != null) {
                try {
                    app.quote4.DefaultFeedSource.instance.proxy = config.proxy;
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }
        // The period setup runs when a margin is configured or market times exist. With a null
        // config, connectionPeriodIndex is -1 and marketTimeMap is empty, so it is skipped.
        if (connectionPeriodIndex != -1 || marketTimeMap.size() > 0) {
            int periodIndex = connectionPeriodIndex;
            Map timeMap = marketTimeMap;
            HashMap regionStates = new HashMap<>();
            // The defaults are US 0400–2000 and HK 0930–1600 with a margin of 0. Each configured
            // Market overrides the open and close of its region, where any market whose name
            // contains "US_" counts as US.
            List usTimes = Arrays.asList(new Object[]{"0400", "2000", 0});
            List hkTimes = Arrays.asList(new Object[]{"0930", "1600", 0});
            if (timeMap.size() > 0) {
                for (Map.Entry entry : (Set<Map.Entry>) timeMap.entrySet()) {
                    MarketRegion region;
                    if (((Market) entry.getKey()).toString().contains("US_")) {
                        region = MarketRegion.US;
                    } else {
                        region = MarketRegion.HK;
                    }
                    regionStates.put(region, Boolean.FALSE);
                    if (region == MarketRegion.US) {
                        usTimes.set(0, ((List) entry.getValue()).get(0));
                        usTimes.set(1, ((List) entry.getValue()).get(1));
                        hasOpenPeriod = true;
                        continue;
                    }
                    if (region == MarketRegion.HK) {
                        hkTimes.set(0, ((List) entry.getValue()).get(0));
                        hkTimes.set(1, ((List) entry.getValue()).get(1));
                        hasOpenPeriod = true;
                    }
                }
            }
            // A margin of 0 or more is stored as a string in both lists. A margin alone does not
            // add regions to regionStates, so with no market times no rules are stored.
            if (periodIndex >= 0) {
                usTimes.set(2, String.valueOf(periodIndex));
                hkTimes.set(2, String.valueOf(periodIndex));
                hasOpenPeriod = true;
            }
            if (regionStates.size() > 0) {
                for (Map.Entry entry : (Set<Map.Entry>) regionStates.entrySet()) {
                    MarketRegion key = (MarketRegion) entry.getKey();
                    if (hasOpenPeriod) {
                        if (key == MarketRegion.US) {
                            marketPeriodTimes.put(MarketRegion.US, usTimes);
                        } else if (key == MarketRegion.HK) {
                            marketPeriodTimes.put(MarketRegion.HK, hkTimes);
                        }
                    }
                    if (connectionPeriodStates.get(key) == null) {
                        if (key == MarketRegion.US) {
                            connectionPeriodStates.put(MarketRegion.US,
                                    Arrays.asList(new Boolean[]{Boolean.FALSE, Boolean.FALSE}));
                        } else if (key == MarketRegion.HK) {
                            connectionPeriodStates.put(MarketRegion.HK,
                                    Arrays.asList(new Boolean[]{Boolean.FALSE, Boolean.FALSE}));
                        }
                    }
                    // A region outside its period gets a period timer and state [TRUE, FALSE]. A
                    // region inside its period gets state [FALSE, TRUE] and no timer.
                    if (!isInConnectionPeriod(key)) {
                        startConnectionTimer(key);
                        regionStates.put(key, Boolean.FALSE);
                        continue;
                    }
                    connectionPeriodStates.put(key, Arrays.asList(new Boolean[]{Boolean.FALSE, Boolean.TRUE}));
                    regionStates.put(key, Boolean.TRUE);
                }
            }
            for (Map.Entry entry : (Set<Map.Entry>) regionStates.entrySet()) {
                // The callback hears about the starting market only when that market's region is
                // out of its period. Startup goes on after that.
                if ((market.toString().contains("US_") ? MarketRegion.US : MarketRegion.HK) == entry.getKey()
                        && !(Boolean) entry.getValue()) {
                    int code = SessionEvent.OUT_OF_CONNECTION_PERIOD;
                    callback.onCoreEvent(new SessionEvent(code, "OutOfConnectionPeriod", market.toString(),
                            new ConnectionTimeoutMessageDefault()));
                    reportError(new SessionEvent(code, "OutOfConnectionPeriod", market.toString(),
                            new OutOfPeriodNotice()), "Out of connection period!");
                    Log.i(DATA_CORE_TAG, "Out of connection period! " + market);
                }
            }
        }
        DataUtil.loadMappings();
        // A login runs only when host and userName are set and deviceId is "test" in any case.
        // host and userName are passed as loginAsync's userId and password, and the rest of
        // startup continues in InitSubscriber.
        if (!host.isEmpty() && !userName.isEmpty() && deviceId.equalsIgnoreCase("test")) {
            loginAsync(host, userName, new InitSubscriber(this, host, userName, deviceId, market, callback));
        } else {
            // Otherwise the connection is opened directly with the current host and userName.
            getHost();
            getUserName();
            ensureConnection(market, callback);
        }
    }

    public String getHost() {
        return host;
    }

    /**
     * Reads connectionFlags under the market type from MarketsHelper, so US_POST and US_CORE can
     * share a flag. A missing entry counts as false.
     */
    public boolean isMarketConnected(Market market) {
        if (connectionFlags.get(MarketsHelper.toMarketType(market)) != null) {
            return (Boolean) connectionFlags.get(MarketsHelper.toMarketType(market));
        }
        return false;
    }

    /**
     * Collects every problem into one message and returns false if there is any. The market needs
     * a grant in MarketRights.granted, and then at most one limit message is added.
     */
    public final boolean checkSubscriptionLimits(String subscriber, Market market, int codeCount, int fieldCount) {
        StringBuffer buffer = new StringBuffer();
        if (!MarketRights.granted.contains(market)) {
            buffer.append("No right for (");
            buffer.append(market);
            buffer.append(") market ");
        }
        // With 30 subscriptions already active, a new one is refused. Up to 50 codes and 50 fields
        // are allowed, so 51 codes fails. Code and field counts are only checked while fewer than
        // 30 are active.
        if (activeSubscriptions.size() >= 30) {
            buffer.append("Subscription failed! Subscriptions limit has been reached! (30) - ");
            buffer.append(subscriber);
        } else if (codeCount > 50) {
            buffer.append("Subscription failed! Subscribed stock codes limit has been reached! (50) - ");
            buffer.append(subscriber);
        } else if (fieldCount > 50) {
            buffer.append("Subscription failed! Subscribed fields limit has been reached! (50) - ");
            buffer.append(subscriber);
        }
        if (buffer.length() != 0) {
            ErrorMessageParams errorMessage = new ErrorMessageParams(buffer);
            reportError(new SessionEvent(SessionEvent.SUBSCRIPTIONS_ERROR, "SubscriptionsError", market.toString(),
                    errorMessage), String.valueOf(buffer));
            return false;
        }
        return true;
    }

    /**
     * HK, SH and SZ form one group and every other market the US group. It returns true when any
     * market of that group has its flag set.
     */
    public boolean hasAnyConnection(Market territory) {
        if (territory == Market.HK || territory == Market.SH || territory == Market.SZ) {
            boolean booleanValue = connectionFlags.get(MarketsHelper.toMarketType(Market.HK)) != null
                    ? ((Boolean) connectionFlags.get(MarketsHelper.toMarketType(Market.HK))).booleanValue() : false;
            boolean booleanValue2 = connectionFlags.get(MarketsHelper.toMarketType(Market.SH)) != null
                    ? ((Boolean) connectionFlags.get(MarketsHelper.toMarketType(Market.SH))).booleanValue() : false;
            boolean booleanValue3 = connectionFlags.get(MarketsHelper.toMarketType(Market.SZ)) != null
                    ? ((Boolean) connectionFlags.get(MarketsHelper.toMarketType(Market.SZ))).booleanValue() : false;
            if (booleanValue || booleanValue2 || booleanValue3) {
                return true;
            }
        } else {
            boolean booleanValue4 = connectionFlags.get(MarketsHelper.toMarketType(Market.US_PRE)) != null
                    ? ((Boolean) connectionFlags.get(MarketsHelper.toMarketType(Market.US_PRE))).booleanValue()
                    : false;
            boolean booleanValue5 = connectionFlags.get(MarketsHelper.toMarketType(Market.US_CORE)) != null
                    ? ((Boolean) connectionFlags.get(MarketsHelper.toMarketType(Market.US_CORE))).booleanValue()
                    : false;
            boolean booleanValue6 = connectionFlags.get(MarketsHelper.toMarketType(Market.US_POST)) != null
                    ? ((Boolean) connectionFlags.get(MarketsHelper.toMarketType(Market.US_POST))).booleanValue()
                    : false;
            if (booleanValue4 || booleanValue5 || booleanValue6) {
                return true;
            }
        }
        return false;
    }

    public final boolean isMarketEnabled(Market market) {
        if (!isMarketConnected(market)) {
            return false;
        }
        return true;
    }

    /**
     * Same as getOrConnect with isSnapshot false.
     */
    public SessionController getOrCreateClient(Market market, CoreEventCallback callback) {
        return getOrConnect(market, false, callback);
    }

    /**
     * Tests the current time of the region against its open and close with the margin added on
     * both sides.
     */
    public final boolean isInConnectionPeriod(MarketRegion region) {
        Calendar regionCalendar = Calendar.getInstance();
        if (region.toString().equals("US")) {
            regionCalendar.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        }
        if (region.toString().equals("HK")) {
            regionCalendar.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
        }
        Calendar now = Calendar.getInstance();
        int currentTime = Integer.parseInt(DateFormat.format("HHmm", regionCalendar).toString());
        boolean inPeriod = false;
        if (currentTime != -1 && marketPeriodTimes.get(region) != null) {
            List times = (List) marketPeriodTimes.get(region);
            // earlier and later are now minus and plus the margin, formatted as HHmm numbers in
            // the region's zone.
            long earlier = now.getTimeInMillis() - DataUtil.toInteger(times.get(2)).intValue() * 60000;
            Date earlierDate = new Date(earlier);
            long later = now.getTimeInMillis() + DataUtil.toInteger(times.get(2)).intValue() * 60000;
            Date laterDate = new Date(later);
            regionCalendar.setTimeInMillis(earlierDate.getTime());
            int earlierTime = Integer.parseInt(DateFormat.format("HHmm", regionCalendar).toString());
            regionCalendar.setTimeInMillis(laterDate.getTime());
            // With open 930, close 1600 and margin 15, 09:20 gives later 935 ≥ 930 and earlier 905
            // < 1600, so it is in the period. At 16:20, earlier is 1605, so it is not. The HHmm
            // values do not carry over midnight: at 23:55 with margin 15, later reads 10.
            if (Integer.parseInt(DateFormat.format("HHmm", regionCalendar).toString())
                    >= DataUtil.toInteger(times.get(0)).intValue()
                    && earlierTime < DataUtil.toInteger(times.get(1)).intValue()) {
                inPeriod = true;
            }
        }
        return inPeriod;
    }

    /**
     * Returns the market type's session, logging in through connectServerCore when needed.
     */
    public SessionController getOrConnect(Market market, boolean isSnapshot, CoreEventCallback callback) {
        Objects.toString(market);
        SessionRegistry registry = this.dataCore;
        if (registry != null) {
            registry.getLoginResponse();
        }
        SessionRegistry registry1 = this.dataCore;
        LoginResponse response;
        // The registry's login response is preferred, and coreConfig is used when the registry has
        // none.
        if ((registry1 != null ? registry1.getLoginResponse() : null) != null) {
            SessionRegistry registry2 = this.dataCore;
            if (registry2 != null) {
                response = registry2.getLoginResponse();
            } else {
                response = null;
            }
        } else {
            response = coreConfig;
        }
        Market marketType = MarketsHelper.toMarketType(market);
        // && binds tighter than ||. So it returns without connecting when the type is connected
        // and there are no period rules, or when there is no login response at all. With period
        // rules and a response, connectServerCore always runs.
        if (isConnected(marketType) && !hasOpenPeriod || response == null) {
            SessionRegistry registry2 = this.dataCore;
            if (registry2 != null && registry2.getSessions() != null
                    && this.dataCore.getSessions().hasSession(marketType)) {
                return this.dataCore.getSession(marketType);
            }
            return null;
        }
        response.setMarket(marketType.toString());
        response.getHost();
        response.getUserName();
        return connectServerCore(marketType, response, isSnapshot, callback);
    }

    /**
     * Without period rules, or without a recorded state for the region, connections are always
     * allowed. Otherwise index 1 of the region's state decides.
     */
    public final boolean isConnectionOpen(Market marketType) {
        MarketRegion region;
        if (marketType.toString().contains("US_")) {
            region = MarketRegion.US;
        } else {
            region = MarketRegion.HK;
        }
        if (hasOpenPeriod && connectionPeriodStates.get(region) != null) {
            List states = (List) connectionPeriodStates.get(region);
            if (states.get(1) != null) {
                return (Boolean) ((List) connectionPeriodStates.get(region)).get(1);
            }
        }
        return true;
    }

    public void subscribeQuoteSimple(String subscriber, Listener listener, Market market, List codes, List fieldIds) {
        subscribeQuoteTask(subscriber, "", "", "", false, listener, market, codes, fieldIds);
    }

    /**
     * Builds the sort stream handler. Each event is handled on the executor: the handler closes
     * the stream of a stopped subscriber, rewrites code 941 events into client codes and passes
     * them to the listener.
     */
    public final MessageHandler createSortHandler(Listener listener, String subscriber, Market market,
            boolean unsubscribeAfter) {
        return event -> {
            try {
                ThreadPools.executor.submit(() -> {
                    StringBuffer stateKey = new StringBuffer(subscriber);
                    stateKey.append("|");
                    stateKey.append(market.toString());
                    // A subscriber with no recorded state, or one marked [FALSE] for this same
                    // market, is unsubscribed. The event is still delivered below.
                    if (subscriberStates.get(String.valueOf(stateKey)) != null) {
                        List state = (List) subscriberStates.get(String.valueOf(stateKey));
                        if (!(Boolean) state.get(0)) {
                            List currentState = (List) subscriberStates.get(String.valueOf(stateKey));
                            if ((Market) currentState.get(1) == market) {
                                unsubscribeSortRaw(subscriber, market);
                            }
                        }
                    } else {
                        unsubscribeSortRaw(subscriber, market);
                    }
                    if (event.getCode() == 941) {
                        // Events of the raw mirror keep their payload as data and are passed on
                        // unchanged.
                        if (event.getName().equals(subscriber + "-quoteDataSubscribeRaw")) {
                            event.setData(event.getPayload());
                            listener.onResult(event);
                        } else {
                            String name;
                            // A name with the US_POST suffix also switches the event's market to
                            // US_POST. The US_PRE and US_CORE suffixes are only stripped, and
                            // other names such as "x---HK" stay as they are.
                            if (event.getName().contains(postPrefix)) {
                                event.setMarket(Market.US_POST.toString());
                                name = event.getName().replace(postPrefix, "");
                            } else {
                                name = event.getName().contains(prePrefix) ? event.getName().replace(prePrefix, "")
                                        : event.getName().replace(corePrefix, "");
                            }
                            event.setName(name);
                            // A TradeBatch becomes a SummaryBundle. The three code lists of its
                            // order book and its trade items are converted to client codes, and
                            // the batch's records and size are carried over.
                            if (event.getPayload() instanceof TradeBatch) {
                                TradeBatch batch = (TradeBatch) event.getPayload();
                                ArrayList risingCodes = new ArrayList<>();
                                ArrayList fallingCodes = new ArrayList<>();
                                ArrayList unchangedCodes = new ArrayList<>();
                                ArrayList items = new ArrayList<>();
                                for (String code : (List<String>) batch.getOrderBook().getSellOrders()) {
                                    risingCodes.add(DataUtil.toClientCode(market, code, this));
                                }
                                for (String code : (List<String>) batch.getOrderBook().getBuyOrders()) {
                                    fallingCodes.add(DataUtil.toClientCode(market, code, this));
                                }
                                for (String code : (List<String>) batch.getOrderBook().getCancelOrders()) {
                                    unchangedCodes.add(DataUtil.toClientCode(market, code, this));
                                }
                                for (SummaryItem item : (List<SummaryItem>) batch.getOrderBook().getTradeList()) {
                                    item.setCode(DataUtil.toClientCode(market, item.getCode(), this));
                                    items.add(item);
                                }
                                event.setData(new SummaryBundle(risingCodes, fallingCodes, unchangedCodes, items,
                                        batch.getRecords(), batch.getBatchSize()));
                                listener.onResult(event);
                            } else if (event.getPayload() instanceof Map) {
                                try {
                                    HashMap converted = new HashMap<>();
                                    Map payload = (Map) event.getPayload();
                                    for (String code : (Set<String>) payload.keySet()) {
                                        Object value = payload.get(code);
                                        String clientCode = DataUtil.toClientCode(market, code, this);
                                        if (!clientCode.isEmpty()) {
                                            converted.put(clientCode, value);
                                        }
                                    }
                                    event.setData(converted);
                                    listener.onResult(event);
                                } catch (Exception e) {
                                    Log.e(DATA_CORE_TAG, e.toString());
                                    Log.e(DATA_CORE_TAG, "dataEvent.data() convert error");
                                }
                            }
                        }
                    }
                    // With unsubscribeAfter true, the sort is stopped after each handled event,
                    // which suits one-shot requests.
                    if (unsubscribeAfter) {
                        unsubscribeSortRaw(subscriber, market);
                    }
                });
            } catch (Exception e) {
                Log.e(DATA_CORE_TAG, "Receive DataEvent JSON Data Error: " + e.toString());
            }
        };
    }

    public void unsubscribeQuoteSimple(String subscriber, Market market) {
        unsubscribeQuote(subscriber, market);
    }

    public void subscribeQuoteInternal(String subscriber, Listener listener, Market market, DeviceInfo request, List codes,
            Map params, int intervalSeconds) {
        Objects.toString(market);
        Objects.toString(codes);
        subscribeAutoSnapshot(subscriber, listener, market, request, codes, params, intervalSeconds, false);
    }

    /**
     * Empties the buffer and index of every chart key containing the subscriber name; containment
     * is tested, not equality. Entries are replaced with empty ones, not removed.
     */
    public final void clearChartData(String subscriber) {
        for (Map.Entry entry : (Set<Map.Entry>) dataBuffers.entrySet()) {
            if (((String) entry.getKey()).contains(subscriber)) {
                String key = (String) entry.getKey();
                if (dataBuffers.get(key) != null) {
                    dataBuffers.put(key, new ArrayList<>());
                }
                if (subscriptionDataIndex.get(key) != null) {
                    subscriptionDataIndex.put(key, new HashMap<>());
                }
            }
        }
    }

    public void unsubscribeSimple(String subscriber) {
        cancelAutoSnapshot(subscriber);
    }

    /**
     * Runs subscribeQuoteBody on the executor.
     */
    public final void subscribeQuoteTask(String subscriber, String domain, String path, String extra,
            boolean isSnapshot, Listener listener, Market market, List codes, List fieldIds) {
        Objects.toString(market);
        Objects.toString(codes);
        Objects.toString(fieldIds);
        ThreadPools.executor.submit(() -> {
            subscribeQuoteBody(subscriber, domain, path, extra, isSnapshot, listener, market, codes, fieldIds);
        });
    }

    /**
     * coreConfig is rebuilt with the current market, domain and path, so the next login uses the
     * new values.
     */
    public void setClientInfo(String host, String userName, String deviceId) {
        new StringBuffer(host).append(" - ").append(userName).append(" - ").append(deviceId);
        this.host = host;
        this.userName = userName;
        this.deviceId = deviceId;
        this.coreConfig = new LoginResponse(host, userName, currentMarket.toString(), null, null, null, null, null,
                null, null, this.deviceId, domain, path);
    }

    /**
     * The arguments are reordered for sortSubscribeBody, which takes size in the sixth position
     * and reqId in the eleventh.
     */
    public final void subscribeSortTask(String subscriber, String domain, String path, boolean skipLimitCheck,
            Market market, int reqId, List fieldList, boolean isSnapshot, Listener listener, String category,
            int from, List sortFieldIds, String sort, int size, List filters, List customCodes,
            boolean isCommonIndustrySort) {
        try {
            Objects.toString(market);
            ThreadPools.executor.submit(() -> sortSubscribeBody(subscriber, domain, path, skipLimitCheck,
                    market, size, fieldList, isSnapshot, listener, category, reqId, sortFieldIds, sort, from,
                    filters, customCodes, isCommonIndustrySort));
        } catch (Exception e) {
            Log.e(DATA_CORE_TAG, "sortQuoteSubscribe Error: " + e.toString());
        }
    }

    public void setMarketMode(Region mode) {
        Objects.toString(mode);
        marketMode = mode;
    }

    public final void loginTask(String userId, String password, ResultCallback callback) {
        try {
            // An empty userId or password throws into the catch below, which reports a
            // LoginResponse with userId and "".
            if (userId.isEmpty()) {
                throw new Exception("UserId is empty.");
            }
            if (password.isEmpty()) {
                throw new Exception("Password is empty.");
            }
            // The login name and password go in the form body, out of the address that logs keep.
            String url = "https://login.example/HttpServer/webIQ/jsp/H5_Login.jsp?prodName=H5&encrypt=n&compCode=acme";
            LoginResponse response = new LoginClient().fetch(url,
                    new FormBody.Builder().add("loginName", userId).add("password", password).build());
            // A null response from LoginClient reaches no callback at all.
            if (response != null) {
                callback.onResult(response);
            }
        } catch (Exception e) {
            // Every failure, network or validation, ends in a callback, so callers waiting for a
            // result always get one unless the fetch returns null.
            Log.e(DATA_CORE_TAG, e.toString(), e);
            callback.onResult(new LoginResponse(userId, ""));
        }
    }

    /**
     * The name is also written into the current coreConfig, so the next sendCommand uses it.
     */
    public void setUserName(String userName) {
        LoginResponse config = coreConfig;
        if (config != null) {
            config.setUserName(userName);
        }
        this.userName = userName;
    }

    /**
     * Subscribes a chart by attaching an observer to the session. It checks the name, the queue
     * condition, the limits and duplicates, and resolves each code on the way.
     */
    public final void chartSubscribeBody(String subscriber, boolean isSnapshot, Listener listener, Market market,
            List codes, String period, Integer range, String mode, String sessionType, boolean sessionCombine,
            boolean tradingDayOnly, boolean isDelay, AdjustType adjustType) {
        if (!isValidSubscriberName(subscriber)) {
            return;
        }
        // The test reduces to !connectEnabled && !isSnapshot. A streaming request is queued as
        // priority 1 while connecting is disabled, and a snapshot always goes on.
        if ((isSnapshot && !isMarketEnabled(Market.US_PRE) && !isMarketEnabled(Market.US_CORE)
                && !isMarketEnabled(Market.US_POST) && !isMarketEnabled(Market.HK) || !connectEnabled)
                && !isSnapshot) {
            int rangeValue = range;
            Request request = new Request(1, subscriber, listener, market, codes, null, period, rangeValue, mode,
                    sessionType, sessionCombine, tradingDayOnly, isDelay, adjustType, isSnapshot);
            pendingTasks.add(request);
            return;
        }
        // Snapshots skip the limit check, and charts count codes only (the field count is 0).
        if (!isSnapshot && !checkSubscriptionLimits(subscriber, market, codes.size(), 0)) {
            return;
        }
        if (isAlreadySubscribed(subscriber, market)) {
            return;
        }
        // The session may be null. In that case the subscriber is still recorded below but no
        // observer is attached.
        SessionController session = getOrConnect(market, isSnapshot, new NullCoreEventListener());
        new ArrayList<>();
        ArrayList resolvedCodes = new ArrayList<>();
        // Futures codes are resolved as in the quote path and HK codes kept as they are. SH and SZ
        // codes must match "^S(H|Z).\d{6}$" after conversion, and one that fails ends the whole
        // request. Other markets use DataUtil.toServerCode.
        for (String code : (List<String>) codes) {
            String resolved = resolveFutureCode(code, market);
            if (resolved != null && !resolved.equals("") && !resolved.equals("is future code")) {
                resolvedCodes.add(resolved);
                continue;
            }
            if (resolved != null && resolved.equals("is future code")) {
                int rangeValue = range;
                Request request = new Request(1, subscriber, listener, market, codes, null, period, rangeValue, mode,
                        sessionType, sessionCombine, tradingDayOnly, isDelay, adjustType, isSnapshot);
                pendingTasks.add(request);
                if (!isMarketEnabled(market)) {
                    connectMarket(market);
                }
                return;
            }
            if (market.equals(Market.HK)) {
                resolvedCodes.add(code);
                continue;
            }
            if (market.equals(Market.SH)) {
                String shCode = DataUtil.toShCode(code);
                Pattern pattern = StockCodeUtils.pattern;
                if (Pattern.matches("^S(H|Z).\\d{6}$", shCode)) {
                    resolvedCodes.add(shCode);
                    continue;
                }
                Log.e(DATA_CORE_TAG, "invalid A Share Code");
                return;
            }
            if (market.equals(Market.SZ)) {
                String szCode = DataUtil.toSzCode(code);
                Pattern pattern = StockCodeUtils.pattern;
                if (Pattern.matches("^S(H|Z).\\d{6}$", szCode)) {
                    resolvedCodes.add(szCode);
                    continue;
                }
                Log.e(DATA_CORE_TAG, "invalid A Share Code");
                return;
            }
            resolvedCodes.add(DataUtil.toServerCode(code, this));
        }
        SubscriberKey subscriberKey = new SubscriberKey(subscriber, listener, 0);
        if (!subscriberKeys.contains(subscriberKey)) {
            subscriberKeys.add(subscriberKey);
        }
        // Modes other than "STREAM_SNAP" start the close-after-data cycle that createChartHandler
        // drives.
        if (!mode.equals("STREAM_SNAP")) {
            chartDataSubscribed.put(subscriber + "|" + market.toString(), Boolean.FALSE);
        }
        // Recording [TRUE, market] and the active entry here makes a repeat call stop at
        // isAlreadySubscribed.
        ArrayList state = new ArrayList<>();
        state.add(Boolean.TRUE);
        state.add(market);
        subscriberStates.put(subscriber + "|" + market.toString(), state);
        activeSubscriptions.put(subscriber + "|" + market.toString(), market);
        if (session != null) {
            if (!isSnapshot) {
                // A previous chart observer for this market and subscriber is disposed before a
                // new one is attached. Snapshots use their own key and observer.
                if (coreEventSubs.get("chartSubscribe-" + market + "-" + subscriber) != null) {
                    ((Disposable) coreEventSubs.get("chartSubscribe-" + market + "-" + subscriber)).dispose();
                }
                session.services.getPool().sortSubject.subscribe(new ChartSubscribeObserver(this, market,
                        subscriber, session, listener, resolvedCodes, period, range, mode, sessionType,
                        isSnapshot, isDelay, adjustType, sessionCombine, tradingDayOnly));
            } else {
                if (coreEventSubs.get("chartBmpSnapshotSubscribe-" + market + "-" + subscriber) != null) {
                    ((Disposable) coreEventSubs.get("chartBmpSnapshotSubscribe-" + market + "-" + subscriber))
                            .dispose();
                }
                session.services.getPool().sortSubject.subscribe(new ChartBmpSnapshotObserver(this,
                        market, subscriber, session, listener, resolvedCodes, period, range, mode, sessionType,
                        isSnapshot, isDelay, adjustType, sessionCombine, tradingDayOnly));
            }
        }
    }

    /**
     * Runs unsubscribeSortTask on the executor; the catch only covers the submit.
     */
    public void unsubscribeSortRaw(String subscriber, Market market) {
        try {
            Objects.toString(market);
            ThreadPools.executor.submit(() -> {
                unsubscribeSortTask(market, subscriber);
            });
        } catch (Exception e) {
            Log.e(DATA_CORE_TAG, "sortQuoteUnsubscribe Error: " + e.toString());
        }
    }

    /**
     * Enables connecting globally and logs in the market type when its session exists and its
     * period allows it. Without a session it builds one through getOrCreateClient.
     */
    public final void connectServer(Market market) {
        if (!isMarketEnabled(market)) {
            // connectEnabled is static, so connecting one market enables queued work and
            // connections for every market and instance.
            Boolean enabled = connectEnabled = Boolean.TRUE;
            Market marketType = MarketsHelper.toMarketType(market);
            if (dataCore != null) {
                coreConfig.setMarket(String.valueOf(marketType));
                if (dataCore.getSession(marketType) != null) {
                    // Outside the connection period nothing is sent, and the market stays
                    // unconnected until the period check calls connectCore.
                    if (isConnectionOpen(marketType)) {
                        Log.i(DATA_CORE_TAG, "connect server:  " + market);
                        connectedStates.put(marketType, enabled);
                        dataCore.getSession(marketType).sendCommand(coreConfig.getHost(), coreConfig.getUserName(),
                                coreConfig);
                    }
                } else if (!isConnected(marketType)) {
                    getOrCreateClient(market, new SilentCoreEventListener());
                }
            }
        }
    }

    /**
     * Chart-named entry point that goes through subscribeAutoSnapshot with an empty code list, so
     * only the "sort" category does work here.
     */
    public void subscribeChartInternal(String subscriber, Listener listener, Market market, DeviceInfo request,
            Map params, int intervalSeconds, boolean isCommonIndustrySort) {
        Objects.toString(market);
        subscribeAutoSnapshot(subscriber, listener, market, request, new ArrayList<>(), params, intervalSeconds,
                isCommonIndustrySort);
    }

    /**
     * Sort counterpart of unsubscribeQuoteTask. It stops the QuoteSubscriber held by the session's
     * sortController. The early return for a missing session skips the subscriberKeys cleanup.
     */
    public final void unsubscribeSortTask(Market market, String subscriber) {
        if (isMarketEnabled(market)) {
            new DefaultRequestParams();
            Market marketType = MarketsHelper.toMarketType(market);
            SessionRegistry registry = this.dataCore;
            if ((registry != null && registry.getSessions() != null)
                    ? !this.dataCore.getSessions().hasSession(marketType) : true) {
                Log.i(DATA_CORE_TAG, "Unsubscribe null");
                return;
            }
            ArrayList state = new ArrayList<>();
            state.add(Boolean.FALSE);
            state.add(market);
            subscriberStates.put(subscriber + "|" + market.toString(), state);
            activeSubscriptions.remove(subscriber + "|" + market.toString());
            if (this.dataCore.getSessions() != null && this.dataCore.getSessions().findSession(marketType) != null) {
                SortSubscriberController controller = this.dataCore.getSessions().findSession(marketType)
                        .sortController;
                String streamName = subscriber + "---" + market.toString();
                QuoteSubscriber subscriptionHandle = (QuoteSubscriber) controller.subscribers.get(streamName);
                if (subscriptionHandle != null) {
                    subscriptionHandle.stop();
                    controller.subscribers.remove(streamName);
                }
            }
            this.dataCore.getStreamRegistry().closeStream(subscriber + "---" + market.toString(), marketType);
        } else {
            // When the market is not enabled, the subscriber is always marked inactive here,
            // unlike in unsubscribeQuoteTask.
            ArrayList state = new ArrayList<>();
            state.add(Boolean.FALSE);
            state.add(market);
            subscriberStates.put(subscriber + "|" + market.toString(), state);
            activeSubscriptions.remove(subscriber + "|" + market.toString());
        }
        subscriberKeys.removeIf((Predicate<SubscriberKey>) entryKey -> isSameSubscriber(subscriber, entryKey));
    }

    public void unsubscribeSortSimple(String subscriber) {
        cancelAutoSnapshot(subscriber);
    }

    /**
     * Stops a chart subscription, clears its buffered bars and, for snapshots, releases one
     * chartAck permit.
     */
    public final void unsubscribeChartTask(Market market, String subscriber, boolean isSnapshot) {
        // A snapshot always takes the session branch, even when the market is not enabled.
        if (!isMarketEnabled(market) && !isSnapshot) {
            if (subscriberStates.size() > 0) {
                ArrayList state = new ArrayList<>();
                state.add(Boolean.FALSE);
                state.add(market);
                subscriberStates.put(subscriber + "|" + market.toString(), state);
            }
            activeSubscriptions.remove(subscriber + "|" + market.toString());
        } else {
            ArrayList codes = new ArrayList<>();
            new StockListOnlyParams(codes);
            Market marketType = MarketsHelper.toMarketType(market);
            SessionRegistry registry = this.dataCore;
            if (registry != null) {
                // getSessions is dereferenced without a null check, and a missing session returns
                // before the chart data is cleared and before any chartAck release.
                if (!registry.getSessions().hasSession(marketType)) {
                    Log.i(DATA_CORE_TAG, "chartUnsubscribe null");
                    return;
                }
                ArrayList state = new ArrayList<>();
                state.add(Boolean.FALSE);
                state.add(market);
                subscriberStates.put(subscriber + "|" + market.toString(), state);
                activeSubscriptions.remove(subscriber + "|" + market.toString());
                if (this.dataCore.getSessions() != null && this.dataCore.getSessions().findSession(marketType) != null) {
                    ChartSubscriberController controller = this.dataCore.getSessions().findSession(marketType)
                            .chartController;
                    String streamName = subscriber + "---" + market.toString();
                    ChartSubscription chartSubscription = (ChartSubscription) controller.subscriptions.get(streamName);
                    if (chartSubscription != null) {
                        chartSubscription.cancel();
                        controller.subscriptions.remove(streamName);
                    }
                }
                this.dataCore.getStreamRegistry().closeStream(subscriber + "---" + market.toString(), marketType);
            }
        }
        // The cached bars are dropped, so a later subscription rebuilds them from fresh data
        // instead of merging into old ones.
        clearChartData(subscriber);
        subscriberKeys.removeIf((Predicate<SubscriberKey>) entryKey -> isChartSubscriber(subscriber, entryKey));
        if (isSnapshot) {
            chartAck.release();
        }
    }

    public void subscribeSortSimple(String subscriber, Listener listener, Market market, String category, int reqId,
            List sortFieldIds, String sort, int from, int size, List filters, List customCodes) {
        subscribeSortTask(subscriber, "", "", true, market, reqId, new ArrayList<>(), false, listener, category,
                from, sortFieldIds, sort, size, filters, customCodes, false);
    }

    /**
     * Runs connectCore on the executor.
     */
    public final void connectCoreAsync(MarketRegion region) {
        ThreadPools.executor.submit(() -> {
            connectCore(region);
        });
    }

    public void unsubscribeSortQuote(String subscriber, Market market) {
        unsubscribeSortRaw(subscriber, market);
    }

    /**
     * Replaces any running refresh timer, so only one ConnectionPeriodTask runs; its first run is
     * immediate.
     */
    public void startRefreshTimer() {
        stopRefreshTimer();
        ConnectionPeriodTask refreshTimerTask = new ConnectionPeriodTask(this);
        (refreshTimer = new Timer()).scheduleAtFixedRate(refreshTimerTask, 0L, 5000L);
    }

    /**
     * Checks the "subscriber|MARKET" keys of activeSubscriptions. The keys are copied first, so
     * the loop reads a fixed snapshot. For example, "alpha|HK" matches subscriber "alpha" on HK.
     */
    public final boolean isAlreadySubscribed(String subscriber, Market market) {
        ArrayList keys = new ArrayList<>(activeSubscriptions.keySet());
        new ArrayList<>(activeSubscriptions.values());
        boolean found = false;
        int i = 0;
        try {
            for (; i < activeSubscriptions.size(); i++) {
                String name = ((String) keys.get(i)).split("\\|")[0];
                String marketName = ((String) keys.get(i)).split("\\|")[1];
                if (name.equals(subscriber) && marketName.equals(market.toString())) {
                    return true;
                }
            }
            return found;
        } catch (Exception e) {
            Log.e(DATA_CORE_TAG, e.toString(), e);
        }
        return found;
    }

    public void stopRefreshTimer() {
        Timer current = this.refreshTimer;
        if (current != null) {
            current.cancel();
            this.refreshTimer.purge();
            this.refreshTimer = null;
        }
    }

    /**
     * Builds today's core-market open time from the trading time of a fixed reference code in the
     * event's session. It returns 0 when no trading time is found or anything throws.
     */
    public final long getTodayCoreMarketOpenTimestamp(SessionEvent event) {
        try {
            Calendar today = Calendar.getInstance(Locale.US);
            String date = new SimpleDateFormat("yyyy-MM-dd").format(today.getTime());
            String code = String.valueOf(new StringBuffer("MDF.").append("AAPL"));
            SessionRegistry registry = this.dataCore;
            TradingTimeInfo tradingTime;
            if (registry != null && registry.getSession(event.getType()).services != null) {
                tradingTime = MarketUtils.getTradingTime(this.dataCore.getSession(event.getType()).services, code);
            } else {
                tradingTime = null;
            }
            if (tradingTime != null) {
                String openTime = tradingTime.open;
                // A three-digit open is padded to four, so "930" becomes "0930" and then "<today>
                // 09:30:00". That string is parsed in the default time zone.
                char[] digits = (openTime.length() == 3 ? String.valueOf(new StringBuilder("0").append(openTime))
                        : openTime).toCharArray();
                String dateTime = String.valueOf(new StringBuilder(date).append(" ").append(digits[0])
                        .append(digits[1]).append(":").append(digits[2]).append(digits[3]).append(":00"));
                java.text.DateFormat format = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
                Date openDate = new Date();
                try {
                    // A parse failure keeps the current time as the open time.
                    openDate = format.parse(dateTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                today.setTimeInMillis(openDate.getTime());
                return today.getTimeInMillis();
            }
            return 0;
        } catch (Exception e) {
            Log.e("getTodayCoreMarketOpenTimestamp : ", e.toString());
            return 0;
        }
    }

    /**
     * Unlike isMarketConnected, the given market type is used as the key directly, without
     * MarketsHelper mapping.
     */
    public final boolean isDataEnabled(Market marketType) {
        if (connectionFlags.get(marketType) != null) {
            Boolean flag = (Boolean) connectionFlags.get(marketType);
            if (flag) {
                return true;
            }
        }
        return false;
    }

    /**
     * Attaches a trade-status observer for the subscriber. When nothing is connected and
     * connecting is disabled, it starts the refresh timer first.
     */
    public void subscribeUsMarketCode(String subscriber, MessageCallback listener) {
        if (!connectEnabled && !hasAnyConnection(currentMarket)) {
            try {
                startRefreshTimer();
            } catch (Exception e) {
                Log.e("usMarketCodeSubscribe", e.toString());
            }
        }
        // Clearing tradeStatus to "" means the next non-empty status from fetchTradeStatus counts
        // as changed and is pushed to the new observer.
        clearStatusForStock(subscriber);
        quoteCache.subscribe(new ContextKeyObserver(this, subscriber, listener));
    }

    // Merges incoming chart records into the cached series, replacing records with a known timestamp
    public final List mergeChartData(String key, CopyOnWriteArrayList records, String interval,
            Market marketType, String code) {
        // Merges incoming bars into the buffer under key, replacing bars whose timestamp is
        // already indexed and appending the rest. It returns the whole buffer, or null when
        // nothing was merged.
        subscriptionDataIndex.computeIfAbsent(key, (Function<String, Map>) absentKey -> new HashMap<>());
        Iterator iterator = records.iterator();
        int updated = 0;
        while (true) {
            boolean hasNext = iterator.hasNext();
            Integer index = null;
            if (!hasNext) {
                break;
            }
            ChartRecord record = (ChartRecord) iterator.next();
            String timestamp;
            if (record != null && record.getTimestamp() != null) {
                timestamp = record.getTimestamp().toString();
            } else {
                timestamp = null;
            }
            // A record with a null timestamp, or a key with no index map, takes the append branch.
            if (subscriptionDataIndex.get(key) != null && timestamp != null) {
                Map indexMap = (Map) subscriptionDataIndex.get(key);
                if (indexMap.get(timestamp) != null) {
                    index = (Integer) ((Map) subscriptionDataIndex.get(key)).get(timestamp);
                }
            }
            // For example, with index {"100"→0, "200"→1}, an incoming bar at "200" replaces
            // position 1 in place. An index outside the buffer is logged, and that record is
            // skipped without counting as merged.
            if (index != null) {
                if (index.intValue() > -1 && index.intValue() < ((List) dataBuffers.get(key)).size()) {
                    ((List) dataBuffers.get(key)).set(index.intValue(), record);
                } else {
                    Log.i(DATA_CORE_TAG, "Data index out of range: " + index);
                    continue;
                }
            } else {
                // The newest bar is the index key with the highest position.
                Map indexMap = (Map) subscriptionDataIndex.get(key);
                List keysByIndex = ((Map<String, Integer>) indexMap).entrySet().stream()
                        .sorted(Map.Entry.comparingByValue(Comparator.reverseOrder())).map(Map.Entry::getKey)
                        .collect(Collectors.toList());
                if (keysByIndex.size() > 0) {
                    long latest = Long.parseLong(String.valueOf(keysByIndex.get(0)));
                    Long latestTime = latest;
                    // For "1W" and "1M", a new bar that is later than the newest one but in the
                    // same week or month replaces it. Its index entry and the last buffer element
                    // are removed before the append. So "250" after "200" in the same month leaves
                    // one bar for that month.
                    if (Objects.equals(interval, "1W")) {
                        if (IntervalUtils.isSameWeek(latestTime, Long.parseLong(timestamp), marketType)
                                && latest < Long.parseLong(timestamp)) {
                            ((Map) subscriptionDataIndex.get(key)).remove(String.valueOf(latestTime));
                            List buffer = (List) dataBuffers.get(key);
                            buffer.remove(((List) dataBuffers.get(key)).size() - 1);
                        }
                    } else if (Objects.equals(interval, "1M")
                            && IntervalUtils.isSameMonth(latestTime, Long.parseLong(timestamp), marketType)
                            && latest < Long.parseLong(timestamp)) {
                        ((Map) subscriptionDataIndex.get(key)).remove(String.valueOf(latestTime));
                        List buffer = (List) dataBuffers.get(key);
                        buffer.remove(((List) dataBuffers.get(key)).size() - 1);
                    }
                }
                // The record is appended and indexed at its new position, size − 1, which keeps
                // both maps in step.
                dataBuffers.computeIfAbsent(key, (Function<String, List>) absentKey -> new ArrayList<>());
                ((List) dataBuffers.get(key)).add(record);
                ((Map) subscriptionDataIndex.get(key)).put(timestamp, ((List) dataBuffers.get(key)).size() - 1);
            }
            updated = 1;
        }
        // For "1M", when the newest bar is in the same month as the code's last trade but on
        // another day, its time, date and update time are moved to the last trade time. Days are
        // compared in the HK zone for HK and the New York zone for other markets.
        if (interval.equals("1M")) {
            Map indexMap = (Map) subscriptionDataIndex.get(key);
            long latest = Long.parseLong(String.valueOf(((List) ((Map<String, Integer>) indexMap).entrySet().stream()
                    .sorted(Map.Entry.comparingByValue(Comparator.reverseOrder())).map(Map.Entry::getKey)
                    .collect(Collectors.toList())).get(0)));
            Long latestTime = latest;
            String feedCode = StockCodeUtils.toFeedCode(code);
            Long lastTradeTime = MarketUtils.getLastTradeTime(dataCore.getSession(marketType).services, feedCode);
            boolean sameMonth = IntervalUtils.isSameMonth(latestTime, lastTradeTime, marketType);
            Calendar latestCalendar = Calendar.getInstance();
            Calendar tradeCalendar = Calendar.getInstance();
            if (marketType == Market.HK) {
                latestCalendar.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
                tradeCalendar.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
            } else {
                latestCalendar.setTimeZone(TimeZone.getTimeZone("America/New_York"));
                tradeCalendar.setTimeZone(TimeZone.getTimeZone("America/New_York"));
            }
            latestCalendar.setTimeInMillis(latest);
            tradeCalendar.setTimeInMillis(lastTradeTime);
            if ((latestCalendar.get(Calendar.YEAR) != tradeCalendar.get(Calendar.YEAR)
                    || latestCalendar.get(Calendar.MONTH) != tradeCalendar.get(Calendar.MONTH)
                    || latestCalendar.get(Calendar.DAY_OF_MONTH) != tradeCalendar.get(Calendar.DAY_OF_MONTH))
                    && sameMonth) {
                List buffer = (List) dataBuffers.get(key);
                ((ChartRecord) buffer.get(((List) dataBuffers.get(key)).size() - 1)).setTime(lastTradeTime);
                List buffer1 = (List) dataBuffers.get(key);
                ((ChartRecord) buffer1.get(((List) dataBuffers.get(key)).size() - 1)).setDate(lastTradeTime);
                List buffer2 = (List) dataBuffers.get(key);
                ((ChartRecord) buffer2.get(((List) dataBuffers.get(key)).size() - 1)).setUpdateTime(lastTradeTime);
            }
        }
        // updated becomes 1 after any record that was replaced or appended.
        if (updated != 0) {
            return (List) dataBuffers.get(key);
        }
        return null;
    }

    /**
     * Turns a futures code into the form the session uses. It returns a resolved code, the
     * sentinel "is future code" when the after-hours status is still "", or null when the code is
     * not a futures code or the session is missing.
     */
    public final String resolveFutureCode(String code, Market market) {
        SessionRegistry registry = this.dataCore;
        if (registry == null) {
            return null;
        }
        if (registry.getSession(MarketsHelper.toMarketType(market)) != null) {
            ProcessorConfig services = registry.getSession(MarketsHelper.toMarketType(market)).services;
            Pattern pattern = StockCodeUtils.pattern;
            double minPrice = services.getScheduler().minPrice;
            double maxPrice = services.getScheduler().maxPrice;
            MarketDataStore feed = services.getScheduler();
            // A code starting with "F" and ending in a month number 1 or 2 gives a root and a
            // month. The month picks the entry at month − 1 of the root's price-map list, sorted,
            // with the alias looked up first. For example, "FXYZ1" with list ["B","C","A"] gives
            // "XYZ.A". A root without a list keeps the code itself.
            Matcher matcher = Pattern.compile("^F(.*)([12]|1[12])$").matcher(code);
            String futureCode;
            if (matcher.find()) {
                String root = code.substring(matcher.start(1), matcher.end(1));
                int month = Integer.parseInt(code.substring(matcher.start(2), matcher.end(2)));
                String alias = (String) feed.nameAliasMap.get(root);
                List months = (List) feed.priceMap.get(alias == null ? root : alias);
                if (months == null) {
                    futureCode = code;
                } else {
                    int size = months.size();
                    int index = month - 1;
                    // A month beyond the list gives "", which the checks below treat as not a
                    // futures code.
                    if (size > index) {
                        ArrayList sortedMonths = new ArrayList<>(months);
                        Collections.sort(sortedMonths);
                        futureCode = root + "." + (String) sortedMonths.get(index);
                    } else {
                        futureCode = "";
                    }
                }
            } else {
                futureCode = "";
            }
            MarketDataStore feed1 = services.getScheduler();
            // The same lookup again, but with the "F" optional and giving null instead of the code
            // itself. Its result feeds the name mapping below.
            Matcher matcher1 = Pattern.compile("^F?(.*)([12]|1[12])$").matcher(code);
            String expandedCode;
            if (matcher1.find()) {
                String root = code.substring(matcher1.start(1), matcher1.end(1));
                int month = Integer.parseInt(code.substring(matcher1.start(2), matcher1.end(2)));
                String alias = (String) feed1.nameAliasMap.get(root);
                List months = (List) feed1.priceMap.get(alias == null ? root : alias);
                if (months != null) {
                    int size = months.size();
                    int index = month - 1;
                    if (size > index) {
                        ArrayList sortedMonths = new ArrayList<>(months);
                        Collections.sort(sortedMonths);
                        expandedCode = root + "." + (String) sortedMonths.get(index);
                    } else {
                        expandedCode = null;
                    }
                } else {
                    expandedCode = null;
                }
            } else {
                expandedCode = null;
            }
            String[] parts;
            if (expandedCode != null) {
                parts = expandedCode.split("\\.");
            } else {
                parts = null;
            }
            // When the root maps to a server code, status "0" returns that code with the month
            // part. Status "1" returns the name from findName with the month part. Any other
            // status falls through.
            if (parts != null && parts.length == 2) {
                String name = StockCodeUtils.findName(services, parts[0]);
                String mappedCode = StockCodeUtils.findCode(services, name != null ? name : parts[0]);
                if (mappedCode != null) {
                    // The after-hours market status decides which code form is used
                    String mappedFutureCode = mappedCode + "." + parts[1];
                    if (ahftMarketStatus.equals("0")) {
                        Log.i(DATA_CORE_TAG, "Future code: " + mappedFutureCode + "    ahftMktStatusHK: "
                                + ahftMarketStatus);
                        return mappedFutureCode;
                    }
                    if (ahftMarketStatus.equals("1")) {
                        String namedFutureCode = name + "." + parts[1];
                        Log.i(DATA_CORE_TAG, "Future code:  " + namedFutureCode + "    ahftMktStatusHK:  "
                                + ahftMarketStatus);
                        return namedFutureCode;
                    }
                }
            }
            // With any known status, the first lookup's result is returned. With status "" a
            // non-empty result yields the sentinel, so callers queue the request until
            // onAhftMarketStatus records a status and flushes.
            if (futureCode != null && !futureCode.isEmpty() && !ahftMarketStatus.equals("")) {
                Log.i(DATA_CORE_TAG, "future code: ".concat(futureCode));
                return futureCode;
            }
            if (futureCode != null && !futureCode.equals("")) {
                return "is future code";
            }
        }
        return null;
    }

    /**
     * Resets tradeStatus and disposes the subscriber's previous status subscription, leaving a
     * null entry.
     */
    public void clearStatusForStock(String subscriber) {
        tradeStatus = "";
        if (this.subscriptionTasks.get(subscriber) != null) {
            ((Disposable) this.subscriptionTasks.get(subscriber)).dispose();
            this.subscriptionTasks.put(subscriber, null);
        }
    }

    /**
     * Registers the market type with the registry the first time, records its connected state, and
     * subscribes the ticker handler and the core-event dispatcher. It always returns the
     * registry's session for the type.
     */
    public final SessionController connectCoreEvent(Market marketType, Boolean isSnapshot,
            CoreEventCallback callback) {
        SessionRegistry registry = this.dataCore;
        if (registry != null && registry.getSession(marketType) == null && !isConnected(marketType)) {
            this.dataCore.registerMarket(marketType);
            if (hasOpenPeriod) {
                // With period rules, the type counts as connected only when connecting is enabled
                // and the period is open. Snapshot calls do not record it at all.
                Boolean enabled = connectEnabled && isConnectionOpen(marketType);
                if (!isSnapshot) {
                    connectedStates.put(marketType, enabled);
                }
            } else {
                Boolean enabled = connectEnabled;
                if (!isSnapshot) {
                    connectedStates.put(marketType, enabled);
                }
            }
            if (this.dataCore.getSessions() != null && this.dataCore.getEventRegistry() != null) {
                this.dataCore.getEventRegistry().subscribeTicker(new NssEventHandler(this, isSnapshot, marketType));
            }
            // An earlier core-event subscription for the market is disposed before the new one is
            // stored, so each market keeps one dispatcher.
            if (this.dataCore.getEventRegistry() != null) {
                if (coreEventSubs.get("coreEvent-" + marketType.toString()) != null) {
                    ((Disposable) coreEventSubs.get("coreEvent-" + marketType.toString())).dispose();
                }
                Disposable subscription = this.dataCore.getEventRegistry().subscribeDepth(marketType,
                        new CoreEventDispatcher(this, marketType, callback));
                coreEventSubs.put("coreEvent-" + marketType.toString(), subscription);
            }
        }
        SessionRegistry registry1 = this.dataCore;
        // A null registry throws NullPointerException here rather than returning null.
        Objects.requireNonNull(registry1);
        return registry1.getSession(marketType);
    }

    /**
     * Logs in, or just opens, the session of a market type. US_POST is checked under US_CORE's
     * enabled flag.
     */
    public final SessionController connectServerCore(Market marketType, LoginResponse response,
            boolean isSnapshot, CoreEventCallback callback) {
        if (this.dataCore == null) {
            this.dataCore = SessionRegistry.getInstance();
        }
        String name = marketType.toString();
        boolean enabled = isMarketEnabled(Market.valueOf(name.equals("US_POST") ? "US_CORE" : name));
        SessionController session = null;
        if (!enabled) {
            // The first call with FALSE registers the market and records its connected state. The
            // second call then finds the session and only returns it.
            if (connectCoreEvent(marketType, Boolean.FALSE, callback) != null) {
                session = connectCoreEvent(marketType, isSnapshot, callback);
            }
            response.setMarket(marketType.toString());
            // A login command goes out only when the period is open, connecting is enabled and the
            // request is not a snapshot. Otherwise the session's events are attached and an
            // NSS_LOGIN_SUCCESS LoginEvent is dispatched on the global event bus directly.
            if (isConnectionOpen(marketType) && session != null && connectEnabled && !isSnapshot) {
                session.sendCommand(this.host, this.userName, response);
            } else {
                String currentHost = this.host;
                String currentUserName = this.userName;
                getDomain();
                getPath();
                session.attachEvents();
                if (currentHost != null && currentUserName != null) {
                    session.services.getPool();
                    LoginEvent loginEvent = new LoginEvent(LoginEvent.NSS_LOGIN_SUCCESS, session.market.toString(),
                            response);
                    GlobalHolder.session.eventBus.dispatch(loginEvent);
                }
            }
            return session;
        }
        // When the market is already enabled, a login is sent only if connectedStates does not yet
        // mark the type as connected.
        if (isConnectionOpen(marketType) && this.dataCore != null && !isConnected(marketType) && connectEnabled) {
            Boolean connected = Boolean.TRUE;
            if (!isSnapshot) {
                connectedStates.put(marketType, connected);
            }
            this.dataCore.getSession(marketType).sendCommand(this.host, this.userName, response);
        }
        SessionRegistry registry = this.dataCore;
        if (registry != null && registry.getSessions() != null && this.dataCore.getSessions().hasSession(marketType)) {
            return this.dataCore.getSession(marketType);
        }
        return null;
    }

    public final void checkPendingTasks() {
        if (connectEnabled && queuedTasks.size() > 0) {
            DeviceCheck.check(queuedTasks.get(0));
            throw null;
        }
    }

    /**
     * Builds the chart stream handler. Each event is handled on the executor: code 921 events are
     * merged into the bar buffers and delivered when something changed, and a non-streaming mode's
     * stream is closed after its data arrives.
     */
    public final MessageHandler createChartHandler(String subscriber, Market market, Listener listener,
            String mode, boolean isSnapshot) {
        return event -> {
            try {
                ThreadPools.executor.submit(() -> {
                    Market marketType = MarketsHelper.toMarketType(market);
                    String stateKey = subscriber + "|" + market.toString();
                    // The subscriber counts as inactive when its state is missing, or is FALSE for
                    // this same market. An inactive non-snapshot subscriber is unsubscribed
                    // through unsubscribeQuote.
                    boolean inactive = true;
                    if (subscriberStates.get(stateKey) != null) {
                        List state = (List) subscriberStates.get(stateKey);
                        if ((Boolean) state.get(0)
                                || (Market) ((List) subscriberStates.get(stateKey)).get(1) != market) {
                            inactive = false;
                        }
                    }
                    if (inactive && !isSnapshot) {
                        unsubscribeQuote(subscriber, market);
                    }
                    if (event.getCode() == 921) {
                        if (event.getName().equals(subscriber + "-quoteDataSubscribeRaw")) {
                            event.setData(event.getPayload());
                            listener.onResult(event);
                        } else {
                            String name;
                            if (event.getName().contains(postPrefix)) {
                                event.setMarket(Market.US_POST.toString());
                                name = event.getName().replace(postPrefix, "");
                            } else {
                                name = event.getName().contains(prePrefix) ? event.getName().replace(prePrefix, "")
                                        : event.getName().replace(corePrefix, "");
                            }
                            event.setName(name);
                            Boolean updated = Boolean.FALSE;
                            ConcurrentHashMap converted = new ConcurrentHashMap<>();
                            new ConcurrentHashMap<>();
                            // The payload maps code to interval to value. List values are merged
                            // under "subscriber|MARKET|code" and replaced by the whole merged
                            // buffer; any non-list value also counts as an update.
                            if (event.getPayload() instanceof HashMap) {
                                Map payload = (Map) event.getPayload();
                                ConcurrentHashMap byCode = new ConcurrentHashMap<>(payload);
                                for (Iterator iterator = byCode.keySet().iterator(); iterator.hasNext();) {
                                    String code = (String) iterator.next();
                                    Map intervals = (Map) byCode.get(code);
                                    ConcurrentHashMap byInterval = new ConcurrentHashMap<>(intervals);
                                    String clientCode = DataUtil.toClientCode(market, code, this);
                                    for (Iterator iterator1 = byInterval.keySet().iterator(); iterator1.hasNext();) {
                                        String interval = (String) iterator1.next();
                                        new CopyOnWriteArrayList<>();
                                        if (byInterval.get(interval) instanceof List) {
                                            List records = (List) byInterval.get(interval);
                                            CopyOnWriteArrayList recordCopy = new CopyOnWriteArrayList<>(records);
                                            List merged = mergeChartData(stateKey + "|" + code, recordCopy, interval,
                                                    MarketsHelper.toMarketType(market), code);
                                            if (merged != null) {
                                                updated = Boolean.TRUE;
                                                byInterval.put(interval, merged);
                                            }
                                            continue;
                                        }
                                        updated = Boolean.TRUE;
                                    }
                                    // Results are keyed by client code. Unlike the other handlers,
                                    // a code mapping to "" is kept.
                                    converted.put(clientCode, byInterval);
                                }
                                event.setData(converted);
                            }
                            // The listener hears nothing when every list merged to null, for
                            // example when the lists were empty.
                            if (updated) {
                                listener.onResult(event);
                            }
                        }
                    }
                    // For a streaming request in a mode other than "STREAM_SNAP", the first event
                    // sets the flag to TRUE. Any later event then closes the main and raw streams
                    // before marking anything.
                    if (!isSnapshot && !mode.equals("STREAM_SNAP") && chartDataSubscribed.get(stateKey) != null
                            && (Boolean) chartDataSubscribed.get(stateKey)) {
                        dataCore.getStreamRegistry().closeStream(subscriber + "---" + market.toString(), marketType);
                        dataCore.getStreamRegistry().closeStream(subscriber + "-quoteDataSubscribeRaw", marketType);
                        return;
                    }
                    if (!mode.equals("STREAM_SNAP")) {
                        chartDataSubscribed.put(stateKey, Boolean.TRUE);
                    }
                });
            } catch (Exception e) {
                Log.e(DATA_CORE_TAG, "Receive ChartData JSON Data Error: " + e.toString());
            }
        };
    }

    /**
     * Stops the sessions and clears the market type's flags, but only when the market is enabled.
     * connectEnabled is turned off for every market.
     */
    public final void disconnectMarketTask(Market market) {
        if (isMarketEnabled(market)) {
            Log.i(DATA_CORE_TAG, "disconnect server:  " + market);
            Market marketType = MarketsHelper.toMarketType(market);
            SessionRegistry registry = this.dataCore;
            if (registry != null && registry.getSession(marketType) != null) {
                // Once the requested type's session exists, every enabled session among US_PRE,
                // US_CORE and HK gets postUpdate(false), not only the requested one.
                Market usPre = Market.US_PRE;
                if (isDataEnabled(usPre) && this.dataCore.getSession(usPre) != null) {
                    this.dataCore.getSession(usPre).postUpdate(false);
                }
                Market usCore = Market.US_CORE;
                if (isDataEnabled(usCore) && this.dataCore.getSession(usCore) != null) {
                    this.dataCore.getSession(usCore).postUpdate(false);
                }
                Market hk = Market.HK;
                if (isDataEnabled(hk) && this.dataCore.getSession(hk) != null) {
                    this.dataCore.getSession(hk).postUpdate(false);
                }
            }
            Boolean disabled = Boolean.FALSE;
            connectedStates.put(marketType, disabled);
            connectionFlags.put(marketType, disabled);
            connectedStates.put(marketType, disabled);
            connectionFlags.put(marketType, disabled);
            connectEnabled = disabled;
        }
    }

    /**
     * Builds the quote stream handler. Each event is handled on the executor: stopped subscribers
     * are unsubscribed and code 901 events are rekeyed by client code for the listener.
     */
    public final MessageHandler createQuoteHandler(Listener listener, String subscriber, Market market,
            boolean isSnapshot) {
        return event -> ThreadPools.executor.submit(() -> {
            try {
                String stateKey = subscriber + "|" + market.toString();
                // A subscriber with no recorded state, or marked [FALSE] for this same market, is
                // unsubscribed, though the event is still delivered.
                if (subscriberStates.get(stateKey) != null) {
                    List state = (List) subscriberStates.get(stateKey);
                    if (!(Boolean) state.get(0)) {
                        List currentState = (List) subscriberStates.get(stateKey);
                        if ((Market) currentState.get(1) == market) {
                            unsubscribeQuote(subscriber, market);
                        }
                    }
                } else {
                    unsubscribeQuote(subscriber, market);
                }
                if (event.getCode() == 901) {
                    // Raw mirror events keep their payload as data. Other events are renamed like
                    // in the sort handler, and codes that map to "" are dropped.
                    if (event.getName().equals(subscriber + "-quoteDataSubscribeRaw")) {
                        event.setData(event.getPayload());
                    } else {
                        String name;
                        if (event.getName().contains(postPrefix)) {
                            event.setMarket(Market.US_POST.toString());
                            name = event.getName().replace(postPrefix, "");
                        } else {
                            name = event.getName().contains(prePrefix) ? event.getName().replace(prePrefix, "")
                                    : event.getName().replace(corePrefix, "");
                        }
                        event.setName(name);
                        if (isSnapshot) {
                            unsubscribeQuote(subscriber, market);
                        }
                        HashMap converted = new HashMap<>();
                        Map payload = (Map) event.getPayload();
                        for (String code : (Set<String>) payload.keySet()) {
                            Map fields = (Map) payload.get(code);
                            String clientCode = DataUtil.toClientCode(market, code, this);
                            if (!clientCode.isEmpty()) {
                                converted.put(clientCode, fields);
                            }
                        }
                        event.setData(converted);
                    }
                    listener.onResult(event);
                }
            } catch (Exception e) {
                Log.e(DATA_CORE_TAG, "Receive DataEvent JSON Data Error: " + e.toString());
            }
            // This sits outside the try, so a snapshot is unsubscribed even when conversion
            // failed.
            if (isSnapshot) {
                unsubscribeQuote(subscriber, market);
            }
        });
    }

    /**
     * Runs stopMarket on the executor.
     */
    public final void stopMarketAsync(MarketRegion region) {
        ThreadPools.executor.submit(() -> {
            stopMarket(region);
        });
    }

    /**
     * Steps every region with a recorded state from one side of its period to the other. Entering
     * a region connects it and stops its timer; leaving it stops the region and restarts the
     * timer.
     */
    public final void checkConnectionPeriods() {
        for (Map.Entry entry : (Set<Map.Entry>) connectionPeriodStates.entrySet()) {
            MarketRegion region = (MarketRegion) entry.getKey();
            if (connectionPeriodStates.get(region) != null) {
                boolean wasInPeriod = (Boolean) ((List) connectionPeriodStates.get(region)).get(1);
                // Index 1 holds whether the region was inside its period on the last check. Only a
                // change fires the report, the callback and the connect or stop, so repeated
                // checks inside a period do nothing more.
                if (isInConnectionPeriod(region)) {
                    ((List) connectionPeriodStates.get(region)).set(0, Boolean.FALSE);
                    ((List) connectionPeriodStates.get(region)).set(1, Boolean.TRUE);
                    if (!wasInPeriod) {
                        int code = SessionEvent.CONNECTION_PERIOD_REACHED;
                        reportError(new SessionEvent(code, "ConnectionPeriodReached", region.toString(),
                                new ConnectionTimeoutMessage()), "Connection period reached!");
                        CoreEventCallback callback = eventListener;
                        if (callback != null) {
                            callback.onCoreEvent(new SessionEvent(code, "ConnectionPeriodReached", region.toString(),
                                    new PeriodReachedNoticeAlt()));
                        }
                        Log.i(DATA_CORE_TAG, "Connection period reached!" + region);
                        // connectCoreAsync and stopMarketAsync run on the executor. The loop only
                        // sets values in existing lists and timers, so the map it iterates keeps
                        // its keys.
                        connectCoreAsync(region);
                        cancelConnectionTimer(region);
                    }
                    continue;
                }
                ((List) connectionPeriodStates.get(region)).set(0, Boolean.TRUE);
                ((List) connectionPeriodStates.get(region)).set(1, Boolean.FALSE);
                if (wasInPeriod) {
                    reportError(new SessionEvent(SessionEvent.OUT_OF_CONNECTION_PERIOD, "OutOfConnectionPeriod",
                            region.toString(), new OutOfPeriodNoticeAlt()), "Out of connection period!");
                    CoreEventCallback callback = eventListener;
                    if (callback != null) {
                        callback.onCoreEvent(new SessionEvent(SessionEvent.OUT_OF_CONNECTION_PERIOD,
                                "OutOfConnectionPeriod", region.toString(), new ConnectionTimeoutMessageDefault()));
                    }
                    Log.i(DATA_CORE_TAG, "Out of connection period!" + region);
                    stopMarketAsync(region);
                    startConnectionTimer(region);
                }
            }
        }
    }

    /**
     * Cancels the subscriber's repeating snapshot and stores null, so a later cancel finds nothing
     * to do.
     */
    public final void cancelAutoSnapshot(String subscriber) {
        if (autoSnapshotTimers.get(subscriber) != null) {
            Log.i(DATA_CORE_TAG, "auto snapshot subscribe cancelled");
            ((Timer) autoSnapshotTimers.get(subscriber)).cancel();
            ((Timer) autoSnapshotTimers.get(subscriber)).purge();
            autoSnapshotTimers.put(subscriber, null);
        }
    }

    /**
     * Reads connectedStates, so it reflects logins sent by this class rather than connectionFlags.
     */
    public final boolean isConnected(Market marketType) {
        if (connectedStates.get(marketType) != null) {
            Boolean state = (Boolean) connectedStates.get(marketType);
            if (state) {
                return true;
            }
        }
        return false;
    }

    /**
     * Subscribes quotes by attaching an observer to the session. Every exception is caught and
     * logged.
     */
    public final void subscribeQuoteBody(String subscriber, String domain, String path, String extra,
            boolean isSnapshot, Listener listener, Market market, List codes, List fieldIds) {
        try {
            if (!isValidSubscriberName(subscriber)) {
                return;
            }
            String domainValue = domain != null ? domain : "";
            String pathValue = path != null ? path : "";
            String extraValue = extra != null ? extra : "";
            // As in chartSubscribeBody, this reduces to !connectEnabled && !isSnapshot, and then
            // the request is queued as priority 0.
            if ((isSnapshot && !isMarketEnabled(Market.US_PRE) && !isMarketEnabled(Market.US_CORE)
                    && !isMarketEnabled(Market.US_POST) && !isMarketEnabled(Market.HK) || !connectEnabled)
                    && !isSnapshot) {
                Request request = new Request(0, subscriber, listener, market, codes, fieldIds, domainValue,
                        pathValue, extraValue, isSnapshot);
                pendingTasks.add(request);
                return;
            }
            // A streaming request is checked against the limits, and a null fieldIds list throws
            // here into the catch below.
            if (!isSnapshot) {
                int fieldCount = fieldIds.size();
                if (!checkSubscriptionLimits(subscriber, market, codes.size(), fieldCount)) {
                    return;
                }
            }
            if (isAlreadySubscribed(subscriber, market)) {
                return;
            }
            SessionController session = getOrCreateClient(market, new NullCoreEventListener());
            Market marketType = MarketsHelper.toMarketType(market);
            new ArrayList<>();
            ArrayList resolvedCodes = new ArrayList<>();
            // Unlike the chart body, an SH or SZ code that fails the pattern is skipped and the
            // rest go on. "HK" and "US" pass through unchanged; other codes go through
            // DataUtil.toServerCode.
            for (String code : (List<String>) codes) {
                String resolved = resolveFutureCode(code, market);
                if (resolved != null && !resolved.isEmpty() && !resolved.equals("is future code")) {
                    resolvedCodes.add(resolved);
                    continue;
                }
                if (resolved != null && resolved.equals("is future code")) {
                    Request request = new Request(0, subscriber, listener, market, codes, fieldIds, domain, path,
                            extra, isSnapshot);
                    pendingTasks.add(request);
                    if (!isMarketEnabled(market)) {
                        connectMarket(market);
                    }
                    return;
                }
                if (market.equals(Market.HK)) {
                    resolvedCodes.add(code);
                    continue;
                }
                if (market.equals(Market.SH)) {
                    String shCode = DataUtil.toShCode(code);
                    Pattern pattern = StockCodeUtils.pattern;
                    if (Pattern.compile("^S(H|Z).\\d{6}$").matcher(shCode).matches()) {
                        resolvedCodes.add(shCode);
                        continue;
                    }
                    Log.e(DATA_CORE_TAG, "invalid A Share Code");
                    continue;
                }
                if (market.equals(Market.SZ)) {
                    String szCode = DataUtil.toSzCode(code);
                    Pattern pattern = StockCodeUtils.pattern;
                    if (Pattern.compile("^S(H|Z).\\d{6}$").matcher(szCode).matches()) {
                        resolvedCodes.add(szCode);
                        continue;
                    }
                    Log.e(DATA_CORE_TAG, "invalid A Share Code");
                    continue;
                }
                if (!code.equals("HK") && !code.equals("US")) {
                    resolvedCodes.add(DataUtil.toServerCode(code, this));
                    continue;
                }
                resolvedCodes.add(code);
            }
            SubscriberKey subscriberKey = new SubscriberKey(subscriber, listener);
            if (!subscriberKeys.contains(subscriberKey)) {
                subscriberKeys.add(subscriberKey);
            }
            ArrayList state = new ArrayList<>();
            state.add(Boolean.TRUE);
            state.add(market);
            subscriberStates.put(subscriber + "|" + market.toString(), state);
            activeSubscriptions.put(subscriber + "|" + market.toString(), market);
            // With a null session the subscriber is recorded as active but no observer is
            // attached. The observer is keyed by market type, not by the requested market.
            if (session != null) {
                if (coreEventSubs.get("quoteSubscribe-" + marketType + "-" + subscriber) != null) {
                    ((Disposable) coreEventSubs.get("quoteSubscribe-" + marketType + "-" + subscriber)).dispose();
                }
                session.services.getPool().sortSubject.subscribe(new QuoteSubscribeObserver(this, marketType,
                        subscriber, market, session, listener, resolvedCodes, domain, path, fieldIds, extra,
                        isSnapshot));
            }
        } catch (Exception e) {
            Log.e(DATA_CORE_TAG, "quoteSubscribe Error: " + e.toString());
        }
    }

    public void subscribeChart(String subscriber, Listener listener, Market market, List codes, String period,
            Integer range, String mode, boolean sessionCombine, boolean tradingDayOnly, AdjustType adjustType) {
        subscribeChartWithOptions(subscriber, listener, market, codes, period, range, mode, sessionCombine,
                tradingDayOnly, adjustType, false, false);
    }

    /**
     * Sort counterpart of subscribeQuoteBody. Here the limit and duplicate checks come before the
     * queue test, and the subscriber is recorded as active before the session is fetched.
     */
    public final void sortSubscribeBody(String subscriber, String domain, String path, boolean skipLimitCheck,
            Market market, int size, List fieldList, boolean isSnapshot, Listener listener, String category,
            int reqId, List sortFieldIds, String sort, int from, List filters, List customCodes,
            boolean isCommonIndustrySort) {
        if (!isValidSubscriberName(subscriber)) {
            return;
        }
        String domainValue = domain != null ? domain : "";
        String pathValue = path != null ? path : "";
        // size stands in for the code count in the limit check.
        if (!skipLimitCheck && !checkSubscriptionLimits(subscriber, market, size, fieldList.size())) {
            return;
        }
        if (isAlreadySubscribed(subscriber, market)) {
            return;
        }
        QuoteSubscriptionParams sortSubscriber = new QuoteSubscriptionParams("SortSubscriber@SortTwo");
        // Reduces to !connectEnabled && !isSnapshot, in which case the request is queued as
        // priority 2 with all its options.
        if ((isSnapshot && !isMarketEnabled(Market.US_PRE) && !isMarketEnabled(Market.US_CORE)
                && !isMarketEnabled(Market.US_POST) && !isMarketEnabled(Market.HK) || !connectEnabled)
                && !isSnapshot) {
            Request request = new Request(2, subscriber, listener, market, domainValue, pathValue, category, reqId,
                    fieldList, sortFieldIds, sort, from, size, filters, customCodes, skipLimitCheck, isSnapshot,
                    isCommonIndustrySort);
            pendingTasks.add(request);
            return;
        }
        SubscriberKey subscriberKey = new SubscriberKey(subscriber, listener, null);
        if (!subscriberKeys.contains(subscriberKey)) {
            subscriberKeys.add(subscriberKey);
        }
        ArrayList state = new ArrayList<>();
        state.add(Boolean.TRUE);
        state.add(market);
        subscriberStates.put(subscriber + "|" + market.toString(), state);
        activeSubscriptions.put(subscriber + "|" + market.toString(), market);
        // As in the quote path, a null session leaves the subscriber recorded as active with no
        // observer attached.
        SessionController session = getOrCreateClient(market, new VoidCoreEventListener());
        if (session != null) {
            if (coreEventSubs.get("sortQuoteSubscribe-" + market + "-" + subscriber) != null) {
                ((Disposable) coreEventSubs.get("sortQuoteSubscribe-" + market + "-" + subscriber)).dispose();
            }
            session.services.getPool().sortSubject.subscribe(new SortQuoteSubscriber(this, market, subscriber,
                    session, domain, path, category, reqId, fieldList, sortFieldIds, sort, from, size, filters,
                    customCodes, sortSubscriber, skipLimitCheck, isSnapshot, isCommonIndustrySort, listener));
        }
    }

    public void subscribeChartWithOptions(String subscriber, Listener listener, Market market, List codes,
            String period, Integer range, String mode, boolean sessionCombine, boolean tradingDayOnly,
            AdjustType adjustType, boolean isSnapshot, boolean isDelay) {
        submitChartSubscribe(subscriber, sessionCombine, listener, market, codes, period, range, mode, null,
                tradingDayOnly, isSnapshot, isDelay, adjustType);
    }

    public final void loginAsync(String userId, String password, ResultCallback callback) {
        ThreadPools.executor.submit(() -> {
            loginTask(userId, password, callback);
        });
    }

    public void unsubscribeChartSimple(String subscriber, Market market) {
        unsubscribeChart(market, subscriber, false);
    }

    /**
     * Removes the subscriber's chart on the caller's thread and releases exactly one chartAck
     * permit on either return. chartSubscribeProcess relies on that permit to continue.
     */
    public final void unsubscribeChartForSnapshot(String subscriber, Market market) {
        isMarketEnabled(market);
        ArrayList codes = new ArrayList<>();
        new StockListSubscribeParamsAlt(codes);
        Market marketType = MarketsHelper.toMarketType(market);
        SessionRegistry registry = this.dataCore;
        boolean hasSession;
        if (registry != null && registry.getSessions() != null) {
            hasSession = this.dataCore.getSessions().hasSession(marketType);
            ArrayList state = new ArrayList<>();
            state.add(Boolean.FALSE);
            state.add(market);
            subscriberStates.put(subscriber + "|" + market.toString(), state);
            activeSubscriptions.remove(subscriber + "|" + market.toString());
            if (this.dataCore.getSessions().findSession(marketType) != null) {
                ChartSubscriberController controller = this.dataCore.getSessions().findSession(marketType)
                        .chartController;
                String streamName = subscriber + "---" + market.toString();
                ChartSubscription chartSubscription = (ChartSubscription) controller.subscriptions.get(streamName);
                if (chartSubscription != null) {
                    chartSubscription.cancel();
                    controller.subscriptions.remove(streamName);
                }
            }
            this.dataCore.getStreamRegistry().closeStream(subscriber + "---" + market.toString(), marketType);
        } else {
            hasSession = false;
        }
        // Without a registry or a session, the maps are left as they are except for the state
        // written above when there is a registry, and the permit is still released.
        if (!hasSession) {
            Log.i(DATA_CORE_TAG, "chartUnsubscribe null");
            chartAck.release();
            return;
        }
        clearChartData(subscriber);
        subscriberKeys.removeIf((Predicate<SubscriberKey>) entryKey -> isSubscriberMatch(subscriber, entryKey));
        chartAck.release();
    }

    /**
     * Schedules repeating chart snapshots every intervalSeconds × 1000 ms, or sends one "SNAP"
     * request when the interval is 0 or less.
     */
    public void subscribeChartAutoSnapshot(String subscriber, Listener listener, Market market, List codes,
            String period, int range, boolean sessionCombine, boolean tradingDayOnly, boolean isDelay,
            int intervalSeconds) {
        Objects.toString(market);
        Objects.toString(codes);
        if (intervalSeconds > 0) {
            cancelAutoSnapshot(subscriber);
            ChartDataRequest chartDataRequest = new ChartDataRequest(subscriber, listener, market, codes, period,
                    range, sessionCombine, tradingDayOnly, isDelay, intervalSeconds);
            timer = new Timer();
            ChartRequestTimerTask chartRequestTask = new ChartRequestTimerTask(this, chartDataRequest);
            autoSnapshotTimers.put(subscriber, timer);
            timer.scheduleAtFixedRate(chartRequestTask, 0L, intervalSeconds * 1000);
        } else {
            submitChartSubscribe(subscriber, sessionCombine, listener, market, codes, period, range, "SNAP", "",
                    tradingDayOnly, true, isDelay, null);
        }
    }

    /** The last chart request of each subscriber, which loadHistory sends again. */
    private final Map<String, Runnable> chartRequests = new ConcurrentHashMap<>();

    /** Subscribes the codes' bars of the period (mode "STREAM_SNAP" streams, "SNAP" once) and keeps the request. */
    public void requestChart(String subscriber, Listener listener, Market market, List codes, String period,
            int range, String mode, boolean sessionCombine, boolean isSnapshot, AdjustType adjustType) {
        // The request is kept as a Runnable so loadHistory can send it again with the same
        // arguments; tradingDayOnly and isDelay are fixed at false.
        Runnable request = () -> subscribeChartWithOptions(subscriber, listener, market, codes, period, range, mode,
                sessionCombine, false, adjustType, isSnapshot, false);
        chartRequests.put(subscriber, request);
        request.run();
    }

    /** The request of accounts without the new core: snapshots (every intervalSeconds when above 0), delayed below member level 1. */
    public void requestChartLegacy(String subscriber, Listener listener, Market market, List codes, String period,
            int range, boolean sessionCombine, boolean tradingDayOnly, int memberLevel, int intervalSeconds) {
        // A memberLevel below 1 makes the request delayed, so 0 gives delayed data and 1 does not.
        Runnable request = () -> subscribeChartAutoSnapshot(subscriber, listener, market, codes, period, range,
                sessionCombine, tradingDayOnly, memberLevel < 1, intervalSeconds);
        chartRequests.put(subscriber, request);
        request.run();
    }

    /** Drops the subscriber's chart and sends its last request again, so the bars come anew. */
    public void loadHistory(String subscriber, Market market) {
        // Only a subscriber that went through requestChart or requestChartLegacy has a kept
        // request. The unsubscribe is queued on the executor before the request is sent again.
        Runnable request = chartRequests.get(subscriber);
        if (request != null) {
            unsubscribeChart(market, subscriber, false);
            request.run();
        }
    }

    /** Same as loadHistory: the request kept says which kind it was. */
    public void loadHistoryLegacy(String subscriber, Market market) {
        loadHistory(subscriber, market);
    }
}
