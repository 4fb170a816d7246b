/*
 * Shows one ranking card of the US dashboard for the market picked by the TYPE argument, with four
 * tabbed pages, each holding a list and a loading mask. onCreate turns the type into a title, a
 * market code and session keys, and onCreateView builds the four pages. sendRequest chooses a sort
 * field, order and filter for the current page and subscribes a sort feed of five rows through
 * QuoteDataCore, with a realtime or a non-realtime call. RankingDataCallback gets the ranking,
 * replaces codes and resultMap, and subscribes quotes for those codes through onCodesAdded. Quote
 * updates then refresh the current page. Subscription keys and result handling depend on
 * currentPage, so removeRequest must run before the page changes.
 */
package app.home2;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.core.UsCoreHelper;
import app.quote3.QuoteDataCore;
import app.event.DataEvent;
import app.model2.SummaryBundle;
import app.res.ArrayRes;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.RealtimeListFragment;
import com.talrotia.library.mq.basefragments.WarrantListFragment;

import config.Listener;

import quote.core.ApiModelRegistry;
import quote.core.CoreConnectionManager;
import quote.core.QuoteCacheKeys;
import quote.core.UsCacheKeys;

import pager.ItemPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsRankingFragment
        extends WarrantListFragment {

    /**
     * Bundle key under which newInstance stores the type and onCreate reads it back.
     */
    private static String ARG_TYPE = "TYPE";

    /**
     * Market selector 0 to 4, read in onCreate; it also picks 6 or 22 and the filter handling in
     * sendRequest, and is copied to the shared market index on the info click.
     */
    public int type = 0;
    private String title;

    private List pageViews;
    /**
     * One holder per page, indexed by currentPage; the size 4 matches the build loop and the tab
     * strip's fixed count.
     */
    private RankingPageHolder[] pageHolders = new RankingPageHolder[4];
    private ViewPager viewPager;
    private View contentView;
    private LayoutInflater inflater;
    private TabPagerStrip tabStrip;
    private TransTextView titleView;
    private ImageView infoButton;
    private TransTextView hintView;

    private TransTextView summaryView;

    /**
     * Analytics suffix set in onCreate, appended to the event name sent when the info button is
     * clicked.
     */
    private String rankingTag;
    /**
     * Built in onCreate as a cache key plus "_" plus the market code; for type 1 it is
     * usDashboardRankSortKey + "_US.NASDAQ". The sort feed uses it as is, and quote feeds add "_"
     * and the current page.
     */
    private String sessionKey;
    private String sessionKeyWithMarket;
    /**
     * Only a starting value: sendRequest overwrites it for pages 0 to 3 before any request uses
     * it.
     */
    private String filterExpression = "(451=NYSE|451=NASDAQ|451=ARCA|451=NYSE-M|451=BZX|451=IEX)";
    private String marketCode = "";

    private final String SORT_ASC = "A";
    private final String SORT_DESC = "D";
    public String sortOrder = SORT_DESC;
    /**
     * Default sort field; sendRequest sets it again for every page 0 to 3.
     */
    public String sortField = "37";

    private String extraA = "";
    private String extraB = "";
    /**
     * Selected tab, 0 to 3. It indexes pageHolders and is part of every per-page subscription key.
     */
    public int currentPage = 0;
    /**
     * True once any subscription was made; removeRequest returns early while it is false and
     * resets it after unsubscribing.
     */
    private boolean requested = false;
    /**
     * Field list for realtime quote subscriptions, filled once in the constructor.
     */
    private List quoteFields;

    /**
     * The type travels in the arguments rather than a field, so onCreate can read it back when the
     * framework recreates the fragment.
     */
    public static UsRankingFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        UsRankingFragment fragment = new UsRankingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs contentView and inflater, both set by onCreateView just before this call.
     */
    private void initViews() {
        titleView = contentView.findViewById(IdRes.rankingTitle);
        titleView.setText(title);

        infoButton = contentView.findViewById(IdRes.rankingMoreButton);
        AppStateHelper.setViewSize(infoButton, 17, 17);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppStateHelper.trackEvent("Click", "Dashboard_USStock_" + rankingTag);
                // The shared helper state is written before the menu change, so the opened screen
                // starts at this card's page and market type.
                UsCoreHelper.debugFlag = true;
                UsCoreHelper.pendingCount = currentPage;
                AppStateHelper.marketIndex = type;
                ModuleManager.changeMainMenuByChild(93, 0);
            }
        });
        hintView = contentView.findViewById(IdRes.rankingHint);
        // realtimeMode is set by onCreateView right before this method, and picks whether the
        // delayed-or-standard quote hint is shown.
        if (!realtimeMode) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(AppStateHelper.getString(
                    AccountState.isDelayed() ? StringRes.quoteHintDelayed : StringRes.quoteHint));
        } else {
            hintView.setVisibility(View.GONE);
        }
        // The status line stays hidden until message 11113 fills it in _refreshUI.
        summaryView = contentView.findViewById(IdRes.marketStatus);
        summaryView.setText("");
        summaryView.setVisibility(View.GONE);

        tabStrip = contentView.findViewById(IdRes.rankingTabs);
        viewPager = contentView.findViewById(IdRes.rankingPager);
        AppStateHelper.setViewSize(viewPager, -1, 250);
        tabStrip.setmHeight(35);
        tabStrip.setFixCount(4);

        pageViews = new ArrayList();

        // Each of the four pages stacks a loading mask over the list inside a FrameLayout; the
        // mask returns true from onTouch, so while shown it swallows touches meant for the list
        // below. It starts hidden.
        for (int i = 0; i < 4; i++) {
            View pageView = inflater.inflate(ResIds.rankingPage, null);
            pageHolders[i] = new RankingPageHolder();
            FrameLayout frameLayout = new FrameLayout(AppStateHelper.hostActivity);
            frameLayout.addView(pageView);

            pageHolders[i].loadingMask = (RelativeLayout)inflater
                    .inflate(ResIds.loadingMask, null);
            pageHolders[i].loadingMask.setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            return true;
                        }
                    });
            pageHolders[i].loadingMask.setVisibility(View.GONE);
            frameLayout.addView(pageHolders[i].loadingMask,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            pageHolders[i].recyclerView = pageView.findViewById(IdRes.rankingList);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(AppStateHelper.hostActivity, 1);
            pageHolders[i].recyclerView.addItemDecoration(itemDecoration);
            LinearLayoutManager layoutManager = new LinearLayoutManager(
                    AppStateHelper.hostActivity,
                    LinearLayoutManager.VERTICAL, false);
            pageHolders[i].recyclerView.setLayoutManager(layoutManager);
            // Nested scrolling is off, so the list does not take part in nested scrolling with the
            // outer dashboard scroll.
            pageHolders[i].recyclerView.setNestedScrollingEnabled(false);

            pageHolders[i].adapter = new StockListAdapter(StockListAdapter.MODE_SECOND);
            pageHolders[i].recyclerView.setAdapter(pageHolders[i].adapter);

            // Pages are added in index order, so the pager position equals the pageHolders index
            // and currentPage.
            pageViews.add(frameLayout);
        }

        setupPager();
    }

    /**
     * Subscribes live quotes for the codes of the current ranking page. Each branch unsubscribes
     * the same page key first, so a new ranking result replaces the old quote subscription instead
     * of adding a second one. The branch follows UsCoreHelper.isRealtimeMode, not the realtimeMode
     * field; the non-realtime branch also requests the trade status and picks its API model from
     * isUsQuoteEnabled.
     */
    @Override
    public void onCodesAdded(List codes) {
        super.onCodesAdded(codes);
        QuoteDataCore dataCore
                = CoreConnectionManager.getInstance().getOrCreateCore();
        if (UsCoreHelper.isRealtimeMode()) {
            dataCore.unsubscribeQuoteSimple(sessionKeyWithMarket + "_" + currentPage,
                    RealtimeListFragment.marketType);
            dataCore.subscribeQuoteSimple(sessionKeyWithMarket + "_" + currentPage,
                    subscriber,
                    RealtimeListFragment.marketType, codes, quoteFields);
        } else {
            UsCoreHelper.requestTradeStatus(mHandler, 0);
            dataCore.unsubscribeSimple(sessionKey + "_" + currentPage);
            dataCore.subscribeQuoteInternal(sessionKey + "_" + currentPage,
                    subscriber,
                    RealtimeListFragment.marketType,
                    ApiModelRegistry.getApiModel(UsCoreHelper.isUsQuoteEnabled() ? QuoteCacheKeys.mktUsStockCollapseKey : QuoteCacheKeys.mktUsStockCollapseDlKey),
                    codes, new HashMap<>(), 0);
        }
        requested = true;
    }

    @Override
    public void updateQuote(String code, PorDataStruct item, Map objs) {
        // Copies the fields of one update into the existing struct through the shared helper; the
        // adapter reads the same struct from resultMap.
        UsCoreHelper.populateStruct(code, item, objs);
    }

    public UsRankingFragment() {
        this.quoteFields = Arrays.asList(UsCoreHelper.usFieldIds);
    }

    private class RankingPageHolder {
        RelativeLayout loadingMask;
        RecyclerView recyclerView;
        StockListAdapter adapter;
    }

    /**
     * Drives page switches; only onPageSelected does work.
     */
    private class RankingPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Order matters: removeRequest runs while currentPage still names the old page, so it
            // drops the old page's keys; the page index is then updated and the new page
            // requested.
            removeRequest();
            tabStrip.setCurrentItem(position);
            currentPage = position;
            performRequest();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Uses viewPager and pageViews, so it runs after the page loop in initViews. The tab strip is
     * linked to the pager and starts on currentPage.
     */
    public void setupPager() {
        String[] titles = AppStateHelper.getStringArrayById(ArrayRes.rankingTabTitles);
        viewPager.setAdapter(new ItemPagerAdapter(pageViews));
        viewPager.addOnPageChangeListener(new RankingPageChangeListener());

        tabStrip.setTitles(viewPager, titles);
        tabStrip.setCurrentItem(currentPage);

    }

    @Override
    public void _refreshUI(Message msg) {
        // The base class handles the message first; the cases below add this card's own reactions.
        super._refreshUI(msg);
        switch (msg.what) {
            case 7859631:
                // setLoadingVisibility does nothing while isRefreshing is set, so the mask is
                // hidden here only when no refresh was running; the flag is cleared afterwards.
                setLoadingVisibility(false);
                isRefreshing = false;
                break;
            case 8575495:
                setLoadingVisibility(false);
                break;
            case 11113:
                // The message can arrive before the view exists, in which case it is dropped.
                if (summaryView == null) return;
                summaryView.setVisibility(View.VISIBLE);

                // Realtime shows the status label alone; otherwise the update time label, the
                // server timestamp and the label are joined, for example "label:" + timestamp +
                // status.
                if (realtimeMode) {
                    summaryView.setText(UsCoreHelper.getStatusLabel(UsCoreHelper.tradeStatus));
                } else {
                    String prefix = AppStateHelper.getString(StringRes.updateTimeLabel) + ":";
                    summaryView.setText(prefix + UsCoreHelper.serverTimestamp + UsCoreHelper.getStatusLabel(UsCoreHelper.tradeStatus));
                }
                break;
        }
    }

    @Override
    public void handleUI(HashMap changedResultMap) {
        // Only the current page's adapter is redrawn; the argument is not used.
        pageHolders[currentPage].adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A type outside 0 to 4 leaves marketCode empty and the tag and title null, so both
            // keys end in "_". With no arguments at all the keys stay null.
            type = args.getInt(ARG_TYPE);
            switch (type) {
                case 0:
                    rankingTag = "ClickAllRanking";
                    marketCode = "16";
                    title = AppStateHelper.getString(StringRes.allRankingTitle);
                    break;
                case 1:
                    rankingTag = "ClickNASDAQRanking";
                    marketCode = "US.NASDAQ";
                    title = AppStateHelper.getString(StringRes.nasdaqRankingTitle);
                    break;
                case 2:
                    rankingTag = "ClickNYSCRanking";
                    marketCode = "US.NYSE";
                    title = AppStateHelper.getString(StringRes.nyseRankingTitle);
                    break;
                case 3:
                    rankingTag = "ClickNYSERanking";
                    marketCode = "US.NYSE-M";
                    title = AppStateHelper.getString(StringRes.nyseMktRankingTitle);
                    break;
                case 4:
                    rankingTag = "ClickARACRanking";
                    marketCode = "US.ARCA";
                    title = AppStateHelper.getString(StringRes.arcaRankingTitle);
                    break;
            }
            sessionKey = UsCacheKeys.usDashboardRankSortKey + "_" + marketCode;
            sessionKeyWithMarket = UsCacheKeys.usDashboardRankQuoteKey + "_" + marketCode;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(ResIds.usRanking, null);
        // Kept for initViews, which inflates the page layouts with it.
        this.inflater = inflater;
        // Must precede initViews, which reads realtimeMode to choose the hint.
        setRealtimeMode(AccountState.isRealtime());

        initViews();
        return contentView;
    }

    @Override
    public void removeRequest() {
        // The base cleanup always runs; the local unsubscribes are skipped when nothing was
        // subscribed since the last removal.
        super.removeRequest();
        if (!requested) {
            return;
        }
        QuoteDataCore dataCore
                = CoreConnectionManager.getInstance().getOrCreateCore();
        // Both branches drop the sort feed, the current page's quote feed and the market status
        // feed, using the current page in the key; it must therefore run before currentPage
        // changes.
        if (UsCoreHelper.isRealtimeMode()) {
            dataCore.unsubscribeSortRaw(sessionKey, RealtimeListFragment.marketType);
            dataCore.unsubscribeQuoteSimple(sessionKeyWithMarket + "_" + currentPage,
                    RealtimeListFragment.marketType);
            dataCore.clearStatusForStock(UsCacheKeys.usMarketStatusKey);
        } else {
            dataCore.unsubscribeSortSimple(sessionKey);
            dataCore.unsubscribeSimple(sessionKey + "_" + currentPage);
            dataCore.unsubscribeSimple(UsCacheKeys.usMarketStatusKey);
        }
        requested = false;
    }

    @Override
    public void sendRequest() {

        // Page 0 sorts field "36" descending with filter "36>0", page 1 the same field ascending
        // with "36<0", pages 2 and 3 sort "37" and "38" descending with the exchange filter alone.
        // Any other page keeps the previous values.
        QuoteDataCore dataCore
                = CoreConnectionManager.getInstance().getOrCreateCore();
        switch (currentPage) {
            case 0:
                sortField = "36";
                sortOrder = SORT_DESC;
                filterExpression = UsCoreHelper.buildExchangeFilter("36>0");
                break;
            case 1:
                sortField = "36";
                sortOrder = SORT_ASC;
                filterExpression = UsCoreHelper.buildExchangeFilter("36<0");
                break;
            case 2:
                sortField = "37";
                sortOrder = SORT_DESC;
                filterExpression = UsCoreHelper.buildExchangeFilter();
                break;
            case 3:
                sortField = "38";
                sortOrder = SORT_DESC;
                filterExpression = UsCoreHelper.buildExchangeFilter();
                break;

        }
        // For type 1 on page 1 this subscribes field "36" ascending, with argument 22 and the
        // "36<0" exchange filter. Type 0 passes 6 and no filter list in realtime, or the plain
        // exchange filter otherwise, so its page filters are not sent. The old sort subscription
        // is dropped first so only one exists under sessionKey.
        if (UsCoreHelper.isRealtimeMode()) {
            UsCoreHelper.requestTradeStatus(mHandler, -1);
            dataCore.unsubscribeSortRaw(sessionKey, RealtimeListFragment.marketType);
            dataCore.subscribeSortSimple(sessionKey,
                    new RankingDataCallback(currentPage),
                    RealtimeListFragment.marketType, marketCode,
                    type == 0 ? 6 : 22,
                    Arrays.asList(sortField), sortOrder, 0, 5,
                    type == 0 ? new ArrayList<>() :
                            Arrays.asList(filterExpression),
                    new ArrayList<>());
        } else {
            dataCore.unsubscribeSortSimple(sessionKey);
            Map dataMap = ApiModelRegistry.buildRequestParams(
                    type == 0 ? 6 : 22,
                    marketCode, Arrays.asList(sortField), sortOrder, 0, 5,
                    type == 0 ? UsCoreHelper.buildExchangeFilter() : filterExpression, null);
            dataCore.subscribeChartInternal(sessionKey,
                    new RankingDataCallback(currentPage),
                    RealtimeListFragment.marketType,
                    ApiModelRegistry.getApiModel(
                            UsCoreHelper.isUsQuoteEnabled() ? QuoteCacheKeys.commonSortKey : QuoteCacheKeys.commonSortDlKey),
                    dataMap, 0, false);
        }
        // Marks that removeRequest has something to drop.
        requested = true;
    }

    /**
     * Receives both ranking and quote events. The page index is captured when the request is made,
     * so results for a page the user has left can be recognised.
     */
    private class RankingDataCallback implements Listener {
        private int pageIndex;

        public RankingDataCallback(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public void onResult(DataEvent dataEvent) {
            if (dataEvent.getName().contains("quoteDataSubscribeRaw")) {
                if (dataEvent.getData() instanceof List) {
                    List data = (List) dataEvent.getData();
                }
            } else {
                try {
                    // Any other payload is cast to a map of stock code to field map; a wrong type
                    // throws, and the catch below prints it.
                    if (!(dataEvent.getData() instanceof SummaryBundle)) {
                        // Field updates keyed by stock code
                        Map dataMap = (Map) dataEvent.getData();
                        for (Object o : dataMap.keySet()) {
                            String stockCode = (String) o;
                            Map dataMap1 = (Map) dataMap.get(stockCode);
                            // Only codes in the current list that already have a struct are
                            // updated; other entries in the event are ignored.
                            if (codes.contains(stockCode)) {
                                PorDataStruct item = (PorDataStruct) resultMap.get(stockCode);
                                if (item != null) {
                                    updateQuote(stockCode, item, dataMap1);
                                    isNeedRefresh = true;
                                }
                            }
                            // The entry keyed "US" carries the market trade status under the field
                            // id from toFieldId; storing it and sending 11113 makes _refreshUI
                            // show it.
                            if ("US".equals(stockCode)) {
                                if (dataMap1.containsKey(UsCoreHelper.toFieldId(
                                        "302", UsCoreHelper.isRawFieldMode()))) {
                                    UsCoreHelper.tradeStatus = MarketDataUtils.getMapString(dataMap1,
                                            UsCoreHelper.toFieldId("302", UsCoreHelper.isRawFieldMode()));
                                    mHandler.sendEmptyMessage(11113);
                                }
                            }
                        }

                        // The redraw is posted to the handler, so the adapter is notified there
                        // rather than on the callback's thread.
                        if (isNeedRefresh)
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handleUI(new HashMap());
                                }
                            });

                    } else {
                        // Ranking result; ignored if the user has switched to another page
                        if (currentPage == pageIndex) {
                            SummaryBundle summaryBundle = (SummaryBundle) dataEvent.getData();
                            if (summaryBundle != null) {
                                // codes is cleared and refilled in place, so the list already
                                // handed to the adapter and to onCodesAdded sees the new ranking.
                                List quote = summaryBundle.getQuotes();
                                List trades = summaryBundle.getTrades();
                                List brokers = summaryBundle.getBrokers();
                                summaryBundle.getRanks();
                                summaryBundle.getCount();
                                if (codes != null) {
                                    codes.clear();
                                    codes.addAll(quote);
                                }
                                // In realtime mode codes from the trades list get a fresh empty
                                // struct, replacing any existing one, and codes from the brokers
                                // list are removed; otherwise resultMap is rebuilt from the new
                                // codes.
                                if (UsCoreHelper.isRealtimeMode()) {
                                    if (trades != null && !trades.isEmpty()) {
                                        for (String code : (List<String>) trades) {
                                            resultMap.put(code, new PorDataStruct(code));
                                        }
                                    }
                                    if (brokers != null && !brokers.isEmpty()) {
                                        for (String code : (List<String>) brokers) {
                                            resultMap.remove(code);
                                        }
                                    }
                                } else {
                                    resetResultMap(codes);
                                }

                                // Quotes are subscribed only when the ranking returned at least
                                // one code.
                                if (codes.size() != 0) {
                                    onCodesAdded(codes);
                                }
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The mask is hidden on the handler even if the page
                                        // changed meanwhile.
                                        setLoadingVisibility(false);
                                        // This runs later on the handler, so the page is checked
                                        // again before the list is filled.
                                        if (currentPage == pageIndex) {
                                            pageHolders[pageIndex].adapter.setData(codes, resultMap);
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing while a refresh is running or the mask is missing. The change is posted to the
     * handler, and it only acts when the mask's visibility really differs, so repeated calls do
     * not toggle the active fragment's refresh switch again; showing disables refresh and hiding
     * enables it.
     */
    @Override
    public void setLoadingVisibility(final boolean visible) {
        if (pageHolders != null && pageHolders.length >= currentPage &&
                currentPage >= 0) {
            final RelativeLayout mask = pageHolders[currentPage].loadingMask;
            if (mask != null && !isRefreshing) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (visible) {
                            if (mask.getVisibility() != View.VISIBLE) {
                                mask.setVisibility(View.VISIBLE);
                                AppStateHelper.activeFragment.setRefreshEnabled(false);
                            }
                        } else {
                            if (mask.getVisibility() != View.GONE) {
                                mask.setVisibility(View.GONE);
                                AppStateHelper.activeFragment.setRefreshEnabled(true);
                            }
                        }
                    }
                });
                // While the fragment is visible, a hide is also scheduled 20000 ms ahead, whatever
                // the requested state; a mask shown at time 0 with no result is hidden and refresh
                // re-enabled after 20 seconds.
                if (isVisible) {
                    // Hide the loading mask after a timeout
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mask.getVisibility() != View.GONE) {
                                mask.setVisibility(View.GONE);
                                AppStateHelper.activeFragment.setRefreshEnabled(true);
                            }
                        }
                    }, 20000);
                }
            }
        }
    }

    @Override
    public void startMyTimer() {
        // A realtime account uses the base timer; otherwise one sendRequest runs directly, with no
        // repeat set up here.
        if (AccountState.isRealtime()) {
            super.startMyTimer();
        } else {
            sendRequest();
        }
    }
}
