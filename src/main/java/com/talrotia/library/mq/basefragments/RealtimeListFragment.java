/*
 * Drives a live quote list. codes holds the full list, codesList the visible slice and prevCodes
 * the slice last processed, while resultMap keeps a PorDataStruct per code. The subscriber
 * listener and the handleSortStruct and handleQuoteStruct callbacks update codes and resultMap,
 * then hand the visible slice to RefreshThread. RefreshThread reports added and removed codes to
 * the subclass hooks and then either requests once or schedules a repeating timer task. Icon
 * replies fill iconCache and send message 2, which _refreshUI turns into an adapter redraw, and
 * the lifecycle methods halt and cancel the timer under the fragment's lock.
 */
package com.talrotia.library.mq.basefragments;

import app.adapters.ListDataAdapter;
import config.Listener;
import app.core.UsCoreHelper;
import app.quote.dispatch.QuoteBatchProcessor;
import app.event.DataEvent;
import market.Market;
import network.ResponseError;
import app.res.IdRes;
import app.res.StringRes;
import app.model2.SummaryBundle;

import android.graphics.Bitmap;
import android.os.Message;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import model2.ListState;
import model2.NamedStore;

public abstract class RealtimeListFragment extends QuoteBaseFragment implements AbsListView.OnScrollListener {
    /**
     * Static and shared by every instance; while false, RefreshThread cancels the timer and
     * requests nothing, and updateCodes skips requesting added codes.
     */
    protected static boolean pushEnabled;
    protected static Market marketType = Market.US_CORE;
    protected AbsListView listView;
    public ListDataAdapter callback;
    public String sortParam;
    /**
     * A Vector, whose single calls are synchronized, because RefreshThread, the timer task and the
     * main thread all touch it; codesList is also replaced wholesale by reloadVisibleCodes and
     * onScrollStateChanged.
     */
    public List codesList = new java.util.Vector();
    public List prevCodes = new java.util.Vector();
    protected boolean suspended = false;
    protected TimerTask refreshTask;
    protected boolean timerScheduled;
    /**
     * Set by onPause and onDestroy and cleared by onResume; while it is set, RefreshThread will
     * not schedule a new timer task.
     */
    protected boolean refreshHalted;
    public Map iconCache = new HashMap();
    public String baseUrl = AppStateHelper.getString(StringRes.imageBaseUrl);
    protected Timer refreshTimer = new Timer();
    protected boolean autoRefresh = true;
    protected boolean realtimeMode = false;
    /** Set when a quote update changed a row; the next refresh pass redraws the list. */
    protected boolean isNeedRefresh;
    /**
     * Integer sizing for the icon requests: a screenWidth of 360 gives a sizeUnit of 120 and a
     * pageSize of (120/5)*3 = 72.
     */
    protected int sizeUnit = AppStateHelper.screenWidth / 3;
    protected int pageSize = (sizeUnit / 5) * 3;
    public int sortType = -1;
    /**
     * Handles two event shapes. A SummaryBundle replaces codes with its quote list, and in
     * realtime mode the ids from getTrades gain fresh entries in resultMap while those from
     * getBrokers lose theirs. A QUOTE_DATA_RECEIVED map applies fields per code. Any exception
     * inside is printed and the event is dropped.
     */
    protected Listener subscriber = new Listener() {
        @Override
        public void onResult(DataEvent ev) {
            // Raw subscribe notification
            if (ev.getName().contains("quoteDataSubscribeRaw")) {
                if (ev.getData() instanceof List) {
                    List subscriptions = (List) ev.getData();
                }
                return;
            }
            try {
                if (ev.getData() instanceof SummaryBundle) {
                    SummaryBundle bundle = (SummaryBundle) ev.getData();
                    if (bundle != null) {
                        List quotes = bundle.getQuotes();
                        List points = bundle.getTrades();
                        List bids = bundle.getBrokers();
                        bundle.getRanks();
                        bundle.getCount();
                        // codes is refilled in place rather than reassigned, so every holder of
                        // this list object sees the new contents.
                        if (codes != null) {
                            codes.clear();
                            codes.addAll(quotes);

                        }
                        // Outside realtime mode, notifyAndReload rebuilds the whole result map on
                        // the main thread. In realtime mode entries are added and removed one by
                        // one, so the structs for other codes are kept.
                        if (!UsCoreHelper.isRealtimeMode()) {
                            mHandler.post(() -> notifyAndReload());
                        } else {

                            if (points != null && !points.isEmpty()) {

                                for (String id : (List<String>) points) {
                                    resultMap.put(id, new PorDataStruct(id));
                                }
                            }

                            if (bids != null && !bids.isEmpty()) {
                                for (String id : (List<String>) bids) {
                                    resultMap.remove(id);
                                }
                            }

                            mHandler.post(() -> notifyOrHideLoading());

                            // Refresh visible items
                            if (codes != null && codes.size() > 0) {
                                List visibleItems = MarketDataUtils.getVisibleItems(listView, codes);
                                codesList.clear();
                                codesList.addAll(visibleItems);
                                new RefreshThread().start();
                            }
                        }
                    }
                } else if (ev.getCode() == DataEvent.QUOTE_DATA_RECEIVED) {
                    @SuppressWarnings("unchecked")
                    Map<String, Map<String, String>> rawData = (Map) ev.getData();
                    for (String id : rawData.keySet()) {
                        Map quoteFields = rawData.get(id);
                        if (codes.contains(id)) {
                            PorDataStruct dataStruct = (PorDataStruct) resultMap.get(id);
                            if (dataStruct != null) {
                                updateQuote(id, dataStruct, quoteFields);
                                isNeedRefresh = true;
                            }
                        }
                        if ("US".equals(id) && quoteFields.containsKey(UsCoreHelper.toFieldId("302", UsCoreHelper.isRawFieldMode()))) {

                            UsCoreHelper.tradeStatus = MarketDataUtils.getMapString(quoteFields, UsCoreHelper.toFieldId("302", UsCoreHelper.isRawFieldMode()));
                            mHandler.sendEmptyMessage(11113);
                        }

                    }
                    if (isNeedRefresh) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleUI(new HashMap());
                            }
                        });

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Pushes codes to the adapter. With no codes it only hides loading; otherwise it rebuilds
        // resultMap and starts a visible-slice refresh.
        private void notifyAndReload() {

            notifyCodes(codes);
            if (codes.size() == 0) {
                setLoadingVisibility(false);
            } else {
                resetResultMap(codes);
                reloadVisibleCodes();
            }
        }

        private void notifyOrHideLoading() {
            if (codes.size() == 0) {
                setLoadingVisibility(false);
            }
            notifyCodes(codes);
        }
    };
    private List cachedCodes = new ArrayList();

    /**
     * Override to perform additional cleanup when codes are removed.
     */
    public void onCodesRemoved(List codes) {
    }

    /**
     * Override to perform additional setup when codes are added.
     */
    public void onCodesAdded(List codes) {
    }

    /**
     * Builds sortParam for one code: kind 1 always asks for the rt group, and kind 2 asks for rt
     * in realtime mode and dl otherwise. Other kinds leave sortParam as the previous code set it.
     */
    private void updateParam(String code) {

        int codeType = AppStateHelper.getCodeKind(code);
        switch (codeType) {
            case 1:
                sortParam = "&type=csistock" + RequestCommand.groupIdParam + "=rt";
                break;

            case 2:
                sortParam = "&type=szstock" + RequestCommand.groupIdParam + (realtimeMode ? "=rt" : "=dl");
                break;
        }
    }

    /**
     * Shares the fragment lock with RefreshThread's scheduling block and the lifecycle methods.
     * timerScheduled is cleared only when a task exists, which lets the next RefreshThread
     * schedule a fresh one. Cancelling a TimerTask leaves the Timer itself usable.
     */
    public synchronized void cancelRefresh() {
        if (refreshTask != null) {
            refreshTask.cancel();
            timerScheduled = false;
        }
    }

    protected void setRealtimeMode(boolean isRealtime) {
        realtimeMode = isRealtime;
    }

    protected void sendRefreshMessage() {
        mHandler.sendEmptyMessage(2);
    }

    /** Message 2 (sendRefreshMessage) redraws the rows. */
    @Override
    public void _refreshUI(Message msg) {
        if (msg.what == 2 && callback != null) {
            callback.notifyDataSetChanged();
        }
    }

    /**
     * Caps the slice at 20 codes when realtime updates are on and at 50 otherwise. Over the cap,
     * codesList is replaced by a new list from getVisibleItems, so the clear above only empties
     * the old object; at or under the cap, codesList holds every code. The timer task reads the
     * codesList field on each run, so it sees the replacement.
     */
    public void reloadVisibleCodes() {

        int visibleCount;
        if (realtimeMode && SettingHelper.updateType != 0) {
            visibleCount = 20;
        } else {
            visibleCount = 50;
        }

        codesList.clear();
        if (codes.size() > visibleCount) {
            codesList = MarketDataUtils.getVisibleItems(listView, codes, visibleCount);
        } else {
            codesList.addAll(codes);
        }

        new RefreshThread().start();
    }

    /**
     * Runs off the main thread, so its UI work is posted to mHandler.
     */
    public class RefreshThread extends Thread {
        public void run() {
            super.run();

            // In realtime push mode with updateType 1, checkCodes compares the new slice with
            // prevCodes; element 0 is passed on as added and element 1 as removed, and loading is
            // hidden when nothing was added. Otherwise the whole slice is reported as added.
            // Either way, prevCodes then becomes a copy of the slice for the next comparison.
            if (!suspended && realtimeMode && SettingHelper.updateType == 1) {
                List[] rangeResult = checkCodes(codesList, prevCodes);

                onCodesRemoved(rangeResult[1]);
                onCodesAdded(rangeResult[0]);

                if (rangeResult[0].size() == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            setLoadingVisibility(false);
                        }
                    });

                }

                prevCodes.clear();
                prevCodes.addAll(codesList);
            } else {
                onCodesAdded(codesList);
                prevCodes.clear();
                prevCodes.addAll(codesList);
            }

            if (!pushEnabled || !autoRefresh) {
                cancelRefresh();
                return;
            }

            // Sends a one-shot request when suspended, outside realtime mode or with updateType 0.
            // Otherwise it schedules a repeating task with no delay and a 120000 ms period, at
            // most one at a time. timerScheduled and refreshHalted are checked and set under the
            // same lock that onPause and onDestroy hold, so a paused fragment cannot gain a new
            // task.
            if (suspended || !realtimeMode || SettingHelper.updateType == 0) {
                requestQuotes(codesList);
            } else {
                synchronized (RealtimeListFragment.this) {
                    if (!timerScheduled && !refreshHalted) {
                        // Re-request every two minutes while the timer is active
                        refreshTask = new TimerTask() {
                            @Override
                            public void run() {
                                requestQuotes(codesList);
                            }
                        };
                        refreshTimer.schedule(refreshTask, 0, 120000);
                        timerScheduled = true;
                    }
                }
            }
        }
    }

    /**
     * Iterates over a copy, so changes to the passed list during the loop do not affect it, and
     * the code HSIS.AOI is skipped. sortParam is a shared field that updateParam sets just before
     * each request, so each request uses the suffix for its own code.
     */
    public void requestQuotes(List codes) {
        List tableList = new ArrayList(codes);
        String code = null;
        int size = tableList.size();
        for (int i = 0; i < size; i++) {
            code = (String) tableList.get(i);
            if (!"HSIS.AOI".equals(code)) {
                updateParam(code);
                RequestCommand.requestPaged(new RealtimeIconListener(code)
                        , new RealtimeIconErrorListener(code)
                        , baseUrl, code, sortParam, this.sizeUnit, this.pageSize);
            }
        }
    }

    public abstract void updateQuote(String code, PorDataStruct dataStruct, Map quoteFields);

    protected class RealtimeIconListener implements Response.Listener {
        protected String code;

        public RealtimeIconListener(String code) {
            this.code = code;
        }

        /**
         * Cached drawables are keyed by the code given at construction; an empty code is ignored.
         */
        public void handleBitmap(Bitmap bitmap) {
            if (!TextUtils.isEmpty(this.code)) {
                iconCache.put(this.code, new BitmapDrawable(bitmap));
                sendRefreshMessage();
            }
        }

        @Override
        public void onResponse(Object bitmap) {
            handleBitmap((Bitmap) bitmap);
        }
    }

    protected class RealtimeIconErrorListener implements Response.ErrorListener {
        String code;

        public RealtimeIconErrorListener(String code) {
            this.code = code;
        }

        /**
         * A failure stores null for the code and still sends the redraw message.
         */
        @Override
        public void onErrorResponse(ResponseError error) {
            if (!TextUtils.isEmpty(this.code)) {
                iconCache.put(this.code, null);
                sendRefreshMessage();
            }
        }
    }

    /**
     * Only these two list types accept the layout; any other listView is left without it.
     */
    protected void bindSwipeLayout(PullToRefreshLayout swipeLayout) {
        if (listView instanceof MyListViewItemNoMove) {
            ((MyListViewItemNoMove) listView).setSwipe(swipeLayout);
        } else if (listView instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) listView).setSwipe(swipeLayout);
        }
    }

    /**
     * Applies a code-list change to codeFields and resultMap. Null maps stop it at once, and a
     * null or empty new list clears both. With an empty old list both are rebuilt, every code
     * sharing the single fieldList object. Otherwise it diffs the lists: for old [A, B] and new
     * [B, C], C gets a new struct and field entry and is requested when push and autoRefresh are
     * on, A is removed, and B keeps its struct and values.
     */
    public void updateCodes(List newCodes, List oldCodes) {
        if (codeFields == null || resultMap == null) {
            return;
        }

        if (newCodes == null || newCodes.size() == 0) {
            codeFields.clear();
            resultMap.clear();
            return;
        }

        if (oldCodes.size() == 0) {
            codeFields.clear();
            resultMap.clear();
            for (int i = 0; i < newCodes.size(); i++) {
                final String code = (String) newCodes.get(i);
                codeFields.put(code, fieldList);
                resultMap.put(code, new PorDataStruct(code));
            }
        } else {
            List addList = new ArrayList();
            for (int i = 0; i < newCodes.size(); i++) {
                String code = (String) newCodes.get(i);
                if (!oldCodes.contains(code)) {
                    addList.add(code);
                    resultMap.put(code, new PorDataStruct(code));
                    codeFields.put(code, fieldList);
                }
            }
            if (pushEnabled && autoRefresh) {
                requestQuotes(addList);
            }
            for (int i = 0; i < oldCodes.size(); i++) {
                String code = (String) oldCodes.get(i);
                if (!newCodes.contains(code)) {
                    resultMap.remove(code);
                    codeFields.remove(code);
                }
            }
        }
    }

    /**
     * Null or empty input leaves the map as it is. Otherwise every entry is replaced with a blank
     * struct, which drops the values already applied.
     */
    public void resetResultMap(List codes) {
        if (codes == null || codes.size() == 0) {
            return;
        }
        if (resultMap != null) {
            resultMap.clear();
        }
        for (int i = 0; i < codes.size(); i++) {
            final String code = (String) codes.get(i);
            PorDataStruct temp = new PorDataStruct(code);
            resultMap.put(code, temp);
        }
    }

    protected void notifyCodes(List codes) {
        if (callback != null) {
            callback.replaceItems(codes);
        }
    }

    /**
     * Follows the subscriber's QUOTE_DATA_RECEIVED path per code, but looks up the US trade status
     * under the plain key 302 without toFieldId, and returns early on an empty code.
     */
    @Override
    public void handleQuoteStruct(NamedStore representation, HashMap dirtyQuotemap) {
        String code = representation.getName();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        Map fieldsMap = representation.getAttributes();
        if (codes.contains(code)) {
            PorDataStruct temp = (PorDataStruct) resultMap.get(code);
            if (temp != null) {
                updateQuote(code, temp, fieldsMap);
                isNeedRefresh = true;
            }
        }
        if ("US".equals(code) && representation.getAttributes().containsKey("302")) {

            UsCoreHelper.tradeStatus = MarketDataUtils.getMapString(representation.getAttributes(), "302");
            mHandler.sendEmptyMessage(11113);
        }

    }

    /**
     * Acts only when sortType equals the struct's count. The current codes are copied first so
     * updateCodes can diff the old list against the new items, and then codes is refilled in
     * place.
     */
    @Override
    public void handleSortStruct(ListState sortStruct, HashMap amendBackNumMap) {
        super.handleSortStruct(sortStruct, amendBackNumMap);
        if (sortType == sortStruct.getCount()) {
            List tempList = new ArrayList();
            if (codes != null) {
                tempList.addAll(codes);
                codes.clear();
                if (sortStruct.getItems() != null) {
                    codes.addAll(sortStruct.getItems());
                }
            }
            updateCodes(sortStruct.getItems(), tempList);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyCodes(codes);
                }
            });

            // An empty result reports the whole previous slice as removed and clears both slices,
            // so the next slice starts without a previous one.
            if (codes.size() == 0) {
                setLoadingVisibility(false);
                isNeedRefresh = true;

                if (codesList.size() > 0) {
                    onCodesRemoved(codesList);
                    codesList.clear();
                    prevCodes.clear();
                }
            } else {
                // Trim to visible items
                List visibleItems = MarketDataUtils.getVisibleItems(listView, codes);

                codesList.clear();
                codesList.addAll(visibleItems);
                new RefreshThread().start();
            }
        }
    }

    /**
     * When realtime updates are on, pulling is disabled; otherwise a pull sets isRefreshing and
     * calls performRequest.
     */
    @Override
    public void initPullToRefresh(View v) {
        PullToRefreshLayout layout = (PullToRefreshLayout) v.findViewById(IdRes.pullToRefresh);
        swipe = layout;
        if (realtimeMode && SettingHelper.updateType != 0) {
            layout.setPullable(false);
        } else {
            layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                public void onRefresh() {
                    isRefreshing = true;
                    performRequest();
                }
            });
        }
    }

    /**
     * Because the halt is set under the lock, a RefreshThread that reaches its scheduling block
     * afterwards sees refreshHalted and schedules nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        synchronized (this) {
            refreshHalted = true;
            cancelRefresh();
        }
    }

    /**
     * A Timer cancelled in onDestroy cannot schedule again, so a null timer is replaced here
     * before refreshing resumes.
     */
    @Override
    public void onResume() {
        synchronized (this) {
            refreshHalted = false;
            if (refreshTimer == null) refreshTimer = new Timer();
        }
        super.onResume();
    }

    /**
     * Cancelling the Timer stops its thread and every task scheduled on it; the field is then set
     * to null so onResume knows to build a new one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            refreshHalted = true;
            // A page added again but never resumed has no timer of its own.
            if (refreshTimer != null) refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * On idle, pending batched quotes are flushed. When the list holds more codes than the cap (20
     * or 50, as in reloadVisibleCodes), the running timer task is cancelled and RefreshThread
     * restarts for the new visible slice. At or under the cap nothing changes, since the slice
     * already holds every code.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // Only a fling sets isScrolling. A touch scroll leaves it unchanged.
                AppStateHelper.isScrolling = false;
                QuoteBatchProcessor.flushPending();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                break;
            case SCROLL_STATE_FLING:
                AppStateHelper.isScrolling = true;
                break;
        }
        if (scrollState == SCROLL_STATE_IDLE) {

            int visibleCount;
            if (realtimeMode && SettingHelper.updateType != 0) {
                visibleCount = 20;
            } else {
                visibleCount = 50;
            }
            if (codes.size() > visibleCount) {
                codesList.clear();
                codesList = MarketDataUtils.getVisibleItems(view, codes, visibleCount);
                cancelRefresh();
                new RefreshThread().start();
            }
        }
    }

    /**
     * Only MyListViewItemNoMove can report busy; any other list type always scrolls to the top.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView == null) return false;
        if (listView instanceof MyListViewItemNoMove && ((MyListViewItemNoMove) listView).isBusy())
            return false;
        listView.setSelection(0);
        return true;
    }

    /**
     * Hiding the page cancels the timer task; becoming visible does not restart it here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) cancelRefresh();
    }
}
