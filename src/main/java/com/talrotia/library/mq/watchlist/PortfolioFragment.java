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
            命令模板 = AppStateHelper.getString2(StringRes.commonListRes);
            视图 = new PinnedHeaderRecyclerView(getContext());
            loadData();
            分页适配器 = new app.portfolio.PortfolioAdapter(this, sections, resultMap, 图表缓存, inflater, WatchlistHelper.viewMode);
            分页适配器.attachRecyclerView(getContext(), 视图);
            视图.setAdapter(分页适配器);
            视图.addOnScrollListener(滚动监听器);
            return 视图;
        }

        @Override
        public void loadData() {
            第一组代码.clear();
            第二组代码.clear();
            第一组代码.addAll(WatchlistHelper.getHkList());
            第一组代码.addAll(WatchlistHelper.getShList());
            第一组代码.addAll(WatchlistHelper.getSzList());
            第二组代码.addAll(WatchlistHelper.getUsList());
            codes.clear();
            codes.addAll(第一组代码);
            codes.addAll(第二组代码);
            fieldList.clear();
            fieldList.addAll(Arrays.asList(UsCoreHelper.commonFieldIds));
            sections.clear();
            sections.add(new ArrayList<>(第一组代码));
            sections.add(new ArrayList<>(第二组代码));
            initResultMaps(codes, 第一组代码.size());
        }

        @Override
        public void sendRequest() {
            loadData();
            new CodeUpdateThread(getVisibleCodes(视图, codes), 0).start();
        }

        @Override
        public void updateStruct(String stockCode, PorDataStruct struct, Map<String, Object> fields) {
            UsCoreHelper.populateStruct(stockCode, struct, fields);
        }

        @Override
        public void _refreshUI(Message msg) {
            switch (msg.what) {
                case 100001:
                    是否首次加载[0] = true;
                    // A streaming login keeps the first group's rows live: its codes go on the HK stream.
                    if (AccountState.isStreamingMode()) {
                        RequestCommand.updateCodeListsAsync(第一组代码, fieldList, 命令类型_0);
                    }
                    break;
                case 100002:
                    是否首次加载[1] = true;
                    break;
                case 100003:
                    if (isRefreshing && swipe != null) {
                        compeleteRefresh();
                    }
                    setLoadingVisibility(false);
                    if (分页适配器 != null) {
                        分页适配器.updateData(sections);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
