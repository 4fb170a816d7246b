/*
 * Shows sectors as pinned-header sections of stock codes, fetching quotes in batches and
 * re-sorting every section by the chosen column whenever a message with what 2 reaches _refreshUI.
 * structList fills sectionList, codes and resultMap from DataLoadScreen.getEtfList and hands the
 * sections and their names to the adapter, so it needs initViews to have created the adapter
 * first. sendRequest sends the codes in batches, and refreshSort rebuilds flatCodes, a flat row
 * list with a "-1" marker ahead of each section. When IconListFragment.csiMode is set, icons for
 * visible rows are fetched through BitmapCallback into iconCache, which the adapter shares with
 * resultMap.
 */
package app.index;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.PinnedStockAdapter;
import app.model.SectorInfo;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringRes;
import app.sorting.SortManager;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.IconListFragment;
import com.talrotia.library.mq.basefragments.StockListFragment;
import com.talrotia.library.mq.basefragments.TabbedQuoteFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HotSectorListFragment extends StockListFragment {
    private View rootView;
    private LayoutInflater inflater;
    private PinnedHeaderListView listView;
    private PinnedStockAdapter adapter;
    /**
     * One code list per sector, in the same order as the header labels given to the adapter;
     * refreshSort sorts each list in place.
     */
    private List sectionList = new ArrayList();
    /**
     * Rows as the list shows them, for example sections [A,B] and [C] become ["-1",A,B,"-1",C], so
     * a visible range of positions can be turned into codes.
     */
    private List flatCodes = new ArrayList();

    // Requests icons for the given codes, skipping section markers ("-1") and, if asked, codes already cached
    private void requestMissing(List codeList, boolean requireVisible) {
        // An empty range sends nothing.
        if (codeList.size() <= 0) {
            return;
        }
        int count = codeList.size();

        for (int i = 0; i < count; i++) {
            String code = (String) codeList.get(i);
            // With requireVisible false every non-marker code is requested; with true, codes
            // already in iconCache are skipped, so a code that is cached and marked "-1" is never
            // fetched.
            if (!"-1".equals(code) && (!requireVisible || !iconCache.containsKey(code))) {
                RequestCommand.requestPaged(new BitmapCallback(code),
                        new IconListFragment.IconErrorListener(code), baseUrl, code, typeParam, sizeUnit, pageSize);
            }
        }
    }

    // Initialize fields and infrastructure
    private void initViews() {
        loadIcons = false;
        code108 = (new String[]{"81"});
        fieldIds = (new int[]{IdRes.header_name, IdRes.header_nominal, IdRes.header_change,
                IdRes.header_change_percent, IdRes.header_turnover});
        // These are the field codes refreshSort turns into getter names.
        fieldCodes = (new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"});
        initHeaderViews(rootView);
        // typeParam is the grouping parameter that requestMissing sends with each icon request.
        typeParam = RequestCommand.groupIdParam + "=dl";
        swipe = (PullToRefreshLayout) rootView.findViewById(IdRes.pullToRefresh);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the reload as user-started, so case 2 of _refreshUI ends the pull
                // animation once and then clears the flag.
                isRefreshing = true;
                performRequest();
            }
        });
        listView = (PinnedHeaderListView) rootView.findViewById(IdRes.pinned_list);
        listView.setSwipe(swipe);
        listView.setOnScrollListener(this);
        // resultMap and iconCache are passed by reference, so later puts show up on the next
        // notifyDataSetChanged.
        adapter = new PinnedStockAdapter(resultMap, iconCache, inflater);
        listView.setAdapter(adapter);
    }

    @Override
    public void updateQuote(String code, PorDataStruct struct, Map delta) {
        DisplayMode.fillBaseFields(code, struct, delta);
        DisplayMode.fillExtraFields(code, struct, delta);
    }

    // Sort each section by the active field, rebuild flatCodes, request visible icons
    public void refreshSort() {
        String sortMethod;
        // Maps sortField to the getter name SortManager sorts on: "1" gives getCode, "2", "3" and
        // "4" give getName, the listed codes give their getters (for example "36" gives
        // getChgPercent), and any other code gives an empty name.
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
        // Cleared first so repeated sorts don't append the rows again.
        flatCodes.clear();
        Iterator iterator = sectionList.iterator();

        while (iterator.hasNext()) {
            List section = (List) iterator.next();
            // The marker takes the row of the section header, keeping flatCodes positions in step
            // with list positions.
            flatCodes.add("-1");
            SortManager.getInstance().sort(resultMap, section, sortMethod,
                    sortDirection);
            flatCodes.addAll(section);
        }
        if (IconListFragment.csiMode) {
            // After a re-sort, every visible code is requested again, cached or not.
            requestMissing(MarketDataUtils.getVisibleRange(listView, flatCodes), false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 2:
                setLoadingVisibility(false);
                // Only a pull-started reload ends the pull animation here; normal loads just hide
                // the loading view.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                refreshSort();
                break;
            case UIREADY:
                // Readiness shows the shared sort bar and filter, then lays out the header columns
                // and marks the current sort column.
                TabbedQuoteFragment.sortBarLeft.setVisibility(View.VISIBLE);
                TabbedQuoteFragment.filterSpinner.setVisibility(View.VISIBLE);
                prepareHeaders();
                setupSortHeader(sortColumn, sortOrder);
                break;
            case 7859631:
                TabbedQuoteFragment.sortBarLeft.setVisibility(View.VISIBLE);
                String leftText = AppStateHelper.getString(StringRes.header_label);
                // msg.obj is expected to be a String array; the value found for "HK" is appended
                // to the label.
                String[] names = (String[]) msg.obj;
                String rightText = MarketDataUtils.getExchangeValue(names, "HK");
                TabbedQuoteFragment.headerTextA.setText(leftText + rightText);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(LayoutRes.sector_pinned_list, null);
        initViews();
        prepareForReWait108();
        // Drops "81" from the shared uniqueCodes set, after prepareForReWait108 has run.
        if (AppStateHelper.uniqueCodes.contains("81")) {
            AppStateHelper.uniqueCodes.remove("81");
        }
        return createView(rootView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Icons are fetched only once scrolling is idle and the first visible row has moved more
        // than 10 rows since the last fetch: from 0 to 15 fetches, from 0 to 8 does not.
        if (scrollState == 0 && Math.abs(view.getFirstVisiblePosition() - lastFirstVisible) > 10) {
            lastFirstVisible = view.getFirstVisiblePosition();
            if (IconListFragment.csiMode) {
                requestMissing(MarketDataUtils.getVisibleRange(view, flatCodes), true);
            }
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // When scrolled, jumps to the top and reloads, returning true; at the top it returns false
        // and does nothing.
        if (listView != null && listView.getScroll() != 0) {
            listView.setSelection(0);
            performRequest();
            return true;
        } else {
            return false;
        }
    }

    // Requests quotes in batches of 50 codes; the last batch takes the remainder
    @Override
    public void sendRequest() {
        requestType = AppStateHelper.getString(StringRes.sector_request_url, RequestCommand.contentDlPath);
        if (codes.size() == 0) {
            setLoadingVisibility(false);
        } else {
            // Splits codes into groups of 50 and gives the remainder to the last group: 120 codes
            // give [0,50) and [50,120); 30 codes give one group [0,30), because Math.max keeps at
            // least one.
            int iterations = Math.max(1, codes.size() / 50);
            for (int i = 0; i < iterations; i++) {
                List splitCodes = codes.subList(i * 50,
                        i == iterations - 1 ? codes.size() : (i + 1) * 50);
                RequestCommand.requestRefreshWithList(requestType, splitCodes, mHandler,
                        "", true);
            }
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
        // The three collections are rebuilt together so codes, resultMap and sectionList always
        // match.
        codes.clear();
        resultMap.clear();
        sectionList.clear();
        List mainList = DataLoadScreen.getEtfList();
        // A null sector list is treated as empty, giving no sections and no header labels.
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
                // A blank PorDataStruct per code gives the adapter and sorter an entry before any
                // quote arrives; a code found in two sectors is added to codes twice but keeps a
                // single entry.
                resultMap.put(code, new PorDataStruct(code));
            }
        }
        adapter.setGroups(sectionList);
        adapter.setHeaderLabels(headerNames);
    }

    /**
     * Stores each downloaded icon under the code it was requested for, then redraws the list so
     * the row picks it up.
     */
    private class BitmapCallback extends IconListFragment.IconResponseListener {
        public BitmapCallback(String code) {
            super(code);
        }

        @Override
        public void handleBitmap(Bitmap bitmap) {
            // An empty code is ignored, so no icon is stored under an empty key.
            if (!TextUtils.isEmpty(code)) {
                iconCache.put(code,
                        new BitmapDrawable(AppStateHelper.appResources, bitmap));
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onResponse(Object response) {
            this.handleBitmap((Bitmap) response);
        }
    }
}
