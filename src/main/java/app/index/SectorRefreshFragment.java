/*
 * Shows the same pinned sector sections, but quotes come from a streamed subscription, and updates
 * reach handleUI instead of a batch response. Sorting happens when the sort field or direction
 * changes and again on a 15-second polling task. The timer callbacks post to mHandler, and
 * refreshSort ends by sending message 2, so lists are sorted and the adapter is redrawn on the
 * handler's thread. createTimer in initViews must come before schedulePolling, which starts at
 * UIREADY and again in onResume while visible; removeRequest stops the polling and refresh timers
 * and clears commandSent.
 */
package app.index;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import app.adapters.PinnedStockAdapter;
import app.model.SectorInfo;
import app.quote.dispatch.QuoteBatchProcessor;
import app.res.IdRes;
import app.res.LayoutRes;
import app.sorting.SortManager;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.IconListFragment;
import com.talrotia.library.mq.basefragments.IndexListFragment;
import com.talrotia.library.mq.basefragments.TabbedQuoteFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SectorRefreshFragment extends IndexListFragment {
    private View rootView;
    private LayoutInflater inflater;
    private PinnedHeaderListView listView;
    private PinnedStockAdapter adapter;
    /**
     * Turned into fieldList by initFieldList and sent with the codes in every subscription call.
     */
    private String[] fieldNames = new String[]{"49", "1", "2", "3", "4",
            "9", "10", "11", "12", "34",
            "41", "42", "40", "36", "37",
            "38", "43", "55", "223", "286",
            "422"};
    /**
     * Starts null, so the first hasKeyChanged call always returns true and forces an initial sort.
     */
    private String lastKey;
    private List sectionList = new ArrayList();
    private List codeList = new ArrayList();
    /**
     * Set after the first subscription, so the next sendRequest calls updateCodeLists before
     * resubscribing; removeRequest clears it.
     */
    private boolean commandSent;
    private Timer timer;
    private TimerTask timerTask;

    // True when the sort field or direction changed since the last call
    private boolean hasKeyChanged() {
        // The key is field and direction joined as one string; changing either gives a new key,
        // and storing it makes a repeat call return false.
        String key = sortField + sortDirection;
        if (key.equals(lastKey)) {
            return false;
        } else {
            lastKey = key;
            return true;
        }
    }

    private void cancelTimer() {
        // Only the task is cancelled; the Timer stays in place so schedulePolling can reuse it.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    // Requests icons for the given codes, skipping section markers ("-1") and, if asked, codes already cached
    private void requestMissing(List codeList, boolean requireVisible) {
        if (codeList.size() <= 0) {
            return;
        }
        int count = codeList.size();

        for (int i = 0; i < count; i++) {
            String code = (String) codeList.get(i);
            if (!"-1".equals(code) && (!requireVisible || !iconCache.containsKey(code))) {
                RequestCommand.requestPaged(new RealtimeIconListener(code),
                        new RealtimeIconErrorListener(code), baseUrl, code, sortParam, sizeUnit, pageSize);
            }
        }
    }

    // Build the ordered list of field codes used for streaming requests
    private void initFieldList() {
        fieldList = MarketDataUtils.arrayToList(fieldNames);
    }

    // Create a new timer for periodic updates
    private void createTimer() {
        cancelTimer();
        // A daemon Timer, so its thread does not keep the JVM alive; the task is cancelled before
        // the Timer is replaced.
        timer = new Timer(true);
    }

    // Schedule a repeating timer to poll for sorted data updates
    private void schedulePolling() {
        // Cancelling the old task first keeps UIREADY and onResume from stacking two repeating
        // polls.
        cancelTimer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(() -> refreshSort());
            }
        };
        // The first re-sort runs after 1 second, then one follows every 15 seconds; the timer
        // hands each to mHandler, so the lists are sorted on the thread that reads them.
        timer.schedule(timerTask, 1000L, 15000);
    }

    // Initialize fields and infrastructure
    private void initViews() {
        // sortOrder is later passed to setupSortHeader when the UI is ready.
        sortOrder = -2;
        code108 = (new String[]{"81"});
        fieldIds = (new int[]{IdRes.header_name, IdRes.header_nominal, IdRes.header_change,
                IdRes.header_change_percent, IdRes.header_turnover});
        fieldCodes = (new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"});
        initHeaderViews(rootView);
        sortParam = RequestCommand.groupIdParam + "=dl";
        initPullToRefresh(rootView);
        listView = (PinnedHeaderListView) rootView.findViewById(IdRes.pinned_list);
        // The list gets the pull-to-refresh view only when it reports itself pullable.
        if (swipe.getPullable()) {
            listView.setSwipe(swipe);
        }
        listView.setOnScrollListener(this);
        adapter = new PinnedStockAdapter(resultMap, iconCache, inflater);
        listView.setAdapter(adapter);
        // The timer is made here but not scheduled until the headers are ready.
        createTimer();
    }

    @Override
    public void updateQuote(String code, PorDataStruct struct, Map delta) {
        DisplayMode.fillBaseFields(code, struct, delta);
        DisplayMode.fillExtraFields(code, struct, delta);
    }

    @Override
    public void _refreshUI(Message msg) {
        // The base class handles the message first; the cases below only add to it.
        super._refreshUI(msg);
        switch (msg.what) {
            // Posted by refreshSort, so the adapter refresh runs on the handler's thread, not
            // the timer's.
            case 2:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case UIREADY:
                TabbedQuoteFragment.filterSpinner.setVisibility(View.VISIBLE);
                prepareHeaders();
                setupSortHeader(sortColumn, sortOrder);
                // Polling starts only once the headers are ready, so the first timed sort finds
                // the sections in place.
                schedulePolling();
                break;
        }
    }

    // Sort each section by the active field, rebuild codeList, then post a UI refresh
    public void refreshSort() {
        String sortMethod;
        if ("1".equals(sortField)) {
            sortMethod = "getCode";
        } else if (!"4".equals(sortField)
                && !"2".equals(sortField)
                && !"3".equals(sortField)) {
            if ("34".equals(sortField)) {
                sortMethod = "getNominal";
            } else if ("40".equals(sortField)) {
                sortMethod = "getChg";
            } else if ("36".equals(sortField)) {
                sortMethod = "getChgPercent";
            } else if ("37".equals(sortField)) {
                sortMethod = "getTurnover";
            } else if ("38".equals(sortField)) {
                sortMethod = "getVolume";
            } else if ("43".equals(sortField)) {
                sortMethod = "getPeRatio";
            } else if ("55".equals(sortField)) {
                sortMethod = "getYield";
            } else {
                sortMethod = "";
            }
        } else {
            sortMethod = "getName";
        }
        codeList.clear();
        Iterator iterator = sectionList.iterator();
        while (iterator.hasNext()) {
            List section = (List) iterator.next();
            codeList.add("-1");
            SortManager.getInstance().sort(resultMap, section, sortMethod,
                    sortDirection);
            codeList.addAll(section);
        }
        // The redraw is handed to mHandler.
        mHandler.sendEmptyMessage(2);
    }

    @Override
    public void handleUI(HashMap updated) {
        // A new sort key re-sorts at once; otherwise only values redraw and rows keep their order
        // until the next 15-second poll.
        if (hasKeyChanged()) {
            refreshSort();
        } else {
            adapter.notifyDataSetChanged();
        }

        if (IconListFragment.csiMode) {
            // With updateType 0, icons are requested on every update. Otherwise a single repeating
            // task does so every 120000 ms (2 minutes), starting at once, and timerScheduled
            // keeps it from being scheduled twice.
            if (SettingHelper.updateType == 0) {
                requestMissing(MarketDataUtils.getVisibleItems(listView, codeList), false);
            } else if (!timerScheduled && !refreshHalted) {
                refreshTask = new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.post(() -> requestMissing(MarketDataUtils.getVisibleItems(listView, codeList), false));
                    }
                };
                refreshTimer.schedule(refreshTask, 0L, 120000L);
                timerScheduled = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(LayoutRes.sector_pinned_list, null);
        // fieldList must exist before sendRequest or removeRequest pass it along.
        initFieldList();
        initViews();
        prepareForReWait108();
        if (AppStateHelper.uniqueCodes.contains("81")) {
            AppStateHelper.uniqueCodes.remove("81");
        }
        return createView(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a resume, polling restarts only when the fragment is visible.
        if (isVisible) {
            schedulePolling();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // State 0 is idle: isScrolling is cleared and the updates held back while scrolling are
        // flushed. States 1 (touch scroll) and 2 (fling) set it, so updates wait until idle.
        switch (scrollState) {
            case 0:
                AppStateHelper.isScrolling = false;
                QuoteBatchProcessor.flushPending();
                break;
            case 1:
                AppStateHelper.isScrolling = true;
                break;
            case 2:
                AppStateHelper.isScrolling = true;
        }

        // Once idle, only visible codes missing from iconCache are requested.
        if (scrollState == 0 && IconListFragment.csiMode) {
            requestMissing(MarketDataUtils.getVisibleItems(view, codeList), true);
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Unlike a reload, this only scrolls to the top; the stream keeps the data current.
        if (listView != null && listView.getScroll() != 0) {
            listView.setSelection(0);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void removeRequest() {
        stopMyTimer();
        cancelTimer();
        // The codes and fields are handed to updateCodeLists so the next subscription starts from
        // a cleared flag.
        RequestCommand.updateCodeLists(codes, fieldList);
        commandSent = false;
    }

    @Override
    public void sendRequest() {
        if (codes.size() == 0) {
            setLoadingVisibility(false);
        } else {
            // A repeat call first passes the codes to updateCodeLists and then subscribes; the
            // first call only subscribes.
            if (commandSent) {
                RequestCommand.updateCodeLists(codes, fieldList);
            }
            RequestCommand.updateCodeListsAsync(codes, fieldList, commandType);
            commandSent = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppStateHelper.trackScreen("HKStock_Sector_HotSector");
        }
    }

    @Override
    public void structList() {
        codes.clear();
        resultMap.clear();
        sectionList.clear();
        List mainList = DataLoadScreen.getEtfList();
        // A null sector list gives zero sections and an empty header array.
        int size = (mainList == null) ? 0 : mainList.size();
        String[] headerNames = new String[size];
        for (int i = 0; i < size; i++) {
            SectorInfo sector = (SectorInfo) mainList.get(i);
            headerNames[i] = sector.getName();
            String[] codeArray = sector.getCodes();
            List sectorCodes = Arrays.asList(codeArray);
            sectionList.add(sectorCodes);
            String[] codeArrayInner = codeArray;
            int len = codeArray.length;

            for (int j = 0; j < len; j++) {
                String code = codeArrayInner[j];
                codes.add(code);
                // Placeholder entries let the sorter and adapter read every code before the stream
                // fills in values.
                resultMap.put(code, new PorDataStruct(code));
            }
        }
        // The adapter gets the same section lists that refreshSort sorts in place.
        adapter.setGroups(sectionList);
        adapter.setHeaderLabels(headerNames);
    }
}
