/*
 * Fetches, subscribes to and parses market quotes for several markets, and turns them into
 * QuoteRecord lists that a fragment base class hands to refresh or _refreshUI. sendRequestForTrade
 * sorts codes into Hong Kong, A-share, grey-market and other buckets, and sends each bucket its
 * own way: HTTP requests on background threads, a WebSocket client, snapshot commands, or
 * subscriptions on a shared QuoteDataCore for US codes. Results return through the data-core
 * listener or through network callbacks that store a raw reply in a field and post a message, and
 * mHandlerQuoteIntegrate maps each what-code to a parse and refresh step. US core quotes are
 * cached per code and, while a pre- or post-market session is active, held for up to ten seconds
 * until matching extended-hours fields arrive, so both can be merged into one record. init must
 * run first, because the account flags it copies from AccountState decide several branches.
 */
package com.talrotia.library.external;

import android.os.Bundle;
import app.login.SessionStore;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.android.util.AuthenticationUtils;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.QuoteCountDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteBaseFragment;
import com.talrotia.library.network.wss.WssQuoteClient;
import com.talrotia.library.volley.Response;

import app.ui.AppBridge;
import app.ui.AppLog;
import quote.core.QuoteCacheKeys;
import quote.core.ApiModelRegistry;
import quote.core.CoreConnectionManager;
import quote.core.UsCacheKeys;
import app.event.DataEvent;
import app.quote2.DefaultFeedSource;
import listener.DataCoreListener;
import market.Market;
import network.ResponseError;
import quote.QuoteItem;
import app.quote.QuoteRecord;
import app.quote3.QuoteDataCore;
import res.UrlKeys;
import model2.ItemContainer;
import model2.NamedStore;
import app.core.UsCoreHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

@Keep
public abstract class QuoteIntegrate extends QuoteBaseFragment {
    /**
     * Static, so every instance shares it: processSSResult sets it to 2 when a record's last price
     * is at least 1000 and to 3 otherwise, and the broker-rate, average-price and
     * traded-difference fields are formatted with it. Example: a last price of 1250 gives 2
     * decimals, and a later record without field 34 still uses 2.
     */
    public static int nominalDependentDecimalPlaces = 3;
    /**
     * Message what-codes posted to mHandlerQuoteIntegrate; the handler picks the parse or refresh
     * step by these values.
     */
    public static final int MULTIQUOTE_ASHARE_DATA = 200003;
    public static final int MULTIQUOTE_GLOBAL_DATA = 300004;
    public static final int MULTI_QUOTE_GM_DATA = 400005;
    public static final int MULTI_QUOTE_US_DATA = 500006;
    /**
     * Raw A-share reply, written by the callback in sendRequestForAShareFromEtt just before
     * MULTIQUOTE_ASHARE_DATA is posted and read when that message runs; a second reply that lands
     * before the first message is handled overwrites it.
     */
    private String ashareResponse;
    private String gmResponse;
    public static String SECURITIES_ENQUIRY_URL = "";
    /**
     * Empty means unset: sendRequestForGlobal falls back to DEFAULT_SECURITIES_INFORMATION_URL
     * when this has length zero.
     */
    public static String SECURITIES_INFORMATION_URL = "";
    public static final String DEFAULT_SECURITIES_ENQUIRY_URL = "https://apidev.quotes.example/i/sec/query";
    public static final String DEFAULT_SECURITIES_INFORMATION_URL = "https://apidev.quotes.example/i/sec/info";
    /**
     * Account flags copied from AccountState by init; until init runs they are false, which sends
     * removeRequest and sendRequestForHKStock down their branches for isSS being false.
     */
    public boolean isSS = false;
    public boolean isRT = false;
    public boolean isDL = false;
    public boolean isUSSS = false;
    public boolean isUSRT = false;
    public boolean isUSDL = false;
    /**
     * Last parsed quote time, written by the callbacks started in sendRequestForHKStock and
     * sendMultiQuoteDate.
     */
    public String times = "";

    //US Core cache for pre/post fusion
    private final Map<String, Map<String, Object>> usCoreCache = new HashMap<>();
    /**
     * Latest extended-hours field map per code, filled by updateCache only while prePostActive is
     * true; mergeFields overlays its last, change and ratio values onto the core map.
     */
    private final Map<String, Map<String, Object>> usPrePostCache = new HashMap<>();
    /**
     * Core maps held back while waiting for the matching pre/post map; an entry leaves when it is
     * merged or when its wait reaches US_PRE_POST_TIMEOUT_MS.
     */
    private final Map<String, Map<String, Object>> usPendingCore = new HashMap<>();
    /**
     * Time in ms at which a code first went pending; it is set only once, so repeated core updates
     * do not restart the ten-second wait.
     */
    private final Map<String, Long> usPendingStart = new HashMap<>();
    /**
     * Set by requestUsPrePostIfNeeded when it makes a pre- or post-market subscription; while
     * true, onData may hold core data back and updateCache sends maps with field 477 or 494 to
     * usPrePostCache.
     */
    private boolean prePostActive = false;
    /**
     * Pending core data older than this is dropped without producing a record. Example: a code
     * pending since 12000 ms with still no pre/post map at 22000 ms is removed.
     */
    private static final long US_PRE_POST_TIMEOUT_MS = 10000L;

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * creates the fragment, and every branch below runs there; network and data-core callbacks
     * post messages here instead of calling refresh themselves.
     */
    public Handler mHandlerQuoteIntegrate = new Handler() {
        public void handleMessage(Message msg) {
            List ASharelist;
            switch (msg.what) {
                // 11113 is posted by onData with TimeStamp and TradeStatus extras, and 7777777 by
                // the Hong Kong tick and bid/ask callbacks; both only forward to _refreshUI.
                case 11113:
                    _refreshUI(msg);
                    break;
                // Parses whatever ashareResponse holds when the message runs, not when it was
                // posted.
                case MULTIQUOTE_ASHARE_DATA:
                    ASharelist = processAShareResponse(ashareResponse);
                    refresh((ArrayList) ASharelist);
                    break;
                case MULTI_QUOTE_GM_DATA:
                    ASharelist = processGreyMarketResponse(gmResponse);
                    refresh((ArrayList) ASharelist);
                    break;
                case MULTIQUOTE_GLOBAL_DATA:
                    // Failed requests carry an Error key and are dropped here, so the error path
                    // makes no refresh or UI call.
                    if (!msg.getData().containsKey("Error"))
                        _refreshUI(msg);
                    break;
                case MULTI_QUOTE_US_DATA:
                    // msg.obj is the record list built in onData and is passed on unchanged.
                    ArrayList<QuoteRecord> records = (ArrayList) msg.obj;
                    QuoteIntegrate.this.refresh(records);
                    break;
                case 7777777:
                    _refreshUI(msg);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Receives every US core, pre-market and post-market subscription made in this class, since
     * each subscribe call here passes this same listener.
     */
    private DataCoreListener quoteDataModel = new DataCoreListener() {
        @Override
        public void onData(DataEvent event) {
            // Only received quote data is handled. The payload maps each code to its field map.
            if (event != null && event.getData() != null && event.getCode() == DataEvent.QUOTE_DATA_RECEIVED) {
                // One list collects all records built from this event, so a single
                // MULTI_QUOTE_US_DATA message carries them together.
                ArrayList<QuoteRecord> records = new ArrayList<>();
                Map<String, Object> data = (Map<String, Object>) event.getData();
                boolean hasRecords = false;
                for (String code : data.keySet()) {
                    Map<String, Object> fields = (Map<String, Object>) data.get(code);
                    // Skips codes found in neither codes nor usCodes and diverts the US entry, so
                    // only watched codes other than US reach the cache below.
                    if (!codes.contains(code) && !usCodes.contains(code) || code.equals("US")) {
                        // "US" 条目携带服务器时间与交易状态
                        if ("US".equals(code)) {
                            Bundle bundle = new Bundle();
                            // serverTimestamps is a comma list and only its second item is
                            // forwarded. Example: a,b,c puts b under TimeStamp; a single item puts
                            // nothing.
                            if (fields.containsKey("serverTimestamps")) {
                                String timestamps = (String) fields.get("serverTimestamps");
                                if (!TextUtils.isEmpty(timestamps)) {
                                    String[] parts = timestamps.split(",");
                                    if (parts.length > 1) {
                                        bundle.putString("TimeStamp", parts[1]);
                                    }
                                }
                            }
                            // Field 302, in whatever id form toFieldId gives for the current mode,
                            // becomes the shared UsCoreHelper.tradeStatus that mergeFields, the
                            // pending check below and requestUsPrePostIfNeeded all read.
                            if (fields.containsKey(UsCoreHelper.toFieldId("302", UsCoreHelper.isRawFieldMode()))) {
                                UsCoreHelper.tradeStatus = MarketDataUtils.getMapString(fields, UsCoreHelper.toFieldId("302", UsCoreHelper.isRawFieldMode()));
                                bundle.putString("TradeStatus", UsCoreHelper.tradeStatus);
                            }
                            // The bundle is posted even when it holds neither key.
                            Message message = Message.obtain();
                            message.what = 11113;
                            message.setData(bundle);
                            mHandlerQuoteIntegrate.sendMessage(message);
                        }
                        continue;
                    }
                    // The cache is updated first because mergeFields reads only the caches, not
                    // this event's fields.
                    updateCache(code, fields);
                    // Holds data back only when pre/post is active, the status is N, P, C or R,
                    // and no extended map for this code has arrived; once any pre/post map exists,
                    // later core updates merge at once.
                    boolean waitForPrePost = prePostActive && isUsPrePostTradingStatus(UsCoreHelper.tradeStatus);
                    // 盘前/盘后数据未到时先挂起，等待合并
                    if (waitForPrePost && !usPrePostCache.containsKey(code)) {
                        usPendingCore.put(code, usCoreCache.get(code));
                        if (!usPendingStart.containsKey(code)) {
                            usPendingStart.put(code, System.currentTimeMillis());
                        }
                        continue;
                    }
                    // Each merge appends one record, and the whole list built so far is passed to
                    // AppSession.addQuoteItems.
                    Map<String, Object> merged = mergeFields(code);
                    setReturnData(merged, records, UsCoreHelper.isRawFieldMode());
                    AppSession.addQuoteItems(records);
                    hasRecords = !records.isEmpty();
                    usPendingCore.remove(code);
                }
                // 挂起超时则丢弃，盘前/盘后数据已到则合并
                if (!usPendingCore.isEmpty()) {
                    long now = System.currentTimeMillis();
                    // Iterates a copy of the keys because entries are removed inside the loop;
                    // removing while iterating the live key set would throw
                    // ConcurrentModificationException.
                    for (String code : new ArrayList<>(usPendingCore.keySet())) {
                        Long start = usPendingStart.get(code);
                        // Timeout is checked before the merge, so a code whose pre/post map
                        // arrives after ten seconds is dropped even though that map is now cached.
                        if (start != null && now - start >= US_PRE_POST_TIMEOUT_MS) {
                            usPendingCore.remove(code);
                            usPendingStart.remove(code);
                            continue;
                        }
                        if (usPrePostCache.containsKey(code)) {
                            Map<String, Object> merged = mergeFields(code);
                            setReturnData(merged, records, UsCoreHelper.isRawFieldMode());
                            AppSession.addQuoteItems(records);
                            hasRecords = !records.isEmpty();
                            usPendingCore.remove(code);
                            usPendingStart.remove(code);
                        }
                    }
                }
                // No message is sent when nothing was built, so a status-only or pending-only
                // event leaves the display untouched.
                if (hasRecords) {
                    Message message = Message.obtain();
                    message.what = MULTI_QUOTE_US_DATA;
                    message.obj = records;
                    mHandlerQuoteIntegrate.sendMessage(message);
                }
            }
        }
    };

    /**
     * Only hides the loading indicator.
     */
    public void dealWithErrorResponse() {
        setLoadingVisibility(false);
    }

    @Override
    public void handleUI(HashMap stockDetail) {
    }

    @Override
    public void handleQuoteStruct(NamedStore namedStore, HashMap stockDetail) {
    }

    /**
     * Builds records per container item, keeping only names listed in codes, and calls refresh
     * once per item that produced any; items that are not containers give null and are skipped.
     */
    @Override
    public void _refresh(List<QuoteItem> quoteItems) {
        for (QuoteItem item : quoteItems) {
            ArrayList<QuoteRecord> res = processSSResult(item, codes);
            if (res != null && res.size() > 0)
                refresh(res);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * Must run before isSS and the other flags are read, since they stay false until then.
     */
    @Keep
    protected void init() {
        isSS = AccountState.isSS();
        isRT = AccountState.isRT();
        isDL = AccountState.isDL();
        isUSSS = AccountState.isUSSS();
        isUSRT = AccountState.isUSRT();
        isUSDL = AccountState.isUSDL();
    }

    /**
     * Default only hides loading; overrides receive every parsed list from the handler and from
     * _refresh.
     */
    @Keep
    public void refresh(ArrayList<QuoteRecord> items) {
        setLoadingVisibility(false);
    }

    /**
     * Re-subscribes the core US key with the common field ids; it does nothing for an empty list
     * or outside realtime mode.
     */
    public void reSubscribeDataCoreLibrary(List<String> codes) {
        if (codes.isEmpty()) return;
        QuoteDataCore quoteDataCore = CoreConnectionManager.getInstance().getOrCreateCore();
        if (UsCoreHelper.isRealtimeMode()) {
            quoteDataCore.unsubscribeQuote(UsCacheKeys.usQuoteKey, Market.US_CORE);
            quoteDataCore.subscribeQuoteSimple(UsCacheKeys.usQuoteKey, quoteDataModel, Market.US_CORE, codes, Arrays.asList(UsCoreHelper.commonFieldIds));
        }
    }

    /**
     * Both filterCodes calls remove their matches from addMarketCodes, so the list passed to
     * updateCodeLists at the end no longer holds grey-market or US codes. Example: GM.8, 0005,
     * US.X ends as just 0005.
     */
    public void removeRequest(List<String> addMarketCodes, List<String> chnNames) {
        if (existCodes(addMarketCodes, "GM")) {
            // GM codes lose the GM. prefix before the WebSocket unsubscribe, the same form
            // sendRequestForGM subscribes with.
            List<String> filteredCodes = filterCodes(addMarketCodes, QuoteIntegrate::isGreyMarket);
            filteredCodes.replaceAll(code -> code.startsWith("GM.") ? code.replace("GM.", "") : code);
            WssQuoteClient.unsubscribe(filteredCodes, chnNames);
        }
        if (existCodes(addMarketCodes, "US")) {
            // Removes every US code from addMarketCodes; US quotes are then stopped per
            // subscription key rather than per code.
            filterCodes(addMarketCodes, QuoteIntegrate::isUSMarket);
            QuoteDataCore quoteDataCore = CoreConnectionManager.getInstance().getOrCreateCore();
            if (UsCoreHelper.isRealtimeMode()) {
                quoteDataCore.unsubscribeQuote(UsCacheKeys.usQuoteKey, Market.US_CORE);
                // Pre and post keys are cleared only when MainHelper.getBFlag() is true, the same
                // flag requestUsPrePostIfNeeded checks before subscribing them.
                if (MainHelper.getBFlag()) {
                    quoteDataCore.unsubscribeQuote(UsCacheKeys.usPreQuoteKey, Market.US_PRE);
                    quoteDataCore.unsubscribeQuote(UsCacheKeys.usPostQuoteKey, Market.US_POST);
                }
            } else {
                quoteDataCore.unsubscribeSimple(UsCacheKeys.usQuoteKey);
                if (MainHelper.getBFlag()) {
                    quoteDataCore.unsubscribeSimple(UsCacheKeys.usPreQuoteKey);
                    quoteDataCore.unsubscribeSimple(UsCacheKeys.usPostQuoteKey);
                }
            }
        }
        if (isSS)
            RequestCommand.updateCodeLists(addMarketCodes, chnNames);
    }

    /**
     * Passes isRealTime as true, so in non-realtime mode a quote model key is chosen instead of a
     * watchlist-collapse key.
     */
    public void sendRequestForGlobal(List<String> codes, List<String> fields, boolean isRT) {
        sendRequestForGlobal(codes, fields, isRT, true);
    }

    /**
     * Packs fields and isRT into the varargs tag, which sendRequestForTrade reads back as the
     * field list and flag for the other-market bucket; is2ndDepth is false.
     */
    public void sendRequestForTrade(List<String> codes, List<String> fields, boolean isRT) {
        sendRequestForTrade(codes, fields, isRT, false, fields, isRT);
    }

    /**
     * US codes go to the data core only when isRT is true, while every code, US included, also
     * goes out in one HTTP information request.
     */
    public void sendRequestForGlobal(List<String> codes, List<String> fields, boolean isRT, boolean isRealTime) {
        List<String> usCodes = new ArrayList<>();
        List<String> otherCodes = new ArrayList<>();
        for (String code : codes) {
            if (isUSMarket(code)) {
                usCodes.add(code);
            } else {
                otherCodes.add(code);
            }
        }
        // US codes are listed first. Example: 0005 and US.AAPL give US.AAPL,0005; with no codes
        // the result is empty and no HTTP request is sent.
        String allCodes = usCodes.isEmpty() ? String.join(",", otherCodes) : otherCodes.isEmpty() ? String.join(",", usCodes)
                : String.join(",", usCodes) + "," + String.join(",", otherCodes);
        // Only with isRT and at least one US code: shows loading, subscribes the core key, then
        // calls requestUsPrePostIfNeeded, which reads the trade status known now; if no US status
        // entry has reached onData yet, pre/post stays off until a later call.
        if (isRT && !usCodes.isEmpty()) {
            setLoadingVisibility(true);
            QuoteDataCore quoteDataCore = CoreConnectionManager.getInstance().getOrCreateCore();
            if (UsCoreHelper.isRealtimeMode()) {
                quoteDataCore.unsubscribeQuote(UsCacheKeys.usQuoteKey, Market.US_CORE);
                quoteDataCore.subscribeQuoteSimple(UsCacheKeys.usQuoteKey, quoteDataModel, Market.US_CORE, usCodes, fields);
            } else {
                int apiModel = UsCoreHelper.getRefreshMode();
                // isRealTime selects the quote model or the watchlist-collapse model.
                // AccountState.isUsRealtime() then selects the plain key or its Dl variant within
                // that model.
                String quoteUsModel = isRealTime ? (AccountState.isUsRealtime()) ? QuoteCacheKeys.quoteUsKey
                        : QuoteCacheKeys.quoteUsDlKey : (AccountState.isUsRealtime()) ? QuoteCacheKeys.wlUsStockCollapseKey
                        : QuoteCacheKeys.wlUsStockCollapseDlKey;
                // The same US key is released first, then subscribed again with this code list and
                // the model found for the chosen key.
                quoteDataCore.unsubscribeSimple(UsCacheKeys.usQuoteKey);
                quoteDataCore.subscribeQuoteInternal(UsCacheKeys.usQuoteKey, quoteDataModel, Market.US_CORE,
                        ApiModelRegistry.getApiModel(quoteUsModel),
                        usCodes, new HashMap<>(), apiModel);
            }

            //盘前盘后
            requestUsPrePostIfNeeded(usCodes);
        }

        if (!TextUtils.isEmpty(allCodes)) {
            String reqCode = SECURITIES_INFORMATION_URL;
            if (reqCode.length() == 0) reqCode = DEFAULT_SECURITIES_INFORMATION_URL;
            // The success reply travels as Json in the bundle to the MULTIQUOTE_GLOBAL_DATA
            // branch, which hands the message to _refreshUI.
            final Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("Json", response);
                    msg.setData(bundle);
                    msg.what = MULTIQUOTE_GLOBAL_DATA;
                    mHandlerQuoteIntegrate.sendMessageDelayed(msg, 0);
                }
            };
            Response.ErrorListener errorListener =
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(ResponseError response) {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("Error", "");
                            msg.setData(bundle);
                            msg.what = MULTIQUOTE_GLOBAL_DATA;
                            mHandlerQuoteIntegrate.sendMessage(msg);
                        }
                    };
            // Request body is the joined codes plus the authToken from SessionStore; a missing
            // token is appended as the text null by string concatenation.
            RequestCommand.send4StringCommon(listener, errorListener,
                    reqCode, "s=" + allCodes + "&d=" +
                            (String) SessionStore.values.get("authToken"));
        }
    }

    /**
     * Routes each bucket from separateCodeList; tag must hold a field list at index 0 and a
     * Boolean at index 1 whenever the other-market bucket is non-empty, or the casts fail. For
     * that bucket tag[1] becomes isRT and this isRT becomes isRealTime.
     */
    public void sendRequestForTrade(List<String> codes, List<String> fields, boolean isRT,
                                    boolean is2ndDepth, Object... tag) {
        List<List<String>> codeList = separateCodeList(codes);
        List<String> hkCodes = codeList.get(0);
        List<String> AShareCodes = codeList.get(1);
        List<String> trdCodes = codeList.get(2);
        List<String> GMCodes = codeList.get(3);
        // Each helper is reached only for a non-empty bucket, which sendRequestForHKStock needs
        // because it reads codes.get(0).
        if (hkCodes.size() > 0) {
            sendRequestForHKStock(hkCodes, fields, isRT, is2ndDepth);
        }
        if (AShareCodes.size() > 0) {
            // sendRequestForAShareFromEtt appends 201 and 311 to fields before returning, so the
            // GM request below also sees those ids when both buckets are present.
            sendRequestForAShareFromEtt(AShareCodes, fields);
        }
        if (trdCodes.size() > 0) {
            sendRequestForGlobal(trdCodes, (List<String>) tag[0], (Boolean) tag[1], isRT);
        }
        if (GMCodes.size() > 0) {
            sendRequestForGM(GMCodes, fields);
        }
    }

    /**
     * The order of tests settles overlaps: A-share first, then Hong Kong, then grey market, and
     * everything else, US codes included, goes to the other bucket. Example: SH.600000 to A-share,
     * 00700 to HK, GM.1234 to GM, US.AAPL to other. The result always holds four lists in the
     * order HK, A-share, other, GM, and a null input gives four empty lists.
     */
    private List<List<String>> separateCodeList(List<String> codes) {
        List<String> hkCodes = new ArrayList<>();
        List<String> AShareCodes = new ArrayList<>();
        List<String> trdCodes = new ArrayList<>();
        List<String> GMCodes = new ArrayList<>();
        List<List<String>> codesList = new ArrayList<>();
        if (codes != null) {
            String code;
            for (int i = 0; i < codes.size(); i++) {
                code = codes.get(i);
                if (isAShare(code)) {
                    AShareCodes.add(code);
                } else if (isHKId(code)) {
                    hkCodes.add(code);
                } else if (isGreyMarket(code)) {
                    GMCodes.add(code);
                } else {
                    trdCodes.add(code);
                }
            }
        }
        codesList.add(hkCodes);
        codesList.add(AShareCodes);
        codesList.add(trdCodes);
        codesList.add(GMCodes);
        return codesList;
    }

    /**
     * Any code containing GM anywhere matches, not only codes with the GM. prefix.
     */
    public static boolean isGreyMarket(String code) {
        if (code.contains("GM"))
            return true;
        return false;
    }

    /**
     * N, P, C and R count as extended-hours states; requestUsPrePostIfNeeded subscribes
     * post-market data for the first three and pre-market data for R.
     */
    private boolean isUsPrePostTradingStatus(String tradeStatus) {
        return "N".equals(tradeStatus) || "P".equals(tradeStatus) || "C".equals(tradeStatus) || "R".equals(tradeStatus);
    }

    /**
     * Starts from a new map holding the core values, so callers can change the result without
     * touching the cache. With pre/post active and a matching status, up to three core values are
     * replaced: status R maps 477, 478, 479 onto 34, 40, 36, while N, P and C map 494, 495, 496
     * instead. A missing extended key leaves the core value in place.
     */
    private Map<String, Object> mergeFields(String key) {
        Map<String, Object> merged = new HashMap<>();
        Map<String, Object> coreMap = usCoreCache.get(key);
        if (coreMap != null) merged.putAll(coreMap);
        if (prePostActive && isUsPrePostTradingStatus(UsCoreHelper.tradeStatus)) {
            Map<String, Object> extend = usPrePostCache.get(key);
            if (extend != null) {
                boolean isPrepare = "R".equals(UsCoreHelper.tradeStatus);
                String extendLastKey = UsCoreHelper.toFieldId(isPrepare ? "477" : "494", UsCoreHelper.isRawFieldMode());
                String extendChangeKey = UsCoreHelper.toFieldId(isPrepare ? "478" : "495", UsCoreHelper.isRawFieldMode());
                String extendChangeRatioKey = UsCoreHelper.toFieldId(isPrepare ? "479" : "496", UsCoreHelper.isRawFieldMode());
                String lastKey = UsCoreHelper.toFieldId("34", UsCoreHelper.isRawFieldMode());
                String changeKey = UsCoreHelper.toFieldId("40", UsCoreHelper.isRawFieldMode());
                String changeRatioKey = UsCoreHelper.toFieldId("36", UsCoreHelper.isRawFieldMode());
                if (extend.containsKey(extendLastKey)) merged.put(lastKey, extend.get(extendLastKey));
                if (extend.containsKey(extendChangeKey)) merged.put(changeKey, extend.get(extendChangeKey));
                if (extend.containsKey(extendChangeRatioKey))
                    merged.put(changeRatioKey, extend.get(extendChangeRatioKey));
            }
        }
        return merged;
    }

    /**
     * Substring test, so existCodes with US matches the same codes isUSMarket does.
     */
    private boolean existCodes(List<String> addMarketCodes, String marketCode) {
        if (addMarketCodes == null) return false;
        for (int i = 0; i < addMarketCodes.size(); i++) {
            if (addMarketCodes.get(i).contains(marketCode))
                return true;
        }
        return false;
    }

    // 取出符合条件的代码，并从原列表中移除
    private List<String> filterCodes(List<String> addMarketCodes, Predicate<String> predicate) {
        // Walks backward so that removing index i never shifts an index still to be visited; the
        // returned list is therefore reversed. Example: GM.1, 0005, GM.2 returns GM.2, GM.1 and
        // leaves 0005 in the input.
        if (addMarketCodes == null) return new ArrayList<>();
        List<String> filteredCodes = new ArrayList<>();
        for (int i = addMarketCodes.size() - 1; i >= 0; i--) {
            String code = addMarketCodes.get(i);
            if (predicate.test(code)) {
                filteredCodes.add(code);
                addMarketCodes.remove(i);
            }
        }
        return filteredCodes;
    }

    /**
     * Sets prePostActive from the shared trade status and the bFlag: off when the flag is false,
     * when the status is empty, or when it is not N, P, C or R.
     */
    private void requestUsPrePostIfNeeded(List<String> usCodes) {
        final String status = UsCoreHelper.tradeStatus;
        if (!MainHelper.getBFlag()) {
            prePostActive = false;
            return;
        }
        if (TextUtils.isEmpty(status)) {
            prePostActive = false;
            return;
        }
        QuoteDataCore quoteDataCore = CoreConnectionManager.getInstance().getOrCreateCore();
        switch (status) {
            case "N":
            case "P":
            case "C":
                // N, P and C subscribe post-market fields.
                prePostActive = true;
                if (UsCoreHelper.isRealtimeMode()) {
                    // Realtime mode releases both extended keys before subscribing the post key;
                    // the non-realtime branch below releases only the post key.
                    quoteDataCore.unsubscribeQuote(UsCacheKeys.usPreQuoteKey, Market.US_PRE);
                    quoteDataCore.unsubscribeQuote(UsCacheKeys.usPostQuoteKey, Market.US_POST);
                    quoteDataCore.subscribeQuoteSimple(UsCacheKeys.usPostQuoteKey, quoteDataModel, Market.US_POST, usCodes, Arrays.asList(UsCoreHelper.postMarketFieldIds));
                } else {
                    // The plain or Dl model key is chosen by AccountState.isUsRealtime(); the last
                    // argument is 0 here, not the refresh mode used for the core subscription.
                    String usPostModel = (AccountState.isUsRealtime()) ? QuoteCacheKeys.usPostMarketKey : QuoteCacheKeys.usPostMarketDlKey;
                    quoteDataCore.unsubscribeSimple(UsCacheKeys.usPostQuoteKey);
                    quoteDataCore.subscribeQuoteInternal(UsCacheKeys.usPostQuoteKey, quoteDataModel, Market.US_POST,
                            ApiModelRegistry.getApiModel(usPostModel),
                            usCodes, new HashMap<>(), 0);
                }
                break;
            case "R":
                // R subscribes pre-market fields, and here both modes release both extended keys
                // first.
                prePostActive = true;
                if (UsCoreHelper.isRealtimeMode()) {
                    quoteDataCore.unsubscribeQuote(UsCacheKeys.usPreQuoteKey, Market.US_PRE);
                    quoteDataCore.unsubscribeQuote(UsCacheKeys.usPostQuoteKey, Market.US_POST);
                    quoteDataCore.subscribeQuoteSimple(UsCacheKeys.usPreQuoteKey, quoteDataModel, Market.US_PRE, usCodes, Arrays.asList(UsCoreHelper.preMarketFieldIds));
                } else {
                    String usPreModel = (AccountState.isUsRealtime()) ? QuoteCacheKeys.usPreMarketKey : QuoteCacheKeys.usPreMarketDlKey;
                    quoteDataCore.unsubscribeSimple(UsCacheKeys.usPreQuoteKey);
                    quoteDataCore.unsubscribeSimple(UsCacheKeys.usPostQuoteKey);
                    quoteDataCore.subscribeQuoteInternal(UsCacheKeys.usPreQuoteKey, quoteDataModel, Market.US_PRE,
                            ApiModelRegistry.getApiModel(usPreModel),
                            usCodes, new HashMap<>(), 0);
                }
                break;
            default:
                prePostActive = false;
                break;
        }
    }
    /**
     * Copies the incoming map into one cache per code, replacing any earlier map rather than
     * merging field by field. Core presence means any of 53, 52, 34, 49, 40 or 36, and pre/post
     * presence only 477 or 494. A map with neither is not cached, so mergeFields keeps using the
     * previous map.
     */
    private void updateCache(String key, Map<String, Object> data) {
        boolean isChs = UsCoreHelper.isRawFieldMode();
        boolean hasCore = data.containsKey(UsCoreHelper.toFieldId("53", isChs))
                || data.containsKey(UsCoreHelper.toFieldId("52", isChs))
                || data.containsKey(UsCoreHelper.toFieldId("34", isChs))
                || data.containsKey(UsCoreHelper.toFieldId("49", isChs))
                || data.containsKey(UsCoreHelper.toFieldId("40", isChs))
                || data.containsKey(UsCoreHelper.toFieldId("36", isChs));
        boolean hasPrePost = data.containsKey(UsCoreHelper.toFieldId("477", isChs))
                || data.containsKey(UsCoreHelper.toFieldId("494", isChs));
        // 盘前/盘后激活且含扩展字段（477、494）时写入扩展缓存，
        // 否则含常规字段时写入 Core 缓存。
        if (prePostActive && hasPrePost) {
            usPrePostCache.put(key, new HashMap<>(data));
        } else if (hasCore) {
            usCoreCache.put(key, new HashMap<>(data));
        }
    }

    /**
     * Without isSS, requests go out for the first code or the code list; with isSS the whole list
     * goes to one snapshot command.
     */
    private void sendRequestForHKStock(List<String> codes, List<String> fields, boolean isRT, boolean is2ndDepth) {
        AppLog.debug("Dev-2020_09_11", "-> sendRequestForHKStock");
        setLoadingVisibility(true);
        if (!isSS) {
            // Only the first code is used for the tick and bid/ask requests, so callers must pass
            // a non-empty list.
            final String code = codes.get(0);
            boolean requestTick = false;
            if (isRT) {
                // Tick data needs the isRT argument, the isRT field from init, and a quote source
                // that parses to a positive number; a non-numeric source parses to 0 and turns it
                // off.
                requestTick = this.isRT && StringUtil.parseInt(AppSession.getQuoteSource(), 0) > 0;
            }

            if (requestTick) {
                StringBuilder sb = new StringBuilder();
                // Query string for the tick request; level is 3 when AppBridge.isEnabledFlag() is
                // true and 2 otherwise.
                sb.append("sessionId=").append(AuthenticationUtils.getSessionId()).append("&code=").append(code)
                        .append("&userId=").append(AppSession.userId)
                        .append("&company=").append(AppSession.getUrl(UrlKeys.MARKET_ACTIVE_COMPANY, AppSession.companyCode))
                        .append("&level=").append(AppBridge.isEnabledFlag() ? "3" : "2");
                Response.Listener<List> listener = new Response.Listener<List>() {
                    @Override
                    public void onResponse(List response) {
                        // Outside demo mode an empty reply shows the expired message, and parsing
                        // still continues.
                        if (!AppSession.isDemoMode() && response != null && response.size() == 0) {
                            TradeMsgDialog.showExpiredMsg();
                        }
                        HashMap<String, Object> mapMobileInfo = MarketDataUtils.parseTimeAndRecords(response);
                        // A quote count of 0 shows QuoteCountDialog only when the source is 1 and
                        // the fragment is attached; the count is stored as the quote mode either
                        // way.
                        if (mapMobileInfo.containsKey("quotecount")) {
                            String s = (String) mapMobileInfo.get("quotecount");
                            if (isAdded() && "1".equals(AppSession.getQuoteSource())) {
                                if ("0".equals(s)) {
                                    new QuoteCountDialog(getContext()).show();
                                }
                            }
                            AppSession.setQuoteMode(s);
                        }
                        if (mapMobileInfo.containsKey("snapshot")) {
                            String sss = (String) mapMobileInfo.get("snapshot");
                            // Keeps only the first letter, upper-cased, and null or empty gives D.
                            // Example: delay gives D, snap gives S.
                            AppSession.snapshotMode = sss != null && sss.length() > 0 ? sss.substring(0, 1).toUpperCase() : "D";
                        }
                        if (mapMobileInfo.containsKey("time")) {
                            times = mapMobileInfo.get("time") != null ? mapMobileInfo.get("time").toString() : "";
                        }
                        // 7777777 reaches _refreshUI on the handler thread after times is set.
                        mHandlerQuoteIntegrate.sendMessage(Message.obtain(mHandlerQuoteIntegrate, 7777777));
                    }
                };
                RequestCommand.requestPlain(listener, null, AppSession.getUrl(UrlKeys.GET_TICK_UTILS_URL), sb.toString());
            } else {
                // is2ndDepth picks the trade-quote URL over the multi-quote URL; both requests run
                // on new threads.
                if (is2ndDepth) sendTradeQuote(codes);
                else sendMultiQuoteDate(codes);

                // Bid/ask request for the first code only; its callback parses the HK time into
                // times.
                if (isRT) {
                    AppLog.debug("Dev-2020_09_21", "RequestCommand.sendQuoteRequestBmp( //quoteBidAsk.php");
                    RequestCommand.requestWithCallback(new RefreshContentFragment.CodeListCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCodes(String[] codes) {
                            times = MarketDataUtils.parseTime(codes, "HK");
                            mHandlerQuoteIntegrate.sendMessage(Message.obtain(mHandlerQuoteIntegrate, 7777777));
                        }
                    }, AppSession.getUrl(UrlKeys.QUOTE_BMP, RequestCommand.bmpServer), code, "");
                }
            }
        } else {
            RequestCommand.sendSnapshotRequest(codes, fields, "2");
        }
    }

    /**
     * Needs at least six characters and an SH. or SZ. prefix. Example: SH.600000 matches, SH.1
     * does not.
     */
    public static boolean isAShare(String code) {
        if (code.length() >= 6 && code.startsWith("SH.")) {
            return true;
        } else if (code.length() >= 6 && code.startsWith("SZ.")) {
            return true;
        }
        return false;
    }

    /**
     * True for any code that Integer.parseInt accepts, signs included, or any code containing HKG.
     * Example: 00700 and -5 match, while 12345678901 overflows int, fails the parse and matches
     * only if it contains HKG.
     */
    public static boolean isHKId(String code) {

        boolean isHk = false;
        try {
            Integer.parseInt(code);
            isHk = true;
        } catch (NumberFormatException e) {
            isHk = false;
        }
        if (code.contains("HKG")) {
            return true;
        } else if (isHk) {
            return true;
        }
        return false;
    }

    /**
     * Substring match on US anywhere in the code; separateCodeList tests GM before this falls
     * through, but sendRequestForGlobal tests only this.
     */
    public static boolean isUSMarket(String code) {
        if (code.contains("US")) {
            return true;
        }
        return false;
    }

    /**
     * Strips every GM. occurrence from each code in place, changing the caller's list, before the
     * WebSocket subscribe.
     */
    private void sendRequestForGM(List<String> trdCodes, List<String> fields) {
        trdCodes.replaceAll(code -> code.startsWith("GM.") ? code.replace("GM.", "") : code);
        WssQuoteClient.subscribe(trdCodes, fields);
    }

    /**
     * Mode 1 uses the multi-quote URL and mode 2 a snapshot command; any other mode sends nothing.
     */
    private void sendRequestForAShare(List<String> codes, List<String> fields) {
        if (AccountState.getAShareMode() == 1)
            sendMultiQuoteDate(codes);
        else if (AccountState.getAShareMode() == 2)
            RequestCommand.sendSnapshotRequest(codes, fields, "2");
    }

    /**
     * Appends field ids 201 and 311 to the caller's list before the request, and
     * processAShareResponse maps them to beta and sigma; each call appends them again.
     */
    private void sendRequestForAShareFromEtt(List<String> codes, List<String> fields) {
        // Session values are read on the calling thread and captured for the worker thread.
        String ccds = (String) SessionStore.values.get("ccds");
        String authToken = (String) SessionStore.values.get("authToken");
        String tagU = AppSession.serverPath;
        fields.add("201");
        fields.add("311");
        new Thread() {
            @Override
            public void run() {
                // Host comes from the session ccds value and the path from AppSession.serverPath.
                String url = "https://" + ccds + "/" + tagU + "/StreamServer/QuoteSearchServlet";
                String reqCode = "code=" + changeCodesToString(codes)
                        + "&fieldid=" + changeCodesToString(fields)
                        + "&token=" + authToken;
                final Response.Listener<String> listener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stores the raw text and posts an empty message for the handler to parse
                        // later; failures are ignored, so no refresh follows them.
                        ashareResponse = response;
                        mHandlerQuoteIntegrate.sendEmptyMessage(MULTIQUOTE_ASHARE_DATA);
                    }
                };
                Response.ErrorListener errorListener =
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(ResponseError response) {
                            }
                        };
                RequestCommand.send4StringCommon(listener, errorListener,
                        url, reqCode);
            }

            ;
        }.start();
    }

    /**
     * The result only updates times; no message is posted here.
     */
    private void sendMultiQuoteDate(List<String> codes) {
        AppLog.debug("Dev-2020_09_14", "-> sendMultiQuoteDate");

        new Thread() {
            @Override
            public void run() {
                RequestCommand.requestWithCallback(new RefreshContentFragment.CodeListCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCodes(String[] codes) {
                        // times takes the second entry up to its first comma, so that entry must
                        // contain a comma or substring throws.
                        times = codes[1].substring(0, codes[1].indexOf(','));
                    }
                }, AppSession.getUrl(UrlKeys.QUOTE_ASHARE_OPTION), changeCodesToString(codes), "");
            }
        }.start();
    }

    /**
     * Request with no callback, so nothing is parsed or refreshed from it here.
     */
    private void sendTradeQuote(List<String> codes) {
        AppLog.debug("Dev-2020_09_11", "-> sendTradeQuote");

        new Thread() {
            @Override
            public void run() {
                RequestCommand.requestWithCallback(null, AppSession.getUrl(UrlKeys.QUOTE_TRADE), changeCodesToString(codes), "");
            }
        }.start();
    }

    // 解析A股消息
    private ArrayList<QuoteRecord> processAShareResponse(String ASResponse) {
        ArrayList<QuoteRecord> returnList = new ArrayList<>();
        ArrayList<String[]> array = new ArrayList<>();
        String AShare[] = new String[0];
        String time = "";
        String temp = ASResponse.replace("\n", "|");
        int startline = 0;
        int lineNum = 0;
        // A reply with no line break at all is logged and yields an empty list; an empty reply
        // skips both loops and also yields an empty list.
        for (int x = 0; x < temp.length(); x++)
            if (temp.charAt(x) == '|')
                startline++;
            else if (x == temp.length() - 1 && startline == 0) {
                AppLog.error("QuoteIntegrate", "AShareResponse is null");
                return returnList;
            }
        // Consumes lines from the end, with y counting the breaks left, so rows are collected last
        // line first and the list comes out reversed.
        for (int y = startline; y > lineNum; y--) {
            if (y > 2) {
                // A trailing newline makes the last segment empty and adds a row with one empty
                // value.
                String line = temp.substring(temp.lastIndexOf("|"));
                line = line.replace("|", "");
                String target = "",
                        replace = "";
                // Only the text from the first quote to the last is treated as quoted: its commas
                // become # so split keeps it as one field, and the loop below turns # back into
                // commas. Example: 1,"Bank, Ltd",9 splits into 1, Bank# Ltd and 9.
                if (line.contains("\"")) {
                    target = line.substring(line.indexOf("\""), line.lastIndexOf("\"") + 1);
                    replace = target.replace(",", "#").replace("\"", "");
                    line = line.replace(target, replace);
                }
                array.add(line.split(",", -1));
                temp = temp.substring(0, temp.lastIndexOf("|"));
            } else if (y > 1) {
                String line = temp.substring(temp.lastIndexOf("|"));
                line = line.replace("|", "");
                AShare = line.split(",", -1);
                temp = temp.substring(0, temp.lastIndexOf("|"));
            } else {
                time = temp.replace("|", "");
            }
        }
        for (int i = 0; i < array.size(); i++) {
            QuoteRecord record = new QuoteRecord();
            String[] strarray = new String[0];
            strarray = array.get(i);
            Map<String, String> map = new HashMap<String, String>();
            for (int r = 0; r < strarray.length; r++) {
                if (strarray[r].contains("#")) {
                    strarray[r] = strarray[r].replace("#", ",");
                }
                // Each row needs no more values than the header has ids, since a longer row would
                // index past AShare.
                map.put(AShare[r], strarray[r]);
            }
            record.setTime(time);
            if (map.containsKey("1")) {
                record.setCode(formatASharePrefix(map.get("1")));
            }
            if (map.containsKey("2")) {
                record.setNameEng(map.get("2") == null ? "" : map.get("2"));
                // AppSession picks the display name from the three name fields, and a missing 3 or
                // 4 is passed as null.
                record.setName(AppSession.getDisplayName(map.get("2"), map.get("3"), map.get("4")));
            }
            if (map.containsKey("3")) {
                record.setNameTrad(map.get("3") == null ? "" : map.get("3"));
            }
            if (map.containsKey("4")) {
                record.setNameChin(map.get("4") == null ? "" : map.get("4"));
            }
            if (map.containsKey("84")) {
                record.setLotSize(map.get("84") == null ? "" : map.get("84"));
            }
            if (map.containsKey("85")) {
                // Currency keeps the first three characters, and null, empty or shorter values
                // become a single space. Example: HKD$ gives HKD, US gives a space.
                record.setCurrency(map.get("85") == null || map.get("85").equals("") ? " " : map.get("85").length() >= 3 ? map.get("85").substring(0, 3) : " ");
            }
            if (map.containsKey("34")) {
                // Prices use three decimals, and AppBridge.isEmptyValue decides when a value
                // becomes an empty string instead.
                record.setLastPrice(AppBridge.isEmptyValue(map.get("34")) ? "" : StringUtil.formatDecimal(map.get("34"), 3));
            }
            if (map.containsKey("52")) {
                record.setHigh(AppBridge.isEmptyValue(map.get("52")) ? "" : StringUtil.formatDecimal(map.get("52"), 3));
                record.setHighFlag(true);
            }
            if (map.containsKey("53")) {
                record.setLow(AppBridge.isEmptyValue(map.get("53")) ? "" : StringUtil.formatDecimal(map.get("53"), 3));
                record.setLowFlag(true);
            }

            if (map.containsKey("40")) {
                record.setChange(StringUtil.formatChange(map.get("40"), 3, true));
            }
            if (map.containsKey("36")) {
                record.setChangePercent(StringUtil.formatPercent(map.get("36"), 3, true));
            }
            if (map.containsKey("49")) {
                record.setTimestamp(map.get("49") == null ? "" : map.get("49"));
            }
            if (map.containsKey("201")) {
                record.setBeta(map.get("201") == null ? "0" : map.get("201"));
            }
            if (map.containsKey("311")) {
                record.setSigma(map.get("311") == null ? "0" : map.get("311"));
            }

            // These records are typed A; grey-market ones get D, and processSSResult uses B or S.
            record.setSourceType("A");
            returnList.add(record);
        }
        // The parsed list is registered with AppSession before it is returned to the handler.
        AppSession.addQuoteItems(returnList);

        return returnList;
    }

    /**
     * Same line layout and quote handling as processAShareResponse; the differences are that codes
     * get a GM. prefix, field 84 fills volume instead of lot size, and records are typed D.
     */
    private ArrayList<QuoteRecord> processGreyMarketResponse(String GMResponse) {
        ArrayList<QuoteRecord> returnList = new ArrayList<>();
        ArrayList<String[]> array = new ArrayList<>();
        String GM[] = new String[0];
        String time = "";
        String temp = GMResponse.replace("\n", "|");
        int startline = 0;
        int lineNum = 0;
        for (int x = 0; x < temp.length(); x++)
            if (temp.charAt(x) == '|')
                startline++;
            else if (x == temp.length() - 1 && startline == 0) {
                AppLog.error("QuoteIntegrate", "GMResponse is null");
                return returnList;
            }
        for (int y = startline; y > lineNum; y--) {
            if (y > 2) {
                String line = temp.substring(temp.lastIndexOf("|"));
                line = line.replace("|", "");
                String target = "",
                        replace = "";
                if (line.contains("\"")) {
                    target = line.substring(line.indexOf("\""), line.lastIndexOf("\"") + 1);
                    replace = target.replace(",", "#").replace("\"", "");
                    line = line.replace(target, replace);
                }
                array.add(line.split(",", -1));
                temp = temp.substring(0, temp.lastIndexOf("|"));
            } else if (y > 1) {
                String line = temp.substring(temp.lastIndexOf("|"));
                line = line.replace("|", "");
                GM = line.split(",", -1);
                temp = temp.substring(0, temp.lastIndexOf("|"));
            } else {
                time = temp.replace("|", "");
            }
        }
        for (int i = 0; i < array.size(); i++) {
            QuoteRecord record = new QuoteRecord();
            String[] strarray = new String[0];
            strarray = array.get(i);
            Map<String, String> map = new HashMap<String, String>();
            for (int r = 0; r < strarray.length; r++) {
                if (strarray[r].contains("#")) {
                    strarray[r] = strarray[r].replace("#", ",");
                }
                map.put(GM[r], strarray[r]);
            }
            record.setTime(time);
            if (map.containsKey("1")) {
                // Puts back the GM. prefix that sendRequestForGM strips, so codes match what
                // isGreyMarket recognises.
                record.setCode("GM." + map.get("1"));
            }
            if (map.containsKey("2")) {
                record.setNameEng(map.get("2") == null ? "" : map.get("2"));
                record.setName(AppSession.getDisplayName(map.get("2"), map.get("3"), map.get("4")));
            }
            if (map.containsKey("3")) {
                record.setNameTrad(map.get("3") == null ? "" : map.get("3"));
            }
            if (map.containsKey("4")) {
                record.setNameChin(map.get("4") == null ? "" : map.get("4"));
            }
            if (map.containsKey("84")) {
                record.setVolume(map.get("84") == null ? "" : map.get("84"));
            }
            if (map.containsKey("85")) {
                record.setCurrency(map.get("85") == null || map.get("85").equals("") ? " " : map.get("85").length() >= 3 ? map.get("85").substring(0, 3) : " ");
            }
            if (map.containsKey("34")) {
                record.setLastPrice(AppBridge.isEmptyValue(map.get("34")) ? "" : StringUtil.formatDecimal(map.get("34"), 3));
            }
            if (map.containsKey("52")) {
                record.setHigh(AppBridge.isEmptyValue(map.get("52")) ? "" : StringUtil.formatDecimal(map.get("52"), 3));
                record.setHighFlag(true);
            }
            if (map.containsKey("53")) {
                record.setLow(AppBridge.isEmptyValue(map.get("53")) ? "" : StringUtil.formatDecimal(map.get("53"), 3));
                record.setLowFlag(true);
            }

            if (map.containsKey("40")) {
                record.setChange(StringUtil.formatChange(map.get("40"), 3, true));
            }
            if (map.containsKey("36")) {
                record.setChangePercent(StringUtil.formatPercent(map.get("36"), 3, true));
            }
            if (map.containsKey("49")) {
                record.setTimestamp(map.get("49") == null ? "" : map.get("49"));
            }
            if (map.containsKey("201")) {
                record.setBeta(map.get("201") == null ? "0" : map.get("201"));
            }
            if (map.containsKey("311")) {
                record.setSigma(map.get("311") == null ? "0" : map.get("311"));
            }
            record.setSourceType("D");
            returnList.add(record);
        }
        AppSession.addQuoteItems(returnList);

        return returnList;
    }

    /**
     * Joins codes with commas after removing GM. from each. Example: GM.1 and GM.2 give 1,2; a
     * null or empty list gives an empty string.
     */
    private String formatGMCodeToString(List<String> GMCodes) {
        StringBuilder code = new StringBuilder();
        if (GMCodes != null && GMCodes.size() > 0) {
            for (int i = 0; i < GMCodes.size(); i++) {
                String GMCode = GMCodes.get(i).replace("GM.", "");
                if (i == 0) {
                    code.append(GMCode);
                } else {
                    code.append(",").append(GMCode);
                }
            }
        }
        return code.toString();
    }

    /**
     * Comma join with no trailing separator, and a null or empty list gives an empty string.
     * Example: SH.600000 and SZ.000001 give SH.600000,SZ.000001.
     */
    private String changeCodesToString(List<String> CodeList) {
        String code = "";
        if (CodeList != null && CodeList.size() > 0) {
            for (int i = 0; i < CodeList.size(); i++) {
                if (i == 0) {
                    code += CodeList.get(i);
                } else {
                    code += "," + CodeList.get(i);
                }
            }
        }
        return code;
    }

    /**
     * Swaps an SH. or SZ. prefix for ASHG.; other non-blank codes pass unchanged, and an empty
     * string or a single space gives an empty string. Example: SZ.000001 gives ASHG.000001.
     */
    public static String formatASharePrefix(String AShareCode) {
        if (!AShareCode.equals("") && !AShareCode.equals(" ")) {
            if (AShareCode.startsWith("SH.") || AShareCode.startsWith("SZ.")) {
                AShareCode = AShareCode.substring(3);
                AShareCode = "ASHG." + AShareCode;
            }
            return AShareCode;
        }
        return "";
    }

    /**
     * Null stays null, - and -- become an empty string, and anything else is returned as is.
     */
    private static String formatData(String data) {
        if (data == null) {
            return data;
        }
        if (data.equals("-") || data.equals("--")) {
            return "";
        }
        return data;
    }

    /**
     * Returns the name field id for the language setting: checkLan(0) gives 2, the id stored as
     * nameEng; checkLan(1) gives 3, stored as nameTrad; otherwise 4, stored as nameChin.
     */
    public String getNameSortField() {
        return SettingHelper.checkLan(0) ? "2" : SettingHelper.checkLan(1) ? "3" : "4";
    }


    /**
     * Placeholder names become null first; then topic code sc prefers nameChin and then nameEng,
     * tc prefers nameTrad and then nameEng, and any other code uses only nameEng. The result is
     * empty when no usable name fits, and each argument must be a String or null or the cast
     * fails.
     */
    public static String processCodeName(Object nameTrad, Object nameChin, Object nameEng) {
        String returnName = "";
        nameTrad = checkName((String) nameTrad);
        nameChin = checkName((String) nameChin);
        nameEng = checkName((String) nameEng);

        if (nameTrad != null || nameChin != null || nameEng != null) {
            if (SettingHelper.getLanTopicCode().equals("sc")) {
                if (nameChin != null)
                    returnName = (String) nameChin;
                else if (nameEng != null)
                    returnName = (String) nameEng;
            } else if (SettingHelper.getLanTopicCode().equals("tc")) {
                if (nameTrad != null)
                    returnName = (String) nameTrad;
                else if (nameEng != null)
                    returnName = (String) nameEng;
            } else {
                if (nameEng != null)
                    returnName = (String) nameEng;
            }
        }
        return returnName;
    }

    /**
     * Treats null, empty, - and -- as no name.
     */
    private static String checkName(String nameTrad) {
        if (nameTrad == null || nameTrad.equals("") || nameTrad.equals("-") || nameTrad.equals("--"))
            return null;
        else return nameTrad;
    }

    /**
     * Only leading zeros become spaces, since the loop stops at the first other character, and
     * trim then drops them; a code made only of zeros gives an empty string, and so does null.
     */
    public static String trimStockCode(String code) {
        if (code == null) {
            return "";
        }
        StringBuffer str = new StringBuffer(code);
        // 0000000008645 格式转换为: "       8645 "
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '0') {
                str.setCharAt(i, ' ');
            } else break;
        }

        return str.toString().trim();
    }

    /**
     * Returns null when item is not an ItemContainer, otherwise a list that may be empty, and
     * skips stores whose trimmed name is empty or not in codesToHandle. Values are Objects, so
     * cast fields must have matching types: 84 and 428 Long; 85, 427, 435, 525 and 531 String; 422
     * DefaultFeedSource.
     */
    public static ArrayList<QuoteRecord> processSSResult(QuoteItem item, List<String> codesToHandle) {
        ArrayList<QuoteRecord> list = null;
        if (item instanceof ItemContainer) {
            List<NamedStore> quotes = ((ItemContainer) item).getItems();
            QuoteRecord record = null;
            list = new ArrayList<QuoteRecord>();
            for (NamedStore eachStore : quotes) {
                // Store names may carry leading zeros; trimming them lets 0000000008645 match a
                // watched code 8645.
                String code = QuoteIntegrate.trimStockCode(eachStore.getName());
                Map<String, Object> map = eachStore.getAttributes();
                if (TextUtils.isEmpty(code) || !codesToHandle.contains(code)) {
                    continue;
                }
                record = new QuoteRecord();
                record.setCode(code);
                if (map.containsKey("2")) {
                    String name = processCodeName(map.get("2"), map.get("3"), map.get("4"));
                    record.setName(name);
                }
                if (map.containsKey("2")) {
                    record.setNameEng(map.get("2") == null ? "" : (String) map.get("2"));
                }
                if (map.containsKey("3")) {
                    record.setNameTrad(map.get("3") == null ? "" : (String) map.get("3"));
                }
                if (map.containsKey("4")) {
                    record.setNameChin(map.get("4") == null ? "" : (String) map.get("4"));
                }
                if (map.containsKey("84")) {
                    // Field 84 (the board lot) must be a Long. Other types throw ClassCastException.
                    record.setLotSize(map.get("84") == null ? "" : String.valueOf((Long) map.get("84")));
                }
                // Currency is the first three characters, and null or shorter values give an empty
                // string, unlike the single space the A-share parser uses.
                if (map.containsKey("85")) {
                    record.setCurrency(map.get("85") == null || ((String) map.get("85")).length() < 3 ? "" : ((String) map.get("85")).substring(0, 3));
                }
                if (map.containsKey("201")) {
                    if (map.get("201") != null)
                        record.setBeta("" + map.get("201"));
                    else record.setBeta("0");
                }
                if (map.containsKey("34")) {
                    Object obj = map.get("34");
                    if (obj == null || obj.toString().equals("")) {
                        record.setLastPrice("");
                    } else {
                        // Must run before the rate fields below, which read the updated static
                        // value.
                        nominalDependentDecimalPlaces = (StringUtil.parseDouble(obj.toString()) >= 1000.00) ? 2 : 3;
                        record.setLastPrice(StringUtil.formatDecimal(obj.toString(), 3));
                    }
                }
                if (map.containsKey("52")) {
                    record.setHigh(map.get("52") == null ? "" : StringUtil.formatDecimal(map.get("52"), 3));
                    record.setHighFlag(true);
                }
                if (map.containsKey("53")) {
                    record.setLow(map.get("53") == null ? "" : StringUtil.formatDecimal(map.get("53"), 3));
                    record.setLowFlag(true);
                }

                if (map.containsKey("40")) {
                    record.setChange(StringUtil.formatChange(map.get("40"), 3, true));
                }
                // Field 36 fills a three-decimal full percent and a two-decimal short one.
                if (map.containsKey("36")) {
                    record.setChangePercentFull(StringUtil.formatPercent(map.get("36"), 3, true));
                    record.setChangePercent(StringUtil.formatPercent(map.get("36"), 2, true));
                }
                // Source type B is used only for A-share codes in A-share mode 1; every other
                // record gets S.
                if (isAShare(code) && AccountState.getAShareMode() == 1)
                    record.setSourceType("B");
                else record.setSourceType("S");

                if (map.containsKey("36"))
                    record.setChangePercent(StringUtil.formatPercent(map.get("36"), 2, true));
                // Assigned unconditionally, so a store without field 422 leaves null here.
                record.lastPriceSource = (DefaultFeedSource) map.get("422");
                if (map.containsKey("424"))
                    record.buyRate1 = StringUtil.formatNumber(map.get("424"), nominalDependentDecimalPlaces);
                if (map.containsKey("425"))
                    record.buyRate2 = StringUtil.formatNumber(map.get("425"), nominalDependentDecimalPlaces);
                if (map.containsKey("426"))
                    record.buyRate3 = StringUtil.formatNumber(map.get("426"), nominalDependentDecimalPlaces);
                if (map.containsKey("427"))
                    record.brokerInstId = (String) (map.get("427") == null ? "" : map.get("427"));
                // A null or negative traded volume is shown as an empty string.
                if (map.containsKey("428")) {
                    Long value = (Long) map.get("428");
                    if(value != null && value >= 0){
                        record.sharesTradedToday = StringUtil.formatLong((Long) map.get("428"), 3);
                    }else{
                        record.sharesTradedToday = "";
                    }
                }

                if (map.containsKey("435"))
                    record.turVol = (String) (map.get("435") == null ? "" : map.get("435"));
                if (map.containsKey("525"))
                    record.sellBrokerInstName = (String) (map.get("525") == null ? "" : map.get("525"));
                if (map.containsKey("526"))
                    record.sellRate1 = StringUtil.formatNumber(map.get("526"), nominalDependentDecimalPlaces);
                if (map.containsKey("527"))
                    record.sellRate2 = StringUtil.formatNumber(map.get("527"), nominalDependentDecimalPlaces);
                if (map.containsKey("528"))
                    record.sellRate3 = StringUtil.formatNumber(map.get("528"), nominalDependentDecimalPlaces);
                if (map.containsKey("529"))
                    record.avgPrice = StringUtil.formatNumber(map.get("529"), nominalDependentDecimalPlaces);
                if (map.containsKey("530"))
                    record.sharesTradedTodayDiff = StringUtil.formatNumber(map.get("530"), nominalDependentDecimalPlaces);
                if (map.containsKey("531"))
                    record.buySellState = (String) (map.get("531") == null ? "" : map.get("531"));
                list.add(record);
            }
            AppSession.addQuoteItems(list);
        }
        return list;
    }

    /**
     * Builds one record from a merged US map; any exception while reading or formatting is printed
     * and the record is not added, so one bad field drops the whole quote. Code comes from the
     * literal key 1 rather than toFieldId, and volume and beta are fixed at 1 and 0.
     */
    private void setReturnData(Map<String, Object> mergedData, ArrayList<QuoteRecord> feedback, boolean isChs) {
        QuoteRecord mQuoteRecord = new QuoteRecord();
        try {
            if (mergedData.containsKey("1"))
                mQuoteRecord.setCode((String) mergedData.get("1"));
            if (mergedData.containsKey(UsCoreHelper.toFieldId("85", isChs)))
                mQuoteRecord.setCurrency(MarketDataUtils.getMapString(mergedData, UsCoreHelper.toFieldId("85", isChs)));
            // Every other id goes through toFieldId with isChs, the same mode flag that
            // updateCache and mergeFields use.
            if (mergedData.containsKey(UsCoreHelper.toFieldId("34", isChs)))
                mQuoteRecord.setLastPrice(MarketDataUtils.trimTrailingZeros(mergedData.get(UsCoreHelper.toFieldId("34", isChs))));
            if (mergedData.containsKey(UsCoreHelper.toFieldId("53", isChs))) {
                mQuoteRecord.setLow(MarketDataUtils.trimTrailingZeros(mergedData.get(UsCoreHelper.toFieldId("53", isChs))));
                mQuoteRecord.setLowFlag(true);
            }
            if (mergedData.containsKey(UsCoreHelper.toFieldId("52", isChs))) {
                mQuoteRecord.setHigh(MarketDataUtils.trimTrailingZeros(mergedData.get(UsCoreHelper.toFieldId("52", isChs))));
                mQuoteRecord.setHighFlag(true);
            }
            if (mergedData.containsKey(UsCoreHelper.toFieldId("40", isChs)))
                mQuoteRecord.setChange(MarketDataUtils.formatSignedValue(mergedData.get(UsCoreHelper.toFieldId("40", isChs))));
            if (mergedData.containsKey(UsCoreHelper.toFieldId("36", isChs)))
                mQuoteRecord.setChangePercent(StringUtil.formatPercent(mergedData.get(UsCoreHelper.toFieldId("36", isChs)), 2, true));
            if (mergedData.containsKey(UsCoreHelper.toFieldId("49", isChs)))
                mQuoteRecord.setTimestamp(MarketDataUtils.trimTrailingZeros(mergedData.get(UsCoreHelper.toFieldId("49", isChs))));
            mQuoteRecord.setVolume("1");
            mQuoteRecord.setBeta("0");
            feedback.add(mQuoteRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
