/*
 * Shows a picker of US industries, a breadth bar for the picked one, and a sortable list of that
 * industry's stocks. structList fills the picker from UsCoreHelper.getCodeNames and settles
 * selectedCode; picking an entry runs removeRequest and then performRequest. sendRequest
 * subscribes the breadth quote and a sort request for selectedCode, using raw subscriptions when
 * UsCoreHelper.isRealtimeMode is true and API-model subscriptions otherwise. Breadth values arrive
 * through handleQuoteStruct or resultCallback, are kept in selectedResult, and message 1003 makes
 * _refreshUI update the bar on the handler thread. requestActive records whether subscriptions are
 * live, so removeRequest does nothing when none were sent.
 */
package app.core;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.event.DataEvent;
import market.Market;
import app.quote2.MarketBreadth;
import app.quote3.QuoteDataCore;
import app.res.IdRes;
import app.res.ResIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.QuoteADUIBar;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.TabbedQuoteFragment;
import com.talrotia.library.mq.basefragments.WarrantListFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import config.Listener;
import model2.NamedStore;
import quote.core.ApiModelRegistry;
import quote.core.CoreConnectionManager;
import quote.core.QuoteCacheKeys;
import quote.core.UsCacheKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * US market industry screen with an ADUI bar for the selected industry
 * and a sortable stock list.
 */
public class IndustryFragment extends WarrantListFragment {

    /**
     * Set in onCreateView; onDestroy clears it only while it still points to the fragment being
     * destroyed, so a newer fragment's reference survives an older one's teardown.
     */
    public static IndustryFragment instance;
    /**
     * True once requestQuotes or sendRequest has subscribed, false again after removeRequest; an
     * early return in sendRequest leaves it unchanged.
     */
    private boolean requestActive = false;

    // Market type for US quote data
    private static Market marketType = Market.US_CORE;

    /**
     * Chosen in onCreateView: contentPath in content mode, contentDlPath otherwise.
     */
    private String requestPrefix;
    /**
     * True only when the user is not logged in and the account level is 2.
     */
    private boolean showExtraColumn;

    /**
     * Filled in initViews with "302"; quoteFields gets "160", the breadth field asked for in the
     * realtime branch of sendRequest.
     */
    private List extraFields = new ArrayList();
    private List quoteFields = new ArrayList();
    private List spinnerLabels = new ArrayList();
    /**
     * Replaced in structList; index i here matches label i in spinnerLabels and spinner position
     * i.
     */
    private List industryCodes = new ArrayList();
    private CustomSpinner industrySpinner;
    private QuoteADUIBar quoteAduBar;
    private int selectedIndex;
    private String selectedCode;

    private View rootView;
    /**
     * Written by the data callbacks and read when message 1003 is handled; null until the first
     * breadth value for the selected code arrives.
     */
    private MarketBreadth selectedResult;

    // Default field IDs for US industry stock list
    private String[] defaultFieldIds = { "49", "1", "3", "2", "4", "9", "10", "11", "12", "34", "41", "42", "40", "36",
            "37", "38", "43", "55", "223", "286" };

    // Fields requested for the quote list
    private List cachedFieldList = Arrays.asList(UsCoreHelper.usFieldIds);

    // Listener for the selected industry's ADUI quote
    private Listener resultCallback = new Listener() {
        // Receives the non-realtime breadth subscription from sendRequest; only the entry for
        // selectedCode is used.
        @Override
        public void onResult(DataEvent event) {
            if (event.getCode() == DataEvent.QUOTE_DATA_RECEIVED) {
                Map payloadMap = (Map) event.getPayload();
                Set<String> keys = payloadMap.keySet();
                for (String code : keys) {
                    Map fieldMap = (Map) payloadMap.get(code);
                    if (code.equals(selectedCode)) {
                        // The key is the id UsCoreHelper.toFieldId gives for "160" in the current
                        // raw-field mode, whereas handleQuoteStruct looks up the plain "160".
                        if (fieldMap.containsKey(UsCoreHelper.toFieldId("160", UsCoreHelper.isRawFieldMode()))) {
                            selectedResult = (MarketBreadth) fieldMap
                                    .get(UsCoreHelper.toFieldId("160", UsCoreHelper.isRawFieldMode()));
                            // The bar is a view, so it is updated in _refreshUI case 1003 rather
                            // than on this callback's thread.
                            mHandler.sendEmptyMessage(1003);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void handleUI(HashMap map) {
        setLoadingVisibility(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void requestQuotes(List codes) {
        QuoteDataCore quotesDataCore = CoreConnectionManager.getInstance().getOrCreateCore();

        // The realtime branch subscribes with cachedFieldList; the other branch uses an API model
        // picked by isUsQuoteEnabled and asks for trade status first.
        if (UsCoreHelper.isRealtimeMode()) {
            // Safety unsubscribe before subscribing
            quotesDataCore.unsubscribeQuoteSimple(UsCacheKeys.usMarketIndustryOverviewQuoteKey, marketType);
            quotesDataCore.subscribeQuoteSimple(UsCacheKeys.usMarketIndustryOverviewQuoteKey, dataListener,
                    marketType, codes, cachedFieldList);
        } else {
            UsCoreHelper.requestTradeStatus(mHandler, 0);

            quotesDataCore.unsubscribeSimple(UsCacheKeys.usMarketIndustryOverviewQuoteKey);
            quotesDataCore.subscribeQuoteInternal(UsCacheKeys.usMarketIndustryOverviewQuoteKey, dataListener,
                    marketType,
                    ApiModelRegistry.getApiModel(UsCoreHelper.isUsQuoteEnabled() ? QuoteCacheKeys.mktUsStockCollapseKey
                            : QuoteCacheKeys.mktUsStockCollapseDlKey),
                    codes, new HashMap(), 0);
        }
        // Marks the subscriptions so removeRequest will undo them.
        requestActive = true;
    }

    /**
     * Populates the data struct for a quote code.
     */
    @Override
    public void updateQuote(String code, PorDataStruct object, Map dataMap) {
        UsCoreHelper.populateStruct(code, object, dataMap);
    }

    @Override
    public void _refreshUI(Message msg) {
        // The base class handles the message first; the cases below add to it.
        super._refreshUI(msg);
        switch (msg.what) {
            case 2:
                adapter.notifyDataSetChanged();
                break;
            case 11113:
                UsCoreHelper.updateStatusView(realtime);
                break;
            // The message object is a comma-separated code list that replaces codes entirely, so
            // "AAA,BBB" leaves codes as [AAA, BBB]. The result map is reset and visible codes
            // reloaded only when at least one code came back; otherwise the list just ends up
            // empty with loading hidden.
            case 8575494:
                String response = (String) msg.obj;
                codes.clear();
                List list = MarketDataUtils.splitToList(response, ",");
                codes.addAll(list);
                notifyCodes(codes);
                setLoadingVisibility(false);
                if (isRefreshing) {
                    compeleteRefresh();
                }
                if (codes.size() > 0) {
                    resetResultMap(codes);
                    reloadVisibleCodes();
                }
                break;
            // currentList becomes the list stored in sortedData for currentSortField, and both it
            // and the previous list go to updateCodes.
            case UIREADY:
                TabbedQuoteFragment.searchIcon.setVisibility(View.VISIBLE);
                refreshHeader();
                previousList = currentList;
                currentList = (ArrayList) sortedData.get(currentSortField);
                updateCodes(currentList, previousList);
                sortPopupWindow.setSortFieldOrder(currentSortField, currentSortOrder);
                break;
            case 1003:
                // Until a breadth value exists the bar keeps whatever visibility it had.
                if (selectedResult != null) {
                    quoteAduBar.setVisibility(View.VISIBLE);
                    quoteAduBar.setData(selectedResult);
                }
                break;
        }
    }

    @Override
    public void handleQuoteStruct(NamedStore stock, HashMap hashMap) {
        // The base class processes every struct; the rest only concerns the selected industry's
        // breadth field.
        super.handleQuoteStruct(stock, hashMap);
        String code = stock.getName();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        Map dataMap = stock.getAttributes();
        if (code.equals(selectedCode)) {
            if (dataMap.containsKey("160")) {
                selectedResult = (MarketBreadth) dataMap.get("160");
                mHandler.sendEmptyMessage(1003);
            }
        }
    }

    /**
     * structList recomputes selectedIndex from this code, so the picker position follows it.
     */
    public void setSelectedCode(String code) {
        selectedCode = code;
        structList();
    }

    /**
     * The rows now shown get their quotes: RealtimeListFragment calls requestQuotes itself only
     * when its static pushEnabled is set, and nothing sets it.
     */
    @Override
    public void onCodesAdded(List stocks) {
        requestQuotes(stocks);
    }

    /**
     * Creates view for this fragment and initializes views
     * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle options) {
        // Inflated without a parent; createView wraps this root before it is returned.
        rootView = inflater.inflate(ResIds.industryLayout, null);
        code108 = new String[] { "90_US" };

        // Apply layout mode from common method
        setOnlineState(AccountState.isTablet());

        requestPrefix = AccountState.isContentMode() ? RequestCommand.contentPath
                : RequestCommand.contentDlPath;
        // Equivalent to the plain boolean expression; the ternary adds nothing.
        showExtraColumn = !AppStateHelper.isLogin && AccountState.getAccountLevel() == 2 ? true : false;

        // Set before initViews so the base class sees the layout as built.
        hadInitializeLayout = true;
        initViews();

        instance = this;
        return createView(rootView);
    }

    /**
     * Initializes views and components for this industry screen
     */
    private void initViews() {
        // Header view ids and sortFieldIds must keep the same order and length, since entries pair
        // by index.
        dlParam = RequestCommand.groupIdParam + "=rt";
        headerIds = new int[] { IdRes.fieldView1, IdRes.fieldView4, IdRes.fieldView34, IdRes.fieldView40,
                IdRes.fieldView36 };
        // Each entry of headerIds lines up by index with sortFieldIds. fieldIds begins with
        // the same five ids and adds three more.
        sortFieldIds = new String[] { "1", "4", "34", "40", "36" };
        fieldIds = new String[] { "1", "4", "34", "40", "36", "37", "38", "43" };

        // The header is bound with "37", which is in fieldIds but not among the five sortable
        // header fields.
        bindHeader(rootView, "37", true, currentSortOrder);
        initPullToRefresh(rootView);
        listView = (MyListViewItemNoMove) rootView.findViewById(IdRes.quoteList);
        adapter = new QuoteListAdapter(codes, resultMap);
        listView.setAdapter((QuoteListAdapter) adapter);
        // Swipe handling is attached only when the pull-to-refresh view allows pulling.
        if (swipe.getPullable()) {
            bindSwipeLayout(swipe);
        }
        listView.setOnScrollListener(IndustryFragment.this);

        industrySpinner = (CustomSpinner) rootView.findViewById(IdRes.industrySpinner);
        industrySpinner.setPopupWidth(AppStateHelper.screenWidth);
        industrySpinner.setPopupPadding(CustomSpinner.defaultPadding,
                CustomSpinner.defaultPadding, CustomSpinner.defaultPadding, CustomSpinner.defaultPadding);
        industrySpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                // removeRequest runs while requestActive still reflects the old subscriptions,
                // then selectedCode and the bar switch to the new industry before performRequest
                // subscribes for it; the list then scrolls to its top.
                selectedIndex = position;
                removeRequest();
                selectedCode = (String) industryCodes.get(position);
                quoteAduBar.setCode(selectedCode);
                performRequest();
                listView.setSelection(0);
            }
        });
        // The default ids become the base class's field list.
        fieldList = MarketDataUtils.arrayToList(defaultFieldIds);

        quoteFields.add("160");
        extraFields.add("302");

        quoteAduBar = (QuoteADUIBar) rootView.findViewById(IdRes.aduiBar);
    }

    /**
     * Removes the active quote and sort subscriptions
     */
    @Override
    public void removeRequest() {
        // Nothing is unsubscribed when no request has been made since the last removal.
        if (!requestActive) {
            return;
        }
        QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
        // Each branch undoes the keys sendRequest and requestQuotes set in that mode; usAduiKey
        // appears only in the non-realtime branch because only that branch subscribes it.
        if (UsCoreHelper.isRealtimeMode()) {
            core.unsubscribeSortRaw(UsCacheKeys.usMarketIndustryOverviewSortKey,
                    marketType);
            core.unsubscribeQuoteSimple(UsCacheKeys.usMarketIndustryOverviewAduiQuoteKey,
                    marketType);
            core.unsubscribeQuoteSimple(UsCacheKeys.usMarketIndustryOverviewQuoteKey,
                    marketType);
            core.clearStatusForStock(UsCacheKeys.usMarketStatusKey);
        } else {
            core.unsubscribeSortSimple(UsCacheKeys.usMarketIndustryOverviewSortKey);
            core.unsubscribeSimple(UsCacheKeys.usMarketIndustryOverviewAduiQuoteKey);
            core.unsubscribeSimple(UsCacheKeys.usAduiKey);
            core.unsubscribeSimple(UsCacheKeys.usMarketIndustryOverviewQuoteKey);
            core.unsubscribeSimple(UsCacheKeys.usMarketStatusKey);
        }
        requestActive = false;
    }

    /**
     * Sends API request to load industry data
     */
    @Override
    public void sendRequest() {
        QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();

        if (UsCoreHelper.isRealtimeMode()) {

            // With no industry chosen, loading is hidden and nothing is subscribed, so
            // requestActive keeps its old value.
            if (TextUtils.isEmpty(selectedCode)) {
                setLoadingVisibility(false);
                return;
            }

            UsCoreHelper.requestTradeStatus(mHandler, -1);

            // Each subscription is dropped before it is renewed, so repeated calls leave one
            // subscription per key.
            core.unsubscribeQuoteSimple(UsCacheKeys.usMarketIndustryOverviewAduiQuoteKey,
                    marketType);
            core.subscribeQuoteSimple(UsCacheKeys.usMarketIndustryOverviewAduiQuoteKey,
                    dataListener, marketType, Arrays.asList(selectedCode), quoteFields);

            core.unsubscribeSortRaw(UsCacheKeys.usMarketIndustryOverviewSortKey,
                    marketType);
            // The sort asks for selectedCode with type 21, currentSortOrder and the exchange
            // filter; unlike the other branch, it passes an empty list where that branch passes
            // currentSortField.
            core.subscribeSortSimple(UsCacheKeys.usMarketIndustryOverviewSortKey,
                    dataListener, marketType,
                    selectedCode,
                    21, new ArrayList(),
                    currentSortOrder, 0, 2000, Arrays.asList(UsCoreHelper.buildExchangeFilter()),
                    new ArrayList());
        } else {
            if (TextUtils.isEmpty(selectedCode)) {
                setLoadingVisibility(false);
                return;
            }

            // The bar is a view, so its code is set on the handler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    quoteAduBar.setCode(selectedCode);
                }
            });

            core.unsubscribeSimple(UsCacheKeys.usAduiKey);
            // This subscription reports to resultCallback rather than dataListener, so the result
            // arrives in onResult.
            core.subscribeQuoteInternal(UsCacheKeys.usAduiKey, resultCallback,
                    marketType,
                    ApiModelRegistry.getApiModel(
                            AccountState.isContentMode() ? QuoteCacheKeys.usIndustryAdUiKey
                                    : QuoteCacheKeys.usIndustryAdUiDlKey),
                    Arrays.asList(selectedCode), new HashMap(), 0);

            core.unsubscribeSortSimple(UsCacheKeys.usMarketIndustryOverviewSortKey);
            // The same type 21, range arguments and exchange filter as the realtime branch, here
            // packed into a parameter map for the sort API model.
            Map sortParamsList = ApiModelRegistry.buildRequestParams(21,
                    selectedCode, Arrays.asList(currentSortField), currentSortOrder, 0, 2000,
                    UsCoreHelper.buildExchangeFilter(), null);
            core.subscribeChartInternal(UsCacheKeys.usMarketIndustryOverviewSortKey,
                    dataListener, marketType,
                    ApiModelRegistry.getApiModel(UsCoreHelper.isUsQuoteEnabled() ? QuoteCacheKeys.commonSortKey
                            : QuoteCacheKeys.commonSortDlKey),
                    sortParamsList, 0, false);

        }

        // Only reached once a non-empty selectedCode has been subscribed.
        requestActive = true;
    }

    /**
     * The pending jump is consumed once. The method returns true only when the pending code is one
     * of industryCodes. Otherwise selectedCode still becomes the pending code, and if a stored sort
     * field and order both exist, the list takes that sort and both are cleared.
     */
    private boolean applyPendingSelection() {
        if (MarketDataUtils.jumpPending) {
            // Cleared before anything else, so a second call sees no pending jump and returns
            // false.
            MarketDataUtils.jumpPending = false;
            selectedCode = MarketDataUtils.pendingCode;
            for (int i = 0; i < industryCodes.size(); i++) {
                if (((String) industryCodes.get(i)).equals(selectedCode)) {
                    selectedIndex = i;
                    return true;
                }
            }
            // Both stored values are needed; with only one present, neither is applied or cleared.
            if (!StringUtil.isEmpty(MarketDataUtils.lastName) && !StringUtil.isEmpty(MarketDataUtils.lastDisplayText)) {
                setSortField(MarketDataUtils.lastName, MarketDataUtils.lastDisplayText);
                MarketDataUtils.lastName = null;
                MarketDataUtils.lastDisplayText = null;
            }
        }
        return false;
    }

    /**
     * Handles visibility changes for this fragment
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // On becoming visible, a pending jump to a listed industry moves the spinner to it; a jump
        // to an unlisted code changes selectedCode without moving the spinner.
        if (isVisibleToUser) {
            AppStateHelper.trackScreen("USStock_Industry");
            if (applyPendingSelection()) {
                industrySpinner.setSelection(selectedIndex);
            }
        }
        // The base class hears about the visibility change after the pending jump is applied.
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Starts the refresh timer on tablets, otherwise sends a single request.
     */
    @Override
    public void startMyTimer() {
        // Phones get one sendRequest here; tablets leave the sending to the base class timer.
        if (AccountState.isTablet()) {
            super.startMyTimer();
        } else {
            sendRequest();
        }
    }

    /**
     * Sets up the list of industry codes and names for spinner
     */
    @Override
    public void structList() {
        // The base class builds its lists first; the picker state is rebuilt afterwards.
        super.structList();
        industryCodes = UsCoreHelper.getCodeNames();
        spinnerLabels.clear();
        // Reset before the scan, so a selectedCode missing from the new list falls back to
        // position 0.
        selectedIndex = 0;
        for (int i = 0; i < industryCodes.size(); i++) {
            String code = (String) industryCodes.get(i);
            String indexCode = DataLoadScreen.getIndexCode(code);
            spinnerLabels.add(indexCode);
            if (code.equals(selectedCode)) {
                selectedIndex = i;
            }
        }
        // The flag is read before applyPendingSelection clears it. With codes [A, B, C] and
        // selectedCode B, the scan gives index 1; a pending jump to Z, which is not listed, resets
        // the index to 0 and the next step makes A the selected code.
        boolean hadPending = MarketDataUtils.jumpPending;
        if (!applyPendingSelection() && hadPending) {
            selectedIndex = 0;
        }
        // If selectedIndex is still 0 and the list is non-empty, use the first code
        if (selectedIndex == 0 && industryCodes.size() > selectedIndex) {
            // When the match was already the first code this assigns the same value again.
            selectedCode = (String) industryCodes.get(selectedIndex);
        }
        // Update the spinner through the handler
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A new adapter is built from spinnerLabels each time the list is rebuilt.
                industrySpinner.setAdapter(new CustomSpinner.ItemAdapter(spinnerLabels));
                industrySpinner.setSelection(selectedIndex);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the fragment that is still the current instance clears the reference.
        if (instance == this) {
            instance = null;
        }
    }
}
