/*
 * Shows the stocks of one category, given by the "category_type" argument, as a sortable list fed
 * by QuoteDataCore subscriptions. requestData subscribes to a sorted list of the category's
 * constituents. onCodesAdded subscribes to quotes for the codes it receives, updateQuote fills
 * each PorDataStruct, and handleUI hands the codes to the list. Every subscription key is a
 * UsCacheKeys constant followed by categoryType. The requested flag makes removeRequest act only
 * after something was subscribed, and realtime mode picks between the raw and simple subscription
 * calls throughout.
 */
package app.core;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.RealtimeListFragment;
import com.talrotia.library.mq.basefragments.WarrantListFragment;

import app.quote3.QuoteDataCore;
import app.res.IdRes;
import app.res.LayoutRes;
import quote.core.ApiModelRegistry;
import quote.core.CoreConnectionManager;
import quote.core.QuoteCacheKeys;
import quote.core.UsCacheKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 美股板块
 */
public class CategoryListFragment extends WarrantListFragment {
    /**
     * Suffix of every subscription key. It stays empty when the fragment has no arguments, so the
     * keys are then the bare constants. If arguments exist without the entry, getString returns
     * null and the keys end in "null".
     */
    public String categoryType="";
    private View rootView;
    /**
     * Set by onCodesAdded and requestData and cleared by removeRequest, so removeRequest does
     * nothing before a request has been made or when it is called twice.
     */
    private boolean requested = false;
    /**
     * Field ids sent with the realtime quote subscription in onCodesAdded.
     */
    private List filterFields= Arrays.asList(UsCoreHelper.usFieldIds);
    private boolean compactMode;

    /**
     * Stores the category under "category_type" so onCreate can read it back into categoryType,
     * also when the fragment is recreated from its arguments.
     */
    public static final CategoryListFragment newInstance(String fn) {
        CategoryListFragment f = new CategoryListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("category_type", fn);
        f.setArguments(bundle);
        return f;
    }

    /**
     * headerIds and sortFieldIds each hold five entries; fieldIds adds "37", "38" and "43".
     * The initial sort is field "37" with order "D".
     */
    private void initViews() {
        headerIds = new int[]{IdRes.stockCode, IdRes.nameTxt,
                IdRes.priceTxt, IdRes.change, IdRes.changePercentTxt};
        sortFieldIds = new String[]{"1", "4", "34","40","36"};
        fieldIds = new String[]{"1", "4", "34","40","36","37", "38","43"};
        bindHeader(rootView,"37",true,"D");
        sortParam= RequestCommand.groupIdParam+"=dl";
        swipe = (PullToRefreshLayout) rootView.findViewById(IdRes.pull_to_refresh_view);
        // A pull sets isRefreshing before requesting, so handleUI knows to end the refresh
        // animation when the results arrive.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });
        // Pull-to-refresh is disabled when realtime mode is on and SettingHelper.updateType is not
        // 0. This reads realtimeMode, so onCreateView must call setRealtimeMode before initViews.
        if (realtimeMode && SettingHelper.updateType != 0) {
            swipe.setPullable(false);
        }
        listView = (MyListViewItemNoMove) rootView.findViewById(IdRes.listView);
        adapter = new QuoteListAdapter(codes, resultMap);
        listView.setAdapter(adapter);
        // The list is tied to the swipe layout only when pulling stayed enabled.
        if (swipe.getPullable())
            ((MyListViewItemNoMove) listView).setSwipe(swipe);
        listView.setOnScrollListener(this);
    }

    /**
     * Subscribes to quotes for the given codes under usMarketStocksQuoteKey plus categoryType.
     * Each branch unsubscribes that key first, so the key carries only the latest code list. The
     * non-realtime branch also requests the trade status through mHandler and picks the collapse
     * model by whether US quotes are enabled.
     */
    @Override
    public void onCodesAdded(final List codes) {
        QuoteDataCore dataCore = CoreConnectionManager.getInstance().getOrCreateCore();
        if (UsCoreHelper.isRealtimeMode()) {
            dataCore.unsubscribeQuoteSimple(UsCacheKeys.usMarketStocksQuoteKey+categoryType, RealtimeListFragment.marketType);
            dataCore.subscribeQuoteSimple(UsCacheKeys.usMarketStocksQuoteKey+categoryType, subscriber, RealtimeListFragment.marketType, codes, filterFields);
        } else {
            UsCoreHelper.requestTradeStatus(mHandler, 0);
            dataCore.unsubscribeSimple(UsCacheKeys.usMarketStocksQuoteKey+categoryType);
            Map params = new HashMap();
            dataCore.subscribeQuoteInternal(UsCacheKeys.usMarketStocksQuoteKey+categoryType, subscriber, RealtimeListFragment.marketType, ApiModelRegistry.getApiModel(UsCoreHelper.isUsQuoteEnabled()? QuoteCacheKeys.mktUsStockCollapseKey: QuoteCacheKeys.mktUsStockCollapseDlKey), codes, params, 0);
        }
        requested = true;
    }

    @Override
    public void updateQuote(String ric, PorDataStruct porDataStruct, Map data) {
        //结构化QuoteItem 数据
        UsCoreHelper.populateStruct(ric, porDataStruct, data);
    }
    /**
     * After the base handling, UIREADY refreshes the header and syncs the sort popup with
     * currentSortField and currentSortOrder. Message code 11113 refreshes the status view for the
     * current realtime mode.
     */
    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case UIREADY:
                refreshHeader();
                sortPopupWindow.setSortFieldOrder(currentSortField, currentSortOrder);
                break;
            case 11113:
                UsCoreHelper.updateStatusView(realtimeMode);
                break;
        }
    }

    /**
     * Subscribes to the category's constituents as request type 23, sorted by currentSortField in
     * currentSortOrder, entries 0 to 3000, narrowed by the exchange filter. Realtime uses the raw
     * sort subscription and asks for the trade status with -1. Otherwise the same values go
     * through buildRequestParams into a chart subscription whose model depends on
     * isUsQuoteEnabled.
     */
    public void requestData() {
        QuoteDataCore dataCore = CoreConnectionManager.getInstance().getOrCreateCore();
        if (UsCoreHelper.isRealtimeMode()) {
            UsCoreHelper.requestTradeStatus(mHandler,-1);
            dataCore.unsubscribeSortRaw(UsCacheKeys.usMarketConstituentQuoteKey+categoryType, RealtimeListFragment.marketType);
            dataCore.subscribeSortSimple(UsCacheKeys.usMarketConstituentQuoteKey+categoryType, subscriber, RealtimeListFragment.marketType,categoryType,23,
                    Arrays.asList(new String[]{currentSortField}), currentSortOrder, 0, 3000,
                    Arrays.asList(new String[]{UsCoreHelper.buildExchangeFilter()}), new ArrayList<>());
        } else {
            dataCore.unsubscribeSortSimple(UsCacheKeys.usMarketConstituentQuoteKey+categoryType);
            Map params = ApiModelRegistry.buildRequestParams(23,categoryType, Arrays.asList(new String[]{currentSortField}), currentSortOrder, 0, 3000, UsCoreHelper.buildExchangeFilter(), null);
            dataCore.subscribeChartInternal(UsCacheKeys.usMarketConstituentQuoteKey+categoryType, subscriber, RealtimeListFragment.marketType, ApiModelRegistry.getApiModel(UsCoreHelper.isUsQuoteEnabled()? QuoteCacheKeys.commonSortKey: QuoteCacheKeys.commonSortDlKey), params, 0, false);
        }
        requested = true;
    }

    /**
     * Hides the loading view and ends the pull animation only when a pull started this update. It
     * then gives the current codes to the list callback.
     */
    @Override
    public void handleUI(HashMap data) {
        setLoadingVisibility(false);
        if (isRefreshing) {
            isRefreshing = false;
            swipe.refreshFinish(0);
        }
        callback.replaceItems(codes);
    }

    /**
     * Runs before onCreateView, so initViews and every later request already see the category.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryType = bundle.getString("category_type");
        }
    }

    /**
     * Order matters here: realtime mode is set before initViews, which reads it. autoRefresh and
     * suspended are also set before the list is built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.p7_simple1_1G1_watchlist, null);
        compactMode = !AppStateHelper.isLogin && AccountState.getAccountType() == 2;
        setRealtimeMode(AccountState.isRealtimeAllowed());
        autoRefresh = false;
        suspended = true;
        initViews();
        return createView(rootView);
    }

    /**
     * Removes both subscriptions for this category and the market status entry, using the same
     * realtime split as the subscribing methods.
     */
    @Override
    public void removeRequest() {
        if(!requested) return;
        super.removeRequest();
        QuoteDataCore dataCore = CoreConnectionManager.getInstance().getOrCreateCore();
        if (UsCoreHelper.isRealtimeMode()) {
            dataCore.unsubscribeSortRaw(UsCacheKeys.usMarketConstituentQuoteKey+categoryType, RealtimeListFragment.marketType);
            dataCore.unsubscribeQuoteSimple(UsCacheKeys.usMarketStocksQuoteKey+categoryType, RealtimeListFragment.marketType);
            dataCore.clearStatusForStock(UsCacheKeys.usMarketStatusKey);
        } else {
            dataCore.unsubscribeSortSimple(UsCacheKeys.usMarketConstituentQuoteKey+categoryType);
            dataCore.unsubscribeSimple(UsCacheKeys.usMarketStocksQuoteKey+categoryType);
            dataCore.unsubscribeSimple(UsCacheKeys.usMarketStatusKey);
        }
        requested = false;
    }

    /**
     * Every request re-subscribes the sort with the current sort field and order.
     */
    @Override
    public void sendRequest() {
        requestData();
    }
    /**
     * When the page becomes visible, applySectorFilter runs with this category. It is posted to
     * mHandler rather than run inline.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    UsCoreHelper.applySectorFilter(categoryType);
                }
            });
        }
    }
    /**
     * With realtime permission the base timer drives the refreshes. Without it, a single request
     * is sent directly.
     */
    @Override
    public void startMyTimer() {
        if(AccountState.isRealtimeAllowed()) super.startMyTimer();
        else sendRequest();
    }

}
