/*
 * Shows two short rankings of industries side by side, the up list filtered on field 153 above
 * zero and the down list on field 153 below zero, each with the industry's lead stock beside it.
 * sendRequest starts one sort subscription per direction, and each subscription reports to a
 * RankDataListener. A ranking result fills upStocks or downStocks. Later field maps update the
 * PorDataStruct entries in the inherited resultMap through updateStruct. Fields 901 and 902 name
 * the lead stocks, which replaceCode tracks in upCodes and downCodes so handleUI can re-subscribe
 * their quotes. Both RankAdapters read the same list objects and resultMap, and removeRequest
 * tears every subscription down.
 */
package app.core;

import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringRes;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.MyListViewAlmost;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.RealtimeListFragment;
import com.talrotia.library.mq.basefragments.TabbedQuoteFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.model2.SummaryBundle;
import app.quote3.QuoteDataCore;
import config.Listener;
import model2.ListState;
import model2.NamedStore;
import quote.core.ApiModelRegistry;
import quote.core.CoreConnectionManager;
import quote.core.QuoteCacheKeys;
import quote.core.UsCacheKeys;

import app.event.DataEvent;

public class RankingFragment extends RealtimeListFragment {
    private LinearLayout upEmptyView, downEmptyView, headerLayout;
    private RankAdapter upAdapter, downAdapter;
    /**
     * upStocks and downStocks are the very list objects handed to the two adapters, so they are
     * only cleared and refilled in place; reassigning them would leave the adapters showing stale
     * lists. upCodes and downCodes hold lead-stock codes for the quote subscriptions.
     */
    private List upStocks = new ArrayList(), downStocks = new ArrayList(), upCodes = new ArrayList(), downCodes = new ArrayList(), pendingCodes2 = new ArrayList(), extraFields = new ArrayList();
    private boolean showHeader;
    private View rootView;
    private MyScrollView scrollView;
    private boolean hasRequested = false; // 追蹤已發送訂閱
    /**
     * Compared with ListState.getCount() in handleSortStruct; while it stays -1, only a list
     * reporting a count of -1 re-requests the down ranking.
     */
    private int downSortType = -1;
    /**
     * Turned into the inherited fieldList in initViews.
     */
    private String[] primaryFieldIds = new String[]{"153", "901", "902"};
    /**
     * Turned into extraFields in initViews.
     */
    private String[] extraFieldIds = new String[]{"2", "3", "4", "36"};
    /**
     * Field ids requested on the industry quote subscription that the realtime path opens in
     * RankDataListener.
     */
    private String[] quoteFieldIds = new String[]{"153", "1", "903", "104", "902", "901"};

    /**
     * One listener is created per direction and subscription; isUp picks the list, empty view,
     * adapter and cache key it works on. It handles two payload types: a SummaryBundle carrying
     * ranked codes, and a Map of per-code field maps.
     */
    class RankDataListener implements Listener {
        private boolean isUp;
        public RankDataListener(boolean isUp) {
            this.isUp = isUp;
        }
        private void postUI(HashMap map) {
            handleUI(map);
        }
        @Override
        public void onResult(DataEvent event) {
            // Null events and events whose name contains "quoteDataSubscribeRaw" are dropped
            // before any type check.
            if (event == null || event.getName().contains("quoteDataSubscribeRaw")) {
                return;
            }
            if (event.getData() instanceof SummaryBundle) {
                SummaryBundle bundle = (SummaryBundle) event.getData();
                if (bundle == null) return;
                List quoteList = bundle.getQuotes();
                List tradeList = bundle.getTrades();
                List brokerList = bundle.getBrokers();
                List data6List = bundle.getRanks();
                bundle.getCount();

                boolean needRefresh = false;

                // In realtime mode, codes in the trade list get a fresh PorDataStruct through put,
                // replacing any existing one. Codes in the broker list are removed from both
                // resultMap and codes.
                if (UsCoreHelper.isRealtimeMode()) {
                    if (tradeList != null && !tradeList.isEmpty()) {
                        for (Iterator it = tradeList.iterator(); it.hasNext(); ) {
                            String s = (String) it.next();
                            resultMap.put(s, new PorDataStruct(s));
                            codes.add(s);
                        }
                        needRefresh = true;
                    }
                    if (brokerList != null && !brokerList.isEmpty()) {
                        for (Iterator it = brokerList.iterator(); it.hasNext(); ) {
                            String s = (String) it.next();
                            resultMap.remove(s);
                            codes.remove(s);
                        }
                        needRefresh = true;
                    }
                    // The industry quote subscription is dropped before it is reopened for
                    // quoteList, so only one subscription per cache key stays live.
                    if (needRefresh) {
                        QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
                        String cacheKey = isUp ? UsCacheKeys.usMarketIndustryUpIndustryQuoteKey : UsCacheKeys.usMarketIndustryDownIndustryQuoteKey;
                        core.unsubscribeQuoteSimple(cacheKey, marketType);
                        core.subscribeQuoteSimple(cacheKey, this, marketType, quoteList, Arrays.asList(quoteFieldIds));
                    }
                    if (data6List != null && !data6List.isEmpty()) {
                        needRefresh = true;
                    }
                } else {
                    // In the other mode every code goes through addCode, which skips empty codes
                    // and never adds a code to codes twice.
                    for (Iterator it = quoteList.iterator(); it.hasNext(); ) {
                        addCode((String) it.next());
                    }
                    needRefresh = true;
                }

                if (needRefresh) {
                    // Refilling the shared list in place is what the adapter sees once
                    // notifyDataSetChanged runs on the handler.
                    List targetStocks = isUp ? upStocks : downStocks;
                    LinearLayout targetEmptyView = isUp ? upEmptyView : downEmptyView;
                    RankAdapter targetAdapter = isUp ? upAdapter : downAdapter;
                    new ArrayList(targetStocks);
                    targetStocks.clear();
                    targetStocks.addAll(quoteList);
                    List finalTarget = targetStocks;
                    LinearLayout finalEmptyView = targetEmptyView;
                    RankAdapter finalAdapter = targetAdapter;
                    mHandler.post(new Runnable() {
                        public void run() {
                            // An empty ranking hides the loading indicator and shows that
                            // direction's empty view; otherwise the empty view is hidden.
                            if (finalTarget.size() == 0) {
                                setLoadingVisibility(false);
                                finalEmptyView.setVisibility(View.VISIBLE);
                            } else {
                                finalEmptyView.setVisibility(View.GONE);
                            }
                            finalAdapter.notifyDataSetChanged();
                        }
                    });
                }
            } else if (event.getData() instanceof Map) {
                // Only codes already in codes with a struct in resultMap are updated. uiMap
                // collects "up" or "down" to name the adapter to refresh, and updateStruct may add
                // "request".
                HashMap uiMap = new HashMap();
                Map dataMap = (Map) event.getData();
                for (Object obj : dataMap.keySet()) {
                    String code = (String) obj;
                    Map fieldMap = (Map) dataMap.get(code);
                    if (codes.contains(code)) {
                        PorDataStruct struct = (PorDataStruct) resultMap.get(code);
                        if (struct == null) continue;
                        updateStruct(code, struct, fieldMap, uiMap);
                        isNeedRefresh = true;
                        // The up lists are checked first, so a code found in both an up and a down
                        // list only flags "up".
                        if (upStocks.contains(code) || upCodes.contains(code)) {
                            uiMap.put("up", null);
                        } else if (downStocks.contains(code) || downCodes.contains(code)) {
                            uiMap.put("down", null);
                        }
                    }
                }
                // isNeedRefresh is an inherited flag. It is set above but not cleared in this
                // method.
                if (isNeedRefresh) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            // handleUI runs on the handler's thread from here, so adapter updates
                            // and resubscription happen there.
                            postUI(uiMap);
                        }
                    });
                }
            }
        }
    }

    /**
     * Renders each code in items using the PorDataStruct for that code in the shared dataMap. Each
     * row shows the industry name and change, plus the lead stock's name and change looked up in
     * the same map.
     */
    public static class RankAdapter extends BaseAdapter {
        private Map dataMap;
        private List items = new ArrayList();

        class ViewHolder {
            LinearLayout codeLayout;
            TransTextView changeText;
            TransTextView codeText;
            LinearLayout priceLayout;
            TransTextView nameText;
            TransTextView priceText;
        }

        public RankAdapter(List list, Map dataMap) {
            new HashMap();
            this.items = list;
            this.dataMap = dataMap;
        }

        @Override
        public int getCount() {
            // A null list reports zero rows instead of throwing.
            if (items == null) return 0;
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Blanks the lead-stock cells and detaches their click listener, so a recycled row cannot
         * keep another stock's text or open its quote.
         */
        private void clearLeadStock(ViewHolder holder) {
            holder.nameText.setText("");
            holder.priceText.setText("");
            holder.priceLayout.setOnClickListener(null);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(AppStateHelper.hostActivity).inflate(LayoutRes.rank_list_item, parent, false);
                // The row height is 45 scaled by density and a multiplier; with a scale of 2.0 and
                // a multiplier of 1.0 the row is 90 pixels.
                convertView.getLayoutParams().height = (int) (AppStateHelper.getDensityScale() * 45.0f * AppStateHelper.densityMultiplier);
                holder.codeLayout = (LinearLayout) convertView.findViewById(IdRes.industry_layout);
                holder.priceLayout = (LinearLayout) convertView.findViewById(IdRes.lead_stock_layout);
                holder.codeText = (TransTextView) convertView.findViewById(IdRes.industry_name);
                holder.changeText = (TransTextView) convertView.findViewById(IdRes.industry_change);
                holder.nameText = (TransTextView) convertView.findViewById(IdRes.lead_stock_name);
                holder.priceText = (TransTextView) convertView.findViewById(IdRes.lead_stock_change);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final String code = (String) items.get(position);
            final PorDataStruct struct = (PorDataStruct) dataMap.get(code);
            // Until a struct exists for the code, every cell is blanked and both listeners are
            // removed, so a recycled view shows nothing stale.
            if (struct == null) {
                clearLeadStock(holder);
                holder.codeText.setText("");
                holder.changeText.setText("");
                holder.codeLayout.setOnClickListener(null);
                return convertView;
            }

            holder.codeText.setText(struct.getIndustryName());
            holder.changeText.setText(struct.getIndustryChgPercent());
            // Only the first element of the returned array is used, as the text color.
            Object[] colors = AppStateHelper.buildChangeColors(AppStateHelper.appContext, struct.getIndustryChgPercent());
            holder.changeText.setTextColor((Integer) colors[0]);

            // The sort direction follows the change text's sign. "+1.23%" gives "D", while
            // "-0.50%" and an empty string both give "A". updateStruct keeps zero changes signed
            // to match their list for this reason.
            final String direction = struct.getIndustryChgPercent().startsWith("+") ? "D" : "A";
            holder.codeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an industry selects it in IndustryFragment, sorts that fragment on
                    // field "36" in the chosen direction, and switches the market tabs to index 1.
                    IndustryFragment.instance.setSelectedCode(code);
                    IndustryFragment.instance.setSortField("36", direction);
                    MarketTabFragment.instance.showTab(1);
                    MarketTabFragment.instance.viewPager.setCurrentItem(1);
                }
            });

            // The lead stock is looked up in the same map by the industry's lead code. Until
            // updateStruct records a lead, the lead cells stay blank.
            final PorDataStruct pairedStruct = (PorDataStruct) dataMap.get(struct.getLeadCode());
            if (pairedStruct != null) {
                holder.nameText.setText(pairedStruct.getName());
                holder.priceText.setText(pairedStruct.getChgPercent());
                Object[] priceColors = AppStateHelper.buildChangeColors(AppStateHelper.appContext, pairedStruct.getChgPercent());
                holder.priceText.setTextColor((Integer) priceColors[0]);
                holder.priceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The quote opens only when a quote handler is registered; otherwise the
                        // tap does nothing.
                        if (AppStateHelper.getQuoteHandler() != null) {
                            AppStateHelper.getQuoteHandler().openQuote(pairedStruct.getCode(), true);
                        }
                    }
                });
            } else {
                clearLeadStock(holder);
            }

            return convertView;
        }
    }

    /**
     * Requests the top five entries, start 0 and count 5, sorted on field 153. Up uses "D" with
     * filter "153>0"; down uses "A" with "153<0". The previous subscription for the same cache key
     * is dropped first so repeated calls do not stack listeners. The items argument is not read.
     */
    private void requestRanking(boolean isUp, List items) {
        QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
        if (UsCoreHelper.isRealtimeMode()) {
            String cacheKey = isUp ? UsCacheKeys.usMarketIndustryUpSortKey : UsCacheKeys.usMarketIndustryDownSortKey;
            core.unsubscribeSortRaw(cacheKey, marketType);
            core.subscribeSortSimple(cacheKey, new RankDataListener(isUp), marketType, "18", 6, Arrays.asList(new String[]{"153"}), isUp ? "D" : "A", 0, 5, Arrays.asList(new String[]{isUp ? "153>0" : "153<0"}), new ArrayList());
        } else {
            Map params = ApiModelRegistry.buildRequestParams(6, "18", Arrays.asList(new String[]{"153"}), isUp ? "D" : "A", 0, 5, UsCoreHelper.buildExchangeFilter(isUp ? "153>0" : "153<0"), null);
            String cacheKey = isUp ? UsCacheKeys.usMarketIndustryUpSortKey : UsCacheKeys.usMarketIndustryDownSortKey;
            core.unsubscribeSortSimple(cacheKey);
            // The API model comes from one of two cache keys, chosen by whether US quotes are
            // enabled.
            core.subscribeChartInternal(cacheKey, new RankDataListener(isUp), marketType, ApiModelRegistry.getApiModel(UsCoreHelper.isUsQuoteEnabled() ? QuoteCacheKeys.commonIndustrySortKey : QuoteCacheKeys.commonIndustrySortDlKey), params, 0, true);
        }
        // Marks that something was subscribed, so removeRequest will unsubscribe.
        hasRequested = true;
    }

    /**
     * Subscribes quotes for every lead-stock code currently in upCodes or downCodes, replacing any
     * earlier subscription under the same key. A fresh RankDataListener receives the results.
     */
    private void requestSubscription(boolean isUp) {
        String cacheKey = isUp ? UsCacheKeys.usMarketIndustryUpQuoteKey : UsCacheKeys.usMarketIndustryDownQuoteKey;
        List codesList = isUp ? upCodes : downCodes;
        QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
        if (UsCoreHelper.isRealtimeMode()) {
            core.unsubscribeQuoteSimple(cacheKey, marketType);
            core.subscribeQuoteSimple(cacheKey, new RankDataListener(isUp), marketType, codesList, Arrays.asList(UsCoreHelper.basicFieldIds));
        } else {
            core.unsubscribeSimple(cacheKey);
            core.subscribeQuoteInternal(cacheKey, new RankDataListener(isUp), marketType, ApiModelRegistry.getApiModel(UsCoreHelper.isUsQuoteEnabled() ? QuoteCacheKeys.mktLeadStockKey : QuoteCacheKeys.mktLeadStockDlKey), codesList, new HashMap(), 0);
        }
        hasRequested = true;
    }

    /**
     * Returns true only when the industry's recorded lead actually changes. For example, lead "A"
     * replaced by "B" turns upCodes [A] into [B], sets the struct's lead to "B" and returns true.
     * The same code, or an industry with no struct, returns false. Callers check that newCode is
     * non-empty first, so equals is never called on null.
     */
    private boolean replaceCode(String code, String newCode, boolean isUp) {
        PorDataStruct struct = (PorDataStruct) resultMap.get(code);
        if (struct != null) {
            String oldCode = struct.getLeadCode();
            List codesList = isUp ? upCodes : downCodes;
            if (!newCode.equals(oldCode)) {
                if (codesList != null) {
                    if (codesList.contains(oldCode)) codesList.remove(oldCode);
                    codesList.add(newCode);
                }
                struct.setLeadCode(newCode);
                addCode(newCode);
                return true;
            }
        }
        return false;
    }

    /**
     * Null or empty codes are ignored. An existing struct is never replaced, so fields already
     * gathered for the code are kept.
     */
    private void addCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (!codes.contains(code)) {
            codes.add(code);
        }
        if (!resultMap.containsKey(code)) {
            resultMap.put(code, new PorDataStruct(code));
        }
    }

    /**
     * Needs rootView already inflated. Both adapters are built over the shared resultMap and the
     * in-place upStocks and downStocks lists.
     */
    private void initViews() {
        headerLayout = (LinearLayout) rootView.findViewById(IdRes.header_layout);
        headerLayout.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        initPullToRefresh(rootView);
        ((TransTextView) rootView.findViewById(IdRes.up_title)).setText(AppStateHelper.getString(StringRes.rank_title_prefix) + AppStateHelper.getString(StringRes.rank_up_title));
        ((TransTextView) rootView.findViewById(IdRes.down_title)).setText(AppStateHelper.getString(StringRes.rank_title_prefix) + AppStateHelper.getString(StringRes.rank_down_title));
        upEmptyView = (LinearLayout) rootView.findViewById(IdRes.up_empty_view);
        downEmptyView = (LinearLayout) rootView.findViewById(IdRes.down_empty_view);
        MyListViewAlmost listView = (MyListViewAlmost) rootView.findViewById(IdRes.up_list);
        upAdapter = new RankAdapter(upStocks, resultMap);
        listView.setAdapter(upAdapter);
        listView.setFocusable(false);
        MyListViewAlmost downListView = (MyListViewAlmost) rootView.findViewById(IdRes.down_list);
        downAdapter = new RankAdapter(downStocks, resultMap);
        downListView.setAdapter(downAdapter);
        downListView.setFocusable(false);
        scrollView = (MyScrollView) rootView.findViewById(IdRes.scroll_view);
        // The scroll view is tied to the swipe control only when pulling is enabled.
        if (swipe.getPullable()) {
            scrollView.setSwipe(swipe);
        }
        fieldList = MarketDataUtils.arrayToList(primaryFieldIds);
        extraFields = MarketDataUtils.arrayToList(extraFieldIds);
    }

    @Override
    public void updateQuote(String symbol, PorDataStruct struct, Map fieldMap) {
        // No-op
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // 2 refreshes both lists and ends any pull-to-refresh. UIREADY hides the search icon and
        // filter spinner. 11113 updates the realtime status view.
        switch (msg.what) {
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) compeleteRefresh();
                upAdapter.notifyDataSetChanged();
                downAdapter.notifyDataSetChanged();
                break;
            case UIREADY:
                TabbedQuoteFragment.searchIcon.setVisibility(View.GONE);
                TabbedQuoteFragment.filterSpinner.setVisibility(View.GONE);
                break;
            case 11113:
                UsCoreHelper.updateStatusView(realtimeMode);
                break;
        }
    }

    /**
     * Handles two kinds of code. Industry codes from upStocks or downStocks get a name from
     * DataLoadScreen and a change from field 153. Their lead code comes from 901 in the up list or
     * 902 in the down list. Lead-stock codes from upCodes or downCodes copy fields 4, 3 and 2 as
     * strings and wrap field 36. The raw flag decides which field-id form toFieldId looks up.
     */
    public void updateStruct(String code, PorDataStruct struct, Map map, Map uiMap) {
        boolean raw = UsCoreHelper.isRawFieldMode();
        if (upStocks.contains(code) || downStocks.contains(code)) {
            struct.setIndustryName(DataLoadScreen.getNameOfCode(struct.getCode()));
            if (map.containsKey(UsCoreHelper.toFieldId("153", raw))) {
                // A present key with a null value gives an empty string. The zero pattern below
                // does not match it, so it stays empty and a tap on that row sorts "A".
                String chgPercent = map.get(UsCoreHelper.toFieldId("153", raw)) != null ? StringUtil.formatNumber(map.get(UsCoreHelper.toFieldId("153", raw)), 2, true) + "%" : "";
                if (upStocks.contains(code)) {
                    // In the up list, a formatted change of "0.00%" becomes "+0.01%"; in
                    // the down list it becomes "-0.01%". This keeps the text's sign matching its
                    // list, and the row click reads that leading "+" to pick the sort direction.
                    if (chgPercent.matches("[+-]?0\\.00%")) chgPercent = "+0.01%";
                    if (map.containsKey(UsCoreHelper.toFieldId("901", raw))) {
                        String newCode = MarketDataUtils.getMapString(map, UsCoreHelper.toFieldId("901", raw));
                        // The new lead gets a struct even when it is unchanged; replaceCode then
                        // decides whether the subscription needs to change.
                        addCode(newCode);
                        if (!TextUtils.isEmpty(newCode) && replaceCode(code, newCode, true)) {
                            // "request" holds one Boolean, so if both directions change in one
                            // batch, the direction written last is the one handleUI re-subscribes.
                            uiMap.put("request", true);
                        }
                    }
                } else if (downStocks.contains(code)) {
                    // The pattern matches "0.00%", "+0.00%" and "-0.00%" alike.
                    if (chgPercent.matches("[+-]?0\\.00%")) chgPercent = "-0.01%";
                    if (map.containsKey(UsCoreHelper.toFieldId("902", raw))) {
                        String newCode = MarketDataUtils.getMapString(map, UsCoreHelper.toFieldId("902", raw));
                        addCode(newCode);
                        if (!TextUtils.isEmpty(newCode) && replaceCode(code, newCode, false)) {
                            uiMap.put("request", false);
                        }
                    }
                }
                struct.setIndustryChgPercent(chgPercent);
            }
        } else if (upCodes.contains(code) || downCodes.contains(code)) {
            if (map.containsKey(UsCoreHelper.toFieldId("4", raw))) {
                struct.setField4(MarketDataUtils.getMapString(map, UsCoreHelper.toFieldId("4", raw)));
            }
            if (map.containsKey(UsCoreHelper.toFieldId("3", raw))) {
                struct.setField3(MarketDataUtils.getMapString(map, UsCoreHelper.toFieldId("3", raw)));
            }
            if (map.containsKey(UsCoreHelper.toFieldId("2", raw))) {
                struct.setField2(MarketDataUtils.getMapString(map, UsCoreHelper.toFieldId("2", raw)));
            }
            if (map.containsKey(UsCoreHelper.toFieldId("36", raw))) {
                // A formatted value X is stored as "(X%)"; a null value stores an empty string.
                String val = map.get(UsCoreHelper.toFieldId("36", raw)) != null ? "(" + StringUtil.formatNumber(map.get(UsCoreHelper.toFieldId("36", raw)), 2, true) + "%)" : "";
                struct.setField36(val);
            }
        }
    }

    /**
     * After the base handling, flags which adapter must refresh, checking the up lists before the
     * down lists.
     */
    @Override
    public void handleQuoteStruct(NamedStore store, HashMap uiMap) {
        super.handleQuoteStruct(store, uiMap);
        String code = store.getName();
        if (upStocks.contains(code) || upCodes.contains(code)) {
            uiMap.put("up", null);
        } else if (downStocks.contains(code) || downCodes.contains(code)) {
            uiMap.put("down", null);
        }
    }

    /**
     * A ranking is re-requested only when the list's count equals the stored sort type for that
     * direction.
     */
    @Override
    public void handleSortStruct(ListState list, HashMap uiMap) {
        if (sortType == list.getCount()) {
            requestRanking(true, list.getItems());
        }
        if (downSortType == list.getCount()) {
            requestRanking(false, list.getItems());
        }
    }

    /**
     * "up" and "down" each hide loading, end a running pull-to-refresh and refresh only their own
     * adapter. "request" carries a Boolean that picks the direction to re-subscribe.
     */
    @Override
    public void handleUI(HashMap map) {
        if (map.containsKey("up")) {
            setLoadingVisibility(false);
            if (isRefreshing) compeleteRefresh();
            upAdapter.notifyDataSetChanged();
        }
        if (map.containsKey("down")) {
            setLoadingVisibility(false);
            if (isRefreshing) compeleteRefresh();
            downAdapter.notifyDataSetChanged();
        }
        if (map.containsKey("request")) {
            requestSubscription((Boolean) map.get("request"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.rank_fragment, container, false);
        setRealtimeMode(AccountState.isRealtime());
        // The header shows only when the user is not logged in and the user type is 2.
        showHeader = !AppStateHelper.isLogin && AccountState.getUserType() == 2;
        suspended = true;
        // initViews reads rootView, so the inflate above must come first.
        initViews();
        return createView(rootView);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false when already at the top, leaving the caller to handle it. Otherwise it
        // scrolls up and, in realtime mode, drops every subscription.
        if (scrollView.getScrollY() == 0) return false;
        scrollView.smoothScrollTo(0, 0);
        if (UsCoreHelper.isRealtimeMode()) {
            removeRequest();
        }
        return true;
    }

    @Override
    public void removeRequest() {
        if (!hasRequested) return; // 防止未訂閱時退訂
        // Each mode unsubscribes its own set of keys. Clearing the four lists in place and
        // notifying both adapters empties the screen without rebuilding the adapters.
        QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
        if (UsCoreHelper.isRealtimeMode()) {
            core.unsubscribeSortRaw(UsCacheKeys.usMarketIndustryUpSortKey, marketType);
            core.unsubscribeSortRaw(UsCacheKeys.usMarketIndustryDownSortKey, marketType);
            core.unsubscribeQuoteSimple(UsCacheKeys.usMarketIndustryUpIndustryQuoteKey, marketType);
            core.unsubscribeQuoteSimple(UsCacheKeys.usMarketIndustryDownIndustryQuoteKey, marketType);
            core.unsubscribeQuoteSimple(UsCacheKeys.usMarketIndustryUpQuoteKey, marketType);
            core.unsubscribeQuoteSimple(UsCacheKeys.usMarketIndustryDownQuoteKey, marketType);
            core.clearStatusForStock(UsCacheKeys.usMarketStatusKey);
        } else {
            core.unsubscribeSortSimple(UsCacheKeys.usMarketIndustryUpSortKey);
            core.unsubscribeSortSimple(UsCacheKeys.usMarketIndustryDownSortKey);
            core.unsubscribeSimple(UsCacheKeys.usMarketIndustryUpQuoteKey);
            core.unsubscribeSimple(UsCacheKeys.usMarketIndustryDownQuoteKey);
            core.unsubscribeSimple(UsCacheKeys.usMarketStatusKey);
        }
        upStocks.clear();
        downStocks.clear();
        upCodes.clear();
        downCodes.clear();
        upAdapter.notifyDataSetChanged();
        downAdapter.notifyDataSetChanged();
        hasRequested = false;
    }

    @Override
    public void sendRequest() {
        // Clearing codes first means later field maps only update codes that the new ranking
        // results add again.
        codes.clear();
        requestRanking(true, null);
        requestRanking(false, null);
        if (UsCoreHelper.isRealtimeMode()) {
            // Trade status is requested with -1 in realtime mode and 0 otherwise.
            UsCoreHelper.requestTradeStatus(mHandler, -1);
        } else {
            UsCoreHelper.requestTradeStatus(mHandler, 0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The screen is tracked only when it becomes visible, not when it is hidden.
            AppStateHelper.trackScreen("USStock_Industry_ADU");
        }
    }

    @Override
    public void startMyTimer() {
        // Realtime accounts use the base timer; other accounts get one immediate sendRequest
        // instead.
        if (AccountState.isRealtime()) {
            super.startMyTimer();
        } else {
            sendRequest();
        }
    }
}
