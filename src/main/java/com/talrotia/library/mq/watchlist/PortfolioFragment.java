package com.talrotia.library.mq.watchlist;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.core.UsCoreHelper;
import app.res.StringRes;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;

import quote.QuoteItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The watchlist page of menu 30 for a guest (ModuleManager). It shows the saved codes in one list:
 * the HK and A-share codes as the first section, the US codes as the second.
 */
public class PortfolioFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        root.setId(View.generateViewId());
        view = root;
        ListPage list = createList();
        childFM = list;
        getChildFragmentManager().beginTransaction().replace(root.getId(), list).commitAllowingStateLoss();
        return root;
    }

    /** The list this page shows. */
    protected ListPage createList() {
        return new ListPage();
    }

    @Override
    public void _refresh(List<QuoteItem> list) {
        if (childFM != null) {
            childFM._refresh(list);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * The watchlist rows. Group one holds the HK, SH and SZ codes and group two the US codes, as
     * saved by WatchlistHelper.
     */
    public static class ListPage extends WatchlistFragment {

        protected final List<List<String>> sections = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            commandTemplate = AppStateHelper.getString(StringRes.commonListRes);
            quoteListView = new PinnedHeaderRecyclerView(getContext());
            loadData();
            pageAdapter = new app.portfolio.PortfolioAdapter(this, sections, resultMap, chartCache, inflater, WatchlistHelper.viewMode);
            pageAdapter.attachRecyclerView(getContext(), quoteListView);
            quoteListView.setAdapter(pageAdapter);
            quoteListView.addOnScrollListener(scrollListener);
            return quoteListView;
        }

        @Override
        public void loadData() {
            firstGroupCodes.clear();
            secondGroupCodes.clear();
            firstGroupCodes.addAll(WatchlistHelper.getHkList());
            firstGroupCodes.addAll(WatchlistHelper.getShList());
            firstGroupCodes.addAll(WatchlistHelper.getSzList());
            secondGroupCodes.addAll(WatchlistHelper.getUsList());
            codes.clear();
            codes.addAll(firstGroupCodes);
            codes.addAll(secondGroupCodes);
            fieldList.clear();
            fieldList.addAll(Arrays.asList(UsCoreHelper.commonFieldIds));
            sections.clear();
            sections.add(new ArrayList<>(firstGroupCodes));
            sections.add(new ArrayList<>(secondGroupCodes));
            initResultMaps(codes, firstGroupCodes.size());
        }

        @Override
        public void sendRequest() {
            loadData();
            new CodeUpdateThread(getVisibleCodes(quoteListView, codes), 0).start();
        }

        @Override
        public void updateStruct(String stockCode, PorDataStruct struct, Map<String, Object> fields) {
            UsCoreHelper.populateStruct(stockCode, struct, fields);
        }

        @Override
        public void _refreshUI(Message msg) {
            switch (msg.what) {
                case 100001:
                    firstLoadDone[0] = true;
                    // A streaming login keeps the first group's rows live: its codes go on the HK stream.
                    if (AccountState.isStreamingMode()) {
                        RequestCommand.updateCodeListsAsync(firstGroupCodes, fieldList, firstCommandType);
                    }
                    break;
                case 100002:
                    firstLoadDone[1] = true;
                    break;
                case 100003:
                    if (isRefreshing && swipe != null) {
                        compeleteRefresh();
                    }
                    setLoadingVisibility(false);
                    if (pageAdapter != null) {
                        pageAdapter.updateData(sections);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
