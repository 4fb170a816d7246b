/*
 * Shows the quote page for one security: a header with code, name, price, change and type badges
 * above a ViewPager whose tabs depend on the market and the account state. startMyTimer sorts
 * currentCode into a market (the static currentMarket) and a layout index (marketTypeIndex), posts
 * message 10001 so the handler rebuilds tabs and header, and then either subscribes to the US
 * feed, starts the base class timer, or sends one-off quote and code info requests. Data from the
 * US subscription (quoteCallback) and from requests (handleQuoteStruct) becomes a map of display
 * strings that handleUI applies on mHandler. A shared market-data state object carries a cache, a
 * symbol and a loaded flag across requests, and messages 101 to 108 keep the current child page in
 * step. The tab layout tables built in onCreate decide which tab positions hide the add and
 * refresh buttons.
 */
package app.quote;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import app.alarm.ui.AlarmCallback;
import app.alarm.ui.AlertManager;
import app.alarm.ui.OrderKeypadWindow;
import app.core.CategoryListFragment;
import app.core.UsCoreHelper;
import app.event.DataEvent;
import app.ipo.DividendFragment;
import app.quote.dispatch.QuoteBatchProcessor;
import app.quote2.DefaultFeedSource;
import app.quote2.Job;
import app.quote3.QuoteDataCore;
import app.res.AttrRes;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import app.ui.AppBridge;
import app.ui.AppLog;
import config.Listener;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.AuthenticationUtils;
import com.talrotia.library.android.util.EventBus;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PopupMenuWindow;
import com.talrotia.library.components.QuoteCountDialog;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.components.TooltipPopupWindow;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteBaseFragment;
import com.talrotia.library.mq.watchlist.WatchlistHelper;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.talrotia.library.volley.Response;

import quote.QuoteItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import market.Market;

import model2.ItemContainer;
import model2.NamedStore;

import quote.core.ApiModelRegistry;
import quote.core.CoreConnectionManager;
import quote.core.QuoteCacheKeys;
import quote.core.UsCacheKeys;

/**
 * Builds on QuoteBaseFragment and uses its child page, mHandler, codes, fieldList, commandType and
 * isNeedRefresh; the static fields below are shared by every instance of this class.
 */
public class QuoteFragment2 extends QuoteBaseFragment {
    /**
     * Set once in the constructor: columnIndex0 and columnIndex1 hold 0 and 1, then columnIndex2
     * to columnIndex11 start again at 0 and run to 9.
     */
    public final int columnIndex0;
    public final int columnIndex1;
    public final int columnIndex2;
    public final int columnIndex3;
    public final int columnIndex4;
    public final int columnIndex5;
    public final int columnIndex6;
    public final int columnIndex7;
    public final int columnIndex8;
    public final int columnIndex9;
    public final int columnIndex10;
    public final int columnIndex11;

    /**
     * Page fragments in tab order, cleared and refilled by buildTabs; in each branch there
     * tabTitles gets as many entries as this list, and setupTabs and selectTab index it by tab
     * position.
     */
    public List childFragments = new ArrayList();
    protected String[] tabTitles;
    protected MyFragmentPageAdapter pageAdapter;
    public ViewPager viewPager;

    private TransTextView priceText, changeText, volumeText;
    private ImageView arrowIcon;
    private View headerView, rootView;
    public LinearLayout quotePanelLayout;
    private LinearLayout popupBarLayout;
    /**
     * -1 before startMyTimer first runs and again after onDestroyView; otherwise the value from
     * resolveMarketType (0, 2, 3, 4, 5, 6 or 8), which is halved to pick a row of the tab layout
     * tables.
     */
    private int marketTypeIndex = -1;
    /**
     * Copy of marketTypeIndex taken in startMyTimer just before it is recomputed; hasMarketChanged
     * compares the two.
     */
    private int previousMarketType;
    /**
     * True when hasMarketChanged reported no change and the tabs were kept; message 106 then makes
     * the kept child drop its request and ask again for the new code.
     */
    private boolean needsTabRebuild;
    protected int currentTabIndex;
    /**
     * Set by resolveMarketType: 102 for SH., 103 for SZ., 104 for US codes and 15 for US index
     * codes; other codes get 1 or 2 by warrant type value, else 0.
     */
    public static int currentMarket;
    /**
     * Code of the security on screen, refreshed by updateCurrentCode; static, so every instance
     * reads and writes the same value.
     */
    public static String currentCode;
    /**
     * Rows are picked by marketTypeIndex / 2 and list page type ids from 0 to 8 in tab order. Row
     * lengths match the tab counts buildTabs creates, e.g. row 3 has five entries and a US stock
     * (marketTypeIndex 6) gets five tabs.
     */
    private int[][] tabLayoutDefault, tabLayoutExtended, tabLayoutHk, tabLayoutAlt;
    /**
     * Flags indexed [row][page type], built by initTabLayouts, so openTabByType can test for page
     * type 3 without scanning the row first.
     */
    private boolean[][] tabLayoutEnabled;
    private boolean[][] tabLayoutEnabledAlt;
    private TabPagerStrip tabStrip;
    /**
     * updateHeaderLayout sets this to 3 in every branch; quoteCallback and handleQuoteStruct use
     * it for price and change. Before the first header update it is 0.
     */
    private int decimalPlaces;
    /**
     * The three colors come from the host theme in initViews; headerHeight is the header's
     * measured height, doubled for SH, SZ and US codes.
     */
    private int primaryColor, secondaryColor, tertiaryColor, headerHeight;
    /**
     * Formatted field 49; handleUI shows it only as the fallback when the price from field 34 is
     * empty. resetHeader sets it to an empty string.
     */
    private String prevClose;
    private LinearLayout headerBar;
    private TransTextView stockCodeText;

    public ImageView typeIcon, addButton;
    private int typeIconResId;
    private TransTextView stockNameText;
    /**
     * Field 320 text, public and static, written by both data paths and by handleUI and cleared to
     * null by resetHeader.
     */
    public static String announcement;
    public ImageView secondTypeIcon;
    private int secondTypeIconResId;
    private TransTextView marketLabelText;

    private PopupMenuWindow popupWindow;
    /**
     * Chosen in handleUI when a C or E type badge is shown and read by that badge's click
     * listener: SH gives 0 and 1, SZ gives 0 and 2, any other market 1 and 1.
     */
    private int menuSwitchFlag;
    private int menuChildIndex;
    /**
     * Base field list for sendRequest, which adds one more field (438 or 437) depending on the
     * market.
     */
    private String[] fieldCodes = new String[]{"4", "3", "2", "319", "320", "315", "34", "40", "36"};
    /**
     * Watchlist of the current market, picked in updateHeaderLayout; addCurrentToWatchlist checks
     * it for the code and for its size limit.
     */
    private List watchlistCodes;
    TooltipPopupWindow tooltipPopup;
    private OrderKeypadWindow optionsPopupHelper;
    /**
     * Receives US feed data registered in subscribeQuote. Only QUOTE_DATA_RECEIVED events with a
     * payload are handled, and inside the payload only the entry whose key equals the active code;
     * entries for other codes are skipped.
     */
    private Listener quoteCallback = new Listener() {
        @Override
        public void onResult(DataEvent event) {
            if (event != null && event.getPayload() != null) {
                int type = event.getCode();
                if (type == DataEvent.QUOTE_DATA_RECEIVED) {
                    HashMap newData = new HashMap();

                    // Every field lookup below passes this flag to toFieldId, so the key form used
                    // for the payload is fixed once per event.
                    boolean isNewKey = UsCoreHelper.isRawFieldMode();
                    Map<String, Map<String, Object>> dataMap = (Map<String, Map<String, Object>>) event.getPayload();
                    for (String key : dataMap.keySet()) {
                        Map<String, Object> innerMap = dataMap.get(key);
                        if (key.equals(AppStateHelper.getActiveCode())) {
                            // The name is rebuilt when any of fields 2, 3 or 4 arrives;
                            // pickUsLocalizedText chooses among the three, and a non-empty result
                            // also refreshes the stored watchlist name for currentCode.
                            if (innerMap.containsKey(UsCoreHelper.toFieldId("2", isNewKey)) || innerMap.containsKey(UsCoreHelper.toFieldId("3", isNewKey)) || innerMap.containsKey(UsCoreHelper.toFieldId("4", isNewKey))) {
                                String usName = AppStateHelper.pickUsLocalizedText(
                                        innerMap.get(UsCoreHelper.toFieldId("2", isNewKey)),
                                        innerMap.get(UsCoreHelper.toFieldId("3", isNewKey)),
                                        innerMap.get(UsCoreHelper.toFieldId("4", isNewKey)));
                                newData.put("name", usName);
                                if (!TextUtils.isEmpty(usName)) {
                                    WatchlistHelper.refreshName(currentCode);
                                }
                            }
                            if (innerMap.containsKey(UsCoreHelper.toFieldId("320", isNewKey))) {
                                announcement = MarketDataUtils.getMapString(innerMap, UsCoreHelper.toFieldId("320", isNewKey));
                                // A new announcement makes a QuoteListFragment child request its
                                // data again; other child types are not asked.
                                if (child instanceof QuoteListFragment) {
                                    child.performRequest();
                                }
                                newData.put("320", announcement);
                            }
                            if (innerMap.containsKey(UsCoreHelper.toFieldId("34", isNewKey))) {
                                newData.put("34", StringUtil.formatPrice(innerMap.get(UsCoreHelper.toFieldId("34", isNewKey)), decimalPlaces));
                            }
                            if (innerMap.containsKey(UsCoreHelper.toFieldId("40", isNewKey))) {
                                newData.put("40", StringUtil.formatChange(innerMap.get(UsCoreHelper.toFieldId("40", isNewKey)), decimalPlaces, true));
                            }
                            if (innerMap.containsKey(UsCoreHelper.toFieldId("36", isNewKey))) {
                                newData.put("36", StringUtil.formatPercent(innerMap.get(UsCoreHelper.toFieldId("36", isNewKey)), 2, true));
                            }
                            // Field 49 only updates prevClose and adds nothing to newData, so an
                            // event that carries only 49 posts no UI update.
                            if (innerMap.containsKey(UsCoreHelper.toFieldId("49", isNewKey))) {
                                prevClose = StringUtil.formatPrice(innerMap.get(UsCoreHelper.toFieldId("49", isNewKey)), decimalPlaces);
                            }
                        }
                    }

                    // handleUI changes views, so it is posted through mHandler and runs on that
                    // handler's thread, whatever thread delivered the event; an empty map posts
                    // nothing.
                    if (!newData.isEmpty()) {
                        mHandler.post(() -> handleUI(newData));
                    }
                }
            }
        }
    };

    AlarmCallback optionsListener = new AlarmCallback() {
        @Override
        public void onAlertDeleted(int position) {

        }

        @Override
        public void onAlertsLoaded(Map set, List list) {

        }

        @Override
        public void onAlertModified() {

        }

        @Override
        public void setLoading(boolean isChecked) {

        }
    };

    public QuoteFragment2() {
        columnIndex0 = 0;
        columnIndex1 = 1;
        columnIndex2 = 0;
        columnIndex3 = 1;
        columnIndex4 = 2;
        columnIndex5 = 3;
        columnIndex6 = 4;
        columnIndex7 = 5;
        columnIndex8 = 6;
        columnIndex9 = 7;
        columnIndex10 = 8;
        columnIndex11 = 9;

        // These tables are filled here so that initTabLayouts can read them in onCreate. Extended
        // and Hk hold the same rows, as do Default and Alt; the two pairs differ only in rows 0
        // and 1, where Extended and Hk add page type 1.
        tabLayoutDefault = new int[][]{{0, 2, 3}, {0, 2}, {0, 1, 3}, {0, 5, 6, 4, 7}, {0, 8}};
        tabLayoutExtended = new int[][]{{0, 1, 2, 3}, {0, 1, 2}, {0, 1, 3}, {0, 5, 6, 4, 7}, {0, 8}};
        tabLayoutHk = new int[][]{{0, 1, 2, 3}, {0, 1, 2}, {0, 1, 3}, {0, 5, 6, 4, 7}, {0, 8}};
        tabLayoutAlt = new int[][]{{0, 2, 3}, {0, 2}, {0, 1, 3}, {0, 5, 6, 4, 7}, {0, 8}};
    }

    /**
     * Picks the list label and limit by market, then warns about a duplicate, warns that the list
     * is full, or adds currentCode. SH and SZ keep the default name with a market suffix in shA
     * and a limit of 20; US (104 or 15) uses the US name with 20; every other market uses the HK
     * name with 50. Example: an HK code while watchlistCodes holds 50 entries gets the full
     * warning.
     */
    private void addCurrentToWatchlist() {
        String wlName = AppStateHelper.getString(StringRes.watchlistName);
        String shA;
        int max = 20;
        if (currentMarket == 102) {
            shA = AppStateHelper.getString(StringRes.shWatchlistName);
        } else if (currentMarket == 103) {
            shA = AppStateHelper.getString(StringRes.szWatchlistName);
        } else {
            if (currentMarket != 104 && currentMarket != 15) {
                wlName = AppStateHelper.getString(StringRes.hkWatchlistName);
                max = 50;
            } else {
                wlName = AppStateHelper.getString(StringRes.usWatchlistName);
            }
            shA = "";
        }

        // The duplicate message names the A-share list for SH and SZ codes and wlName otherwise,
        // always followed by shA.
        if (watchlistCodes != null && watchlistCodes.contains(currentCode)) {
            String containerName = (currentMarket == 102 || currentMarket == 103) ? AppStateHelper.getString(StringRes.aShareWatchlistName) : wlName;
            new ToastPopup(containerName + shA + AppStateHelper.getString(StringRes.alreadyInWatchlist), AppStateHelper.getDrawableById(DrawableIds.toastWarning)).show();
            return;
        }
        if (watchlistCodes.size() >= max) {
            new ToastPopup(wlName + shA + AppStateHelper.getString(StringRes.watchlistFull), AppStateHelper.getDrawableById(DrawableIds.toastWarning)).show();
        } else {
            WatchlistHelper.addCode(currentCode);
            new ToastPopup(AppStateHelper.getString(StringRes.addedToWatchlist, wlName), AppStateHelper.getDrawableById(DrawableIds.toastSuccess)).show();
        }
    }

    /**
     * Groups marketTypeIndex values in pairs with >> 1: 0 and 1 are group 0, 2 and 3 group 1, 4
     * and 5 group 2, 6 group 3, 8 group 4, and -1 stays -1. A move inside a group counts as no
     * change, except in group 2 (SZ 4, SH 5) when exactly one of SH and SZ is enabled, because
     * buildTabs then gives the two markets different pages. Example: 5 to 4 with only SH enabled
     * returns true; 3 to 2 returns false.
     */
    private boolean hasMarketChanged() {
        if (previousMarketType == marketTypeIndex) {
            return false;
        }
        int prevGroup = previousMarketType >> 1;
        int newGroup = marketTypeIndex >> 1;
        if (prevGroup == newGroup) {
            if (prevGroup == 2) {
                if (AccountState.isShEnabled() ^ AccountState.isSzEnabled())
                    return true;
            }
            return false;
        }
        return true;
    }

    /**
     * The current child decides only if it is one of the six page types below, and its
     * isPanelExpanded value becomes shouldHide; any other child leaves shouldHide true, so the
     * panel is hidden.
     */
    private void updatePanelVisibility() {
        if (quotePanelLayout == null) {
            return;
        }
        boolean shouldHide = true;
        if (child instanceof QuoteSummaryFragment) {
            shouldHide = ((QuoteSummaryFragment) child).isPanelExpanded;
        } else if (child instanceof QuoteBookFragment) {
            shouldHide = ((QuoteBookFragment) child).isPanelExpanded;
        } else if (child instanceof QuoteMarketFragment) {
            shouldHide = ((QuoteMarketFragment) child).isPanelExpanded;
        } else if (child instanceof QuoteChartFragment) {
            shouldHide = ((QuoteChartFragment) child).isPanelExpanded;
        } else if (child instanceof QuoteDerivativeFragment) {
            shouldHide = ((QuoteDerivativeFragment) child).isPanelExpanded;
        } else if (child instanceof QuotePanelFragment) {
            shouldHide = ((QuotePanelFragment) child).isPanelExpanded;
        }

        // Only VISIBLE to GONE and GONE to VISIBLE moves are made, so a panel left INVISIBLE by
        // other code keeps that state.
        if (quotePanelLayout.getVisibility() == View.VISIBLE && shouldHide) {
            quotePanelLayout.setVisibility(View.GONE);
        } else if (quotePanelLayout.getVisibility() == View.GONE && !shouldHide) {
            quotePanelLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears every header value that handleUI fills in; run for message 101. The first type badge
     * goes INVISIBLE and keeps its space, while the second badge and the market label go GONE.
     */
    private void resetHeader() {
        announcement = null;
        prevClose = "";
        arrowIcon.setVisibility(View.GONE);
        stockNameText.setText("");
        priceText.setText("");
        changeText.setText("");
        volumeText.setText("");
        changeText.setVisibility(View.VISIBLE);
        volumeText.setVisibility(View.VISIBLE);
        typeIcon.setVisibility(View.INVISIBLE);
        secondTypeIcon.setVisibility(View.GONE);
        marketLabelText.setText("");
        marketLabelText.setVisibility(View.GONE);
    }

    /**
     * Sorts currentCode by prefix and then by warrant type, setting the static currentMarket and
     * returning the layout index. A code starting with "US" gives 15 and 8 if it is a US index
     * code, otherwise 104 and 6; "SH." gives 102 and 5; "SZ." gives 103 and 4. After that, warrant
     * type 1 gives 1 and 3, type 2 gives 2 and 2, and anything else 0 and 0. currentCode must not
     * be null.
     */
    private int resolveMarketType() {
        if (currentCode.startsWith("US")) {
            if (DataLoadScreen.isUsIndexCode(currentCode)) {
                currentMarket = 15;
                return 8;
            }
            currentMarket = 104;
            return 6;
        } else if (currentCode.startsWith("SH.")) {
            currentMarket = 102;
            return 5;
        } else if (currentCode.startsWith("SZ.")) {
            currentMarket = 103;
            return 4;
        } else if (DataLoadScreen.getWarrantTypeValue(currentCode) == 1) {
            currentMarket = 1;
            return 3;
        } else if (DataLoadScreen.getWarrantTypeValue(currentCode) == 2) {
            currentMarket = 2;
            return 2;
        } else {
            currentMarket = 0;
            return 0;
        }
    }

    /**
     * Registers the active code with the US feed under one shared key. Both branches unsubscribe
     * that key first, so an earlier subscription under it is dropped before the new one is added.
     * Realtime mode asks for the common field ids; otherwise a polled subscription uses the
     * refresh interval and an API model chosen by whether US quotes are enabled.
     */
    private void subscribeQuote() {
        QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
        if (UsCoreHelper.isRealtimeMode()) {
            core.unsubscribeQuoteSimple(UsCacheKeys.usQuoteSingleKey, Market.US_CORE);
            core.subscribeQuoteSimple(UsCacheKeys.usQuoteSingleKey, quoteCallback, Market.US_CORE, Arrays.asList(new String[]{AppStateHelper.getActiveCode()}), Arrays.asList(UsCoreHelper.commonFieldIds));
        } else {
            int interval = UsCoreHelper.getRefreshMode();
            String stockName;
            stockName = UsCoreHelper.isUsQuoteEnabled() ? QuoteCacheKeys.stockNameKey : QuoteCacheKeys.stockNameDlKey;
            core.unsubscribeSimple(UsCacheKeys.usQuoteSingleKey);
            core.subscribeQuoteInternal(UsCacheKeys.usQuoteSingleKey, quoteCallback, Market.US_CORE, ApiModelRegistry.getApiModel(stockName), Arrays.asList(new String[]{AppStateHelper.getActiveCode()}), new HashMap(), interval);
        }
    }

    /**
     * Only acts when the user is logged in, a notification registration id exists and the active
     * fragment is a TradeFragment. The button is hidden first, then shown for codes that are
     * neither A-share nor US and whose code kind is known, or for SH or SZ codes when that market
     * is enabled; a click listener is attached only if it ends up visible.
     */
    private void setupOptionsButton() {
        if (AppStateHelper.isLogin && !StringUtil.isNullOrEmpty(NotificationUtils.regId)) {
            if (AppStateHelper.activeFragment instanceof TradeFragment) {
                TradeFragment tr = (TradeFragment) AppStateHelper.activeFragment;
                tr.optionsButton.setVisibility(View.GONE);

                if (currentMarket != 102 && currentMarket != 103 && currentMarket != 104 && currentMarket != 15 && AppStateHelper.getCodeKind(currentCode) != -1) {
                    tr.optionsButton.setVisibility(View.VISIBLE);
                }
                if (currentMarket == 102 && AccountState.isShEnabled() || currentMarket == 103 && AccountState.isSzEnabled()) {
                    tr.optionsButton.setVisibility(View.VISIBLE);
                }

                if (tr.optionsButton.getVisibility() == View.VISIBLE) {
                    ImageView optionsButton = tr.optionsButton;
                    optionsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The popup window is created on the first click and reused for later
                            // clicks.
                            if (optionsPopupHelper == null) {
                                optionsPopupHelper = new OrderKeypadWindow(optionsListener);
                            }

                            // A count of -1 makes AlertManager load the alert list with this popup
                            // and button as anchor; any other count opens the popup straight in
                            // modify mode for currentCode.
                            if (AlertManager.getAlertCount() == -1) {
                                AlertManager.loadAlertList(optionsPopupHelper, optionsButton, currentCode);
                            } else {
                                optionsPopupHelper.showForModify(optionsButton, 0, currentCode);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Refreshes currentCode from the global quote state when applicable.
     */
    private void updateCurrentCode() {
        // An active code containing "US" wins. Next, with HK enabled, no switch in progress, no
        // pending needRtMenu and a loaded state, the state's symbol is used. Otherwise the active
        // code is taken as it is, even when empty.
        if (!TextUtils.isEmpty(AppStateHelper.getActiveCode()) && AppStateHelper.getActiveCode().contains("US")) {
            currentCode = AppStateHelper.getActiveCode();
        } else if (AccountState.isHkEnabled() && !AppStateHelper.isSwitchingFlag() && !MarketDataUtils.needRtMenu
                && MarketDataUtils.getState().isLoaded()) {
            currentCode = MarketDataUtils.getState().getSymbol();
        } else {
            currentCode = AppStateHelper.getActiveCode();
        }
    }

    /**
     * Builds the lookup tables telling which page types each tab layout contains.
     */
    private void initTabLayouts() {
        // Each row gets nine flags, one per page type 0 to 8, and an entry value k sets flag k.
        // Example: default row 2 {0, 1, 3} sets flags 0, 1 and 3. The alt table copies
        // tabLayoutAlt or tabLayoutHk according to the feature flag read here, once per fragment.
        tabLayoutEnabled = new boolean[tabLayoutDefault.length][9];
        for (int i = 0; i < tabLayoutDefault.length; i++) {
            for (int j = 0; j < tabLayoutDefault[i].length; j++) {
                tabLayoutEnabled[i][tabLayoutDefault[i][j]] = true;
            }
        }
        tabLayoutEnabledAlt = new boolean[tabLayoutDefault.length][9];
        for (int i = 0; i < tabLayoutDefault.length; i++) {
            if (AuthenticationUtils.isFeature7081()) {
                for (int j = 0; j < tabLayoutAlt[i].length; j++) {
                    tabLayoutEnabledAlt[i][tabLayoutAlt[i][j]] = true;
                }
            } else {
                for (int j = 0; j < tabLayoutHk[i].length; j++) {
                    tabLayoutEnabledAlt[i][tabLayoutHk[i][j]] = true;
                }
            }
        }
    }

    /**
     * Updates add-button and refresh-button visibility based on the current market
     * and selected tab.
     */
    private void updateTabVisibility(int tabIndex) {
        // tabIndex indexes straight into the row for marketTypeIndex / 2, so it has to be below
        // that row's length.
        int fragmentType;

        // For logged-in users with US enabled, the Alt or Hk table applies and the TradeFragment's
        // refresh button is managed. The checks run in order, so a US stock (104) is decided
        // before the page type is looked at. Example: Hk row 0 {0, 1, 2, 3} at tab 3 gives type 3,
        // which hides both the refresh and the add button.
        if (AppStateHelper.isLogin && AccountState.isUsEnabled()) {
            if (AuthenticationUtils.isFeature7081()) {
                fragmentType = tabLayoutAlt[marketTypeIndex / 2][tabIndex];
            } else {
                fragmentType = tabLayoutHk[marketTypeIndex / 2][tabIndex];
            }
            if (AppStateHelper.activeFragment instanceof TradeFragment) {
                TradeFragment tr = (TradeFragment) AppStateHelper.activeFragment;
                if (currentMarket == 104) {
                    if (AccountState.isUsRealtime()) {
                        tr.refresh.setVisibility(View.GONE);
                    } else {
                        tr.refresh.setVisibility(View.VISIBLE);
                    }
                    showAddButton();
                } else if (fragmentType == 3) {
                    tr.refresh.setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                } else if (fragmentType == 2
                        || SettingHelper.updateType == 0) {
                    tr.refresh.setVisibility(View.VISIBLE);
                    showAddButton();
                } else if ((currentMarket == 102 && AccountState.isShEnabled()) || (currentMarket == 103 && AccountState.isSzEnabled())) {
                    tr.refresh.setVisibility(View.GONE);
                    showAddButton();
                } else if (currentMarket < 100 && currentMarket != 15) {
                    tr.refresh.setVisibility(View.GONE);
                    showAddButton();
                } else {
                    tr.refresh.setVisibility(View.VISIBLE);
                    showAddButton();
                }
            }
        } else {
            // Otherwise the Extended table applies when HK is enabled with the bridge flag, and
            // Default when not; here the active fragment has to be a QuoteFragment, and outside US
            // stocks only page type 3 hides the buttons.
            if (AccountState.isHkEnabled() && AppBridge.isEnabledFlag()) {
                fragmentType = tabLayoutExtended[marketTypeIndex / 2][tabIndex];
            } else {
                fragmentType = tabLayoutDefault[marketTypeIndex / 2][tabIndex];
            }
            if (AppStateHelper.activeFragment instanceof QuoteFragment) {
                if (currentMarket == 104) {
                    if (AccountState.isUsRealtime()) {
                        AppStateHelper.activeFragment.refresh.setVisibility(View.GONE);
                    } else {
                        AppStateHelper.activeFragment.refresh.setVisibility(View.VISIBLE);
                    }
                    showAddButton();
                } else if (fragmentType != 3) {
                    AppStateHelper.activeFragment.refresh.setVisibility(View.VISIBLE);
                    showAddButton();
                } else {
                    AppStateHelper.activeFragment.refresh.setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Switches to the company info tab (page type 3) of the current layout, if it has one,
     * and passes {@code which} on to that page.
     */
    public void openTabByType(int which) {
        // Scans each row from its end, so the last position holding page type 3 wins. Example:
        // logged out with Default row 0 {0, 2, 3}, the loop stops at i = 2 and selectTab(2) runs.
        // Row 1 {0, 2} has no type 3 flag, so nothing happens and pendingTab keeps its old value.
        int typeIdx = marketTypeIndex / 2;
        int tabIndex = -1;

        if (AppStateHelper.isLogin && AccountState.isUsEnabled()) {
            if (tabLayoutEnabledAlt[typeIdx][3]) {
                int[] layout = AuthenticationUtils.isFeature7081() ? tabLayoutAlt[typeIdx] : tabLayoutHk[typeIdx];
                for (int i = layout.length - 1; i >= 0; i--) {
                    if (layout[i] == 3) {
                        tabIndex = i;
                        break;
                    }
                }
            }
        } else if (tabLayoutEnabled[typeIdx][3]) {
            for (int i = tabLayoutDefault[typeIdx].length - 1; i >= 0; i--) {
                if (tabLayoutDefault[typeIdx][i] == 3) {
                    tabIndex = i;
                    break;
                }
            }
        }
        if (tabIndex != -1) {
            // The page type 3 fragment's pendingTab is set before selectTab switches pages.
            CompInfoFragment.pendingTab = which;
            AppLog.log("test_page", "which = " + which);
            selectTab(tabIndex);
        }
    }

    public void showAddButton() {
        addButton.setVisibility(View.VISIBLE);
    }

    /**
     * Applies a map of display strings to the header; every key is optional and a missing key
     * leaves its view as it was. The map comes from quoteCallback, from handleQuoteStruct or from
     * the shared state cache for message 107, and may hold name, reminder, type (field 319), 437,
     * 438, 320, 34, 40 and 36.
     */
    @Override
    public void handleUI(HashMap dataMap) {
        // For codes below market 100 other than 15, the code text is rewritten whenever the shown
        // text differs from currentCode.
        if (currentMarket < 100 && !(stockCodeText.getText().trim().equals(currentCode)) && !(currentMarket == 15)) {
            stockCodeText.setText(StringUtil.formatCode(currentCode, 5));
        }

        if (dataMap.containsKey("name")) {
            String name = (String) dataMap.get("name");
            String reminder = "";

            // The reminder is put in front of the name; under checkLan(2) a space separates a
            // non-empty reminder from the name.
            if (dataMap.containsKey("reminder")) {
                reminder = (String) dataMap.get("reminder");
                if (SettingHelper.checkLan(2) && !TextUtils.isEmpty(reminder)) {
                    reminder += " ";
                }
            }
            stockNameText.setText(reminder + name);
        }
        // Type C or E shows the first badge; the icon and the menu it leads to depend on the
        // market, and for SZ type C a field 438 value of "P" picks its own icon. Any other type
        // hides the badge and removes its listener.
        if (dataMap.containsKey("type")) {
            String shType = MarketDataUtils.getMapString(dataMap, "type");
            if ("C".equals(shType) || "E".equals(shType)) {
                AppStateHelper.setViewSize(typeIcon, 0, 20);
                typeIcon.setVisibility(View.VISIBLE);
                if (currentMarket == 102) {
                    if ("C".equals(shType)) {
                        typeIconResId = DrawableIds.typeIconC;
                    } else {
                        typeIconResId = DrawableIds.typeIconShE;
                    }
                    menuSwitchFlag = 0;
                    menuChildIndex = 1;
                } else if (currentMarket == 103) {
                    if ("C".equals(shType)) {
                        typeIconResId = "P".equals(dataMap.get("438")) ? DrawableIds.typeIconSzP : DrawableIds.typeIconSzC;
                    } else {
                        typeIconResId = DrawableIds.typeIconSzE;
                    }
                    menuSwitchFlag = 0;
                    menuChildIndex = 2;
                } else {
                    if ("C".equals(shType)) {
                        typeIconResId = DrawableIds.typeIconC;
                    } else {
                        typeIconResId = DrawableIds.typeIconE;
                    }
                    menuSwitchFlag = 1;
                    menuChildIndex = 1;
                }
                typeIcon.setImageResource(typeIconResId);
                typeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // menuChildIndex 1 checks the SH trade lock, any other value the SZ lock.
                        // Inside the A-share menu the popup controller is hidden and the child
                        // menu changes only if it is not already showing; from any other menu,
                        // menu 92 opens at that child, with marketIndex set first in both cases.
                        boolean isLocked = menuChildIndex == 1 ? AccountState.isShTradeLocked() : AccountState.isSzTradeLocked();
                        if (!isLocked) {
                            if (ModuleManager.curMenuId == ModuleManager.A_SHARE) {
                                AppStateHelper.getPopupController().setVisible(false);
                                if (AppStateHelper.activeFragment.currentChildIndex != menuChildIndex) {
                                    AppStateHelper.marketIndex = menuSwitchFlag;
                                    AppStateHelper.activeFragment.changeMenu(menuChildIndex);
                                }
                            } else {
                                AppStateHelper.marketIndex = menuSwitchFlag;
                                ModuleManager.changeMainMenuByChild(92, menuChildIndex);
                            }
                        }
                    }
                });
            } else {
                typeIcon.setVisibility(View.INVISIBLE);
                typeIcon.setOnClickListener(null);
            }

        }

        if (dataMap.containsKey("437")) {
            String szSmType = MarketDataUtils.getMapString(dataMap, "437");

            if ("C".equals(szSmType) || "E".equals(szSmType)) {
                // The second badge is used only outside SH and SZ and always leads to the SZ child
                // (index 2) with marketIndex 1. A C or E value on an SH or SZ code leaves the
                // badge as it is; any other value hides it and removes its listener.
                if (currentMarket != 102 && currentMarket != 103) {
                    AppStateHelper.setViewSize(secondTypeIcon, 0, 20);
                    secondTypeIcon.setVisibility(View.VISIBLE);
                    if ("C".equals(szSmType)) {
                        secondTypeIconResId = DrawableIds.typeIconSzC;
                    } else {
                        secondTypeIconResId = DrawableIds.typeIconSecondE;
                    }
                    secondTypeIcon.setImageResource(secondTypeIconResId);
                    secondTypeIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!AccountState.isSzTradeLocked()) {
                                if (ModuleManager.curMenuId == ModuleManager.A_SHARE) {
                                    AppStateHelper.getPopupController().setVisible(false);
                                    if (AppStateHelper.activeFragment.currentChildIndex != 2) {
                                        AppStateHelper.marketIndex = 1;
                                        AppStateHelper.activeFragment.changeMenu(2);
                                    }
                                } else {
                                    AppStateHelper.marketIndex = 1;
                                    ModuleManager.changeMainMenuByChild(92, 2);
                                }
                            }
                        }
                    });
                }
            } else {
                secondTypeIcon.setVisibility(View.GONE);
                secondTypeIcon.setOnClickListener(null);
            }

        }

        if (dataMap.containsKey("320")) {
            announcement = (String) dataMap.get("320");
        }

        if (dataMap.containsKey("34")) {
            String price = MarketDataUtils.getMapString(dataMap, "34");
            // An empty formatted price falls back to prevClose, the formatted field 49.
            priceText.setText(MarketDataUtils.defaultIfEmpty(price, prevClose));
        }

        if (dataMap.containsKey("40")) {
            String changeVal = MarketDataUtils.getMapString(dataMap, "40");
            changeText.setText(changeVal);
            // The returned array is read by position: a color for the price, change and percent
            // texts, the arrow drawable, and the arrow's visibility constant, all derived from the
            // change text.
            Object[] changeResult = AppStateHelper.buildChangeColors(AppStateHelper.appContext, changeVal);
            priceText.setTextColor((int) changeResult[0]);
            changeText.setTextColor((int) changeResult[0]);
            volumeText.setTextColor((int) changeResult[0]);
            AppStateHelper.setViewSize(arrowIcon, -2, 20);
            arrowIcon.setImageDrawable((Drawable) changeResult[1]);
            arrowIcon.setVisibility((int) changeResult[2]);
        }

        if (dataMap.containsKey("36")) {
            String percent = MarketDataUtils.getMapString(dataMap, "36");
            // Field 36, a percentage formatted to 2 places, is shown in volumeText.
            volumeText.setText(percent);
        }
    }

    /**
     * Clears the page list and rebuilds titles and pages for the market number passed in;
     * setupTabs passes currentMarket. Each branch adds as many pages as titles, e.g. market 0,
     * logged in with US enabled and isFeature7081 false, gives four titles and Book, Stats, News
     * and CompInfo pages. A number with no branch leaves the list empty and the titles unchanged.
     */
    public void buildTabs(int marketType) {
        int marketTypeIdx = marketType;
        childFragments.clear();
        if (marketTypeIdx == 0) {
            if (AppStateHelper.isLogin && AccountState.isUsEnabled()) {
                if (AuthenticationUtils.isFeature7081()) {
                    tabTitles = new String[]{AppStateHelper.getString(StringRes.tabQuote),
                            AppStateHelper.getString(StringRes.tabNews),
                            AppStateHelper.getString(StringRes.tabCompanyInfo)};
                    childFragments.add(new QuoteMarketFragment());
                } else {
                    tabTitles = new String[]{AppStateHelper.getString(StringRes.tabQuote),
                            AppStateHelper.getString(StringRes.tabDetail),
                            AppStateHelper.getString(StringRes.tabNews),
                            AppStateHelper.getString(StringRes.tabCompanyInfo)};
                    childFragments.add(new QuoteBookFragment());
                    childFragments.add(new QuoteStatsFragment());
                }
            } else if ((AppStateHelper.isLogin && AccountState.isHkEnabled() && AppBridge.isEnabledFlag()
                    && !"0".equals(AppStateHelper.getQuoteSource()))) {
                tabTitles = new String[]{AppStateHelper.getString(StringRes.tabQuote),
                        AppStateHelper.getString(StringRes.tabDetail),
                        AppStateHelper.getString(StringRes.tabNews),
                        AppStateHelper.getString(StringRes.tabCompanyInfo)};
                childFragments.add(new QuoteDetailFragment());
                childFragments.add(new QuoteDetailListFragment());
            } else {
                tabTitles = new String[]{AppStateHelper.getString(StringRes.tabQuote),
                        AppStateHelper.getString(StringRes.tabNews),
                        AppStateHelper.getString(StringRes.tabCompanyInfo)};
                if (AppStateHelper.isLogin) {
                    if (AuthenticationUtils.quoteLoggedIn) {
                        childFragments.add(new QuoteDetailFragment());
                    } else {
                        childFragments.add(new QuoteSummaryFragment());
                    }
                } else {
                    childFragments.add(new QuoteSummaryFragment());
                }
            }
            childFragments.add(new RelatedNewsFragment());
            childFragments.add(CompInfoFragment.newInstance(false));
        } else if (marketTypeIdx == 1
                || marketTypeIdx == 2) {
            if (AppStateHelper.isLogin && AccountState.isUsEnabled()) {
                if (AuthenticationUtils.isFeature7081()) {
                    tabTitles = new String[]{AppStateHelper.getString(StringRes.tabQuote),
                            AppStateHelper.getString(StringRes.tabNews)};
                    childFragments.add(new QuoteMarketFragment());
                } else {
                    tabTitles = new String[]{AppStateHelper.getString(StringRes.tabQuote),
                            AppStateHelper.getString(StringRes.tabDetail),
                            AppStateHelper.getString(StringRes.tabNews)};
                    childFragments.add(new QuoteBookFragment());
                    childFragments.add(new QuoteStatsFragment());
                }
            } else if ((AppStateHelper.isLogin && AccountState.isHkEnabled() && AppBridge.isEnabledFlag()
                    && !"0".equals(AppStateHelper.getQuoteSource()))) {
                tabTitles = new String[]{AppStateHelper.getString(StringRes.tabQuote),
                        AppStateHelper.getString(StringRes.tabDetail),
                        AppStateHelper.getString(StringRes.tabNews)};
                childFragments.add(new QuoteDetailFragment());
                childFragments.add(new QuoteDetailListFragment());
            } else {
                tabTitles = new String[]{AppStateHelper.getString(StringRes.tabQuote),
                        AppStateHelper.getString(StringRes.tabNews)};
                if (AppStateHelper.isLogin) {
                    if (AuthenticationUtils.quoteLoggedIn) {
                        childFragments.add(new QuoteDetailFragment());
                    } else {
                        childFragments.add(new QuoteSummaryFragment());
                    }
                } else {
                    childFragments.add(new QuoteSummaryFragment());
                }
            }
            childFragments.add(new RelatedNewsFragment());
        } else if (marketTypeIdx == 102
                || marketTypeIdx == 103) {
            // SH and SZ always get three tabs; the first two pages are Derivative and Warrant only
            // when logged in and that exchange is enabled, otherwise Chart and TradeList.
            tabTitles = new String[]{AppStateHelper.getString(StringRes.tabQuote),
                    AppStateHelper.getString(StringRes.tabDetail),
                    AppStateHelper.getString(StringRes.tabCompanyInfo)};
            if (AppStateHelper.isLogin) {
                if ((currentMarket == 102 && AccountState.isShEnabled()) || (currentMarket == 103 && AccountState.isSzEnabled())) {
                    childFragments.add(new QuoteDerivativeFragment());
                    childFragments.add(new QuoteWarrantFragment());
                } else {
                    childFragments.add(new QuoteChartFragment());
                    childFragments.add(new QuoteTradeListFragment());
                }
            } else {
                childFragments.add(new QuoteChartFragment());
                childFragments.add(new QuoteTradeListFragment());
            }
            childFragments.add(CompInfoFragment.newInstance(true));
        } else if (marketTypeIdx == 104) {
            // US stocks get a quote panel, a list and three category lists built with "4", "3" and
            // "2"; US index codes below get the panel and one category list for "5".
            tabTitles = new String[]{AppStateHelper.getString(StringRes.tabQuote),
                    AppStateHelper.getString(StringRes.tabList), AppStateHelper.getString(StringRes.tabCategory4),
                    AppStateHelper.getString(StringRes.tabCategory3),
                    AppStateHelper.getString(StringRes.tabCategory2)};
            childFragments.add(new QuotePanelFragment());
            childFragments.add(new QuoteListFragment());
            childFragments.add(CategoryListFragment.newInstance("4"));
            childFragments.add(CategoryListFragment.newInstance("3"));
            childFragments.add(CategoryListFragment.newInstance("2"));
        } else if (marketTypeIdx == 15) {
            tabTitles = new String[]{AppStateHelper.getString(StringRes.tabQuote),
                    AppStateHelper.getString(StringRes.tabCategory5)};
            childFragments.add(new QuotePanelFragment());
            childFragments.add(CategoryListFragment.newInstance("5"));
        }
        // Every rebuild starts on tab 0; setupTabs reads currentTabIndex right after this call.
        currentTabIndex = 0;
    }

    /**
     * Runs buildTabs, gives the titles to the strip and tells the adapter the page list changed,
     * then selects the first tab. When DividendFragment.fromItemClick is set, openTabByType(0)
     * picks the page type 3 tab instead and the flag is cleared, so it applies to one rebuild
     * only; if that row has no type 3, child is not reassigned here.
     */
    protected void setupTabs(int marketTypeIdx) {
        buildTabs(marketTypeIdx);
        int index = currentTabIndex;
        tabStrip.setFixCount(3);
        tabStrip.setmTabItemWidthShouldWrap(tabTitles.length == 1);
        tabStrip.setTabPadding(18);
        tabStrip.setTitles(viewPager, tabTitles);
        pageAdapter.notifyDataSetChanged();
        if (DividendFragment.fromItemClick) {
            openTabByType(0);
            DividendFragment.fromItemClick = false;
        } else {
            child = (RefreshContentFragment) childFragments.get(index);
            tabStrip.setCurrentItem(index);
        }
        // The listener removes itself after its first global layout and posts updateTabs, so the
        // strip recomputes its tabs once after the new titles have been laid out.
        tabStrip.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                tabStrip.updateTabs();
                            }
                        });
                        tabStrip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    /**
     * Runs for message 10001 after startMyTimer has set the market. Tabs are rebuilt only when
     * hasMarketChanged reports a change. The header is then styled per market: SH and SZ get a
     * market label, the A-share color and double height; US and US index codes the US color and
     * double height; all others the primary color and the measured height. Each branch also picks
     * the watchlist used by the add button.
     */
    public void updateHeaderLayout() {
        needsTabRebuild = !hasMarketChanged();
        if (!needsTabRebuild) {
            setupTabs(currentMarket);
        }
        popupBarLayout.setVisibility(View.VISIBLE);
        if (currentMarket == 102) {
            marketLabelText.setVisibility(View.VISIBLE);
            stockCodeText.setTextSize(16);
            marketLabelText.setText(AppStateHelper.getString(StringRes.shMarketLabel));
            stockCodeText.setText(currentCode.replace("SH.", ""));
            headerView.setBackgroundColor(secondaryColor);
            headerView.getLayoutParams().height = headerHeight * 2;
            watchlistCodes = WatchlistHelper.getShList();
            decimalPlaces = 3;
        } else if (currentMarket == 103) {
            marketLabelText.setVisibility(View.VISIBLE);
            stockCodeText.setTextSize(16);
            marketLabelText.setText(AppStateHelper.getString(StringRes.szMarketLabel));
            stockCodeText.setText(currentCode.replace("SZ.", ""));
            headerView.setBackgroundColor(secondaryColor);
            headerView.getLayoutParams().height = headerHeight * 2;
            watchlistCodes = WatchlistHelper.getSzList();
            decimalPlaces = 3;
        } else {
            marketLabelText.setVisibility(View.GONE);
            stockCodeText.setTextSize(18);
            if (currentMarket == 104 || currentMarket == 15) {
                headerView.setBackgroundColor(tertiaryColor);
                headerView.getLayoutParams().height = headerHeight * 2;
                stockCodeText.setText(MarketDataUtils.getSymbolCode(currentCode));
                watchlistCodes = WatchlistHelper.getUsList();
            } else {
                headerView.setBackgroundColor(primaryColor);
                headerView.getLayoutParams().height = headerHeight;
                // For other markets the code text is set unless the realtime menu flag is on and
                // the state holds a different symbol.
                if (!MarketDataUtils.isNeedRtMenu || currentCode.equals(MarketDataUtils.getState().getSymbol())) {
                    stockCodeText.setText(StringUtil.formatCode(currentCode, 5));
                }
                watchlistCodes = WatchlistHelper.getHkList();

            }
            decimalPlaces = 3;
        }

        // Button visibility is settled first because the add listener is bound only while the add
        // button is visible.
        updateTabVisibility(currentTabIndex);

        setupOptionsButton();
        if (addButton.getVisibility() == View.VISIBLE) {
            addButton.setOnClickListener(addToWatchlistClick);
        } else {
            addButton.setOnClickListener(null);
        }
    }

    public void resetTab(String market) {
        // Does nothing while the first tab is already selected; otherwise selects tab 0 and
        // updates the buttons for it.
        if (currentTabIndex == 0) {
            return;
        }
        selectTab(0);
        updateTabVisibility(0);
    }

    /**
     * Passes the list to the current child first; outside demo mode the first item goes to
     * QuoteIntegrate with a one-element code list and the popup list is refreshed, and the base
     * handling runs last. An empty list skips only the QuoteIntegrate step.
     */
    @Override
    public void _refresh(List quoteList) {
        if (child != null) {
            child._refresh(quoteList);
        }
        if (!AppStateHelper.isDemoMode()) {
            List<String> codeList = new ArrayList<>();
            codeList.add(currentCode);
            if (quoteList.size() > 0) {
                QuoteIntegrate.processSSResult((QuoteItem) quoteList.get(0), codeList);
            }
            AppStateHelper.getStateHandlerRaw().refreshPopupList(quoteList);
        }
        super._refresh(quoteList);
    }

    @Override
    public void _refreshUI(Message msg) {
        // Base handling runs before the message-specific work below.
        super._refreshUI(msg);
        switch (msg.what) {
            // 10001 is sent by startMyTimer once the market is known.
            case 10001:
                setLoadingVisibility(false);
                updateHeaderLayout();
                break;
            // 101 clears the header and forwards 101 to the current child and then to every other
            // page; the child is skipped in the loop so it gets the message once.
            case 101:
                resetHeader();
                if (child != null) {
                    child.mHandler.sendEmptyMessage(101);
                }
                for (Fragment fragment : (List<Fragment>) childFragments) {
                    if (fragment instanceof RefreshContentFragment && fragment != null && fragment != child) {
                        RefreshContentFragment refreshContentFragment = (RefreshContentFragment) fragment;
                        refreshContentFragment.mHandler.sendEmptyMessage(101);
                    }
                }
                break;

            // When the tabs were kept, the current child drops its old request, gets 106 and
            // requests again; the panel is hidden in either case.
            case 106:
                if (needsTabRebuild && child != null) {
                    if (child instanceof QuoteBaseFragment) {
                        ((QuoteBaseFragment) child).removeRequest();
                    }
                    child.mHandler.sendEmptyMessage(106);
                    child.performRequest();
                }
                if (quotePanelLayout != null) {
                    quotePanelLayout.setVisibility(View.GONE);
                }
                break;

            case 7777777:
                child.mHandler.sendEmptyMessage(7777777);
                break;

            // 108 asks a detail child to handle 200 and, as there is no break, continues into case
            // 107, so the cached state is also applied to the header.
            case 108:
                if (child instanceof QuoteDetailFragment || child instanceof QuoteDetailListFragment) {
                    child.mHandler.sendMessage(Message.obtain(mHandler, 200));
                }
            // 107 redraws the header from the state cache only when the realtime menu flag equals
            // the loaded flag and the cached symbol is currentCode; handleQuoteStruct sends it
            // after merging new values.
            case 107:
                if (MarketDataUtils.isNeedRtMenu == MarketDataUtils.getState().isLoaded() && currentCode.equals(MarketDataUtils.getState().getSymbol())) {
                    handleUI(MarketDataUtils.getState().getCache());
                }
                break;
        }
    }

    @Override
    public void onResume() {
        // currentCode is refreshed before the base onResume, so whatever that call starts uses the
        // current code.
        updateCurrentCode();
        super.onResume();
    }

    /**
     * Goes back to the first tab if needed, lets the current child refresh and scroll to top,
     * and re-requests its data when it stayed on the same tab.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        boolean scroll = false;
        boolean changed = false;
        if (currentTabIndex != 0) {
            selectTab(0);
            changed = true;
        }
        if (child != null) {
            scroll = child.refreshChildAndScrollTop();
            // A new request is made only when the tab did not change and the child reported a
            // scroll, and then only when logged out or when updateType is 0.
            if (!changed && scroll) {
                if (!AppStateHelper.isLogin || SettingHelper.updateType == 0) {
                    child.performRequest();
                }
            }
        }
        return scroll;
    }

    /**
     * US and US index codes drop the feed key, by the quote unsubscribe when US realtime is on
     * with updateType 1 and by the simple call otherwise. Other markets pass the current code and
     * field lists to updateCodeLists when logged in and do nothing when logged out.
     */
    @Override
    public void removeRequest() {
        if (currentMarket == 104 || currentMarket == 15) {
            QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
            if (AccountState.isUsRealtime() && SettingHelper.updateType == 1) {
                core.unsubscribeQuoteSimple(UsCacheKeys.usQuoteSingleKey, Market.US_CORE);
            } else {
                core.unsubscribeSimple(UsCacheKeys.usQuoteSingleKey);
            }
        } else if (AppStateHelper.isLogin) {
            RequestCommand.updateCodeLists(codes, fieldList);
        }
    }

    /**
     * Rebuilds the request each time: codes holds only currentCode and fieldList the nine base
     * fields plus one market field. Example: an SH code asks for 4, 3, 2, 319, 320, 315, 34, 40,
     * 36 and 438; markets below 100, including 15, get 437 instead; 104 gets no extra field. The
     * alert list is loaded first while its count is -1.
     */
    @Override
    public void sendRequest() {
        if (AlertManager.getAlertCount() == -1) {
            AlertManager.loadAlertList(null, rootView, currentCode);
        }
        codes.clear();
        codes.add(currentCode);
        fieldList.clear();
        fieldList.addAll(MarketDataUtils.arrayToList(fieldCodes));
        if (currentMarket == 102 || currentMarket == 103) {
            fieldList.add("438");
        } else if (currentMarket < 100) {
            fieldList.add("437");
        }

        RequestCommand.updateCodeListsAsync(codes, fieldList, commandType);
    }

    /**
     * Sends the tracking event on every tap, before any check; a blank code text then ends the
     * tap, a code kind of -1 gets a warning, and any other code goes on to addCurrentToWatchlist.
     */
    View.OnClickListener addToWatchlistClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppStateHelper.trackEvent("Quote", "Quote_Quote_ClickAddTo");
            if ("".equals(stockCodeText.getText().trim())) {
                return;
            }
            stockNameText.getText();

            if (AppStateHelper.getCodeKind(currentCode) == -1) {
                new ToastPopup(AppStateHelper.getString(StringRes.cannotAddToWatchlist), AppStateHelper.getDrawableById(DrawableIds.toastWarning)).show();
                return;
            }

            addCurrentToWatchlist();
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Refreshes currentCode, runs the base logic, then passes the same visibility to the
        // current child.
        updateCurrentCode();
        super.setUserVisibleHint(isVisibleToUser);
        if (child != null) {
            child.setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * Recomputes the market, posts 10001 so header and tabs are rebuilt on the handler, then
     * starts the data. US and US index codes use the feed subscription. Other codes use the base
     * timer when the user is logged in and the matching market is enabled (SH, SZ, or isUsEnabled
     * for the rest); otherwise one-off requests are sent.
     */
    @Override
    public void startMyTimer() {
        // previousMarketType has to be copied before resolveMarketType overwrites marketTypeIndex;
        // otherwise hasMarketChanged would compare the new value with itself and report no change.
        previousMarketType = marketTypeIndex;
        marketTypeIndex = resolveMarketType();

        mHandler.sendEmptyMessage(10001);
        if (currentMarket == 104 || currentMarket == 15) {
            subscribeQuote();
        } else {
            boolean isETradingAvailable = AppStateHelper.isLogin;
            if (isETradingAvailable) {
                if (currentMarket == 102) {
                    isETradingAvailable = AccountState.isShEnabled();
                } else if (currentMarket == 103) {
                    isETradingAvailable = AccountState.isSzEnabled();
                } else {
                    isETradingAvailable = AccountState.isUsEnabled();
                }
            }
            if (isETradingAvailable) {
                super.startMyTimer();
            } else {
                String commandName = RequestCommand.contentPath;
                boolean sendDefault = true;

                if (currentMarket == 104) {
                    subscribeQuote();
                } else if (currentMarket != 102 && currentMarket != 103) {
                    // For codes outside SH and SZ the realtime menu flag is reset here and set
                    // again below.
                    MarketDataUtils.isNeedRtMenu = false;
                    // When quotes are blocked this block is skipped and the request at the end
                    // uses contentPath.
                    if (!AccountState.isQuoteBlocked()) {
                        commandName = "sessionId=" + AuthenticationUtils.getSessionId() + "&code="
                                + currentCode + "&userId=" + AppStateHelper.sessionKey + "&company="
                                + AppStateHelper.getString(StringRes.companyParam,
                                AppStateHelper.langTag) + "&level="
                                + (AppBridge.isEnabledFlag() ? "3" : "2");
                        boolean useBs;
                        // With HK enabled, a pending needRtMenu fetches contentPath and code info
                        // and clears the flag. Otherwise, when the state already holds this code
                        // as loaded, message 108 reuses the cache and the method returns without
                        // sending anything. Failing both, a quote source of "0" selects useBs, and
                        // the realtime menu flag is set to its opposite.
                        if (AccountState.isHkEnabled()) {
                            MarketDataUtils.isNeedRtMenu = true;
                            if (MarketDataUtils.needRtMenu) {
                                requestQuoteData(RequestCommand.contentPath, currentCode);
                                requestCodeInfo();
                                MarketDataUtils.needRtMenu = false;
                                useBs = false;
                            } else {
                                if (MarketDataUtils.getState().isLoaded() && currentCode.equals(MarketDataUtils.getState().getSymbol())) {
                                    MarketDataUtils.isNeedRtMenu = true;
                                    mHandler.sendEmptyMessage(108);
                                    return;
                                }
                                useBs = "0".equals(AppStateHelper.getQuoteSource());
                                MarketDataUtils.isNeedRtMenu = !useBs;
                            }
                        } else {
                            useBs = true;
                        }
                        // useBs fetches contentDlPath and, for a quote-logged-in user, also the
                        // code info, with needRtFlag and the state symbol set first.
                        if (useBs) {
                            requestQuoteData(RequestCommand.contentDlPath, currentCode);
                            if (AppStateHelper.isLogin && AuthenticationUtils.quoteLoggedIn) {
                                MarketDataUtils.needRtFlag = true;
                                MarketDataUtils.getState().setSymbol(currentCode);
                                requestCodeInfo();
                            }
                        }
                        sendDefault = false;
                    }
                } else if (currentMarket == 103) {
                    // SZ switches the default request to contentDlPath; SH keeps contentPath.
                    commandName = RequestCommand.contentDlPath;
                }

                if (sendDefault) {
                    requestQuoteData(commandName, currentCode);
                }
            }
        }
    }

    /**
     * Sends session, code, user, company and level to the code info URL, with level 3 under the
     * bridge flag and 2 without. The state symbol is set before the request is sent. The response
     * fills the shared state cache and notifies a detail child with 104; no error listener is
     * passed.
     */
    private void requestCodeInfo() {
        String codeinfoParams = "sessionId=" + AuthenticationUtils.getSessionId() + "&code=" + currentCode
                + "&userId=" + AppStateHelper.sessionKey + "&company="
                + AppStateHelper.getString(StringRes.companyParam,
                AppStateHelper.langTag) + "&level="
                + (AppBridge.isEnabledFlag() ? "3" : "2");
        MarketDataUtils.getState().setSymbol(currentCode);
        RequestCommand.requestPlain(new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                List responseList = (List) o;
                // An empty list outside demo mode shows the expired message, and parsing still
                // goes on.
                if (!AppStateHelper.isDemoMode() && responseList != null && responseList.size() == 0) {
                    TradeMsgDialog.showExpiredMsg();
                }

                HashMap returnMap = MarketDataUtils.parseTimeAndRecords(responseList);
                // quotecount always updates the app quote mode; a value of "0" while the quote
                // source is "1" also shows the count dialog, but only while this fragment is still
                // added.
                if (returnMap.containsKey("quotecount")) {
                    String quotemode = (String) returnMap.get("quotecount");
                    if (isAdded() && "1".equals(AppStateHelper.getQuoteSource()) && "0".equals(quotemode)) {
                        new QuoteCountDialog(getContext()).show();
                    }
                    AppStateHelper.setQuoteMode(quotemode);
                }
                if (returnMap.containsKey("snapshot")) {
                    // A snapshot of "RTSS" turns the realtime menu flag and the loaded flag on,
                    // any other value turns both off, and without a snapshot key both keep their
                    // values.
                    MarketDataUtils.isNeedRtMenu = "RTSS".equals((String) returnMap.get("snapshot"));
                    MarketDataUtils.getState().setLoaded(MarketDataUtils.isNeedRtMenu);
                }
                MarketDataUtils.getState().getCache().putAll(returnMap);

                if (child instanceof QuoteDetailFragment || child instanceof QuoteDetailListFragment) {
                    child.mHandler.sendMessage(Message.obtain(mHandler, 104));
                }
            }
        }, null, AppStateHelper.getString(StringRes.codeInfoUrl), codeinfoParams);
    }

    /**
     * Requests quote data for one code from the quote URL built with variableName; only onResult
     * acts. A non-empty container is turned store by store through handleQuoteStruct into one map,
     * which is then posted to handleUI; an empty container changes nothing.
     */
    private void requestQuoteData(String variableName, String code) {
        String cacheKey = variableName;
        RequestCommand.requestWithDefaultError(new RefreshContentFragment.CodeListResultCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onCodes(String[] firstCodeFields) {
            }

            @Override
            public void onResult(ItemContainer container) {
                if (container.getCount() > 0) {

                    List<NamedStore> stores = container.getItems();
                    final HashMap bodyData = new HashMap();
                    for (NamedStore store : stores) {
                        handleQuoteStruct(store, bodyData);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleUI(bodyData);
                        }
                    });
                }

            }

        }, AppStateHelper.getString(StringRes.quoteUrl, cacheKey), code, "");
    }

    /**
     * Turns one returned store into display values. Only a store named currentCode adds to
     * outBody; when logged in outside demo mode, the full formatted set from fillDisplayValues
     * also goes into the state cache and, for detail children, into message 102.
     */
    @Override
    public void handleQuoteStruct(NamedStore store, HashMap outBody) {
        String code = store.getName();
        Map finalmap = store.getAttributes();
        if (!TextUtils.isEmpty(code) && code.equals(currentCode)) {
            if (!AppStateHelper.isDemoMode() && AppStateHelper.isLogin) {
                Map temp = new HashMap();
                fillDisplayValues(finalmap, temp);
                MarketDataUtils.getState().getCache().putAll(temp);

                if ((child instanceof QuoteDetailFragment || child instanceof QuoteDetailListFragment) && temp.size() > 0) {
                    Message msg = Message.obtain();
                    msg.obj = temp;
                    msg.what = 102;
                    child.mHandler.sendMessage(msg);
                }
            }

            // US names use the US text picker. The block below handles the name for all other
            // markets.
            if ((currentMarket == 104 || currentMarket == 15) && (finalmap.containsKey("2") || finalmap.containsKey("3") || finalmap.containsKey("4"))) {
                if (finalmap.containsKey("2")) {
                    outBody.put("2", finalmap.get("2"));
                }
                if (finalmap.containsKey("3")) {
                    outBody.put("3", finalmap.get("3"));
                }
                if (finalmap.containsKey("4")) {
                    outBody.put("4", finalmap.get("4"));
                }
                String usName = AppStateHelper.pickUsLocalizedText(
                        finalmap.get("2"),
                        finalmap.get("3"),
                        finalmap.get("4"));
                outBody.put("name", usName);
                if (!TextUtils.isEmpty(usName)) {
                    WatchlistHelper.refreshName(currentCode);
                }
            } else if (finalmap.containsKey("2") || finalmap.containsKey("3") || finalmap.containsKey("4")) {
                if (finalmap.containsKey("2")) {
                    outBody.put("2", finalmap.get("2"));
                }
                if (finalmap.containsKey("3")) {
                    outBody.put("3", finalmap.get("3"));
                }
                if (finalmap.containsKey("4")) {
                    outBody.put("4", finalmap.get("4"));
                }
                String localizedName = AppStateHelper.pickLocalizedText(
                        finalmap.get("2"),
                        finalmap.get("3"),
                        finalmap.get("4"));
                outBody.put("name", localizedName);
                // Outside US the watchlist name is refreshed even when the picked name is empty,
                // as long as the code kind is known.
                if (!TextUtils.isEmpty(localizedName) || AppStateHelper.getCodeKind(currentCode) != -1) {
                    WatchlistHelper.refreshName(currentCode);
                }
            }
            if (finalmap.containsKey("319")) {
                outBody.put("type", MarketDataUtils.getMapString(finalmap, "319"));
            }
            if (finalmap.containsKey("437")) {
                outBody.put("437", MarketDataUtils.getMapString(finalmap, "437"));
            }
            if (finalmap.containsKey("438")) {
                outBody.put("438", MarketDataUtils.getMapString(finalmap, "438"));
            }
            if (finalmap.containsKey("315")) {
                // Field 315 becomes the reminder that handleUI puts in front of the name.
                outBody.put("reminder", MarketDataUtils.trimStatusSuffix(finalmap));
            }
            if (finalmap.containsKey("320")) {
                // The static announcement is updated here too, as quoteCallback does for US data.
                outBody.put("320", announcement = MarketDataUtils.getMapString(finalmap, "320"));
            }
            if (finalmap.containsKey("34")) {
                outBody.put("34", StringUtil.formatPrice(finalmap.get("34"), decimalPlaces));
            }
            if (finalmap.containsKey("40")) {
                outBody.put("40", StringUtil.formatChange(finalmap.get("40"), decimalPlaces, true));
            }
            if (finalmap.containsKey("36")) {
                outBody.put("36", StringUtil.formatPercent(finalmap.get("36"), 2, true));
            }
            if (finalmap.containsKey("49")) {
                prevClose = StringUtil.formatPrice(finalmap.get("49"), decimalPlaces);
            }
            // isNeedRefresh records whether outBody, which may already hold values from earlier
            // stores, is non-empty.
            isNeedRefresh = !outBody.isEmpty();
        }
        // This step runs for every store, matching or not: when logged in outside demo mode and
        // without US enabled, outBody is merged into the state cache and 107 asks for a header
        // redraw from that cache.
        if (!AppStateHelper.isDemoMode() && AppStateHelper.isLogin && !AccountState.isUsEnabled()) {
            MarketDataUtils.getState().getCache().putAll(outBody);
            mHandler.sendEmptyMessage(107);
        }
    }

    /**
     * Copies fields from map into m2, turning most of them into strings with fixed decimals:
     * prices to 3 places, many ratios and percentages to 2. For fields checked against null, a
     * present key with a null value becomes an empty string. Which fields are formatted depends on
     * currentMarket (0 against the rest), high-risk codes, warrant type 1, and whether 525 or 435
     * is non-empty.
     */
    private void fillDisplayValues(Map map, Map m2) {
        if (map.containsKey("223")) {
            m2.put("223", MarketDataUtils.getMapString(map, "223"));
        }
        if (map.containsKey("286")) {
            m2.put("286", MarketDataUtils.getMapString(map, "286"));
        }
        if (map.containsKey("85")) {
            String strGrowth = MarketDataUtils.getMapStringNoParens(map, "85");
            if (!TextUtils.isEmpty(strGrowth)) {
                strGrowth += " ";
            }
            m2.put("85", strGrowth);
        }
        if (map.containsKey("34")) {
            m2.put("34", StringUtil.formatPrice(map.get("34"), 3));
        }
        if (map.containsKey("40")) {
            m2.put("40", StringUtil.formatChange(map.get("40"), 3, true));
        }
        if (map.containsKey("36")) {
            m2.put("36", StringUtil.formatPercent(map.get("36"), 2, true));
        }
        if (map.containsKey("41")) {
            m2.put("41", StringUtil.formatPrice(map.get("41"), 3));
        }
        if (map.containsKey("42")) {
            m2.put("42", StringUtil.formatPrice(map.get("42"), 3));
        }
        if (map.containsKey("54")) {
            m2.put("54", StringUtil.formatPrice(map.get("54"), 3));
        }
        if (map.containsKey("49")) {
            m2.put("49", StringUtil.formatPrice(map.get("49"), 3));
        }
        if (map.containsKey("9")) {
            m2.put("9", StringUtil.formatPrice(map.get("9"), 3));
        }
        if (map.containsKey("10")) {
            m2.put("10", StringUtil.formatPrice(map.get("10"), 3));
        }
        if (map.containsKey("11")) {
            m2.put("11", StringUtil.formatPrice(map.get("11"), 3));
        }
        if (map.containsKey("12")) {
            m2.put("12", StringUtil.formatPrice(map.get("12"), 3));
        }
        if (map.containsKey("53")) {
            m2.put("53", StringUtil.formatPrice(map.get("53"), 3));
        }
        if (map.containsKey("52")) {
            m2.put("52", StringUtil.formatPrice(map.get("52"), 3));
        }
        if (map.containsKey("37")) {
            m2.put("37", map.get("37") == null ? "" : StringUtil.formatAmount(StringUtil.toLong(map.get("37")), 2));
        }
        if (map.containsKey("38")) {
            m2.put("38", StringUtil.formatTurnover(StringUtil.toLong(map.get("38")), 2));
        }
        // wholevwap divides field 37 by field 38 and is skipped when either converts to null or 38
        // is 0. Example: 37 = 1500 and 38 = 100 give 15.0, formatted to 3 places.
        if (map.containsKey("38") && map.containsKey("37")) {
            Long vol = StringUtil.toLong(map.get("37"));
            Long to = StringUtil.toLong(map.get("38"));
            if (vol != null && to != null && to != 0) {
                m2.put("wholevwap", StringUtil.formatNumber(vol / (to * 1.0), 3));
            }
        }
        if (map.containsKey("39")) {
            m2.put("39", map.get("39") == null ? "" : MarketDataUtils.getMapString(map, "39"));
        }
        if (map.containsKey("84")) {
            m2.put("84", map.get("84") == null ? "" : MarketDataUtils.getMapString(map, "84"));
        }
        // Field 86 accepts | or / as separator and swaps the two parts. Example: "1.5|2.0" becomes
        // the formatted 2.0, a slash and the formatted 1.5; a single part gets a leading slash; a
        // null value gives ""; three or more parts keep the text with | replaced by /.
        if (map.containsKey("86")) {
            String ask = "";
            if (map.get("86") != null) {
                ask = MarketDataUtils.getMapString(map, "86");
                ask = ask.replace("|", "/");
                String[] temp = ask.split("/");
                if (temp.length == 2) {
                    ask = StringUtil.formatNumber(temp[1], 3) + "/" + StringUtil.formatNumber(temp[0], 3);
                } else if (temp.length == 1) {
                    ask = "/" + StringUtil.formatNumber(temp[0], 3);
                }
            }

            m2.put("86", ask);
        }
        // Market 0 gets the set below; every other market number, SH, SZ and US included, goes to
        // the else branch.
        if (currentMarket == 0) {
            if (map.containsKey("227")) {
                m2.put("227", MarketDataUtils.getMapString(map, "227"));
            }
            if (map.containsKey("78")) {
                m2.put("78", MarketDataUtils.getMapString(map, "78"));
            }
            if (map.containsKey("420")) {
                m2.put("420", MarketDataUtils.getMapString(map, "420"));
            }
            if (map.containsKey("18")) {
                m2.put("18", map.get("18") == null ? "" : StringUtil.formatAmount((Double) map.get("18"), 2));
            }
            if (map.containsKey("418")) {
                m2.put("418", map.get("418") == null ? "" : StringUtil.formatNumber(map.get("418"), 3));
            }
            if (map.containsKey("419")) {
                m2.put("419", MarketDataUtils.getMapString(map, "419"));
            }
            if (map.containsKey("5")) {
                m2.put("5", map.get("5") == null ? "" : StringUtil.formatNumber(map.get("5"), 3));
            }
            if (map.containsKey("6")) {
                m2.put("6", map.get("6") == null ? "" : StringUtil.formatNumber(map.get("6"), 3));
            }
            if (map.containsKey("7")) {
                m2.put("7", map.get("7") == null ? "" : StringUtil.formatNumber(map.get("7"), 3));
            }
            if (map.containsKey("8")) {
                m2.put("8", map.get("8") == null ? "" : StringUtil.formatNumber(map.get("8"), 3));
            }
            if (map.containsKey("55")) {
                m2.put("55", map.get("55") == null ? "" : StringUtil.formatNumber(map.get("55"), 2) + "%");
            }
            if (map.containsKey("56")) {
                m2.put("56", map.get("56") == null ? "" : StringUtil.formatNumber(map.get("56"), 2) + "%");
            }
            if (map.containsKey("210")) {
                String value = MarketDataUtils.getMapString(map, "210");
                m2.put("210", !TextUtils.isEmpty(value) ? value + " " : value);
            }
            if (map.containsKey("289")) {
                m2.put("289", StringUtil.formatPrice(map.get("289"), 3));
            }
            if (map.containsKey("421")) {
                m2.put("421", map.get("421") == null ? "" : StringUtil.formatSigned(map.get("421"), 2, true) + "%");
            }
            if (map.containsKey("436")) {
                m2.put("436", map.get("436") == null ? "" : StringUtil.formatNumber(map.get("436"), 2));
            }
            if (map.containsKey("43")) {
                m2.put("43", map.get("43") == null ? "" : StringUtil.formatNumber(map.get("43"), 2));
            }
            if (map.containsKey("57")) {
                m2.put("57", map.get("57") == null ? "" : StringUtil.formatNumber(map.get("57"), 2));
            }
            if (map.containsKey("209")) {
                m2.put("209", StringUtil.formatPrice(map.get("209"), 3));
            }
            if (map.containsKey("44")) {
                m2.put("44", map.get("44") == null ? "" : StringUtil.formatNumber(map.get("44"), 3));
            }
            if (map.containsKey("91")) {
                m2.put("91", map.get("91") == null ? "" : "(" + StringUtil.formatSigned(map.get("91"), 2, true) + "%)");
            }
            if (map.containsKey("90")) {
                m2.put("90", StringUtil.formatPrice(map.get("90"), 3));
            }
        } else {
            if (map.containsKey("75")) {
                m2.put("75", map.get("75") == null ? "" : StringUtil.formatAmount((Long) map.get("75"), 2));
            }
            if (map.containsKey("76")) {
                m2.put("76", map.get("76") == null ? "" : StringUtil.formatNumber(map.get("76"), 2) + "%");
            }
            if (map.containsKey("22")) {
                m2.put("22", map.get("22") == null ? "" : StringUtil.formatNumber(map.get("22"), 0));
            }
            if (map.containsKey("80")) {
                m2.put("80", map.get("80") == null ? "" : map.get("80").toString());
            }
            if (map.containsKey("70")) {
                m2.put("70", map.get("70") == null ? "" : map.get("70").toString());
            }
            if (map.containsKey("21")) {
                m2.put("21", map.get("21") == null ? "" : map.get("21").toString());
            }
            if (map.containsKey("417")) {
                m2.put("417", map.get("417") == null ? "" : StringUtil.formatNumber(map.get("417"), 3));
            }
            if (map.containsKey("5")) {
                m2.put("5", map.get("5") == null ? "" : StringUtil.formatNumber(map.get("5"), 3));
            }
            if (map.containsKey("6")) {
                m2.put("6", map.get("6") == null ? "" : StringUtil.formatNumber(map.get("6"), 3));
            }
            if (map.containsKey("7")) {
                m2.put("7", map.get("7") == null ? "" : StringUtil.formatNumber(map.get("7"), 3));
            }
            // High-risk codes get their own fields instead of 20, 79 and the warrant-type fields.
            if (DataLoadScreen.isHighRiskCode(currentCode)) {
                if (map.containsKey("495")) {
                    m2.put("495", StringUtil.formatNumber(map.get("495"), 3));
                }
                if (map.containsKey("494")) {
                    m2.put("494", StringUtil.formatNumber(map.get("494"), 3));
                }
                if (map.containsKey("499") && map.get("499") != null) {
                    m2.put("499", map.get("499"));
                }
                if (map.containsKey("500")) {
                    m2.put("500", StringUtil.formatPercent(map.get("500"), 2, false));
                }
                if (map.containsKey("501") && map.get("501") != null) {
                    m2.put("501", map.get("501"));
                }
                if (map.containsKey("502")) {
                    m2.put("502", StringUtil.formatPercent(map.get("502"), 2, false));
                }
                if (map.containsKey("503")) {
                    // A 503 of exactly 0.0 becomes "0"; a value that is not a Double is compared
                    // as -1.0 and so goes to formatRate.
                    double compare = map.get("503") instanceof Double ? ((Double) map.get("503")).doubleValue() : -1.0;
                    m2.put("503", compare == 0.0 ? "0" : StringUtil.formatRate(map.get("503"), 2, false, false));
                }
                if (map.containsKey("498")) {
                    m2.put("498", StringUtil.formatRate(map.get("498"), 2, false, false));
                }
                if (map.containsKey("504")) {
                    m2.put("504", MarketDataUtils.getMapString(map, "504"));
                }
                if (map.containsKey("505")) {
                    m2.put("505", StringUtil.formatNumber(map.get("505"), 3));
                }
            } else {
                if (map.containsKey("20")) {
                    m2.put("20", map.get("20") == null ? "" : StringUtil.formatNumber(map.get("20"), 3));
                }
                if (map.containsKey("79")) {
                    m2.put("79", map.get("79") == null ? "" : StringUtil.formatSigned(map.get("79"), 2, true) + "%");
                }
                // Warrant type 1 (currentMarket 1) gets 64, 200, 66 and 68; other markets in this
                // branch get 28, 203, 202, 67 and 234.
                if (1 == currentMarket) {
                    if (map.containsKey("64")) {
                        m2.put("64", map.get("64") == null ? "" : StringUtil.formatNumber(map.get("64"), 2) + "%");
                    }
                    if (map.containsKey("200")) {
                        m2.put("200", map.get("200") == null ? "" : StringUtil.formatSigned(map.get("200"), 2, true) + "%");
                    }
                    if (map.containsKey("66")) {
                        m2.put("66", map.get("66") == null ? "" : StringUtil.formatSigned(map.get("66"), 3, true));
                    }
                    if (map.containsKey("68")) {
                        m2.put("68", map.get("68") == null ? "" : StringUtil.formatNumber(map.get("68"), 3));
                    }
                } else {
                    if (map.containsKey("28")) {
                        m2.put("28", map.get("28") == null ? "" : StringUtil.formatNumber(map.get("28"), 3));
                    }
                    if (map.containsKey("203")) {
                        m2.put("203", map.get("203") == null ? "" : StringUtil.formatNumber(map.get("203"), 3));
                    }
                    if (map.containsKey("202")) {
                        m2.put("202", map.get("202") == null ? "" : StringUtil.formatSigned(map.get("202"), 2, true) + "%");
                    }
                    if (map.containsKey("67")) {
                        m2.put("67", map.get("67") == null ? "" : StringUtil.formatNumber(map.get("67"), 3));
                    }
                    if (map.containsKey("234")) {
                        m2.put("234", MarketDataUtils.getMapString(map, "234"));
                    }
                }
            }
        }
        // Fields 88, 400 and 422 are passed on as objects, cast to their types, not formatted.
        if (map.containsKey("88")) {
            m2.put("88", (Job) map.get("88"));
        }
        if (map.containsKey("400")) {
            m2.put("400", (Job) map.get("400"));
        }
        // brockvwap is 401 divided by 402, both parsed from their string form, only when both keys
        // are present with non-null, non-empty values.
        if (map.containsKey("401") && map.containsKey("402") && map.get("402") != null && !map.get("402").equals("") && map.get("401") != null && !map.get("401").equals("")) {
            m2.put("brockvwap", StringUtil.formatNumber((Double.valueOf(map.get("401").toString()) / Double.valueOf(map.get("402").toString())), 3));
        }
        if (map.containsKey("422")) {
            m2.put("422", (DefaultFeedSource) map.get("422"));
        }
        String valid525 = "";
        if (map.containsKey("525")) {
            valid525 = MarketDataUtils.getMapString(map, "525");
            m2.put("525", valid525);
        }

        // Fields 526 to 530, 427 and 428 are formatted only when 525 is non-empty. The 435 block
        // below formats 424 to 428 under the same rule, and when both apply its 427 and 428
        // replace the values written here with the same formatting.
        if (!StringUtil.isNullOrEmpty(valid525)) {
            if (map.containsKey("526")) {
                m2.put("526", StringUtil.formatPrice(map.get("526"), 3));
            }
            if (map.containsKey("528")) {
                m2.put("528", StringUtil.formatPrice(map.get("528"), 3));
            }

            if (map.containsKey("527")) {
                m2.put("527", StringUtil.formatPrice(map.get("527"), 3));
            }
            if (map.containsKey("530")) {
                m2.put("530", StringUtil.formatPrice(map.get("530"), 3));
            }

            if (map.containsKey("529")) {
                m2.put("529", StringUtil.formatPrice(map.get("529"), 3));
            }
            if (map.containsKey("427")) {
                m2.put("427", MarketDataUtils.getMapString(map, "427"));
            }
            if (map.containsKey("428")) {
                m2.put("428",
                        map.get("428") == null ? "" : StringUtil.formatAmount((Long) map.get("428"), 3));
            }
        }

        String validSzs435 = "";
        if (map.containsKey("435")) {
            validSzs435 = MarketDataUtils.getMapString(map, "435");
            m2.put("435", validSzs435);
        }
        if (!StringUtil.isNullOrEmpty(validSzs435)) {
            if (map.containsKey("424")) {
                m2.put("424", StringUtil.formatPrice(map.get("424"), 3));
            }

            if (map.containsKey("425")) {
                m2.put("425", StringUtil.formatPrice(map.get("425"), 3));
            }
            if (map.containsKey("426")) {
                m2.put("426", StringUtil.formatPrice(map.get("426"), 3));
            }
            if (map.containsKey("427")) {
                m2.put("427", MarketDataUtils.getMapString(map, "427"));
            }
            if (map.containsKey("428")) {
                m2.put("428", map.get("428") != null ? StringUtil.formatAmount((Long) map.get("428"), 3) : "");
            }
        }

        // copy every raw field that has no formatted value yet
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            // Running last, this leaves formatted entries in place and fills in only keys no rule
            // above wrote, so m2 ends with every key of map.
            if (!m2.containsKey(entry.getKey())) {
                m2.put((String) entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Registered on the pager in initViews; keeps the global scrolling flag and the selected tab
     * in step with the pager.
     */
    public class QuotePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            // isScrolling stays set while the pager is dragged or settling. At idle it is cleared
            // and pending batched quote work is flushed.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                AppStateHelper.isScrolling = false;
                QuoteBatchProcessor.flushPending();
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                AppStateHelper.isScrolling = true;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                AppStateHelper.isScrolling = true;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
            // The new page becomes child before the buttons and the panel are updated, because
            // updatePanelVisibility reads child.
            selectTab(pos);
            updateTabVisibility(pos);
            updatePanelVisibility();
        }
    }

    /**
     * Switches to the fragment at {@code index} and updates {@link #child} accordingly.
     */
    public void selectTab(int index) {
        // An index at or past the number of built pages is ignored, which covers layout positions
        // for pages that buildTabs did not create.
        if (index >= childFragments.size()) {
            return;
        }
        child = (RefreshContentFragment) childFragments.get(index);
        currentTabIndex = index;
        tabStrip.setCurrentItem(index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tab flag tables are built once per fragment instance, before any view exists.
        initTabLayouts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root view gets no layout params from the container;
        // initViews then finds every header view in this root.
        rootView = inflater.inflate(ResIds.quoteFragment, null);
        initViews();
        // The observer is bound to the view's lifecycle. true hides the quote panel, false
        // shows it.
        EventBus.getInstance().getChannel("quote_panel_change", Boolean.class).observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (quotePanelLayout == null) {
                    return;
                }
                // Same VISIBLE and GONE rule as updatePanelVisibility, but driven by the broadcast
                // value instead of by the current child.
                if (quotePanelLayout.getVisibility() == View.VISIBLE && aBoolean) {
                    quotePanelLayout.setVisibility(View.GONE);
                }
                if (quotePanelLayout.getVisibility() == View.GONE && !aBoolean) {
                    quotePanelLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        return rootView;
    }

    protected void initViews() {
        // Reads the three header colors from the host activity theme, using black for a missing
        // attribute, and recycles the TypedArray afterwards.
        TypedArray typedArray = AppStateHelper.hostActivity.obtainStyledAttributes(new int[]{
                AttrRes.headerColor, AttrRes.headerColorAShare, AttrRes.headerColorUs
        });
        primaryColor = typedArray.getColor(0, Color.BLACK);
        secondaryColor = typedArray.getColor(1, Color.BLACK);
        tertiaryColor = typedArray.getColor(2, Color.BLACK);
        typedArray.recycle();

        headerView = rootView.findViewById(IdRes.header);
        // headerHeight is read in a posted runnable because a view reports height 0 until it has
        // been laid out; updateHeaderLayout uses the value, doubled for SH, SZ and US codes.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                headerHeight = headerView.getHeight();
            }
        });

        // header
        headerBar = (LinearLayout) rootView.findViewById(IdRes.headerBar);
        AppStateHelper.setViewSize(headerBar, -1, 32);

        // popupbarlayout
        popupBarLayout = (LinearLayout) rootView.findViewById(IdRes.popupBar);
        popupBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStateHelper.activeFragment.showPopupBar(true);
            }
        });

        quotePanelLayout = (LinearLayout) rootView.findViewById(IdRes.quotePanel);
        // The quote panel starts hidden; the page change listener and the quote_panel_change
        // channel show it later.
        quotePanelLayout.setVisibility(View.GONE);

        priceText = (TransTextView) rootView.findViewById(IdRes.price);
        changeText = (TransTextView) rootView.findViewById(IdRes.change);
        volumeText = (TransTextView) rootView.findViewById(IdRes.changePercent);

        arrowIcon = (ImageView) rootView.findViewById(IdRes.arrow);
        AppStateHelper.setViewSize(arrowIcon, 13, 11);

        priceText.setTextSize(15);
        changeText.setTextSize(15);
        volumeText.setTextSize(15);

        tabStrip = (TabPagerStrip) rootView.findViewById(IdRes.tabStrip);

        viewPager = (ViewPager) rootView.findViewById(IdRes.viewPager);
        // The adapter is built over childFragments, which buildTabs refills before setupTabs calls
        // notifyDataSetChanged.
        pageAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), childFragments);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(new QuotePageChangeListener());

        stockCodeText = (TransTextView) rootView.findViewById(IdRes.stockCode);
        stockNameText = (TransTextView) rootView.findViewById(IdRes.stockName);
        secondTypeIcon = (ImageView) rootView.findViewById(IdRes.secondTypeIcon);
        typeIcon = (ImageView) rootView.findViewById(IdRes.typeIcon);
        marketLabelText = (TransTextView) rootView.findViewById(IdRes.marketLabel);

        currentTabIndex = 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting to -1 makes the next startMyTimer always see a market change and build tabs
        // for the new view, since -1 >> 1 is -1 and no real index falls in that group; any open
        // popup is then dismissed.
        marketTypeIndex = -1;
        if (tooltipPopup != null && tooltipPopup.isShowing()) {
            tooltipPopup.dismiss();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (optionsPopupHelper != null && optionsPopupHelper.isShowing()) {
            optionsPopupHelper.dismiss();
        }
    }

}
