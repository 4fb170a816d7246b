/*
 * Shows the user's saved US watchlist as two pages, sorted by a chosen field. initData splits the
 * saved codes into a first page of up to pageSize codes and a second page holding the rest.
 * requestPageData sends one sorted request per non-empty page, and ResultCallback reorders each
 * page to match the reply. Handler messages in _refreshUI apply the trade status, end refreshes
 * and merge imported codes. The sort choice is saved to preferences and to WatchlistHelper so
 * initViews can restore the header, and onCreateView must run before the handlers because it
 * builds the adapter, header and swipe layout.
 */
package com.talrotia.library.mq.watchlist;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.portfolio.PortfolioAdapter;
import config.Listener;
import app.quote3.QuoteDataCore;
import app.event.DataEvent;
import callback.PushListener;
import market.Market;
import app.model2.SummaryBundle;
import app.tracking.PageTracker;
import app.portfolio.PortfolioInfo;
import quote.core.ApiModelRegistry;
import quote.core.CoreConnectionManager;
import quote.core.QuoteCacheKeys;
import quote.core.UsCacheKeys;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import app.core.UsCoreHelper;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * us waltchlist
 */
public class UsWatchlistFragment extends BaseWatchlistFragment {
    /**
     * Sort field codes that initData copies, in this order, into fieldList on every rebuild.
     */
    private String[] sortFieldCodes = {
            "1",
            "4",
            "34",
            "40",
            "36",
            "41",
            "42",
            "37",
            "38",
            "55",
            "43",
            "9",
            "10",
            "11",
            "12",
            "49"
    };

    /**
     * Comma-joined codes of each page, kept in step with sectionCodesA and sectionCodesB by
     * initData and the delete listener; requestPageData skips a page whose string is empty.
     */
    private String firstPageCodes = "", secondPageCodes = "";

    /**
     * headerView is built in initViews and redrawn by the trade-status message; contentView is
     * inflated in onCreateView and released in onDestroyView.
     */
    private View headerView, contentView;
    /**
     * Kept from onCreateView because initViews inflates the header with it and hands it to the
     * adapter.
     */
    private LayoutInflater inflater;
    /**
     * Always holds sectionCodesA then sectionCodesB after a rebuild; the adapter is given this
     * list, and updateAdapter pushes it again after each change.
     */
    private List<List<String>> pageLists = new ArrayList<>();


    /**
     * Dialog only when the saved list is non-empty and shares a code with the suggestions.
     * Example: saved [A,B], suggested [B,C] gives unused [A] (size 1, not 2), so dialog; merge
     * gives [A,B,C], replace gives [B,C]. Saved [A], suggested [C] keeps unused at size 1, so
     * [A,C] is saved directly.
     */
    private void confirmAndAddCodes(final ArrayList<String> suggestedCodes) {
        final ArrayList<String> original = new ArrayList<>(WatchlistHelper.getUsList());
        final ArrayList<String> unused = new ArrayList<>(original);
        final ArrayList<String> newUnique = new ArrayList<>(suggestedCodes);
        // removeAll drops every occurrence, so unused holds the saved codes that are not suggested
        // and newUnique holds the suggestions not yet saved.
        unused.removeAll(suggestedCodes);
        newUnique.removeAll(original);
        if (original.size() > 0 && original.size() != unused.size()) {
            MergeWatchlistDialog dialog =
                new MergeWatchlistDialog(getActivity());
            dialog.setListener(new MergeWatchlistDialog.OnChoiceListener() {
                @Override
                public void onMerge() {
                    // Merge keeps the saved order and appends only new suggestions, so overlapping
                    // codes are not duplicated.
                    original.addAll(newUnique);
                    saveWatchlist(original);
                }

                @Override
                public void onReplace() {
                    // Replace discards the saved list and keeps the suggestions in their given
                    // order.
                    saveWatchlist(suggestedCodes);
                }
            });
            dialog.show();
        } else {
            // With no overlap every suggestion is appended, including any repeats inside
            // suggestedCodes itself.
            original.addAll(suggestedCodes);
            saveWatchlist(original);
        }
    }

    /**
     * Saves the list with a cap of 20 codes, then resets sorting to the custom order, rebuilds the
     * pages and requests data again.
     */
    private void saveWatchlist(ArrayList<String> updatedCodes) {
        if (updatedCodes.size() > 20) {
            // Keeps the first 20 in list order, so after a merge the saved codes survive and the
            // appended suggestions are cut. Example: 23 codes save the first 20, drop the last 3
            // and show the limit toast.
            WatchlistHelper.saveCodes(updatedCodes.subList(0, 20), 3);
            ToastPopup toast =
                new ToastPopup(
                    AppStateHelper.getString(StringRes.watchlistLimitReached) + AppStateHelper.getString(StringRes.watchlistLimitHint), AppStateHelper.getDrawableById(DrawableIds.toastIcon));
            toast.show();
        } else {
            WatchlistHelper.saveCodes(updatedCodes, 3);
        }

        // The direction passed to onSortChanged comes from WatchlistHelper.myOrderDirection, the
        // same value initData reads to decide whether to reverse the saved codes.
        currentSortField = "myOrder";
        currentSortOrder = "D";

        onSortChanged(currentSortField, WatchlistHelper.myOrderDirection);
        // resultMap is copied before the rebuild and put back after it, so every entry held before
        // initData is present afterward and replaces any entry made for the same code.
        Map<String, Object> tempResultMap = new HashMap<>(resultMap);
        initData();
        resultMap.putAll(tempResultMap);
        performRequest();
    }

    /**
     * Shows the loading indicator and asks the navigator to send a US request through mHandler;
     * with no navigator nothing is sent.
     */
    private void requestQuoteUpdate() {
        setLoadingVisibility(true);
        PushListener fragListener = AppStateHelper.getNavigator();
        if (fragListener != null) {
            fragListener.sendMessageToHandler(mHandler, "", "US");
        }
    }

    /**
     * markPromptShown and savePromptState run as soon as the dialog is shown, whatever the user
     * chooses; only choosing import calls requestQuoteUpdate.
     */
    private void showWatchlistDialog() {
        ImportPortfolioDialog dialog =
            new ImportPortfolioDialog(AppStateHelper.hostActivity);
        dialog.setListener(new ImportPortfolioDialog.OnImportListener() {
            @Override
            public void onImport() {
                requestQuoteUpdate();
            }
        });
        dialog.show();
        WatchlistHelper.markPromptShown();
        WatchlistHelper.savePromptState();
    }

    /**
     * Rebuilds both pages from the saved codes. The first page holds up to pageSize codes and the
     * second holds the rest. Example with pageSize 50 and 70 codes: 50 and 20. With no codes both
     * comma strings are empty, and requestPageData then requests nothing.
     */
    @Override
    public void initData() {
        sectionCodesA.clear();
        sectionCodesB.clear();
        fieldList.clear();
        codes.clear();
        pageLists.clear();
        // Codes are reloaded from storage on each rebuild, so unsaved in-memory order is lost
        // here.
        codes.addAll(WatchlistHelper.getUsList());
        // With direction "A" the saved order is reversed before splitting. Example: saved [a,b,c]
        // becomes [c,b,a], and the first page starts with c.
        if ("A".equals(WatchlistHelper.myOrderDirection)) {
            Collections.reverse(codes);
        }
        int listSize = codes.size();
        if (listSize <= pageSize) {
            sectionCodesA.addAll(codes);
        } else {
            sectionCodesA.addAll(codes.subList(0, pageSize));
            sectionCodesB.addAll(codes.subList(pageSize, listSize));
        }
        // Both pages are always added, so pageLists has two entries even when the second page is
        // empty.
        pageLists.add(sectionCodesA);
        pageLists.add(sectionCodesB);
        firstPageCodes = MarketDataUtils.joinWithComma(sectionCodesA);
        secondPageCodes = MarketDataUtils.joinWithComma(sectionCodesB);
        Collections.addAll(fieldList, sortFieldCodes);
        initCodes(codes, pageSize);
    }

    @Override
    public void onQuoteUpdated(String code, PorDataStruct porDataStruct, Map resultMap) {
        // Fills the struct for one code from the result map through UsCoreHelper.
        UsCoreHelper.populateStruct(code, porDataStruct, resultMap);
    }

    @Override
    protected void onSortChanged(String sortType, String sortOrder) {
        // Saved under US-specific keys before the base class applies the sort; initViews reads
        // these keys to restore the header.
        WatchlistHelper.getPreferences().edit().putString("lastSortField_US", sortType).apply();
        WatchlistHelper.getPreferences().edit().putString("lastSortOrder_US", sortOrder).apply();
        super.onSortChanged(sortType, sortOrder);
        // The adapter is null until initViews builds it, so earlier calls only save and forward
        // the sort.
        if (adapter != null) {
            adapter.setSortState(sortType, sortOrder);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // The message is ignored while UsCoreHelper.tradeStatus is empty. Otherwise it redraws
            // the header, applies the current sort again and sets both subtitles to the same
            // timestamp and status label. When extended hours are on it also subscribes status
            // quotes for the whole saved list rather than one page.
            case 11113:
                if (TextUtils.isEmpty(UsCoreHelper.tradeStatus)) {
                    return;
                }
                updateSortHeader(headerView, currentSortField, currentSortOrder);
                String lastField1 = currentSortField;
                String lastOrder1 = currentSortOrder;

                // For the custom order the stored myOrderDirection is used instead of
                // currentSortOrder.
                onSortChanged(lastField1, "myOrder".equals(lastField1) ? WatchlistHelper.myOrderDirection : lastOrder1);

                subtitles[0] = UsCoreHelper.formatTimestamp(UsCoreHelper.serverTimestamp) + UsCoreHelper.getStatusLabel(UsCoreHelper.tradeStatus);
                subtitles[1] = UsCoreHelper.formatTimestamp(UsCoreHelper.serverTimestamp) + UsCoreHelper.getStatusLabel(UsCoreHelper.tradeStatus);
                adapter.setSubtitles(subtitles);

                if (SettingHelper.showExtendedHours) {
                    UsCoreHelper.subscribeStatusQuote(quoteListener, UsCoreHelper.tradeStatus, MarketDataUtils.joinWithComma(WatchlistHelper.getUsList()));
                }
                break;
            case 100003:
                // sendRequest sends this message when the list is empty; swipe is set to null in
                // onDestroyView, hence the check here.
                if ((isRefreshing) && swipe != null) {
                    compeleteRefresh();
                }
                setLoadingVisibility(false);
                updateAdapter();
                break;
            // These two messages only end a pull-to-refresh and leave the loading indicator as it
            // is.
            case 100001:
                if ((isRefreshing)) {
                    compeleteRefresh();
                }
                break;

            case 100002:
                if ((isRefreshing)) {
                    compeleteRefresh();
                }
                break;
            case 666666:
                try {
                    setLoadingVisibility(false);
                    // msg.obj must be an ArrayList of PortfolioInfo; any exception, including a
                    // failed cast, is printed and the message is dropped.
                    ArrayList<PortfolioInfo> _suggestedCodes = (ArrayList<PortfolioInfo>) msg.obj;
                    ArrayList<String> suggestedCodes = new ArrayList<>();
                    for (PortfolioInfo obj : _suggestedCodes)
                        suggestedCodes.add(obj.getCode().startsWith("US.") ? obj.getCode() : "US." + obj.getCode());
                    confirmAndAddCodes(suggestedCodes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Pushes the current subtitles and pages; does nothing before the adapter exists.
     */
    protected void updateAdapter() {
        if (adapter != null) {
            adapter.setSubtitles(subtitles);
            adapter.updateData(pageLists);
        }
    }

    public void requestPageData() {
        // codes is emptied first, and each ResultCallback puts its page's codes at the front, so
        // the page whose reply arrives last ends up first.
        codes.clear();

        QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();

        // In realtime mode the first page uses a sort subscription. Otherwise it uses a chart
        // subscription whose params carry the sort field, the order, the range 0 to page size, the
        // exchange filter and the joined codes.
        if (!TextUtils.isEmpty(firstPageCodes)) {
            if (UsCoreHelper.isRealtimeMode()) {
                // Dropping the old subscription under the same key first means a new sort replaces
                // the earlier one instead of running beside it.
                core.unsubscribeSortRaw(UsCacheKeys.usWatchlistUpSortKey, Market.US_CORE);
                core.subscribeSortSimple(
                        UsCacheKeys.usWatchlistUpSortKey,
                        new ResultCallback(sectionCodesA, false),
                        Market.US_CORE,
                        "16", 6, Arrays.asList(currentSortField), currentSortOrder,
                        0, sectionCodesA.size(),
                        Arrays.asList(UsCoreHelper.buildExchangeFilter()),
                        sectionCodesA
                );
            } else {
                Map<String, String> params = ApiModelRegistry.buildRequestParams(
                    6, "16", Arrays.asList(currentSortField), currentSortOrder,
                    0, sectionCodesA.size(),
                    UsCoreHelper.buildExchangeFilter(), firstPageCodes
                );
                String subsKey = UsCacheKeys.usWatchlistUpSortKey;
                // The API model is the realtime sort model when sortTypeA equals contentPath,
                // which initViews sets for users with realtime permission or trial, and the
                // delayed model otherwise.
                core.subscribeChartInternal(
                    subsKey, new ResultCallback(sectionCodesA, false), Market.US_CORE,
                    ApiModelRegistry.getApiModel(RequestCommand.contentPath.equals(sortTypeA) ? QuoteCacheKeys.commonSortKey : QuoteCacheKeys.commonSortDlKey),
                    params, UsCoreHelper.getRefreshMode(), false
                );
            }
        }

        // The second page always uses the chart path, picks its model from sortTypeB and passes
        // refresh mode 0, while the first page passes UsCoreHelper.getRefreshMode().
        if (!TextUtils.isEmpty(secondPageCodes)) {
            Map<String, String> params = ApiModelRegistry.buildRequestParams(
                6, "16", Arrays.asList(currentSortField), currentSortOrder,
                0, sectionCodesB.size(),
                UsCoreHelper.buildExchangeFilter(), secondPageCodes
            );
            String subsKey = UsCacheKeys.usWatchlistDownSortKey;
            core.subscribeChartInternal(
                subsKey, new ResultCallback(sectionCodesB, false), Market.US_CORE,
                ApiModelRegistry.getApiModel(RequestCommand.contentPath.equals(sortTypeB) ? QuoteCacheKeys.commonSortKey : QuoteCacheKeys.commonSortDlKey),
                params, 0, false
            );
        }
        // With no codes on either page no callback will come, so loading is hidden here.
        if (TextUtils.isEmpty(firstPageCodes) && TextUtils.isEmpty(secondPageCodes)) {
            setLoadingVisibility(false);
        }
    }

    /**
     * Reorders one page list in place from a reply. codeList is sectionCodesA or sectionCodesB
     * itself, so the change reaches pageLists. Both uses in this class pass false for clearFlag.
     */
    class ResultCallback implements Listener {
        private List codeList;
        private boolean clearFlag = false;

        public ResultCallback(List list, boolean clearFlag) {
            this.codeList = list;
            this.clearFlag = clearFlag;
        }

        @Override
        public void onResult(DataEvent data) {
            // Replies whose data is not a SummaryBundle are ignored. Example: page [a,b,c] with
            // quotes [c,a] becomes [c,a,b].
            if (data.getData() instanceof SummaryBundle) {
                SummaryBundle holder = (SummaryBundle) data.getData();
                if (clearFlag && holder.getTrades() != null) {
                    holder.getTrades().isEmpty();
                }
                // Keep the server's order, then append codes the server did not return.
                List temp = new ArrayList<>(codeList);
                codeList.clear();
                codeList.addAll(holder.getQuotes());
                temp.removeAll(codeList);
                codeList.addAll(temp);
                // Walks backward so removing a non-US code does not shift the indices still to
                // visit.
                for (int i = codeList.size() - 1; i >= 0; i--) {
                    if (!DataLoadScreen.isUsCode((String) codeList.get(i)))
                        codeList.remove(i);
                }
                // Moves this page's codes to the front of codes without duplicating them, then
                // starts a RefreshThread over the whole list with refresh mode 0.
                codes.removeAll(codeList);
                codes.addAll(0, codeList);
                new RefreshThread(codes, 0).start();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initQuoteListener runs before initData, and initViews later sets pageSize to 50 and runs
        // initData again before building the adapter.
        contentView = inflater.inflate(ResIds.watchlistLayout, null);
        this.inflater = inflater;
        initQuoteListener();
        initData();
        // Headers can sort by the custom order or by a subset of sortFieldCodes.
        sortableFields = new String[]{
                "myOrder",
                "1",
                "4",
                "34",
                "40",
                "36",
                "37",
                "38"
        };
        initViews();
        return createView(contentView);
    }

    @Override
    public void onDestroyView() {
        // Empties the shared lists and maps and detaches the swipe listener; the sort state goes
        // into WatchlistHelper so initViews can fall back to it when preferences hold no value.
        super.onDestroyView();
        codes.clear();
        pageLists.clear();
        sectionCodesA.clear();
        sectionCodesB.clear();
        resultMap.clear();
        drawableCache.clear();
        swipe.setOnRefreshListener(null);
        swipe = null;

        releaseViews(contentView);

        WatchlistHelper.lastSortField = currentSortField;
        WatchlistHelper.lastSortOrder = currentSortOrder;
    }

    /**
     * Initialize content.
     **/
    private void initViews() {
        if (contentView == null) return;

        // Third column title, filled only in demo mode.
        String secondColValue = "";
        if (AppStateHelper.isDemoMode()) {
            secondColValue = AppStateHelper.getString(StringRes.demoNoticeTitle) + "\n"
                    + AppStateHelper.getString(StringRes.demoNoticeMessage);
        }

        // Set before the initData call below, so pages split at 50 codes and every request starts
        // at offset 0.
        pageSize = 50;
        offset = 0;
        // Without realtime permission or trial both pages use the delayed path and "dl" group;
        // otherwise both use the realtime path and "rt". requestPageData picks its API model by
        // comparing these paths.
        if (!AccountState.hasRealtimePermission() && !AccountState.hasRealtimeTrial()) {
            sortTypeB = sortTypeA = RequestCommand.contentDlPath;
            sortFieldA = RequestCommand.groupIdParam + "=dl";
            sortFieldB = RequestCommand.groupIdParam + "=dl";
            String quoteLabel = AppStateHelper.getString(StringRes.delayedQuoteLabel);
            columnNames = new String[]{quoteLabel, quoteLabel, secondColValue};
        } else {
            sortTypeB = sortTypeA = RequestCommand.contentPath;
            sortFieldA = RequestCommand.groupIdParam + "=rt";
            sortFieldB = RequestCommand.groupIdParam + "=rt";
            String quoteLabel = AppStateHelper.getString(StringRes.realtimeQuoteLabel);
            columnNames = new String[]{quoteLabel, quoteLabel, secondColValue};
        }
        initData();

        swipe = contentView.findViewById(IdRes.watchlistSwipeLayout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no codes the refresh ends at once and no request is sent.
                isRefreshing = true;
                if (codes.size() == 0) {
                    compeleteRefresh();
                    return;
                }
                performRequest();
            }
        });

        headerView = inflater.inflate(ResIds.watchlistHeaderLayout, null);
        bindSortHeader(headerView);

        // Preferences win, and the static WatchlistHelper values are the fallback when no
        // preference is saved.
        String lastField =
                WatchlistHelper.getPreferences().getString("lastSortField_US", WatchlistHelper.lastSortField);
        String lastOrder =
                WatchlistHelper.getPreferences().getString("lastSortOrder_US", WatchlistHelper.lastSortOrder);
        updateSortHeader(headerView, lastField, lastOrder);

        // View mode 2 uses the same layout as mode 1.
        int layoutType = WatchlistHelper.viewMode;
        if (layoutType == 2) {
            layoutType = 1;
        }

        //header
        View linLogin = contentView.findViewById(IdRes.loginBar);
        TextView tvLoginTitle = contentView.findViewById(IdRes.loginTitle);
        Button btnLogin = contentView.findViewById(IdRes.loginButton);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStateHelper.getActionHandler().showLogin(AppStateHelper.hostActivity);
            }
        });
        AppStateHelper.setTextSizeScaled(tvLoginTitle, 15f);
        AppStateHelper.setTextSizeScaled(btnLogin, 15f);
        // The login bar is only made visible here: for users who are not in demo mode, not logged
        // in, have an empty US list, and while showLoginHint is set.
        if (!AppStateHelper.isDemoMode() && !AppStateHelper.isLogin
                && WatchlistHelper.getUsList().size() == 0 && WatchlistHelper.showLoginHint) {
            linLogin.setVisibility(View.VISIBLE);
        }

        pinnedRecyclerView = contentView.findViewById(IdRes.watchlistRecyclerView);
        adapter =
                new PortfolioAdapter(this, pageLists, resultMap, drawableCache, inflater, layoutType);
        adapter.setListType(2);
        adapter.setTitles(columnNames);
        // A header tap prepares the sort, saves the new field and order, and requests data again.
        adapter.setSortListener(new PortfolioAdapter.OnSortListener() {
            @Override
            public void onSort(String sortType, String sortOrder) {
                prepareSort();
                onSortChanged(sortType, sortOrder);
                performRequest();
            }
        }, sortHeaderFields, sortHeaderOrders);

        adapter.attachRecyclerView(getContext(), pinnedRecyclerView);
        pinnedRecyclerView.setAdapter(adapter);
        adapter.setDeleteListener(new WatchlistHelper.OnDeleteListener() {
            @Override
            public void delete(String code) {
                // Splits the in-memory list the same way initData does, without reloading
                // from storage, then saves what remains.
                codes.remove(code);
                sectionCodesA.clear();
                sectionCodesB.clear();

                int listSize = codes.size();
                if (listSize <= pageSize) {
                    sectionCodesA.addAll(codes);
                } else {
                    sectionCodesA.addAll(codes.subList(0, pageSize));
                    sectionCodesB.addAll(codes.subList(pageSize, listSize));
                }

                // Resets the update flag for every code on the first page.
                for (int j = 0; j < sectionCodesA.size(); j++)
                    ((PorDataStruct) resultMap.get(sectionCodesA.get(j))).setUpdateFlag(0);
                // Removes the code from the stored list, so storage keeps its saved order while
                // the pages keep the displayed, possibly sorted, order.
                ArrayList<String> savedCodes = new ArrayList<>(WatchlistHelper.getUsList());
                savedCodes.remove(code);
                WatchlistHelper.saveCodes(savedCodes, 3);
                pageLists.clear();
                pageLists.add(sectionCodesA);
                pageLists.add(sectionCodesB);
                firstPageCodes = MarketDataUtils.joinWithComma(sectionCodesA);
                secondPageCodes = MarketDataUtils.joinWithComma(sectionCodesB);
                adapter.updateData(pageLists);
            }
        });

        setAdapterIndex(layoutType);
    }

    @Override
    public void sendRequest() {
        // The trade status reply arrives through mHandler as a message handled in _refreshUI.
        UsCoreHelper.requestTradeStatus(mHandler, UsCoreHelper.getRefreshMode());
        requestInfo = AppStateHelper.getString(StringRes.requestInfoFormat, RequestCommand.undefinedValue);

        // An empty in-memory list is refilled from storage before deciding what to request.
        if (codes != null && codes.size() == 0) {
            codes.addAll(WatchlistHelper.getUsList());
        }
        if (codes.size() > 0) {
            // A negative requestCount counts as the first load, which rebuilds the pages and
            // starts a RefreshThread with the current refresh mode; later calls go straight to
            // requestPageData.
            boolean firstLoad = (requestCount < 0);
            if (!firstLoad) {
                requestPageData();
                return;
            }
            initData();
            new RefreshThread(codes, UsCoreHelper.getRefreshMode()).start();
        } else {
            mHandler.sendEmptyMessage(100003);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible it tracks the page unless an edit is pending, names the screen for
        // view modes 0 and 1 only, and shows the import prompt to logged-in, non-demo users until
        // promptShown is set.
        if (isVisibleToUser) {
            if (!AppStateHelper.isEditPending) {
                PageTracker.trackPage(3);
            }

            if (WatchlistHelper.viewMode == 0) {
                AppStateHelper.trackScreen("Portfolio_USWatchlist_grid");
            } else if (WatchlistHelper.viewMode == 1) {
                AppStateHelper.trackScreen("Portfolio_USWatchlist_list");
            }
            if (!AppStateHelper.isDemoMode() && AppStateHelper.isLogin && !WatchlistHelper.promptShown) {
                showWatchlistDialog();
            }
        }
    }
}
