/*
 * Screen with two ranked grids, one for codes whose field 153 is positive and one where it is
 * negative, each row also showing details of a linked related code. sendRequest asks for both
 * rankings, streamed when realtimeMode is on and SettingHelper.updateType is 1, polled otherwise.
 * One QuoteListener per direction turns ranking bundles into upCodes or downCodes and quote maps
 * into PorDataStruct updates via updateQuoteStruct, where fields 901 and 902 link rows to related
 * codes that requestCodeDetails then fetches. Results reach the adapters through mHandler and
 * handleUI, and removeRequest drops every subscription and empties the lists.
 */
package app.home2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.RealtimeListFragment;
import com.talrotia.library.mq.basefragments.WarrantListFragment;
import com.talrotia.library.mq.dashboard.DashBoardMyGridView;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.CachedDataListener;
import app.core.UsCoreHelper;
import model2.ListState;
import model2.NamedStore;
import app.quote3.QuoteDataCore;
import app.event.DataEvent;
import app.model2.SummaryBundle;
import quote.core.ApiModelRegistry;
import quote.core.CoreConnectionManager;
import quote.core.QuoteCacheKeys;
import quote.core.UsCacheKeys;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

public class PortfolioFragment extends WarrantListFragment {
    private View rootView;
    private LinearLayout contentLayout;
    private DashBoardMyGridView upGridView;
    private DashBoardMyGridView downGridView;
    private PortfolioAdapter upAdapter;
    private PortfolioAdapter downAdapter;
    private TransTextView upEmptyView;
    private TransTextView downEmptyView;
    private View dividerView;
    private TransTextView statusText;
    private TransTextView timeText;
    /**
     * upCodes and downCodes hold the listed codes for the quote handlers. They are only ever
     * cleared and refilled, never reassigned.
     */
    private List<String> upCodes = new ArrayList<>();
    private List<String> downCodes = new ArrayList<>();
    /** The rows the adapters show: copies of upCodes and downCodes, refilled on mHandler only. */
    private List<String> upShown = new ArrayList<>(), downShown = new ArrayList<>();
    /**
     * Related codes currently linked to up rows (downRankCodes holds those for down rows); they
     * are the code list for detail requests and route quote updates to the right grid.
     */
    private List<String> upRankCodes = new ArrayList<>();
    private List<String> downRankCodes = new ArrayList<>();
    private int rowLimit = 3;
    /**
     * Compared with ListState.getCount() in handleSortStruct, as the inherited sortType is for
     * requesting the up ranking.
     */
    private int downSortType = -1;
    private List<String> pendingCodes = new ArrayList<>();
    private List<String> detailFieldList = new ArrayList<>();
    /**
     * Turned into the inherited fieldList in initViews; detailFields becomes detailFieldList the
     * same way.
     */
    private String[] summaryFields = {"153", "901", "902"};
    private String[] detailFields = {"3", "2", "4", "36"};
    /**
     * Set by every ranking or detail request and checked by removeRequest, which does nothing
     * while it is false.
     */
    private boolean subscribed = false;
    /**
     * Field ids used in realtime mode when the list quote subscription is rebuilt after codes join
     * or leave a ranking.
     */
    private String[] subscribeFields = {"153", "1", "903", "104", "902", "901"};

    /**
     * Reads realtimeMode for the delay notice, so onCreateView must call setRealtimeMode first;
     * rootView must already be inflated.
     */
    private void initViews() {
        statusText = rootView.findViewById(IdRes.status_text);
        // The delay notice shows only outside realtime mode, with its text chosen by
        // AccountState.isPrimaryMode().
        if (!realtimeMode) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(AppStateHelper.getString(AccountState.isPrimaryMode() ? StringRes.delay_notice_primary : StringRes.delay_notice_secondary));
        } else {
            statusText.setVisibility(View.GONE);
        }
        timeText = rootView.findViewById(IdRes.time_text);
        timeText.setText("");
        timeText.setVisibility(View.GONE);
        contentLayout = rootView.findViewById(IdRes.content_layout);
        AppStateHelper.setViewSize(contentLayout, 0, 201);
        dividerView = rootView.findViewById(IdRes.divider);
        AppStateHelper.setViewSize(dividerView, 0, 1);
        upGridView = rootView.findViewById(IdRes.up_grid);
        downGridView = rootView.findViewById(IdRes.down_grid);
        upEmptyView = rootView.findViewById(IdRes.up_empty_text);
        downEmptyView = rootView.findViewById(IdRes.down_empty_text);
        AppStateHelper.setViewSize(upEmptyView, 0, 100);
        AppStateHelper.setViewSize(downEmptyView, 0, 100);
        AppStateHelper.setViewSize(upGridView, 0, 100);
        AppStateHelper.setViewSize(downGridView, 0, 100);
        // The adapters keep references to upShown, downShown and resultMap, not copies. Replacing
        // those fields would leave the grids showing stale lists.
        upAdapter = new PortfolioAdapter(upShown, resultMap);
        downAdapter = new PortfolioAdapter(downShown, resultMap);
        // Mode 3 makes a row click set marketIndex to 1 and call changeMainMenuByChild(93, 1).
        upAdapter.setMode(3);
        downAdapter.setMode(3);
        upGridView.setAdapter(upAdapter);
        downGridView.setAdapter(downAdapter);
        fieldList = MarketDataUtils.arrayToList(summaryFields);
        detailFieldList = MarketDataUtils.arrayToList(detailFields);
    }

    /**
     * Both paths pass the same arguments, sorted on field 153: the up list descending (D) with
     * filter 153>0, the down list ascending (A) with 153<0. Results go to a new QuoteListener for
     * that direction.
     */
    private void requestRankings(boolean isUp, List<String> previousCodes) {
        QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
        // Streaming subscription when realtime updates are on, otherwise a polled request
        if (realtimeMode && SettingHelper.updateType == 1) {
            // The stream on this cache key is dropped before subscribing again, so repeated calls
            // leave one ranking stream per list.
            String cache = isUp ? UsCacheKeys.upSortKey : UsCacheKeys.downSortKey;
            core.unsubscribeSortRaw(cache, RealtimeListFragment.marketType);
            core.subscribeSortSimple(cache, new PortfolioFragment.QuoteListener(isUp), RealtimeListFragment.marketType, "18", 6, Arrays.asList("153"), isUp ? "D" : "A", 0, 5, Arrays.asList(isUp ? "153>0" : "153<0"), new ArrayList<>());
        } else {
            // On the polled path, the filter goes through buildExchangeFilter and the API model
            // depends on isUsQuoteEnabled().
            Map request = ApiModelRegistry.buildRequestParams(6, "18", Arrays.asList("153"), isUp ? "D" : "A", 0, 5, UsCoreHelper.buildExchangeFilter(isUp ? "153>0" : "153<0"), null);
            core.subscribeChartInternal(isUp ? UsCacheKeys.upSortKey : UsCacheKeys.downSortKey, new PortfolioFragment.QuoteListener(isUp), RealtimeListFragment.marketType, ApiModelRegistry.getApiModel(UsCoreHelper.isUsQuoteEnabled() ? QuoteCacheKeys.commonIndustrySortKey : QuoteCacheKeys.commonIndustrySortDlKey), request, 0, true);
        }
        subscribed = true;
    }

    /**
     * Fetches quotes for the related codes of one list under its related cache key, unsubscribing
     * first in both modes; handleUI calls it when a row's related code has changed.
     */
    private void requestCodeDetails(boolean isUp) {
        String cache = isUp ? UsCacheKeys.upRelatedKey : UsCacheKeys.downRelatedKey;
        List rankCodes = isUp ? upRankCodes : downRankCodes;
        QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
        if (realtimeMode && SettingHelper.updateType == 1) {
            core.unsubscribeQuoteSimple(cache, RealtimeListFragment.marketType);
            core.subscribeQuoteSimple(cache, new PortfolioFragment.QuoteListener(isUp), RealtimeListFragment.marketType, rankCodes, Arrays.asList(UsCoreHelper.basicFieldIds));
        } else {
            core.unsubscribeSimple(cache);
            core.subscribeQuoteInternal(cache, new PortfolioFragment.QuoteListener(isUp), RealtimeListFragment.marketType, ApiModelRegistry.getApiModel(UsCoreHelper.isUsQuoteEnabled() ? QuoteCacheKeys.mktLeadStockKey : QuoteCacheKeys.mktLeadStockDlKey), rankCodes, new HashMap<>(), 0);
        }
        subscribed = true;
    }

    /**
     * Relinks oldCode's row to newCode: the previous related code leaves the rank list, and
     * newCode joins it, is stored on the struct and is registered through addCode. Returns true
     * only on a real change, so repeated quotes carrying the same 901 or 902 value trigger no new
     * detail request. Example: with related code A and newCode B, the rank list [A, X] becomes [X,
     * B].
     */
    private boolean replaceCode(String oldCode, String newCode, boolean isUp) {
        PorDataStruct struct = (PorDataStruct) resultMap.get(oldCode);
        if (struct != null) {
            String currentCode = struct.getRelatedCode();
            List rankCodes = isUp ? upRankCodes : downRankCodes;
            if (!newCode.equals(currentCode)) {
                if (rankCodes != null) {
                    if (rankCodes.contains(currentCode)) {
                        rankCodes.remove(currentCode);
                    }
                    rankCodes.add(newCode);
                }
                struct.setRelatedCode(newCode);
                addCode(newCode);
                return true;
            }
        }
        // Also false when oldCode has no struct in resultMap.
        return false;
    }

    /**
     * Skips null or empty codes, never duplicates an entry in codes, and keeps any existing
     * struct, creating a placeholder only when the key is absent.
     */
    private void addCode(String code) {
        if (TextUtils.isEmpty(code)) return;
        if (!codes.contains(code)) codes.add(code);
        if (!resultMap.containsKey(code)) resultMap.put(code, new PorDataStruct(code));
    }

    /**
     * Left empty; this screen applies quote data in updateQuoteStruct, called from QuoteListener.
     */
    @Override
    public void updateQuote(String name, PorDataStruct quote, Map fields) {
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // Only message 11113 is handled here: realtime mode shows the trade status label alone,
        // and otherwise the update-time label, server timestamp and status label are joined. The
        // null check covers messages arriving before initViews has run.
        if (msg.what == 11113) {
            if (timeText == null) return;
            timeText.setVisibility(View.VISIBLE);
            if (realtimeMode) {
                timeText.setText(UsCoreHelper.getStatusLabel(UsCoreHelper.tradeStatus));
            } else {
                String prefix = AppStateHelper.getString(StringRes.update_time) + ":";
                String timeValue = UsCoreHelper.serverTimestamp;
                timeText.setText(prefix + timeValue + UsCoreHelper.getStatusLabel(UsCoreHelper.tradeStatus));
            }
        }
    }

    /**
     * Marks result with an up or down key according to which lists hold the stored name; the up
     * lists are checked first, so a code in both marks only up. Only the key matters, since the
     * value is null.
     */
    @Override
    public void handleQuoteStruct(NamedStore store, HashMap result) {
        super.handleQuoteStruct(store, result);
        String code = store.getName();
        if (upCodes.contains(code) || upRankCodes.contains(code)) {
            result.put("up", null);
        } else if (downCodes.contains(code) || downRankCodes.contains(code)) {
            result.put("down", null);
        }
    }

    /**
     * Rankings are requested again for whichever side's sort type equals the state's count; any
     * exception is printed and swallowed so it does not leave this callback.
     */
    @Override
    public void handleSortStruct(ListState state, HashMap result) {
        try {
            if (sortType == state.getCount()) {
                requestRankings(true, state.getItems());
            }
            if (downSortType == state.getCount()) {
                requestRankings(false, state.getItems());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Key presence drives this: up and down each refresh their adapter and hide loading, and a
     * Boolean under request picks the side whose details are fetched again, true for up and false
     * for down.
     */
    @Override
    public void handleUI(HashMap result) {
        if (result.containsKey("up") && upAdapter != null) {
            setLoadingVisibility(false);
            upAdapter.notifyDataSetChanged();
        }
        if (result.containsKey("down") && downAdapter != null) {
            setLoadingVisibility(false);
            downAdapter.notifyDataSetChanged();
        }
        if (result.containsKey("request")) {
            requestCodeDetails((Boolean) result.get("request"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResIds.portfolio_fragment, null);
        setRealtimeMode(AccountState.isRealtime());
        autoRefresh = false;
        initViews();
        return createView(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Tears down what the current mode subscribed: realtime streams for both rankings, both list
     * quotes and both related lists plus the base status, or else the polled ranking, related and
     * base requests. The code lists are then emptied in place, which also empties the lists the
     * adapters hold.
     */
    @Override
    public void removeRequest() {
        if (!subscribed) return;
        QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
        if (realtimeMode && SettingHelper.updateType == 1) {
            core.unsubscribeSortRaw(UsCacheKeys.upSortKey, RealtimeListFragment.marketType);
            core.unsubscribeSortRaw(UsCacheKeys.downSortKey, RealtimeListFragment.marketType);
            core.unsubscribeQuoteSimple(UsCacheKeys.upListKey, RealtimeListFragment.marketType);
            core.unsubscribeQuoteSimple(UsCacheKeys.downListKey, RealtimeListFragment.marketType);
            core.unsubscribeQuoteSimple(UsCacheKeys.upRelatedKey, RealtimeListFragment.marketType);
            core.unsubscribeQuoteSimple(UsCacheKeys.downRelatedKey, RealtimeListFragment.marketType);
            core.clearStatusForStock(UsCacheKeys.baseKey);
        } else {
            core.unsubscribeSortSimple(UsCacheKeys.upSortKey);
            core.unsubscribeSortSimple(UsCacheKeys.downSortKey);
            core.unsubscribeSimple(UsCacheKeys.upRelatedKey);
            core.unsubscribeSimple(UsCacheKeys.downRelatedKey);
            core.unsubscribeSimple(UsCacheKeys.baseKey);
        }
        upCodes.clear();
        downCodes.clear();
        upShown.clear();
        downShown.clear();
        upRankCodes.clear();
        downRankCodes.clear();
        subscribed = false;
    }

    @Override
    public void sendRequest() {
        // codes is cleared but resultMap is kept, so structs from an earlier round stay available
        // while new rankings arrive.
        codes.clear();
        requestRankings(true, null);
        requestRankings(false, null);
    }

    @Override
    public void startMyTimer() {
        // With the timer disabled, one request is sent and nothing repeats.
        if (AccountState.isTimerEnabled()) super.startMyTimer();
        else sendRequest();
    }

    /**
     * Applies one code's quote fields to its struct. Ranked codes get a display code, a rank
     * change from field 153, and a related code from field 901 (up) or 902 (down); related codes
     * get fields 4, 3, 2 and 36. Only keys present in quoteData are touched, so partial updates
     * keep earlier values.
     */
    public void updateQuoteStruct(String code, PorDataStruct struct, Map quoteData, Map result) {
        // Every field key is passed through toFieldId with this flag before lookup.
        boolean rawMode = UsCoreHelper.isRawFieldMode();
        String changeValue;
        if (upCodes.contains(code) || downCodes.contains(code)) {
            struct.setDisplayCode(DataLoadScreen.getIndexCode(struct.getCode()));
            // Without field 153 the display code is still set, but the rank change and related
            // code stay as they were.
            if (quoteData.containsKey(UsCoreHelper.toFieldId("153", rawMode))) {
                if (quoteData.get(UsCoreHelper.toFieldId("153", rawMode)) != null) {
                    // Formatted to two decimals with a percent sign; a null value gives an empty
                    // string.
                    changeValue = StringUtil.formatNumber(quoteData.get(UsCoreHelper.toFieldId("153", rawMode)), 2, true) + "%";
                } else {
                    changeValue = "";
                }
                // A rounded-to-zero change keeps the sign of its list
                if (upCodes.contains(code)) {
                    // Example: 0.004 formats as 0.00% (or +0.00%) and becomes +0.01% here, while
                    // the down branch turns it into -0.01%.
                    if (changeValue.matches("[+-]?0\\.00%")) {
                        changeValue = "+0.01%";
                    }
                    if (quoteData.containsKey(UsCoreHelper.toFieldId("901", rawMode))) {
                        String newCode = MarketDataUtils.getMapString(quoteData, UsCoreHelper.toFieldId("901", rawMode));
                        // addCode runs before replaceCode so the new code has a struct and a place
                        // in codes; replaceCode's own addCode call then changes nothing.
                        addCode(newCode);
                        if (!TextUtils.isEmpty(newCode) && replaceCode(code, newCode, true)) {
                            // handleUI picks this up and re-requests the up side's related
                            // details.
                            result.put("request", true);
                        }
                    }
                } else if (downCodes.contains(code)) {
                    if (changeValue.matches("[+-]?0\\.00%")) {
                        changeValue = "-0.01%";
                    }
                    if (quoteData.containsKey(UsCoreHelper.toFieldId("902", rawMode))) {
                        String newCode = MarketDataUtils.getMapString(quoteData, UsCoreHelper.toFieldId("902", rawMode));
                        addCode(newCode);
                        if (!TextUtils.isEmpty(newCode) && replaceCode(code, newCode, false)) {
                            result.put("request", false);
                        }
                    }
                }
                struct.setRankChange(changeValue);
            }
        } else if (upRankCodes.contains(code) || downRankCodes.contains(code)) {
            if (quoteData.containsKey(UsCoreHelper.toFieldId("4", rawMode))) {
                struct.setField4(MarketDataUtils.getMapString(quoteData, UsCoreHelper.toFieldId("4", rawMode)));
            }
            if (quoteData.containsKey(UsCoreHelper.toFieldId("3", rawMode))) {
                struct.setField3(MarketDataUtils.getMapString(quoteData, UsCoreHelper.toFieldId("3", rawMode)));
            }
            if (quoteData.containsKey(UsCoreHelper.toFieldId("2", rawMode))) {
                struct.setField2(MarketDataUtils.getMapString(quoteData, UsCoreHelper.toFieldId("2", rawMode)));
            }
            if (quoteData.containsKey(UsCoreHelper.toFieldId("36", rawMode))) {
                // Field 36 is wrapped as a bracketed percent, so a formatted 1.23 becomes (1.23%);
                // null gives an empty string.
                struct.setField36(quoteData.get(UsCoreHelper.toFieldId("36", rawMode)) != null
                        ? "(" + StringUtil.formatNumber(quoteData.get(UsCoreHelper.toFieldId("36", rawMode)), 2, true) + "%)"
                        : "");
            }
        }
    }

    /**
     * One listener per side; isUp chooses which code lists, cache keys, empty view and adapter a
     * result touches.
     */
    class QuoteListener implements CachedDataListener {
        private boolean isUp = true;

        public QuoteListener(boolean isUp) {
            this.isUp = isUp;
        }

        private void dispatchUI(HashMap result) {
            PortfolioFragment.this.handleUI(result);
        }

        @Override
        public void onResult(DataEvent event) {
            if (event == null) return;
            if (event.getName().contains("quoteDataSubscribeRaw")) return;
            if (event.getData() instanceof SummaryBundle) {
                SummaryBundle bundle = (SummaryBundle) event.getData();
                if (bundle == null) return;
                // newCodes is used as the side's full code list; addedCodes and removedCodes
                // adjust codes and resultMap in realtime mode, and removedRankCodes only affects
                // whether the list is refreshed.
                List newCodes = bundle.getQuotes();
                List addedCodes = bundle.getTrades();
                List removedCodes = bundle.getBrokers();
                List removedRankCodes = bundle.getRanks();
                bundle.getCount();
                boolean refreshList = true;
                if (realtimeMode && SettingHelper.updateType == 1) {
                    boolean codesChanged = false;
                    if (addedCodes != null && !addedCodes.isEmpty()) {
                        for (Object c : addedCodes) {
                            // Unlike addCode, this replaces any existing struct and appends to
                            // codes without a duplicate check.
                            resultMap.put((String) c, new PorDataStruct((String) c));
                            codes.add((String) c);
                        }
                        codesChanged = true;
                    }
                    if (removedCodes != null && !removedCodes.isEmpty()) {
                        for (Object c : removedCodes) {
                            resultMap.remove(c);
                            codes.remove(c);
                        }
                        codesChanged = true;
                    }
                    if (codesChanged) {
                        QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
                        String cache = isUp ? UsCacheKeys.upListKey : UsCacheKeys.downListKey;
                        core.unsubscribeQuoteSimple(cache, RealtimeListFragment.marketType);
                        // The list quote stream is rebuilt over the full new list, not just the
                        // added codes.
                        core.subscribeQuoteSimple(cache, this, RealtimeListFragment.marketType, newCodes, Arrays.asList(subscribeFields));
                    }
                    // When the bundle carries rank entries the list is always refreshed; otherwise
                    // it is refreshed only if membership changed.
                    if (removedRankCodes == null || removedRankCodes.isEmpty()) {
                        refreshList = codesChanged;
                    }
                } else {
                    // Polled results always refresh the list, and addCode keeps codes and
                    // resultMap free of duplicates.
                    for (Object c : newCodes) {
                        addCode((String) c);
                    }
                }
                if (refreshList) {
                    List targetList = isUp ? upCodes : downCodes;
                    List shownList = isUp ? upShown : downShown;
                    View emptyView = isUp ? upEmptyView : downEmptyView;
                    PortfolioAdapter adapter = isUp ? upAdapter : downAdapter;
                    new ArrayList<>(targetList);
                    // The code list is refilled here; the adapter's copy, the empty view and the
                    // adapter refresh run on mHandler.
                    targetList.clear();
                    targetList.addAll(newCodes);
                    PortfolioFragment.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            shownList.clear();
                            shownList.addAll(newCodes);
                            // An empty ranking ends loading here, because the quote path only
                            // flags up or down for codes that are listed.
                            if (shownList.size() == 0) {
                                PortfolioFragment.this.setLoadingVisibility(false);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            } else if (event.getData() instanceof Map) {
                // Quote maps are keyed by code; only codes in codes with a struct are applied, and
                // each one marks up or down in result so handleUI refreshes only the affected
                // grid.
                HashMap<String, Object> result = new HashMap<>();
                Map updates = (Map) event.getData();
                for (Object codeObj : updates.keySet()) {
                    String code = (String) codeObj;
                    Map quoteData = (Map) updates.get(code);
                    if (codes.contains(code)) {
                        PorDataStruct struct = (PorDataStruct) resultMap.get(code);
                        if (struct != null) {
                            updateQuoteStruct(code, struct, quoteData, result);
                            isNeedRefresh = true;
                            if (upCodes.contains(code) || upRankCodes.contains(code)) {
                                result.put("up", null);
                            } else if (downCodes.contains(code) || downRankCodes.contains(code)) {
                                result.put("down", null);
                            }
                        }
                    }
                }
                if (isNeedRefresh) {
                    // Posted to mHandler so adapter refreshes, and any detail request from a
                    // request entry, run on that thread.
                    PortfolioFragment.this.mHandler.post(() -> dispatchUI(result));
                }
            }
        }
    }
}
