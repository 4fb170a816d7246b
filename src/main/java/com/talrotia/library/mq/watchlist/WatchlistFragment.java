/*
 * An abstract base for a two-group watchlist screen that keeps quotes and small chart images
 * current only for the rows near the viewport. When scrolling stops, both groups have loaded and
 * the list has more than 20 codes, a scroll callback computes a padded window with getVisibleCodes
 * and queues a CodeSubscribeTask. That task splits the window into per-group selections, diffs
 * them against the previous selections with checkCodes, and requests only what changed, or a full
 * name list before a group's first load. Quote results come back through dataListener, _refresh or
 * handleQuoteStruct, which hand each row's PorDataStruct to the subclass's updateStruct and post
 * message 100003 to mHandler. Chart images go into chartCache through FieldRequestThread, either
 * once or every two minutes from startPolling. Several threads share the code strings, the
 * selection lists and the firstLoadDone flags.
 */
package com.talrotia.library.mq.watchlist;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteBaseFragment;
import com.talrotia.library.volley.Response;
import config.Listener;
import app.quote.dispatch.QuoteBatchProcessor;
import app.event.DataEvent;
import quote.QuoteItem;
import app.ui.AppLog;
import market.Market;
import model2.ItemContainer;
import model2.ListState;
import model2.NamedStore;
import network.ResponseError;
import app.portfolio.PortfolioAdapter;
import quote.core.ApiModelRegistry;
import quote.core.CoreConnectionManager;
import quote.core.QuoteCacheKeys;
import quote.core.UsCacheKeys;
import app.quote3.QuoteDataCore;
import app.res.IdRes;
import app.res.DimenRes;
import app.res.StringRes;
import app.core.UsCoreHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply loadData and updateStruct. Everything else here routes codes, requests and
 * results to them.
 */
public abstract class WatchlistFragment
        extends QuoteBaseFragment
        implements AbsListView.OnScrollListener {

    /**
     * prefetchMargin, prefetchCount and twoPhaseMode are static, so setMode changes them for every
     * instance at once. The margin is the number of rows added on each side of the visible range.
     * The count is how many leading codes are used when the list sits at its top.
     */
    private static int prefetchMargin = 2;
    private static int prefetchCount = 10;
    private static boolean twoPhaseMode = false;
    /**
     * These comma-terminated strings are overwritten by requestWindowCodes, CodeSubscribeTask.run
     * and FieldRequestThread, which can run on different threads.
     */
    protected String firstCodeString;
    protected String secondCodeString;
    protected Listener dataListener;
    /**
     * Set when any row struct changes, then checked and reset before a single 100003 message is
     * sent, so one batch triggers one redraw.
     */
    protected boolean dataUpdated;
    protected String[] fieldArray;
    protected PortfolioAdapter pageAdapter;
    protected PinnedHeaderRecyclerView quoteListView = null;
    /**
     * Group membership lists are synchronized wrappers because worker threads read them while the
     * UI thread may change them.
     */
    public List<String> firstGroupCodes = Collections.synchronizedList(new ArrayList());
    public List<String> secondGroupCodes = Collections.synchronizedList(new ArrayList());
    public int minPageSize = 20;
    public int maxPageSize = 30;
    /**
     * The polling task created by startPolling. cancelRefreshTask cancels it but keeps the
     * reference.
     */
    TimerTask refreshTask;
    protected String firstGroupTag = "";
    protected String secondGroupTag = "";
    protected String commandTemplate = "";
    /**
     * Two-element arrays indexed by group, with 0 for the first group and 1 for the second.
     */
    protected String[] groupFields = new String[2];
    protected String[] constantParams = new String[2];
    protected String[] groupIds = new String[2];
    /**
     * firstLoadDone gates three things: the window logic in getVisibleCodes, the diff path in
     * CodeSubscribeTask, and the choice between "rt" and "dl" in resolveRequestParam.
     */
    protected boolean[] firstLoadDone = new boolean[2];
    /**
     * Maps a code to its chart drawable. A failed fetch stores null, so a key that is present with
     * a null value marks a failed image rather than one still loading.
     */
    Map<String, Drawable> chartCache = new HashMap();
    protected String firstCommandType = "";
    protected String secondCommandType = "";
    protected String firstRequestParam = "";
    protected String secondRequestParam = "";
    private String chartImageUrl = AppStateHelper.getString(StringRes.chartImageUrl);
    /**
     * Holds the window most recently handed to CodeSubscribeTask. The task's constructor replaces
     * it with a fresh copy.
     */
    protected List<String> codesToSubscribe = new ArrayList();
    protected String usMarketStatus = "";
    /**
     * One Timer per fragment, cancelled for good in onDestroy. Timer.schedule on a cancelled Timer
     * throws IllegalStateException, so startPolling must not reach the schedule call after that.
     */
    Timer refreshTimer = new Timer();
    boolean timerStarted = false;

    /**
     * RecyclerView counterpart of onScrollStateChanged below, with the same rules. State 0 is
     * idle, and states 1 and 2 are dragging and settling.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                default:
                    break;
                case 0:
                    AppStateHelper.isScrolling = false;
                    QuoteBatchProcessor.flushPending();
                    break;
                case 1:
                case 2:
                    AppStateHelper.isScrolling = true;
                    break;
            }
            // Only an idle list with both groups loaded and more than 20 codes gets a new window.
            // Cancelling first clears timerStarted, so the task's startPolling can schedule a
            // fresh polling task that fires at once for the new selection.
            if (newState == 0) {
                if ((firstLoadDone[0]) && (firstLoadDone[1]) && (codes.size() > 20)) {
                    codesToSubscribe.clear();
                    codesToSubscribe.addAll(getVisibleCodes(recyclerView, codes));
                    cancelRefreshTask();
                    AppStateHelper.workerPool.execute(new CodeSubscribeTask(codesToSubscribe));
                }
            } else {
                // Any non-idle state stops polling, so no chart requests run while the user
                // scrolls.
                cancelRefreshTask();
            }
        }
    };
    private List<QuoteItem> pendingList = new ArrayList();
    /**
     * previous*Codes hold the selection from before the latest scroll, and selected*Codes hold the
     * current one. checkCodes compares the two to find added and removed codes.
     */
    protected List<String> previousFirstCodes = Collections.synchronizedList(new ArrayList());
    protected List<String> previousSecondCodes = Collections.synchronizedList(new ArrayList());
    protected List<String> selectedFirstCodes = Collections.synchronizedList(new ArrayList());
    protected List<String> selectedSecondCodes = Collections.synchronizedList(new ArrayList());
    /**
     * Chart size follows the screen with integer arithmetic. A 1080-pixel screen gives a width of
     * 360 and a height of 360 / 5 * 3 = 216.
     */
    protected int chartWidth = AppStateHelper.screenWidth / 3;
    protected int chartHeight = this.chartWidth / 5 * 3;
    /**
     * Only initDataListener sets this, and nothing here clears it.
     */
    protected boolean useQuoteApi = false;

    /**
     * Splits the visible window across the two groups by checking where its first and last code
     * fall. With group one [A,B,C], group two [D,E,F] and window [B,C,D,E], firstCodeString becomes "B,C,"
     * and secondCodeString becomes "D,E,". A window whose first code is in neither group leaves both
     * strings empty.
     */
    private void requestWindowCodes(List<String> windowCodes, List<String> firstGroup, List<String> secondGroup, int intervalSeconds) {
        // Both strings are reset first, so a group that is not in the window is sent as an empty
        // string.
        this.firstCodeString = "";
        this.secondCodeString = "";
        int i = windowCodes.size();
        if (i != 0) {
            int j = firstGroup.size();
            int k = secondGroup.size();
            String firstCode = windowCodes.get(0);
            String lastCode = windowCodes.get(i - 1);
            // When the first code is in group one but the last code is in neither group, neither
            // branch matches and both strings stay empty.
            if (firstGroup.contains(firstCode)) {
                int m = firstGroup.indexOf(firstCode);
                if (firstGroup.contains(lastCode)) {
                    this.firstCodeString = MarketDataUtils.joinWithComma(windowCodes);
                } else if (secondGroup.contains(lastCode)) {
                    // This assumes the window is contiguous across the group boundary. It takes
                    // group one from the first code's index to the group's end, then group two
                    // from its start through lastCode.
                    for (int n = m; n < j; n++) {
                        this.firstCodeString = (this.firstCodeString + firstGroup.get(n) + ",");
                    }
                    for (int i1 = 0; i1 < k; i1++) {
                        String code = secondGroup.get(i1);
                        this.secondCodeString = (this.secondCodeString + code + ",");
                        if (code.equals(lastCode)) break;
                    }
                }
            } else if (secondGroup.contains(firstCode)) {
                this.secondCodeString = MarketDataUtils.joinWithComma(windowCodes);
            }
            // Subscription path, active after initDataListener. intervalSeconds comes from
            // CodeUpdateThread's extra value.
            if (this.useQuoteApi) {
                boolean useUsCollapse = AccountState.isUsRealtime();
                QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
                // For US realtime with updateType 1, the up quote key is unsubscribed and then
                // subscribed again with the whole codes list rather than the window, so the key's
                // previous code set is replaced.
                if ((useUsCollapse) && (SettingHelper.updateType == 1)) {
                    core.unsubscribeQuoteSimple(UsCacheKeys.usWatchlistUpQuoteKey, Market.US_CORE);
                    core.subscribeQuoteSimple(UsCacheKeys.usWatchlistUpQuoteKey, this.dataListener, Market.US_CORE, codes, Arrays.asList(UsCoreHelper.commonFieldIds));
                } else {
                    // Otherwise each non-empty group gets its own key. The API model is the
                    // collapse model when the group's command type equals
                    // RequestCommand.contentPath, and the DL variant when it does not.
                    if(!TextUtils.isEmpty(this.firstCodeString)) {
                        core.subscribeQuoteInternal(UsCacheKeys.usWatchlistUpQuoteKey, this.dataListener, Market.US_CORE, ApiModelRegistry.getApiModel(RequestCommand.contentPath.equals(this.firstCommandType) ? QuoteCacheKeys.wlUsStockCollapseKey : QuoteCacheKeys.wlUsStockCollapseDlKey), MarketDataUtils.splitToList(this.firstCodeString, ","),new HashMap<String, String>(), intervalSeconds);
                    }
                    if(!TextUtils.isEmpty(this.secondCodeString)) {
                        core.subscribeQuoteInternal(UsCacheKeys.usWatchlistDownQuoteKey, this.dataListener, Market.US_CORE, ApiModelRegistry.getApiModel(RequestCommand.contentPath.equals(this.secondCommandType) ? QuoteCacheKeys.wlUsStockCollapseKey : QuoteCacheKeys.wlUsStockCollapseDlKey), MarketDataUtils.splitToList(this.secondCodeString, ","),new HashMap<String, String>(), intervalSeconds);
                    }
                }
            } else {
                // Name requests go out for both groups even when a string is empty. Each listener
                // carries its group's pair of mHandler message codes.
                RefreshMessageListener firstGroupListener = new RefreshMessageListener(100001, -1);
                if (this.useQuoteApi) {
                    TextUtils.isEmpty(this.firstCodeString);
                }
                RequestCommand.requestQuoteNames(firstGroupListener, this.commandTemplate.replace(RequestCommand.undefinedValue, this.firstCommandType), this.firstCodeString, "");
                RefreshMessageListener secondGroupListener = new RefreshMessageListener(100002, -2);
                if (this.useQuoteApi) {
                    TextUtils.isEmpty(this.secondCodeString);
                }
                RequestCommand.requestQuoteNames(secondGroupListener, this.commandTemplate.replace(RequestCommand.undefinedValue, this.secondCommandType), this.secondCodeString, "");
            }

            // twoPhaseMode is static, so setMode(2) turns on chart image requests for every instance of
            // this fragment.
            if (twoPhaseMode) {
                // Chart requests here use firstRequestParam and secondRequestParam as last written
                // by resolveRequestParam. This method does not recompute them.
                List codeList = MarketDataUtils.splitToList(this.firstCodeString, ",");
                for (int p = 0; p < codeList.size(); p++) {
                    String code = (String) codeList.get(p);
                    RequestCommand.requestPaged(new BitmapResponseListener(code), new BitmapErrorListener(code), chartImageUrl, code, firstRequestParam, chartWidth, chartHeight);
                }
                codeList = MarketDataUtils.splitToList(this.secondCodeString, ",");
                for (int q = 0; q < codeList.size(); q++) {
                    String code = (String) codeList.get(q);
                    RequestCommand.requestPaged(new BitmapResponseListener(code), new BitmapErrorListener(code), chartImageUrl, code, secondRequestParam, chartWidth, chartHeight);
                }
            }
        }
    }

    /**
     * Synchronized together with cancelRefreshTask, so timerStarted and refreshTask change as a
     * pair. While a task is scheduled, further calls return at once.
     */
    private synchronized void startPolling() {
        if (this.timerStarted) {
            return;
        }
        // For a non-zero updateType, the task runs immediately and then every 120000 ms, which is
        // two minutes. Each run snapshots the current selections in two new FieldRequestThreads.
        if (SettingHelper.updateType != 0) {
            this.refreshTask = new TimerTask() {
                @Override
                public void run() {
                    new WatchlistFragment.FieldRequestThread(WatchlistFragment.this.selectedFirstCodes, 0).start();
                    new WatchlistFragment.FieldRequestThread(WatchlistFragment.this.selectedSecondCodes, 1).start();
                }
            };
            this.refreshTimer.schedule(this.refreshTask, 0L, 120000L);
            this.timerStarted = true;
        } else {
            // With updateType 0, images are requested once and timerStarted stays false, so every
            // call requests them again.
            new FieldRequestThread(this.selectedFirstCodes, 0).start();
            new FieldRequestThread(this.selectedSecondCodes, 1).start();
        }
    }

    /**
     * Writes the result into the shared firstRequestParam or secondRequestParam field, which the caller reads right after
     * for the same code. Code kinds other than 0, 1 and 2 get an empty parameter.
     */
    private void resolveRequestParam(String code, int group) {
        int codeKind = AppStateHelper.getCodeKind(code);
        String param = "";
        switch (codeKind) {
            default:
                break;
            case 0:
                param = RequestCommand.groupIdParam + "=rt";
                break;
            case 1:
                param = RequestCommand.groupIdParam + "=rt&type=csistock";
                break;
            case 2:
                // For code kind 2, the "rt" group parameter is used only after that group's first
                // load. Before it, "dl" is used.
                if (firstLoadDone[group]) {
                    param = RequestCommand.groupIdParam + "=rt&type=szstock";
                } else {
                    param = RequestCommand.groupIdParam + "=dl&type=szstock";
                }
                break;
        }
        // Writing to a separate field per group lets the two FieldRequestThreads, one per group,
        // run this at the same time without overwriting each other's parameter.
        if (group == 0) {
            this.firstRequestParam = param;
        } else {
            this.secondRequestParam = param;
        }
    }

    /**
     * Mode 2 turns on chart requests in requestWindowCodes and polling after each
     * CodeSubscribeTask. Mode 0 widens the window to a margin of 10 and a count of 20, and every
     * other mode, including 2, uses 2 and 10.
     */
    public static void setMode(int mode) {
        twoPhaseMode = (mode == 2);
        if (mode == 0) {
            prefetchMargin = 10;
            prefetchCount = 20;
        } else {
            prefetchMargin = 2;
            prefetchCount = 10;
        }
    }

    /**
     * TimerTask.cancel stops future runs but leaves refreshTimer alive. Clearing timerStarted is
     * what lets startPolling schedule again. With no task yet, the flag is left unchanged.
     */
    protected synchronized void cancelRefreshTask() {
        if (this.refreshTask != null) {
            this.refreshTask.cancel();
            this.timerStarted = false;
        }
    }

    public abstract void loadData();

    /**
     * Returns the codes to subscribe for the rows on screen, padded by prefetchMargin on both sides. When
     * the positions cannot be used, it returns the first prefetchCount codes. Before both groups are
     * first-loaded, or with 20 or fewer codes, it returns the whole list.
     */
    public List<String> getVisibleCodes(View view, List<String> codeList) {
        List<String> visibleCodes = new ArrayList();
        if ((codeList != null) && (view != null)) {
            if ((firstLoadDone[0]) && (firstLoadDone[1]) && (codeList.size() > 20)) {
                int i = -1;
                int j = -1;
                // If the view is neither an AbsListView nor a RecyclerView with a linear-family
                // layout manager, both positions stay -1 and the first-prefetchCount branch
                // applies.
                if ((view instanceof AbsListView)) {
                    AbsListView listView = (AbsListView) view;
                    j = listView.getFirstVisiblePosition();
                    i = listView.getLastVisiblePosition();
                } else if ((view instanceof RecyclerView)) {
                    RecyclerView.LayoutManager layoutManager = ((RecyclerView) view).getLayoutManager();
                    LinearLayoutManager linearLayoutManager;
                    if ((layoutManager != null) && ((layoutManager instanceof GridLayoutManager))) {
                        linearLayoutManager = (GridLayoutManager) layoutManager;
                        j = linearLayoutManager.findFirstVisibleItemPosition();
                        i = linearLayoutManager.findLastVisibleItemPosition();
                    }
                    // GridLayoutManager extends LinearLayoutManager, so a grid matches both
                    // checks. The second check reads the same positions again.
                    if ((layoutManager != null) && ((layoutManager instanceof LinearLayoutManager))) {
                        linearLayoutManager = (LinearLayoutManager) layoutManager;
                        j = linearLayoutManager.findFirstVisibleItemPosition();
                        i = linearLayoutManager.findLastVisibleItemPosition();
                    }
                }
                // The window is used only when positions were found, more than one row is visible,
                // and the list is not at its top. At the top, the first-prefetchCount branch below applies.
                if ((i != -1) && (j != i) && (j != 0)) {
                    int k = codeList.size() - 1;
                    // With 50 codes, prefetchMargin = 2, and rows 5 to 12 visible, m = 3 and n = 14. That
                    // gives subList(3, 15), which is 12 codes. n is clamped to the last index, 49.
                    int m = j - prefetchMargin > 0 ? j - prefetchMargin : 0;
                    int n = i + prefetchMargin < k ? i + prefetchMargin : k;
                    // n never exceeds the last index, so subList(m, n + 1) stays in bounds. If m
                    // is not below n, neither branch adds anything and the result is empty.
                    if ((codeList.size() > n) && (m < n)) {
                        visibleCodes.addAll(codeList.subList(m, n + 1));
                    } else if ((codeList.size() <= n) && (m < codeList.size())) {
                        visibleCodes.addAll(codeList.subList(m, codeList.size()));
                    }
                } else if (codeList.size() > prefetchCount) {
                    visibleCodes.addAll(codeList.subList(0, prefetchCount));
                } else {
                    visibleCodes.addAll(codeList.subList(0, codeList.size()));
                }
            } else {
                visibleCodes.addAll(codeList);
            }
        }
        return visibleCodes;
    }

    protected void initDataListener() {
        this.useQuoteApi = true;
        // Setting useQuoteApi here switches requestWindowCodes and removeRequestsAndTimer over to the
        // QuoteDataCore paths.
        this.dataListener = new Listener() {
            @Override
            public void onResult(DataEvent event) {
                // Raw subscribe events do not update any rows here.
                if (event.getName().contains("quoteDataSubscribeRaw")) {
                    Object rows;
                    if ((event.getData() instanceof List)) {
                        rows = (List) event.getData();
                    }
                } else {
                    try {
                        // A QUOTE_DATA_RECEIVED payload is a map from code to a map of field
                        // values. Only codes still in codes that already have a struct in
                        // resultMap are applied, and all others are skipped.
                        if (DataEvent.QUOTE_DATA_RECEIVED == event.getCode()) {
                            Map quoteMap = (Map) event.getData();

                            for (Object code : quoteMap.keySet()) {
                                Map fieldValues = (Map) quoteMap.get(code);
                                Log.i("aaa", "-------------------------------------------" + code + "  " + codes.contains(code));
                                Log.i("aaa", "fieldValueMap  : " + fieldValues);
                                if ((codes.contains(code)) && ((PorDataStruct) resultMap.get(code) != null)) {
                                    // updateStruct writes the values into the row's struct.
                                    updateStruct((String) code, (PorDataStruct) resultMap.get(code), fieldValues);
                                    Log.i("aaa", code + "   " + resultMap.get(code));
                                    dataUpdated = true;
                                }
                            }

                            // One 100003 message is sent per event, however many rows changed.
                            if (dataUpdated) {
                                dataUpdated = false;
                                mHandler.sendEmptyMessage(100003);
                            }
                        } else {
                            // Events with any other code are only logged, together with this
                            // class's name.
                            String others = event.getName();
                            AppLog.log(UsCacheKeys.otherEventNameKey, getClass().getName() + "   onReceivedData: " + others);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Only leaves the adapter's edit mode. Nothing else about loading is changed here.
     */
    public void hideLoading() {
        if ((this.pageAdapter != null) && (this.pageAdapter.isEditing())) {
            this.pageAdapter.exitEditMode();
        }
    }

    protected void applyTextSize(View view) {
        // The header size is read as a resource integer and applied scaled, with the same value
        // for all six header labels.
        int textSize = AppStateHelper.appResources.getInteger(DimenRes.headerTextSize);
        TextView firstLabel = (TextView) view.findViewById(IdRes.headerLabelFirst);
        TextView secondLabel = (TextView) view.findViewById(IdRes.headerLabelSecond);
        TextView thirdLabel = (TextView) view.findViewById(IdRes.headerLabelThird);
        TextView fourthLabel = (TextView) view.findViewById(IdRes.headerLabelFourth);
        TextView fifthLabel = (TextView) view.findViewById(IdRes.headerLabelFifth);
        TextView sixthLabel = (TextView) view.findViewById(IdRes.headerLabelSixth);
        float size = textSize;
        AppStateHelper.setTextSizeScaled(firstLabel, size);
        AppStateHelper.setTextSizeScaled(secondLabel, size);
        AppStateHelper.setTextSizeScaled(thirdLabel, size);
        AppStateHelper.setTextSizeScaled(fourthLabel, size);
        AppStateHelper.setTextSizeScaled(fifthLabel, size);
        AppStateHelper.setTextSizeScaled(sixthLabel, size);
    }

    public abstract void updateStruct(String stockCode, PorDataStruct struct, Map<String, Object> fields);

    public void setRefreshMode(int displayMode) {
        // Display modes 0 and 1 stop polling. Edit mode is always left before the adapter's
        // display mode changes.
        if ((displayMode == 1) || (displayMode == 0)) {
            cancelRefreshTask();
        }
        if (this.pageAdapter != null) {
            if (this.pageAdapter.isEditing()) {
                this.pageAdapter.exitEditMode();
            }
            this.pageAdapter.setDisplayMode(displayMode);
        }
    }

    /**
     * splitIndex is the split point. With five codes and splitIndex 3, indices 0 to 2 go to group 0
     * and 3 to 4 go to group 1. A null or empty list returns before clearing, so the old maps are
     * kept.
     */
    public void initResultMaps(List<String> codeList, int splitIndex) {
        if ((codeList == null) || (codeList.size() == 0)) {
            return;
        }
        if (this.resultMap != null) {
            this.resultMap.clear();
        }
        if (this.codeFields != null) {
            this.codeFields.clear();
        }
        for (int i = 0; i < codeList.size(); i++) {
            String code = codeList.get(i);
            PorDataStruct struct = new PorDataStruct(code);
            if (i < splitIndex) {
                struct.setGroupIndex(0);
            } else {
                struct.setGroupIndex(1);
            }
            // Every code is mapped to the same fieldList instance.
            this.codeFields.put(code, fieldList);
            this.resultMap.put(code, struct);
        }
    }

    @Override
    public void _refresh(List items) {
        // refreshingQuotes stays true while this batch is applied. Each ItemContainer holds
        // NamedStores named by code, and each ListState is a sort result.
        AppStateHelper.refreshingQuotes = true;
        HashMap changes = new HashMap();
        for (QuoteItem item : (List<QuoteItem>) items) {
            if ((item instanceof ItemContainer)) {
                ItemContainer container = (ItemContainer) item;
                if (container.getCount() > 0) {
                    Iterator iterator = container.getItems().iterator();
                    while (iterator.hasNext()) {
                        NamedStore store = (NamedStore) iterator.next();
                        handleQuoteStruct(store, changes);
                        // A store named "US" that carries attribute "302" also updates
                        // usMarketStatus and sends message 11113.
                        if (("US".equals(store.getName())) && (store.getAttributes().containsKey("302"))) {
                            this.usMarketStatus = MarketDataUtils.getMapString(store.getAttributes(), "302");
                            this.mHandler.sendEmptyMessage(11113);
                        }
                    }
                }
            } else if ((item instanceof ListState)) {
                this.dataUpdated = true;
                handleSortStruct((ListState) item, changes);
            }
        }
        // When rows changed, the flag is cleared inside a runnable posted after the 100003
        // message. Both go into mHandler's queue with no delay, in that order, so the flag clears
        // only after the redraw message is handled.
        if (this.dataUpdated) {
            this.dataUpdated = false;
            this.mHandler.sendEmptyMessage(100003);
            setLoadingVisibility(false);
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppStateHelper.refreshingQuotes = false;
                    QuoteBatchProcessor.flushPending();
                }
            });
        } else {
            // When nothing changed, the flag is cleared and pending batches are flushed right
            // away.
            AppStateHelper.refreshingQuotes = false;
            QuoteBatchProcessor.flushPending();
        }
    }

    @Override
    public List[] checkCodes(List current, List previous) {
        List currentCodes = new ArrayList();
        List previousCodes = new ArrayList();
        currentCodes.addAll(current);
        previousCodes.addAll(previous);
        List added = new ArrayList();
        List removed = new ArrayList();
        Iterator iterator = currentCodes.iterator();
        String code;
        while (iterator.hasNext()) {
            code = (String) iterator.next();
            if (!previousCodes.contains(code)) {
                added.add(code);
            }
        }
        iterator = previousCodes.iterator();
        while (iterator.hasNext()) {
            code = (String) iterator.next();
            if (!currentCodes.contains(code)) {
                removed.add(code);
            }
        }
        return new ArrayList[]{new ArrayList(added), new ArrayList(removed)};
    }

    @Override
    protected void compeleteRefresh() {
        // Clears isRefreshing and tells the pull-to-refresh layout that the refresh succeeded.
        isRefreshing = false;
        swipe.refreshFinish(PullToRefreshLayout.SUCCEED);
    }

    @Override
    public void handleQuoteStruct(NamedStore store, HashMap changes) {
        // The store's name is the code. An empty name, a code no longer in codes, or a code
        // without a struct is ignored. The caller sends the redraw message.
        String code = store.getName();
        Map fields = store.getAttributes();
        if ((!TextUtils.isEmpty(code)) && (codes.contains(code))) {
            PorDataStruct struct = (PorDataStruct) resultMap.get(code);
            if (struct != null) {
                updateStruct(code, struct, fields);
                this.dataUpdated = true;
            }
        }
    }

    @Override
    public void handleUI(HashMap changes) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the whole Timer, not just the current task, so this fragment cannot poll after
        // this point.
        this.refreshTimer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops whenever the fragment pauses. It resumes only through a later
        // CodeSubscribeTask.
        cancelRefreshTask();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            default:
                break;
            case 0:
                AppStateHelper.isScrolling = false;
                QuoteBatchProcessor.flushPending();
                break;
            case 1:
            case 2:
                AppStateHelper.isScrolling = true;
                break;
        }
        if (scrollState == 0) {
            if ((firstLoadDone[0]) && (firstLoadDone[1]) && (codes.size() > 20)) {
                codesToSubscribe.clear();
                codesToSubscribe.addAll(getVisibleCodes(view, codes));
                cancelRefreshTask();
                AppStateHelper.workerPool.execute(new CodeSubscribeTask(codesToSubscribe));
            }
        } else {
            cancelRefreshTask();
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        super.refreshChildAndScrollTop();
        // Jumps to the top only when the list's horizontal scroll offset is non-zero. The return
        // value reports whether it did.
        if ((this.quoteListView != null) && (this.quoteListView.getScrollX() != 0)) {
            this.quoteListView.scrollToPosition(0);
            return true;
        }
        return false;
    }

    @Override
    public void removeRequestsAndTimer() {
        super.removeRequestsAndTimer();
        // Only the subscription path needs teardown here. It mirrors requestWindowCodes: the raw
        // or simple US_CORE up keys for US realtime with updateType 1, and both up and down keys
        // otherwise. Pre-market and post-market keys are added when MainHelper.getBFlag() is true.
        if (this.useQuoteApi) {
            QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
            if ((AccountState.isUsRealtime()) && (SettingHelper.updateType == 1)) {
                core.unsubscribeSimple(UsCacheKeys.usMarketStatusKey);
                core.unsubscribeSortRaw(UsCacheKeys.usWatchlistUpSortKey, Market.US_CORE);
                core.unsubscribeQuoteSimple(UsCacheKeys.usWatchlistUpQuoteKey, Market.US_CORE);
                if (MainHelper.getBFlag()) {
                    core.unsubscribeQuoteSimple(UsCacheKeys.usPreQuoteKey, Market.US_PRE);
                    core.unsubscribeQuoteSimple(UsCacheKeys.usPostQuoteKey, Market.US_POST);
                }
            } else {
                core.unsubscribeSimple(UsCacheKeys.usMarketStatusKey);
                core.unsubscribeSortSimple(UsCacheKeys.usWatchlistUpSortKey);
                core.unsubscribeSortSimple(UsCacheKeys.usWatchlistDownSortKey);
                core.unsubscribeSimple(UsCacheKeys.usWatchlistUpQuoteKey);
                core.unsubscribeSimple(UsCacheKeys.usWatchlistDownQuoteKey);
                if (MainHelper.getBFlag()) {
                    core.unsubscribeSimple(UsCacheKeys.usPreQuoteKey);
                    core.unsubscribeSimple(UsCacheKeys.usPostQuoteKey);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes hidden, polling stops and edit mode is left.
        if (!isVisibleToUser) {
            cancelRefreshTask();
            hideLoading();
        }
    }

    /**
     * The constructor runs on the scroll callback's thread and updates the selection lists before
     * the task is queued. run then executes on AppStateHelper.workerPool.
     */
    class CodeSubscribeTask
            implements Runnable {
        private final List<String> windowCodes;

        CodeSubscribeTask(List<String> windowCodes) {
            // With updateType 1, the old selection is kept as a plain ArrayList copy so checkCodes
            // can find the differences. Otherwise, previous is emptied, so every selected code
            // counts as added.
            if (SettingHelper.updateType == 1) {
                previousFirstCodes = new ArrayList(selectedFirstCodes);
                previousSecondCodes = new ArrayList(selectedSecondCodes);
            } else {
                previousFirstCodes.clear();
                previousSecondCodes.clear();
            }
            selectedFirstCodes.clear();
            selectedSecondCodes.clear();
            Iterator iterator = windowCodes.iterator();
            while (iterator.hasNext()) {
                String code = (String) iterator.next();
                // A code in both groups goes to the first selection only. A code in neither group
                // is dropped.
                if (firstGroupCodes.contains(code)) {
                    selectedFirstCodes.add(code);
                } else if (secondGroupCodes.contains(code)) {
                    selectedSecondCodes.add(code);
                }
            }
            // When a group has no codes in the window, its previous selection is cleared. When it
            // scrolls back in, all its codes count as added again.
            if (selectedFirstCodes.size() == 0) {
                previousFirstCodes.clear();
            }
            if (selectedSecondCodes.size() == 0) {
                previousSecondCodes.clear();
            }
            // The field is swapped for a copy, so the next scroll's clear() does not empty a list
            // the caller still holds. run() reads this task's own copy of the window.
            codesToSubscribe = new ArrayList(windowCodes);
            this.windowCodes = new ArrayList(windowCodes);
        }

        @Override
        public void run() {
            // This local name shadows the codesToSubscribe field on purpose. run works only on the
            // task's own snapshot.
            List<String> codesToSubscribe = this.windowCodes;
            try {
                firstCodeString = "";
                secondCodeString = "";
                int i = codesToSubscribe.size();
                if (i != 0) {
                    int j = firstGroupCodes.size();
                    int k = secondGroupCodes.size();
                    String firstCode = codesToSubscribe.get(0);
                    String lastCode = codesToSubscribe.get(i - 1);
                    if (firstGroupCodes.contains(firstCode)) {
                        int m = firstGroupCodes.indexOf(firstCode);
                        if (firstGroupCodes.contains(lastCode)) {
                            // This joins selectedFirstCodes, not the window. Codes from the other group are
                            // already filtered out of it.
                            firstCodeString = MarketDataUtils.joinWithComma(selectedFirstCodes);
                        } else if (secondGroupCodes.contains(lastCode)) {
                            // The same boundary walk as in requestWindowCodes: group one from the
                            // first code to its end, then group two through lastCode.
                            for (int n = m; n < j; n++) {
                                firstCodeString = (firstCodeString + firstGroupCodes.get(n) + ",");
                            }
                            for (int i1 = 0; i1 < k; i1++) {
                                String code = secondGroupCodes.get(i1);
                                secondCodeString = (secondCodeString + code + ",");
                                if (code.equals(lastCode)) break;
                            }
                        }
                    } else if (secondGroupCodes.contains(firstCode)) {
                        secondCodeString = MarketDataUtils.joinWithComma(selectedSecondCodes);
                    }
                    // After a group's first load, only the difference is requested. Removed codes
                    // go to updateCodeLists, and added codes go to updateCodeListsAsync with the
                    // group's command type. With no additions, the loading indicator is hidden.
                    // Before the first load, a full name request is sent with the joined code
                    // string.
                    if (firstLoadDone[0]) {
                        List[] firstGroupChanges = checkCodes(selectedFirstCodes, previousFirstCodes);
                        if (firstGroupChanges[1].size() > 0) {
                            RequestCommand.updateCodeLists(firstGroupChanges[1], fieldList);
                        }
                        if (firstGroupChanges[0].size() > 0) {
                            RequestCommand.updateCodeListsAsync(firstGroupChanges[0], fieldList, firstCommandType);
                        } else {
                            setLoadingVisibility(false);
                        }
                    } else if (firstGroupCodes.size() > 0) {
                        RefreshMessageListener firstGroupListener = new RefreshMessageListener(100001, -1);
                        RequestCommand.requestQuoteNames(firstGroupListener, commandTemplate.replace(RequestCommand.undefinedValue, firstCommandType), firstCodeString, "");
                    }
                    if (firstLoadDone[1]) {
                        List[] secondGroupChanges = checkCodes(selectedSecondCodes, previousSecondCodes);
                        if (secondGroupChanges[1].size() > 0) {
                            RequestCommand.updateCodeLists(secondGroupChanges[1], fieldList);
                        }
                        if (secondGroupChanges[0].size() > 0) {
                            RequestCommand.updateCodeListsAsync(secondGroupChanges[0], fieldList, secondCommandType);
                        } else {
                            setLoadingVisibility(false);
                        }
                    } else if (secondGroupCodes.size() > 0) {
                        RefreshMessageListener secondGroupListener = new RefreshMessageListener(100002, -2);
                        RequestCommand.requestQuoteNames(secondGroupListener, commandTemplate.replace(RequestCommand.undefinedValue, secondCommandType), secondCodeString, "");
                    }
                    // startPolling returns at once if a task is still scheduled. Normally the
                    // scroll callback has just cancelled it.
                    if (twoPhaseMode) {
                        startPolling();
                    }
                } else {
                    // An empty window skips all requests and only ends the refresh.
                    endRefresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
                endRefresh();
            }
        }

        private void endRefresh() {
            // Completion is posted to mHandler and runs only if a pull-to-refresh is in progress.
            // setLoadingVisibility runs on the current thread.
            WatchlistFragment.this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (WatchlistFragment.this.isRefreshing) {
                        WatchlistFragment.this.compeleteRefresh();
                    }
                }
            });
            setLoadingVisibility(false);
        }
    }

    /**
     * onStart sends messageCode, which is -1 or -2, as an empty message. onCodes sends errorCode,
     * which is 100001 or 100002, with the returned code array as obj.
     */
    private class RefreshMessageListener
            implements RefreshContentFragment.CodeListCallback {
        private int errorCode;
        private int messageCode;

        RefreshMessageListener(int errorCode, int messageCode) {
            this.errorCode = errorCode;
            this.messageCode = messageCode;
        }

        @Override
        public void onStart() {
            mHandler.sendEmptyMessage(messageCode);
        }

        @Override
        public void onCodes(String[] codes) {
            Message message = Message.obtain();
            message.what = errorCode;
            message.obj = codes;
            mHandler.sendMessage(message);
        }
    }

    class BitmapResponseListener
            implements Response.Listener {
        private String key;

        BitmapResponseListener(String key) {
            this.key = key;
        }

        /**
         * The drawable is cached under the code and a redraw is requested. An empty key is
         * ignored.
         */
        public void deliverBitmap(Bitmap response) {
            if (!TextUtils.isEmpty(this.key)) {
                chartCache.put(key, new BitmapDrawable(response));
                mHandler.sendEmptyMessage(100003);
            }
        }

        @Override
        public void onResponse(Object response) {
            // The response is cast to Bitmap, so this listener only fits the chart image requests.
            deliverBitmap((Bitmap) response);
        }
    }

    class BitmapErrorListener
            implements Response.ErrorListener {
        String key;

        public BitmapErrorListener(String key) {
            this.key = key;
        }

        @Override
        public void onErrorResponse(ResponseError error) {
            if (!TextUtils.isEmpty(this.key)) {
                // null is stored so the code shows up as a failed image, and a redraw is requested
                // as on success.
                chartCache.put(key, null);
                mHandler.sendEmptyMessage(100003);
            }
        }
    }

    class FieldRequestThread extends Thread {
        // The codes this thread requests.
        List exchangeCodes;
        // 0 for the first group, 1 for the second.
        int extra;

        FieldRequestThread(List codeList, int mode) {
            // The list is copied so that later changes to the selection lists do not affect this
            // thread's requests.
            this.exchangeCodes = new ArrayList(codeList);
            this.extra = mode;
        }

        @Override
        public void run() {
            super.run();
            if (this.extra == 0) {
                // Joining and then splitting turns the list into a comma string for the shared
                // field and back into a list of codes. The parameter is resolved for each code
                // just before its request is sent.
                firstCodeString = MarketDataUtils.joinWithComma(this.exchangeCodes);
                List codeList = MarketDataUtils.splitToList(firstCodeString, ",");
                for (int i = 0; i < codeList.size(); i++) {
                    String code = (String) codeList.get(i);
                    resolveRequestParam(code, this.extra);
                    RequestCommand.requestPaged(new BitmapResponseListener(code), new BitmapErrorListener(code), chartImageUrl, code, firstRequestParam, chartWidth, chartHeight);
                }
                return;
            }
            // Group 1 path. It writes secondCodeString and uses secondRequestParam.
            secondCodeString = MarketDataUtils.joinWithComma(this.exchangeCodes);
            List codeList = MarketDataUtils.splitToList(secondCodeString, ",");
            for (int i = 0; i < codeList.size(); i++) {
                String code = (String) codeList.get(i);
                resolveRequestParam(code, this.extra);
                RequestCommand.requestPaged(new BitmapResponseListener(code), new BitmapErrorListener(code), chartImageUrl, code, secondRequestParam, chartWidth, chartHeight);
            }
        }
    }

    class CodeUpdateThread extends Thread {
        private List<String> codes;
        private int extra;
        private List<String> firstCodes;
        private List<String> secondCodes;

        /**
         * Both groups are snapshotted here, so requestWindowCodes sees the grouping as it was when this thread
         * was created.
         */
        public CodeUpdateThread(List<String> codes, int extra) {
            this.codes = new ArrayList(codes);
            this.firstCodes = new ArrayList(firstGroupCodes);
            this.secondCodes = new ArrayList(secondGroupCodes);
            this.extra = extra;
        }

        @Override
        public void run() {
            super.run();
            // extra is passed on as intervalSeconds. An empty list sends nothing and only hides
            // the loading indicator.
            if (this.codes.size() > 0) {
                requestWindowCodes(this.codes, this.firstCodes, this.secondCodes, this.extra);
            } else {
                setLoadingVisibility(false);
            }
        }
    }
}
