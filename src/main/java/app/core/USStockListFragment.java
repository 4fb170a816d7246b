/*
 * Lists US stocks for the list type given by the "type" argument, ranked by one of four sort
 * options chosen in a spinner. initViews builds the list with a disclaimer footer and the spinner.
 * applySortOption turns the chosen position into sortField, sortOrder and filterExpression, and
 * sendRequest subscribes to the ranked list under subscribeKey plus listType. _refreshUI takes a
 * comma-separated code list in message 8575494 and loads it into codes and the adapter, and
 * onCodesAdded subscribes to quotes under usMarketRankingQuoteKey plus listType. handleUI only
 * posts message 2 so the list work happens in _refreshUI. removeRequest undoes both subscriptions
 * while the requested flag is set.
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
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.RealtimeListFragment;

import app.quote3.QuoteDataCore;
import app.res.ArrayRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringRes;
import market.Market;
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
 * 美股市场
 */
public class USStockListFragment extends RealtimeListFragment {
    /**
     * Market passed to every subscription. It is static, so all instances share it.
     */
    public static Market market=Market.US_CORE;
    /**
     * Read from the "type" argument in onCreate. It is the suffix of both subscription keys, and
     * the value "16" changes the request type and the filter rule in sendRequest. It also selects
     * the screen name tracked when the page becomes visible.
     */
    public String  listType;
    /**
     * Spinner positions, used as case labels in applySortOption and for the preset selection in
     * initViews.
     */
    private final int indexZero=0,indexOne=1,indexTwo=2,indexThree=3;
    private String requestCommand;
    private TransTextView sortNameView,sortOptionView,emptyView;
    private String[] sortNames;

    private final String sortOrderAsc="A";//ascending
    private final String sortOrderDesc="D";//descending
    public String sortOrder=sortOrderDesc;
    /**
     * Initial sort field. applySortOption replaces it in initViews for positions 0 to 3 before any
     * request is sent.
     */
    public String sortField="235";//排序列
    /**
     * Initial filter, replaced the same way by applySortOption for positions 0 to 3.
     */
    private String filterExpression="(451=NYSE|451=NASDAQ|451=ARCA|451=NYSE-M|451=BZX|451=IEX)";//排序option 范围选择
    /**
     * Sort option labels, loaded in onCreate. A spinner position indexes both this list and the
     * cases of applySortOption.
     */
    private List spinnerItems=new ArrayList();
    private CustomSpinner spinner;
    private int nameIndex=0;
    /**
     * Current spinner position. It persists while the instance lives, so initViews restores it
     * when the view is rebuilt unless a preset is pending.
     */
    private int spinnerSelection=0;
    /**
     * Set by sendRequest and onCodesAdded and cleared by removeRequest, so removeRequest acts only
     * when something is subscribed.
     */
    private boolean requested = false;
    private View rootView;
    private List filterFields= Arrays.asList(UsCoreHelper.usFieldIds);
    /**
     * Prefix of the ranked-list subscription key; listType is appended to it.
     */
    String subscribeKey = "sort_quote_subscribe_name_core";
    private boolean compactMode;

    /**
     * Stores the list type under "type", which onCreate reads back into listType.
     */
    public static final USStockListFragment newInstance(String fn) {
        USStockListFragment f = new USStockListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("type", fn);
        f.setArguments(bundle);
        return f;
    }

    private void initViews() {
        autoRefresh = false;
        swipe = (PullToRefreshLayout) rootView.findViewById(IdRes.pull_to_refresh_view);
        // A pull sets isRefreshing before requesting, so the message 2 branch ends the refresh
        // animation.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });
        // Pull-to-refresh is disabled when realtime mode is on and SettingHelper.updateType is not
        // 0. This reads realtimeMode, so it must be set before initViews runs.
        if (realtimeMode && SettingHelper.updateType != 0) {
            swipe.setPullable(false);
        }
        listView = (MyListViewItemNoMove) rootView.findViewById(IdRes.listView);
        callback = new QuoteListAdapter(codes, resultMap);
        // Outside realtime mode the footer shows a disclaimer chosen by isDlMode; in realtime mode
        // it is hidden. emptyView also lives in this footer: it starts hidden and blank, and
        // message 11113 fills it later.
        View footer = LayoutInflater.from(AppStateHelper.hostActivity).inflate(LayoutRes.trading_record_footer, null);
        TransTextView info  = (TransTextView) footer.findViewById(IdRes.disclaimer);
        if(!realtimeMode) info.setText(AppStateHelper.getString(AccountState.isDlMode()? StringRes.dl_mode_disclaimer_messg:StringRes.disclaimer_messg));
        else info.setVisibility(View.GONE);

        emptyView = (TransTextView) footer.findViewById(IdRes.no_record_text);
        emptyView.setText("");
        emptyView.setVisibility(View.GONE);
        ((MyListViewItemNoMove) listView).addFooterView(footer);

        listView.setAdapter(callback);
        if (swipe.getPullable())
            ((MyListViewItemNoMove) listView).setSwipe(swipe);
        listView.setOnScrollListener(this);

        spinner = (CustomSpinner) rootView.findViewById(IdRes.sortOption);
        spinner.setPopupWidth(AppStateHelper.screenWidth);
        spinner.setAdapter(new CustomSpinner.TextAdapter(spinnerItems));
        spinner.setItemPadding(CustomSpinner.itemPadding, CustomSpinner.itemPadding, CustomSpinner.itemPadding, CustomSpinner.itemPadding);
        // One-time preset from static state: pendingCount 0 to 3 picks the spinner position, and
        // any other count keeps the current one. Both statics are reset afterwards, so views built
        // later keep their own selection.
        if (UsCoreHelper.debugFlag) {

            if (UsCoreHelper.pendingCount==0){
                spinnerSelection=indexZero;
            }else if (UsCoreHelper.pendingCount==1){
                spinnerSelection=indexOne;
            }else if(UsCoreHelper.pendingCount==2){
                spinnerSelection=indexTwo;
            }else if(UsCoreHelper.pendingCount==3){
                spinnerSelection=indexThree;
            }
            UsCoreHelper.pendingCount = 0;
            UsCoreHelper.debugFlag = false;//避免每次都进来修改spinnerSelection值
        }
        // The selection and the matching sort values are set together before any request, so the
        // first sendRequest uses the option the spinner shows.
        spinner.setSelection(spinnerSelection);
        applySortOption(spinnerSelection);
        spinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                // A new choice updates the label and removes the running subscriptions first;
                // their keys depend only on listType, not on the sort values. It then sets the new
                // sort values, requests again and scrolls back to the top.
                spinnerSelection=position;
                sortOptionView.setText((String) spinnerItems.get(spinnerSelection));
                removeRequest();
                applySortOption(spinnerSelection);
                performRequest();
                listView.setSelection(0);
            }
        });
        sortNames=AppStateHelper.getStringArrayById(ArrayRes.us_stocks_sorting_option_name);
        sortNameView = (TransTextView) rootView.findViewById(IdRes.sortTypeByTxt);
        sortOptionView = (TransTextView) rootView.findViewById(IdRes.sortOptionTxt);
        sortNameView.setText(sortNames[nameIndex]);
        sortOptionView.setText((String) spinnerItems.get(spinnerSelection));


    }
    /**
     * Maps a spinner position to the sort values. For example, position 1 gives field "36" in
     * ascending order, with the exchange filter narrowed by "36<0". Positions outside 0 to 3 leave
     * the previous values in place. requestCommand is then picked by isDlMode.
     */
    private void applySortOption(int position){
        boolean isDl=AccountState.isDlMode();
        switch (position) {
            case indexZero:
                sortField="36";
                sortOrder=sortOrderDesc;
                filterExpression= UsCoreHelper.buildExchangeFilter("36>0");
                break;
            case indexOne:
                sortField="36";
                sortOrder=sortOrderAsc;
                filterExpression= UsCoreHelper.buildExchangeFilter("36<0");
                break;
            case indexTwo:
                sortField="37";
                sortOrder=sortOrderDesc;
                filterExpression= UsCoreHelper.buildExchangeFilter();
                break;
            case indexThree:
                sortField="38";
                sortOrder=sortOrderDesc;
                filterExpression= UsCoreHelper.buildExchangeFilter();
                break;
        }

        if (isDl){
            requestCommand= RequestCommand.contentPath;
        }else{
            requestCommand= RequestCommand.contentDlPath;
        }
    }
    /**
     * Subscribes to quotes for the ranked codes, unsubscribing the key first so it carries only
     * the latest list. The non-realtime branch also requests the trade status through mHandler and
     * picks the collapse model by isDlMode.
     */
    @Override
    public void onCodesAdded(final List codes) {
        QuoteDataCore dataCore = CoreConnectionManager.getInstance().getOrCreateCore();
        if (UsCoreHelper.isRealtimeMode()) {
            dataCore.unsubscribeQuoteSimple(UsCacheKeys.usMarketRankingQuoteKey+listType, market);
            dataCore.subscribeQuoteSimple(UsCacheKeys.usMarketRankingQuoteKey+listType, subscriber, market, codes, filterFields);
        } else {
            UsCoreHelper.requestTradeStatus(mHandler, 0);
            dataCore.unsubscribeSimple(UsCacheKeys.usMarketRankingQuoteKey+listType);
            dataCore.subscribeQuoteInternal(UsCacheKeys.usMarketRankingQuoteKey+listType, subscriber, market, ApiModelRegistry.getApiModel(AccountState.isDlMode()? QuoteCacheKeys.mktUsStockCollapseDlKey: QuoteCacheKeys.mktUsStockCollapseKey), codes, new HashMap(), 0);
        }
        requested = true;
    }
    @Override
    public void updateQuote(String ric, PorDataStruct porDataStruct, Map data) {
        //结构化QuoteItem数据
        UsCoreHelper.populateStruct(ric, porDataStruct, data);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // The message carries comma-separated codes; for example, "A,B,C" becomes three codes
            // in that order. codes is refilled in place and passed to the adapter. An empty list
            // only hides the loading view. Otherwise resetResultMap runs on the new codes and
            // reloadVisibleCodes refreshes the quotes of visible rows.
            case 8575494:
                String codeList = (String) msg.obj;
                codes.clear();
                codes.addAll(MarketDataUtils.splitToList(codeList, ","));
                callback.replaceItems(codes);
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                } else {
                    resetResultMap(codes);
                    reloadVisibleCodes();//更新visible codes，刷新UI上的实时行情
                }
                break;
            // Posted by handleUI. It hides loading, ends the pull animation only when a pull
            // started this update, and rebinds the codes.
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                callback.replaceItems(codes);
                break;
            case 11113:
                // The message can arrive before onCreateView has created emptyView, hence the
                // early return. Outside realtime mode the text is the asof string, ":",
                // serverTimestamp and then the status label; realtime mode shows only the status
                // label.
                if (emptyView == null) return;//避免出现空指针错误
                emptyView.setVisibility(View.VISIBLE);
                if (realtimeMode)
                    emptyView.setText(UsCoreHelper.getStatusLabel(UsCoreHelper.tradeStatus));
                else {
                    emptyView.setText(AppStateHelper.getString(StringRes.asof) + ":"+ UsCoreHelper.serverTimestamp + UsCoreHelper.getStatusLabel(UsCoreHelper.tradeStatus));
                }
                break;
        }
    }//更新UI

    /**
     * Sends message 2 to mHandler instead of touching the views here; the case 2 branch of
     * _refreshUI does the work.
     */
    @Override
    public void handleUI(HashMap data) {
        mHandler.sendEmptyMessage(2);
    }
    /**
     * The sort labels are loaded only when arguments exist, together with listType.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            listType = bundle.getString("type");
            spinnerItems=Arrays.asList((AppStateHelper.appResources).getStringArray(ArrayRes.us_stocks_sorting_option));
        }
    }

    /**
     * setRealtimeMode runs before initViews, which reads realtimeMode for the pull setting and the
     * footer disclaimer.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.talrotia2_listview_simple, null);
        compactMode = !AppStateHelper.isLogin && AccountState.getAccountType() == 2;
        setRealtimeMode(AccountState.isRealtimeAllowed());
        suspended = true;
        initViews();
        return createView(rootView);
    }
    /**
     * Removes the ranked-list subscription, the quote subscription and the market status entry,
     * using the same realtime split as sendRequest.
     */
    @Override
    public void removeRequest() {
        if(!requested) return;
        super.removeRequest();
        QuoteDataCore dataCore = CoreConnectionManager.getInstance().getOrCreateCore();
        if (UsCoreHelper.isRealtimeMode()) {
            dataCore.unsubscribeSortRaw(subscribeKey+ listType, market);
            dataCore.unsubscribeQuoteSimple(UsCacheKeys.usMarketRankingQuoteKey+ listType, market);
            dataCore.clearStatusForStock(UsCacheKeys.usMarketStatusKey);
        } else {
            dataCore.unsubscribeSortSimple(subscribeKey+ listType);
            dataCore.unsubscribeSimple(UsCacheKeys.usMarketRankingQuoteKey+ listType);
            dataCore.unsubscribeSimple(UsCacheKeys.usMarketStatusKey);
        }
        requested = false;
    }

    /**
     * Realtime mode requests type 6 when listType is "16" and type 22 otherwise, with entries 0 to
     * 100. Type 6 sends an empty filter list, while other types send filterExpression. Without
     * realtime the same values go through buildRequestParams, but "16" uses the plain exchange
     * filter, so conditions such as "36>0" apply only to other list types. The model depends on
     * isUsQuoteEnabled.
     */
    @Override
    public void sendRequest() {
        QuoteDataCore dataCore = CoreConnectionManager.getInstance().getOrCreateCore();
        if (UsCoreHelper.isRealtimeMode()) {
            UsCoreHelper.requestTradeStatus(mHandler,-1);
            dataCore.unsubscribeSortRaw(subscribeKey+ listType, market);
            dataCore.subscribeSortSimple(subscribeKey+ listType, subscriber, market, listType, "16".equals(listType) ? 6 : 22
                    , Arrays.asList(new String[]{sortField}), sortOrder, 0, 100,"16".equals(listType)?new ArrayList<>():Arrays.asList(new String[]{filterExpression}),new ArrayList<>());
        } else {
            dataCore.unsubscribeSortSimple(subscribeKey+ listType);
            Map params = ApiModelRegistry.buildRequestParams("16".equals(listType)?6:22, listType, Arrays.asList(new String[]{sortField}), sortOrder, 0, 100,"16".equals(listType) ? UsCoreHelper.buildExchangeFilter() :filterExpression, null);
            dataCore.subscribeChartInternal(subscribeKey+ listType, subscriber, market, ApiModelRegistry.getApiModel(UsCoreHelper.isUsQuoteEnabled()? QuoteCacheKeys.commonSortKey: QuoteCacheKeys.commonSortDlKey), params, 0, false);
        }
        requested = true;
    }

    /**
     * When the page becomes visible, maps listType to a screen name and passes it to trackScreen.
     * List types without a mapping track nothing. The work is posted to mHandler.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String screenName = "";
                    if (("16").equals(listType)) {
                        screenName = "USStock_Index_ALL";
                    } else if (("US.NASDAQ").equals(listType)) {
                        screenName = "USStock_Index_NASDAQ";
                    } else if (("US.NYSE").equals(listType)) {
                        screenName = "USStock_Index_NYSC";
                    } else if (("US.NYSE-M").equals(listType)) {
                        screenName = "USStock_Index_NYSEMKT";
                    } else if (("US.ARCA").equals(listType)) {
                        screenName = "USStock_Index_ARCA";
                    }
                    if (!"".equals(screenName))
                        AppStateHelper.trackScreen(screenName);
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
