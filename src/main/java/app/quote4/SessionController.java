/*
 * Runs one market's quote session: the constructor picks that market's live server, builds a
 * ProcessorConfig and the quote, sort and chart subscriber controllers, and registers itself with
 * the feed source it is given. registerServices merges the market's catalog configs and loads its
 * handler sets, while loadCommonLists fills the scheduler's trading-day and code lists from text
 * responses read by parseTradingDays. sendCommand clears cached quote and chart state, attaches
 * the event subscriptions once, and then dispatches a login-success event. connect builds the
 * socket link lazily and opens it only when quote info exists. destroy posts a close task and
 * disposes each of the four subscription handles that is set.
 */
package app.quote4;

import android.util.Log;

import app.asa.AsaInitiator;
import app.cache.ChartCache;
import app.event.DataEvent;
import app.event.LoginEvent;
import app.feed.DefaultSessionSettings;
import app.feed.FilteredCatalogHolder;
import app.feed.HandlerRegistry;
import app.feed.HkSourceConfigs;
import app.feed.ProductCatalogHolder;
import app.feed.ServerConfigs;
import app.feed.SourceConstants;
import app.feed.UsSourceConfigs;
import app.market.MarketsHelper;
import app.model2.ProcessorConfig;
import app.network.SocketConnection;
import app.shared.GlobalHolder;
import market.Market;
import data.pair.ValueFlag;
import io.reactivex.disposables.Disposable;
import login.LoginResponse;
import net.dorrira.NssConnection;
import quote.MarketDataStore;
import app.concurrent.ThreadPools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

public final class SessionController {
    public final QuoteSubscriberController listeners;
    public final SortSubscriberController sortController;
    public final ChartSubscriberController chartController;
    public final ProcessorConfig services;
    public AsaInitiator user;
    public final Market market;
    /**
     * Set to "init" by attachEvents and cleared by reset.
     */
    public String status = "";
    public final DefaultFeedSource app;
    /**
     * Guards attachEvents so its subscriptions are made once per instance; nothing in this class
     * sets it back to false.
     */
    public boolean initialized = false;
    public int sessionState = 0;
    /**
     * Both counters are zeroed by reset.
     */
    public int connectCount = 0;
    public int errorCount = 0;
    public final Timer timer = new Timer();
    /**
     * Handles for live subscriptions; each one is disposed before it is replaced, and again in
     * destroy.
     */
    public Disposable marketStatusSubscription = null;
    public Disposable sessionSubscription = null;
    public Disposable eventSubscription = null;
    public Disposable tradeSubscription = null;


    /**
     * Returns the static DefaultFeedSource instance rather than the app field given to the
     * constructor, so forMarket looks up sibling controllers through that shared instance.
     */
    public final DefaultFeedSource getOwner() {
        return DefaultFeedSource.instance;
    }

    /**
     * Returns an empty list for a null or empty response, for fewer than four lines, or when the
     * fourth line has no comma. Example: a fourth line "x, 5| 7|abc" yields [5, 7], and "abc" is
     * logged and skipped.
     */
    public final ArrayList parseTradingDays(String url) {
        String response = services.getEventBus().socket.fetch(url);
        if (response == null || response.equals("")) {
            return new ArrayList();
        }
        List rows = Arrays.asList(response.split("\n"));
        if (rows.size() <= 3) {
            return new ArrayList();
        }
        // the fourth line holds comma separated fields, the second one a "|" separated list of days
        List cols = Arrays.asList(((String) rows.get(3)).split(","));
        if (cols.size() <= 1) {
            return new ArrayList();
        }
        String[] vals = ((String) cols.get(1)).split("\\|");
        ArrayList result = new ArrayList();
        for (String val : vals) {
            try {
                // Trimming lets entries padded with spaces or a trailing carriage return still
                // parse; any other non-numeric entry is dropped, so the list can be shorter than
                // the number of fields.
                result.add(Long.parseLong(val.trim()));
            } catch (NumberFormatException e) {
                Log.e("getTradingDay NumberFormatException", e.toString());
            }
        }
        return result;
    }

    public final SessionController forMarket(Market mode) {
        return this.getOwner().getSessionController(mode);
    }

    /**
     * Only lists that are still empty are fetched, so once data has arrived, repeated calls make
     * no more requests. US_PRE and US_CORE share one US list and HK uses its own; any other market
     * leaves orderList as it is.
     */
    public final void loadCommonLists() {
        MarketDataStore store = this.services.getScheduler();
        if (store.orderList.size() == 0) {
            Objects.toString(this.market);
            if (this.market != Market.US_PRE && this.market != Market.US_CORE) {
                if (this.market == Market.HK) {
                    ArrayList h = this.parseTradingDays("https://quotes-hk.example/content/trade/commonList.php?code=17");
                    this.services.getScheduler().orderList = h;
                }
            } else {
                ArrayList h = this.parseTradingDays("https://quotes-us.example/uscontentPre/common/commonList.php?code=87");
                this.services.getScheduler().orderList = h;
            }
        }

        // fill hkCodeList if empty and market == HK
        if (this.market == Market.HK) {
            if (store.hkCodeList.size() == 0) {
                Objects.toString(this.market);
                ArrayList code = this.parseTradingDays("https://quotes-hk.example/content/trade/commonList.php?code=65");
                this.services.getScheduler().hkCodeList = code;
            }

            // fill hkTradeList if empty and market == HK
            if (store.hkTradeList.size() == 0) {
                Objects.toString(this.market);
                ArrayList trade = this.parseTradingDays("https://quotes-hk.example/content/trade/commonList.php?code=75");
                this.services.getScheduler().hkTradeList = trade;
            }
        }
    }

    /**
     * The services object is created and given its server before the subscriber controllers, which
     * receive this controller; registration with a is skipped when a is null.
     */
    public SessionController(Market m, DefaultFeedSource a, AsaInitiator u, boolean status) {
        this.app = a;
        this.market = m;
        this.services = new ProcessorConfig(this);
        // The market's live server: HK, the US pre/post session server, or the US core server.
        this.services.setListener(m == Market.HK ? HkSourceConfigs.hkLiveConfig
                : m == Market.US_PRE || m == Market.US_POST ? ServerConfigs.usPreLiveConfig
                : UsSourceConfigs.usLiveConfig);
        this.user = u;
        this.listeners = new QuoteSubscriberController(this);
        this.sortController = new SortSubscriberController(this);
        this.chartController = new ChartSubscriberController(this);
        if (a != null) {
            a.register(this);
        }
    }

    /**
     * Because initialized is set first, this body runs at most once per instance. On that run, any
     * earlier handle is disposed before it is replaced: login events come through subscribeIndex,
     * connection events through subscribeOrders, and the stream through the channel's buildStream.
     */
    public final void attachEvents(){
        if (!this.initialized) {
            this.initialized = true;
            this.status = "init";
            Log.i("NssCore", "init, attach events");
            if (this.sessionSubscription != null) {
                this.sessionSubscription.dispose();
            }

            this.sessionSubscription = this.services.getBuffer().subscribeIndex(this.market, new LoginEventHandler(this));
            if (this.eventSubscription != null) {
                this.eventSubscription.dispose();
            }

            this.eventSubscription = this.services.getBuffer().subscribeOrders(this.market, new ConnectionEventHandler(this));
            if (this.tradeSubscription != null) {
                this.tradeSubscription.dispose();
            }

            this.tradeSubscription = this.services.getChannel().buildStream(this.market, new SubscribeHandler(this));
        }
    }

    /**
     * Clears scheduler data and resets the chart cache counter and maps before attaching events,
     * so the login event below starts from empty caches. With a null cmd or params the method
     * stops after this reset.
     */
    public final void sendCommand(String cmd, String params, LoginResponse response) {
        this.services.getScheduler().clearAll();
        ChartCache repo = this.services.getMonitor();
        repo.counter = 0;
        repo.entriesByCode.clear();
        repo.subscribersById.clear();
        attachEvents();
        if (cmd == null || params == null) {
            return;
        }

        app.network.MarketDataStore mode = this.services.getEventBus().requests;
        Log.e("CommandController", cmd + "  | " + params);
        try {
            // A response built from cmd and params stands in when none is passed; any exception
            // while building or dispatching is logged and swallowed.
            if (response == null) {
                response = new LoginResponse(cmd, params);
            }

            // Throws NullPointerException when the request symbol cache has no config; the catch
            // logs it, and no login event is dispatched.
            Objects.requireNonNull(mode.symbolCache.config);
            LoginEvent loginEvent = new LoginEvent(LoginEvent.HTTP_LOGIN_SUCCESS, response.getData(), response);
            // Dispatched on the global session's event bus, not on this controller's services.
            GlobalHolder.session.eventBus.dispatch(loginEvent);
        } catch (Exception e) {
            Log.e("CommandController", e.toString(), e);
        }
    }

    /**
     * Acts only for US_PRE and US_CORE; any other market returns with nothing changed. It disposes
     * the previous handle and closes the stream kept under the fixed internal key on this
     * controller's channel, then opens one under that same key on _iproduct's channel.
     */
    public final void subscribeMarketStatus(ProcessorConfig _iproduct, Market _imkt) {
        if (_imkt == Market.US_PRE || _imkt == Market.US_CORE) {
            ArrayList _list1 = new ArrayList(Collections.singletonList("US"));
            ArrayList _list2 = new ArrayList(Collections.singletonList("302"));
            SubscribeParams params = new SubscribeParams(_list1, _list2);
            if (this.marketStatusSubscription != null) {
                this.marketStatusSubscription.dispose();
            }

            this.services.getChannel().closeStream("quoteDataSubscribe-market-status-us-internal", _imkt);
            MessageHandler onMessage = (msg) -> {

                try {
                    String result = MarketsHelper.parseQuoteStatus(msg);
                    // Only non-empty parsed statuses reach the pool's codeSubject; a parse error
                    // is logged and that message is dropped.
                    if (result != null && !result.isEmpty()) {
                        _iproduct.getPool().codeSubject.update(result);
                    }
                } catch (Exception e) {
                    Log.e("NssCore", e.toString(), e);
                }

            };
            this.marketStatusSubscription = _iproduct.getChannel().getOrCreateStream(onMessage, new DataEvent(DataEvent.QUOTE_DATA_SUBSCRIBE, "quoteDataSubscribe-market-status-us-internal", _imkt.toString(), params));
        }
    }

    /** Forgets the failed connection attempts before the connection is opened again. */
    public final void reset() {
        this.connectCount = 0;
        this.errorCount = 0;
        this.status = "";
    }

    /**
     * Posts a CloseSessionTask carrying _u to the main-thread handler, so the close work runs
     * later on the main thread and not inside this call.
     */
    public final void postUpdate(boolean _u) {
        CloseSessionTask task = new CloseSessionTask(this, _u);
        ThreadPools.mainHandler.post(task);
    }

    /**
     * The link is created only when none exists, configured from the socket's config and pointed
     * back at the socket, so later calls reuse it.
     */
    public final void connect() {
        if (this.services.getEventBus().socket.link == null) {
            Log.i("NssCore", "init connection");
            SocketConnection socket = this.services.getEventBus().socket;
            Market mode = socket.mode;
            socket.link = new NssConnection(mode);
            socket.link.configure(socket.config);
            socket.link.socket = socket;
        }

        // Connects only when quote info exists, using 9999 retries, the info's symbol and the
        // owner's enabled flag; otherwise it only logs.
        if (this.services.getQuoteInfo() != null) {
            Log.i("NssCore", "user object exists");
            NssConnection nss = this.services.getEventBus().socket.link;
            nss.maxRetries = 9999;
            this.services.getQuoteInfo();
            this.services.getSessionKey();
            String userList = this.services.getQuoteInfo().getSymbol();
            boolean flag = this.app.enabled;
            nss.connect(new ValueFlag(userList, flag));
        } else {
            Log.i("NssCore", "user object is null");
        }
    }

    /**
     * initialized stays true after this, so a later attachEvents on the same instance does not
     * subscribe again.
     */
    public final void destroy() {
        Log.i("NssCore", "destroy session");
        this.postUpdate(true);
        Log.i("NssCore", "unsubscribe events");
        if (this.marketStatusSubscription != null) {
            this.marketStatusSubscription.dispose();
        }

        if (this.sessionSubscription != null) {
            this.sessionSubscription.dispose();
        }

        if (this.eventSubscription != null) {
            this.eventSubscription.dispose();
        }

        if (this.tradeSubscription != null) {
            this.tradeSubscription.dispose();
        }
    }

    /**
     * Merging happens before buildIndex and handler loading after it. HK merges five configs and
     * loads three handler sets; a market that matches no branch gets only the index built from the
     * default settings.
     */
    public final void registerServices(Market mode) {
        ProcessorConfig item = this.services;

        if (mode == Market.US_CORE) {
            item.mergeConfig(UsSourceConfigs.usSource458);
        } else if (mode == Market.US_PRE) {
            item.mergeConfig(ServerConfigs.usCatalog);
        } else if (mode == Market.HK) {
            item.mergeConfig(HkSourceConfigs.hkSource108);
            item.mergeConfig(FilteredCatalogHolder.filteredCatalog);
            item.mergeConfig(ProductCatalogHolder.catalog);
            item.mergeConfig(SourceConstants.quoteSource108);
            item.mergeConfig(HkSourceConfigs.hkSourceDefault);
        }

        item.buildIndex(DefaultSessionSettings.instance);
        if (mode == Market.US_CORE) {
            item.loadSettings(HandlerRegistry.extendedHandlers);
        } else if (mode == Market.US_PRE) {
            item.loadSettings(HandlerRegistry.extendedHandlersAlt);
        } else if (mode == Market.HK) {
            item.loadSettings(HandlerRegistry.primaryHandlers);
            item.loadSettings(HandlerRegistry.indexedHandlers);
            item.loadSettings(HandlerRegistry.indexedHandlersAlt);
        }
    }
}
