/*
 * Shows a sortable list of stocks tied to the current quote code, with a breadth bar, a title and
 * a status or exchange line. When QuoteFragment2.currentCode changes, sendRequest resets the title
 * and stock code and takes the stock code from QuoteFragment2.announcement. It then subscribes two
 * feeds on the shared QuoteDataCore: field "160" of that code goes to dataListener, which fills
 * the bar, and a sorted feed of rows goes to subscriber. Realtime mode uses the simple subscribe
 * calls, while the other mode picks API models by isUsQuoteEnabled. UI changes arrive as handler
 * messages in _refreshUI, and removeRequest drops the subscriptions of the mode in use.
 */
package app.quote;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapters.PorListAdapter;
import app.core.QuoteListAdapter;
import app.core.UsCoreHelper;
import app.event.DataEvent;
import app.quote2.MarketBreadth;
import app.quote3.QuoteDataCore;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import config.Listener;
import model2.ItemContainer;
import model2.NamedStore;
import quote.core.ApiModelRegistry;
import quote.core.CoreConnectionManager;
import quote.core.QuoteCacheKeys;
import quote.core.UsCacheKeys;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.QuoteADUIBar;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.RealtimeListFragment;
import com.talrotia.library.mq.basefragments.WarrantListFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteListFragment extends WarrantListFragment {
    private TransTextView titleView;
    private MarketBreadth quoteData;
    private QuoteADUIBar adBar;
    private LinearLayout contentLayout;
    private TransTextView emptyMessageView;
    private TextView statusView;
    /**
     * Set to "21" only when the current code starts with "US".
     */
    private String marketCode;
    private String titleText;
    private String stockCode;
    /**
     * The last QuoteFragment2.currentCode seen. A change clears stockCode and titleText so they
     * are looked up again.
     */
    private String lastUrl;
    /**
     * Passed to getExchangeValue when building the exchange text.
     */
    private String marketPrefix = "";
    /**
     * Set only for "US" codes. While it is null, contentPath.equals(null) is false, so the delayed
     * label is shown.
     */
    private String requestType;
    private int pageLimit = 2000;
    /**
     * initViews sets this to true. That selects QuoteListAdapter and stops onCodes from posting
     * the exchange message.
     */
    private boolean useCompactList = false;

    /**
     * Takes only the entry keyed by stockCode that carries field "160", converted by toFieldId for
     * the current raw mode. It then stores the breadth data and shows the bar.
     */
    private Listener dataListener = new Listener() {
        @Override
        public void onResult(DataEvent dataEvent) {
            if (dataEvent.getCode() == DataEvent.QUOTE_DATA_RECEIVED) {
                Map<String, Map<String, Object>> data = (Map) dataEvent.getData();
                for (String key : data.keySet()) {
                    Map<String, Object> fieldMap = data.get(key);
                    if (key.equals(stockCode)
                            && fieldMap.containsKey(UsCoreHelper.toFieldId("160", UsCoreHelper.isRawFieldMode()))) {
                        quoteData = (MarketBreadth) fieldMap.get(UsCoreHelper.toFieldId("160", UsCoreHelper.isRawFieldMode()));
                        adBar.setVisibility(View.VISIBLE);
                        adBar.setData(quoteData);
                    }
                }
            }
        }
    };

    private RefreshContentFragment.CodeListResultCallback refreshListener = new RefreshContentFragment.CodeListResultCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onCodes(String[] codes) {
            // Codes reach _refreshUI as the object of message 7859631, which builds the exchange
            // text.
            if (!useCompactList) {
                mHandler.sendMessage(mHandler.obtainMessage(7859631, codes));
            }
        }

        @Override
        public void onResult(ItemContainer res) {
            // Each named item that is in codes and already has a struct in resultMap is updated in
            // place. Codes missing from resultMap are skipped.
            if (res.getCount() > 0) {
                boolean needRefresh = false;
                for (NamedStore item : (List<NamedStore>) res.getItems()) {
                    String code = item.getName();
                    "2157".equals(code);
                    Map<String, Object> data = item.getAttributes();
                    if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                        PorDataStruct stock = (PorDataStruct) resultMap.get(code);
                        if (stock != null) {
                            updateQuote(code, stock, data);
                            needRefresh = true;
                        }
                    }
                }
                // One refresh message is sent after the whole loop, not one per item.
                if (needRefresh) mHandler.sendEmptyMessage(2);
            }
        }
    };

    @Override
    public void _refresh(List list) {
    }

    @Override
    public void updateQuote(String code, PorDataStruct stock, Map fieldMap) {
        // Fills the existing struct from the field map, so the adapter sees the new values without
        // a list change.
        UsCoreHelper.populateStruct(code, stock, fieldMap);
    }

    @Override
    public void onCodesAdded(List codeList) {
        // Each subscribe is preceded by an unsubscribe of the same key, so the feed follows only
        // the newly added codes.
        QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
        if (UsCoreHelper.isRealtimeMode()) {
            core.unsubscribeQuoteSimple(UsCacheKeys.usQuoteIndustryQuoteKey, RealtimeListFragment.marketType);
            core.subscribeQuoteSimple(UsCacheKeys.usQuoteIndustryQuoteKey,
                    subscriber, RealtimeListFragment.marketType, codeList, Arrays.asList(UsCoreHelper.usFieldIds));
        } else {
            // The non-realtime branch asks for trade status with 0, while sendRequest uses -1.
            UsCoreHelper.requestTradeStatus(mHandler, 0);
            core.unsubscribeSimple(UsCacheKeys.usQuoteIndustryQuoteKey);
            core.subscribeQuoteInternal(UsCacheKeys.usQuoteIndustryQuoteKey,
                    subscriber, RealtimeListFragment.marketType,
                    ApiModelRegistry.getApiModel(UsCoreHelper.isUsQuoteEnabled()
                            ? QuoteCacheKeys.mktUsStockCollapseKey : QuoteCacheKeys.mktUsStockCollapseDlKey),
                    codeList, new HashMap(), 0);
        }
    }

    @Override
    public void reloadVisibleCodes() {
        // For example, realtime with a non-zero updateType gives 20. With 120 codes, only 20
        // visible items are taken from listView; with 15 codes, all 15 are copied.
        int count = (realtimeMode && SettingHelper.updateType != 0) ? 20 : 50;
        this.codesList.clear();
        if (codes.size() > count) {
            // Replaces the list object rather than filling the cleared one.
            this.codesList = MarketDataUtils.getVisibleItems(listView, codes, count);
        } else {
            this.codesList.addAll(codes);
        }
        // The refresh thread fetches data for codesList.
        new RealtimeListFragment.RefreshThread().start();
    }

    @Override
    public void sendRequest() {
        // On the first call lastUrl is null, so this branch always runs once. Codes that do not
        // start with "US" keep the market fields from before.
        if (!QuoteFragment2.currentCode.equals(this.lastUrl)) {
            this.lastUrl = QuoteFragment2.currentCode;
            if (this.lastUrl.startsWith("US")) {
                marketCode = "21";
                marketPrefix = "US";
                this.requestType = AccountState.hasRealtimeQuote() ? RequestCommand.contentPath : RequestCommand.contentDlPath;
            }
            this.titleText = "";
            this.stockCode = "";
        }
        // The stock code comes from announcement only when the parent is QuoteFragment2. If it is
        // still empty, message 101 clears the UI and nothing is subscribed.
        if (TextUtils.isEmpty(this.stockCode)) {
            if (getParentFragment() instanceof QuoteFragment2) {
                this.stockCode = QuoteFragment2.announcement;
            }
            if (TextUtils.isEmpty(this.stockCode)) {
                setLoadingVisibility(false);
                mHandler.sendEmptyMessage(101);
                return;
            }
            // The title is looked up in the global language setting; message 1002 puts it on
            // screen.
            this.titleText = DataLoadScreen.getCodeInfoValue(3, this.stockCode, SettingHelper.globalLan);
            mHandler.sendEmptyMessage(1002);
        }
        QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
        // Every feed is unsubscribed before it is subscribed again, so repeated calls do not stack
        // subscriptions under the same key.
        if (UsCoreHelper.isRealtimeMode()) {
            UsCoreHelper.requestTradeStatus(mHandler, -1);
            core.unsubscribeQuoteSimple(UsCacheKeys.usAduiKey, RealtimeListFragment.marketType);
            core.subscribeQuoteSimple(UsCacheKeys.usAduiKey, dataListener,
                    RealtimeListFragment.marketType,
                    Arrays.asList(new String[]{this.stockCode}),
                    Arrays.asList(new String[]{"160"}));
            core.unsubscribeSortRaw(UsCacheKeys.usQuoteIndustrySortKey, RealtimeListFragment.marketType);
            // Sorted by currentSortField and currentSortOrder, for rows 0 to 100, filtered by the
            // exchange filter.
            core.subscribeSortSimple(UsCacheKeys.usQuoteIndustrySortKey,
                    subscriber, RealtimeListFragment.marketType,
                    this.stockCode, 21, Arrays.asList(new String[]{this.currentSortField}), this.currentSortOrder, 0, 100,
                    Arrays.asList(new String[]{UsCoreHelper.buildExchangeFilter()}), new ArrayList<>());
        } else {
            core.unsubscribeSimple(UsCacheKeys.usAduiKey);
            core.subscribeQuoteInternal(UsCacheKeys.usAduiKey,
                    dataListener, RealtimeListFragment.marketType,
                    ApiModelRegistry.getApiModel(UsCoreHelper.isUsQuoteEnabled()
                            ? QuoteCacheKeys.usIndustryAdUiKey : QuoteCacheKeys.usIndustryAdUiDlKey),
                    Arrays.asList(new String[]{this.stockCode}), new HashMap(), 0);
            core.unsubscribeSortSimple(UsCacheKeys.usQuoteIndustrySortKey);
            // The non-realtime sort feed gets the same values packed into a request map.
            Map params = ApiModelRegistry.buildRequestParams(21, this.stockCode,
                    Arrays.asList(new String[]{this.currentSortField}), this.currentSortOrder, 0, 100, UsCoreHelper.buildExchangeFilter(), null);
            core.subscribeChartInternal(UsCacheKeys.usQuoteIndustrySortKey,
                    subscriber, RealtimeListFragment.marketType,
                    ApiModelRegistry.getApiModel(UsCoreHelper.isUsQuoteEnabled()
                            ? QuoteCacheKeys.commonSortKey : QuoteCacheKeys.commonSortDlKey),
                    params, 0, false);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // The base class handles its own messages first, and this switch handles only its own
        // codes.
        super._refreshUI(msg);
        switch (msg.what) {
            // Ends loading, finishes a pull-to-refresh if one is running, and redraws the list
            // from codes.
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.replaceItems(this.codes);
                break;
            case 1002:
                titleView.setText(titleText);
                break;
            // msg.obj is a comma-separated code string, and "A,B" becomes two codes. An empty list
            // only stops loading; otherwise the result map is rebuilt and the visible codes are
            // loaded.
            case 8575494:
                String localizedMsg = (String) msg.obj;
                this.codes.clear();
                this.codes.addAll(MarketDataUtils.splitToList(localizedMsg, ","));
                adapter.replaceItems(this.codes);
                if (this.codes.size() == 0) {
                    setLoadingVisibility(false);
                } else {
                    resetResultMap(this.codes);
                    reloadVisibleCodes();
                }
                break;
            // Clears the title, bar, list and breadth data when no stock code is available.
            case 101:
                titleView.setText("");
                adBar.setVisibility(View.GONE);
                this.codes.clear();
                adapter.replaceItems(this.codes);
                quoteData = null;
                break;
            case UIREADY:
                refreshHeader();
                // The old list is kept as previous so the rows can move from old to new. A sort
                // field with no list keeps the current one.
                this.previousList = this.currentList;
                if (this.sortedData.get(this.currentSortField) != null) {
                    this.currentList = (ArrayList) this.sortedData.get(this.currentSortField);
                }
                updateCodes(this.currentList, this.previousList);
                break;
            // Runs only if all three views exist. It shows the status view: a realtime or delayed
            // header line, then the last-update label, ':', the server timestamp and the
            // trade-status label.
            case 11113:
                if (this.contentLayout != null && this.emptyMessageView != null && this.statusView != null) {
                    this.contentLayout.setVisibility(View.GONE);
                    this.emptyMessageView.setVisibility(View.GONE);
                    this.statusView.setVisibility(View.VISIBLE);
                    String header = "";
                    // The delayed notice is used only when the app is neither streaming nor has
                    // realtime quotes.
                    if (!AccountState.isStreamingMode() && !AccountState.hasRealtimeQuote()) {
                        header = header + AppStateHelper.getString(StringRes.delayedQuoteNotice) + "\n";
                    } else {
                        header = header + AppStateHelper.getString(StringRes.realtimeQuoteLabel) + "\n";
                    }
                    String statusLine = AppStateHelper.getString(StringRes.lastUpdateLabel)
                            + ":" + UsCoreHelper.serverTimestamp + UsCoreHelper.getStatusLabel(UsCoreHelper.tradeStatus);
                    this.statusView.setText(header + statusLine);
                }
                break;
            // The reverse of 11113: shows the content and exchange text and hides the status view.
            case 7859631:
                this.contentLayout.setVisibility(View.VISIBLE);
                this.emptyMessageView.setVisibility(View.VISIBLE);
                this.statusView.setVisibility(View.GONE);
                String exchangeTxt;
                if (RequestCommand.contentPath.equals(this.requestType)) {
                    exchangeTxt = AppStateHelper.getString(StringRes.realtimeQuoteLabel);
                } else {
                    exchangeTxt = AppStateHelper.getString(StringRes.delayedQuoteLabel);
                }
                String[] exchangeData = (String[]) msg.obj;
                exchangeTxt = exchangeTxt + MarketDataUtils.getExchangeValue(exchangeData, this.marketPrefix);
                this.emptyMessageView.setText(exchangeTxt);
                break;
        }
    }

    @Override
    public void handleUI(HashMap messages) {
        mHandler.sendEmptyMessage(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(ResIds.industryListLayout, null);
        this.code108 = new String[]{"77", "90_US"};
        // Realtime mode follows the streaming setting.
        setRealtimeMode(AccountState.isStreamingMode());
        this.suspended = true;
        initViews(view);
        return createView(view);
    }

    /**
     * Sets up the sort headers, field ids, adapter, pull-to-refresh, the header click and the text
     * views.
     */
    private void initViews(View root) {
        // headerIds[i] pairs with sortFieldIds[i], so both arrays must keep the same order and
        // length.
        this.headerIds = new int[]{IdRes.sortColumnField1, IdRes.sortColumnField4, IdRes.sortColumnField34,
                IdRes.sortColumnField40, IdRes.sortColumnField36};
        this.useCompactList = true;
        this.sortFieldIds = new String[]{"1", "4", "34", "40", "36"};
        // The first five ids match sortFieldIds; three more fields are requested for display.
        this.fieldIds = new String[]{"1", "4", "34", "40", "36", "37", "38", "43"};
        bindHeader(root, "37", false, "D");
        initPullToRefresh(root);
        this.listView = (MyListViewItemNoMove) root.findViewById(IdRes.listView);
        if (useCompactList) {
            this.adapter = new QuoteListAdapter(this.codes, this.resultMap);
        } else {
            this.adapter = new PorListAdapter(this.codes, this.resultMap);
        }
        this.listView.setAdapter(this.adapter);
        // The swipe layout is bound only when the swipe supports pulling.
        if (this.swipe.getPullable()) {
            bindSwipeLayout(this.swipe);
        }
        this.listView.setOnScrollListener(this);
        root.findViewById(IdRes.industryHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the stock using the last quote code and the current stock code.
                MarketDataUtils.jumpToStock(lastUrl, stockCode);
            }
        });
        this.adBar = (QuoteADUIBar) root.findViewById(IdRes.adUiBar);
        this.contentLayout = (LinearLayout) root.findViewById(IdRes.infoLayout);
        this.emptyMessageView = (TransTextView) root.findViewById(IdRes.infoText);
        this.statusView = (TextView) root.findViewById(IdRes.statusText);
        AppStateHelper.scaleTextSize(this.emptyMessageView, 13.0F);
        AppStateHelper.scaleTextSize(this.statusView, 13.0F);
        // The notice is hidden in compact mode.
        root.findViewById(IdRes.industryNotice).setVisibility(AppStateHelper.isCompactMode() ? View.GONE : View.VISIBLE);
        this.titleView = (TransTextView) root.findViewById(IdRes.headerTitle);
        // Usually empty here; message 1002 later sets the title.
        this.titleView.setText(this.titleText);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The page is logged only when it becomes visible, and the visibility is then passed on to
        // the base class.
        if (isVisibleToUser) {
            AppStateHelper.trackPage("Quote_IndCf");
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void startMyTimer() {
        // Streaming uses the base timer; otherwise the data is requested once.
        if (AccountState.isStreamingMode()) {
            super.startMyTimer();
        } else {
            sendRequest();
        }
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
        // Drops the same keys that sendRequest and onCodesAdded subscribe, plus market status, so
        // no feed is left running for the mode in use.
        if (UsCoreHelper.isRealtimeMode()) {
            core.unsubscribeSortRaw(UsCacheKeys.usQuoteIndustrySortKey, RealtimeListFragment.marketType);
            core.unsubscribeQuoteSimple(UsCacheKeys.usQuoteIndustryQuoteKey, RealtimeListFragment.marketType);
            core.unsubscribeQuoteSimple(UsCacheKeys.usAduiKey, RealtimeListFragment.marketType);
            core.clearStatusForStock(UsCacheKeys.usMarketStatusKey);
        } else {
            core.unsubscribeSortSimple(UsCacheKeys.usQuoteIndustrySortKey);
            core.unsubscribeSimple(UsCacheKeys.usQuoteIndustryQuoteKey);
            core.unsubscribeSimple(UsCacheKeys.usAduiKey);
            core.unsubscribeSimple(UsCacheKeys.usMarketStatusKey);
        }
    }
}
