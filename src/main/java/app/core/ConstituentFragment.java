/*
 * Shows a sortable, pull-to-refresh list of the constituents of one index category, first
 * subscribing to a sorted code list and then to quotes for those codes. sendRequest calls
 * requestConstituents, which subscribes to the sort feed under a cache key ending in the category.
 * The code list reaches _refreshUI as a comma-separated string; it refills codes, resets resultMap
 * and reloads the visible rows, while subscribeCodes subscribes the quotes. Both subscribe paths
 * branch on realtime mode, and removeRequest removes the pair of subscriptions for the current
 * mode, guarded by requestSent. The category comes from the arguments set by newInstance and read
 * in onCreate.
 */
package app.core;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.res.IdRes;
import app.res.ResIds;

import app.quote3.QuoteDataCore;
import quote.core.CoreConnectionManager;
import quote.core.QuoteCacheKeys;
import quote.core.ApiModelRegistry;
import quote.core.UsCacheKeys;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.BaseSortListFragment;
import com.talrotia.library.mq.basefragments.RealtimeListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConstituentFragment extends BaseSortListFragment {
    /**
     * Row count for one sort request: requestConstituents asks for rows starting at 0 with this
     * count, so only the first 50 sorted constituents are requested.
     */
    private int pageSize = 50;
    /**
     * Index category code, appended to every cache key so fragments for different categories keep
     * separate subscriptions; it stays empty until onCreate reads the argument.
     */
    protected String category = "";
    /**
     * Set by each subscribe path and cleared by removeRequest, which returns at once while it is
     * false.
     */
    private boolean requestSent = false;
    /** The sort request type (reqID): 20 lists an index's constituents. */
    protected int sortRequestType = 20;
    /**
     * Field ids sent with realtime quote subscriptions, taken from UsCoreHelper.usFieldIds.
     */
    private List sortKeys = Arrays.asList(UsCoreHelper.usFieldIds);
    private View rootView;

    private boolean useCompactLayout = false;

    /**
     * Stores the category under the "category" argument, which onCreate reads back and which
     * survives fragment recreation; the bare constructor leaves category empty.
     */
    public static final ConstituentFragment newInstance(String category) {
        ConstituentFragment fragment = new ConstituentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs rootView to be inflated already, so onCreateView calls it right after inflation.
     */
    private void initViews() {
        // headerIds and sortFieldIds line up by position, so header i sorts by field
        // sortFieldIds[i]; fieldIds holds the same five ids plus three that have no header.
        headerIds = new int[]{IdRes.header_field_1, IdRes.header_field_4, IdRes.header_field_34, IdRes.header_field_40, IdRes.header_field_36};
        sortFieldIds = new String[]{"1", "4", "34", "40", "36"};
        fieldIds = new String[]{"1", "4", "34", "40", "36", "37", "38", "43"};
        bindHeader(rootView, "1", true, "A");
        dlParam = RequestCommand.groupIdParam + "=dl";
        swipe = (PullToRefreshLayout)  rootView.findViewById(IdRes.pull_to_refresh);
        // A pull sets isRefreshing so that handleUI later stops the refresh animation.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });
        // With realtime on and a non-zero updateType, pulling is disabled, and the pullable check
        // below then skips linking the list to the swipe layout.
        if (realtime && SettingHelper.updateType != 0)
            swipe.setPullable(false);
        listView = (MyListViewItemNoMove) rootView.findViewById(IdRes.constituent_list);
        // The adapter receives the fragment's own codes list and resultMap, which _refreshUI
        // changes in place before calling replaceItems.
        adapter = new QuoteListAdapter(codes, resultMap);
        listView.setAdapter((QuoteListAdapter) adapter);
        if (swipe.getPullable()) {
        	((MyListViewItemNoMove) listView).setSwipe(swipe);
        }
        listView.setOnScrollListener(this);
    }

    @Override
    public void subscribeCodes(List codes) {
        // Each branch first drops any subscription on the category's quote key and then subscribes
        // the given codes on that key.
        QuoteDataCore dataCore = CoreConnectionManager.getInstance().getOrCreateCore();
        if (UsCoreHelper.isRealtimeMode()) {
            dataCore.unsubscribeQuoteSimple(UsCacheKeys.usMarketConstituentQuoteKey + category, RealtimeListFragment.marketType);
            dataCore.subscribeQuoteSimple(UsCacheKeys.usMarketConstituentQuoteKey + category,
                    dataListener, RealtimeListFragment.marketType, codes, sortKeys);
        } else {
            // The non-realtime branch also requests trading status and chooses the API model by
            // whether US quotes are enabled.
            UsCoreHelper.requestTradeStatus(mHandler, 0);
            dataCore.unsubscribeSimple(UsCacheKeys.usMarketConstituentQuoteKey + category);
            dataCore.subscribeQuoteInternal(UsCacheKeys.usMarketConstituentQuoteKey + category,
                    dataListener, RealtimeListFragment.marketType,
                    ApiModelRegistry.getApiModel(UsCoreHelper.isUsQuoteEnabled()
                            ? QuoteCacheKeys.mktUsStockCollapseKey
                            : QuoteCacheKeys.mktUsStockCollapseDlKey), codes,
                    new HashMap(), 0);
        }
        requestSent = true;
    }

    @Override
    public void onPushData(String cacheKey, PorDataStruct data, Map quoteData) {
        // UsCoreHelper fills the struct with the pushed data; nothing here touches the UI.
        UsCoreHelper.populateStruct(cacheKey, data, quoteData);
    }

    @Override
    public void _refreshUI(Message msg) {
        // The base class handles the message first; the cases below add this fragment's handling.
        super._refreshUI(msg);
        switch (msg.what) {
            case 8575494:
                String response = (String) msg.obj;
                // The list is cleared and refilled in place so the adapter keeps the same
                // reference; for example, the response "A,B" gives codes [A, B].
                codes.clear();
                codes.addAll(MarketDataUtils.splitToList(response, ","));
                adapter.replaceItems(codes);
                // An empty list leaves no rows to load, so the loading view is hidden at once;
                // otherwise resultMap is reset for the new codes before the visible rows reload.
                if(codes.size() == 0)
                    setLoadingVisibility(false);
                else {
                    resetResultMap(codes);
                    reloadVisibleCodes();
                }
                break;
            case 11113:
                UsCoreHelper.updateStatusView(realtime);
                break;
            // When the UI is ready, paging restarts and the first page range loads.
            case UIREADY:
                resetPaging();
                loadRange(pageStart, pageEnd);
                break;
        }
    }

    /**
     * Subscribes to the constituent list of category, sorted by currentSortField in
     * currentSortOrder, rows 0 to pageSize, limited by the exchange filter. Realtime mode also
     * requests trading status and uses the raw sort subscription; otherwise the parameters are
     * built first and sent through the chart subscription, with the API model chosen by whether US
     * quotes are enabled.
     */
    public void requestConstituents() {
        QuoteDataCore dataCore = CoreConnectionManager.getInstance().getOrCreateCore();
        if(UsCoreHelper.isRealtimeMode()) {
            UsCoreHelper.requestTradeStatus(mHandler, -1);
            dataCore.unsubscribeSortRaw(UsCacheKeys.usMarketConstituentSortKey + category,
                    RealtimeListFragment.marketType);
            dataCore.subscribeSortSimple(UsCacheKeys.usMarketConstituentSortKey + category,
                    dataListener, RealtimeListFragment.marketType,
                    category, sortRequestType, Arrays.asList(new String[]{currentSortField}), currentSortOrder, 0, pageSize,
                    Arrays.asList(new String[]{UsCoreHelper.buildExchangeFilter()}), new ArrayList());
        } else {
            dataCore.unsubscribeSortSimple(UsCacheKeys.usMarketConstituentSortKey + category);
            Map requestParams = ApiModelRegistry.buildRequestParams(
                    sortRequestType, category,
                    Arrays.asList(new String[]{currentSortField}), currentSortOrder, 0, pageSize,
                    UsCoreHelper.buildExchangeFilter(), null);
            dataCore.subscribeChartInternal(UsCacheKeys.usMarketConstituentSortKey + category,
                    dataListener, RealtimeListFragment.marketType,
                    ApiModelRegistry.getApiModel(UsCoreHelper.isUsQuoteEnabled()
                            ? QuoteCacheKeys.commonSortKey
                            : QuoteCacheKeys.commonSortDlKey),
                    requestParams, 0, false);
        }
        requestSent = true;
    }

    @Override
    public void handleUI(HashMap mapResult) {
        // Hides the loading view, stops a pull refresh that the listener from initViews started,
        // and redraws the rows from codes.
        setLoadingVisibility(false);
        if (isRefreshing) {
            isRefreshing = false;
            swipe.refreshFinish(0);
        }
        adapter.replaceItems(codes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, category keeps its empty default, so every cache key is just the
            // bare prefix.
            category = bundle.getString("category");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResIds.us_constituent_list, null);

        // Not logged in and account type 2
        useCompactLayout = !AppSession.isLogin && AccountState.getAccountType() == 2;

        // Turns auto refresh off and marks the fragment suspended before the views are built.
        setOnlineState(AccountState.isOnline());
        autoRefresh = false;
        suspended = true;
        initViews();
        return createView(rootView);
    }

    @Override
    public void removeRequest() {
        // The flag check makes a call before any subscription, or a second call, return
        // immediately.
        if (!requestSent) return;
        super.removeRequest();
        QuoteDataCore dataCore = CoreConnectionManager.getInstance().getOrCreateCore();
        // Each branch removes the sort, quote and status subscriptions made in the same mode, so
        // the realtime mode must not change between subscribing and removing.
        if(UsCoreHelper.isRealtimeMode()) {
            dataCore.unsubscribeSortRaw(UsCacheKeys.usMarketConstituentSortKey + category,
                    RealtimeListFragment.marketType);
            dataCore.unsubscribeQuoteSimple(UsCacheKeys.usMarketConstituentQuoteKey + category,
                    RealtimeListFragment.marketType);
            dataCore.clearStatusForStock(UsCacheKeys.usMarketStatusKey);
        } else {
            dataCore.unsubscribeSortSimple(UsCacheKeys.usMarketConstituentSortKey + category);
            dataCore.unsubscribeSimple(UsCacheKeys.usMarketConstituentQuoteKey + category);
            dataCore.unsubscribeSimple(UsCacheKeys.usMarketStatusKey);
        }
        requestSent = false;
    }

    @Override
    public void sendRequest() {
        requestConstituents();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Posted to the handler so it runs after the visibility change; each of the three
            // categories handled here sends its own screen name, and any other category sends
            // none.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String id = category;
                    if ("US.NDI3K".equals(id)) {
                        AppSession.trackScreen("USStock_Constituent_NASDAQ");
                    }
                    else if ("US.DJI30".equals(id)) {
                        AppSession.trackScreen("USStock_Constituent_DowJones");
                    }
                    else if ("US.SPI500".equals(id)) {
                        AppSession.trackScreen("USStock_Constituent_S&P");
                    }
                }
            });
        }
    }

    @Override
    public void startMyTimer() {
        // When online the base timer starts; when offline sendRequest runs at once instead.
        if(AccountState.isOnline()) {
            super.startMyTimer();
        } else {
            sendRequest();
        }
    }
}
