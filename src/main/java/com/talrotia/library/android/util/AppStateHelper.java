package com.talrotia.library.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;

import app.res.AttrRes;
import app.res.DrawableIds;
import app.ui.OrientationWatcher;

import callback.ActionListener;
import callback.AppRepository;
import callback.DataManager;
import callback.NavCallback;
import callback.PopupController;
import callback.PushListener;
import callback.QuoteHandler;
import callback.ServicesCallback;
import callback.SpeechCallback;
import callback.StatusCallback;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabbedQuoteFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.talrotia.library.volley.Response;

import market.PriceDepthItem;

import app.quote.QuoteRecord;

import network.ResponseError;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The process-wide state of the app and the small helpers every screen uses: the application and
 * host activity, the screen size and scale, the login and session values, the registered app
 * callbacks, the active fragments, resources, colours, text sizes and toasts.
 *
 * <p>AppSession is the same holder under a second name (it extends this class), so a value set
 * through one name is read through the other.
 */
public class AppStateHelper {

    private static final String TAG = "AppStateHelper";
    private static final String PREFS_ALL = "all";

    // ---- context, resources, activities ----

    public static Context appContext;
    public static Resources appResources;
    /** The activity in front (MainActivity, or ChartActivity while it shows). */
    public static FragmentActivity hostActivity;
    /** The main activity, once it has started. */
    public static FragmentActivity mainActivity;

    // ---- screen ----

    /** Screen width in pixels (the shorter side). */
    public static int screenWidth;
    /** Screen height in pixels (the longer side). */
    public static int screenHeight;
    /** Display density (pixels per dp). */
    public static float densityMultiplier = 1f;
    /** Resize factor of text and views against the reference size. */
    public static float densityScale = 1f;
    /** Height in dp of a one-line bar (badges, headers). */
    public static float textSizeSp = 20f;
    public static boolean isWideLayout;
    public static boolean isCustomLayout;
    /** True while the screen shows in landscape (the chart's full-screen mode). */
    public static boolean isLandscape;
    public static int layoutType;

    // ---- login and session ----

    public static boolean isLogin;
    public static boolean isLoggedOut = true;
    public static boolean isPendingLogin;
    public static boolean otpShowing;
    public static String userId = "";
    public static String validatedUid;
    public static String sessionKey = "";
    public static String companyCode = "";
    public static String langTag = "";
    /** Quote token of the logged-in user. */
    public static String userQuoteToken;
    /** Quote token of the guest, fetched at start-up. */
    public static String guestQuoteToken;
    /** The quote price type ("D" delayed, "R" real-time, ...) or country code. */
    public static String priceType = "D";
    public static String snapshotMode = "D";
    /** The number of real-time quotes the user may take ("0" for none). */
    public static String quoteSource = "0";
    public static String dataUrl = "";
    public static String serverPath = "";
    public static String hostTemplate = "[DOMAIN].trade.example";
    public static String epId = "";
    public static String deviceId = "";
    public static String version = "";
    public static String extraTag = "";
    public static String newsIdKey = "collectedIds";
    public static String zeroDpSuffix = ".0";
    public static boolean isFirstRun;
    public static boolean isRunning;
    public static boolean isRefreshFailed;
    public static boolean isPushEnabled = true;
    public static boolean inChatPage;
    public static boolean isHidden;
    public static boolean futuresEnabled;
    public static boolean showExtraMenus;
    public static boolean fromNavigation;

    // ---- screens and their state ----

    public static BaseFragment activeFragment;
    public static BaseFragment primaryFragment;
    public static BaseFragment currentFragment;
    private static RefreshContentFragment refreshFragment;
    private static Fragment secondaryFragment;
    /** The stock code of the quote shown (its chart opens with this code). */
    public static String chartCode = "";
    public static String quoteCode;
    public static String secondaryQuoteCode;
    private static String activeCode = "";
    private static String secondaryCode = "";
    public static int marketIndex = -1;
    public static int pageSize = 20;
    public static int pendingTabIndex;
    private static int pendingMenuId = -1;
    public static boolean isEditMode;
    public static boolean isEditPending;
    public static boolean lockPageChange;
    public static boolean isScrolling;
    public static boolean quotePanelEnabled = true;
    public static boolean refreshingQuotes;
    /** True while a finger is on a paging view; quote batches wait until it lifts. */
    public static boolean isPagerTouched;
    public static boolean isAnimated;
    private static boolean switching;
    private static boolean refreshPending;
    private static boolean demoMode;
    private static String refreshData;
    private static String launchName;

    // ---- push ----

    public static String pushContent;
    public static String pendingPushCode;
    public static String jumpTypeId;
    private static String jumpCode;
    private static String jumpRefId;
    private static String newsRefId;
    private static String newsMessage;
    private static String newsLang;

    // ---- shared collections and workers ----

    public static final Object syncLock = new Object();
    public static final Set<String> uniqueCodes = Collections.synchronizedSet(new HashSet<String>());
    public static final Map<String, String> fieldMap = new HashMap<>();
    public static final ArrayList recentList = new ArrayList();
    public static final List recentItems = new ArrayList();
    public static final List<String> pendingItems = new ArrayList<>();
    public static Vector pendingSymbols;
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    public static final ExecutorService workerPool = Executors.newFixedThreadPool(4);
    public static ExecutorService singleWorker = Executors.newSingleThreadExecutor();
    private static final Map<String, QuoteRecord> quoteCache = new HashMap<>();
    private static final Map<String, String> symbolAliases = new HashMap<>();
    private static final Map<String, String> marketNames = new HashMap<>();
    private static final Map<String, String> codeNames = new HashMap<>();
    private static final MutableLiveData<Boolean> loginState = new MutableLiveData<>();

    // ---- app callbacks (registered by the activities) ----

    private static ServicesCallback actionHandler;
    private static ActionListener actionListener;
    private static QuoteHandler quoteHandler;
    private static PushListener navigator;
    private static DataManager dataManager;
    private static OrientationWatcher orientationListener;
    private static SpeechCallback voiceCallback;
    private static NavCallback navCallback;
    private static StatusCallback statusCallback;
    private static AppRepository repository;
    private static PopupController popupController;
    private static boolean refreshIconShown = true;
    private static final Map<String, List<Fragment>> topicListeners = new HashMap<>();

    // =============================================================================================
    // Activities and callbacks
    // =============================================================================================

    public static void setHostActivity(FragmentActivity activity) {
        hostActivity = activity;
        if (activity != null && appContext == null) {
            appContext = activity.getApplicationContext();
            appResources = activity.getResources();
        }
    }

    /** Makes the fragment's activity the host (a pager creating pages for another activity). */
    public static void setFragmentActivity(Fragment fragment, FragmentActivity activity) {
        if (fragment != null && fragment.getActivity() != null) {
            hostActivity = fragment.getActivity();
        } else if (activity != null) {
            hostActivity = activity;
        }
    }

    /**
     * Registers the app's services callback. An object that also serves as the navigation, status,
     * repository or push host is registered for those roles as well.
     */
    public static void setActionHandler(ServicesCallback handler) {
        actionHandler = handler;
        registerRoles(handler);
    }

    private static void registerRoles(Object host) {
        if (host instanceof NavCallback) navCallback = (NavCallback) host;
        if (host instanceof StatusCallback) statusCallback = (StatusCallback) host;
        if (host instanceof AppRepository) repository = (AppRepository) host;
        if (host instanceof PushListener) navigator = (PushListener) host;
        if (host instanceof QuoteHandler) quoteHandler = (QuoteHandler) host;
    }

    public static ServicesCallback getActionHandler() {
        return actionHandler;
    }

    public static ServicesCallback getLoginHelper() {
        return actionHandler;
    }

    public static void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public static ActionListener getActionListener() {
        return actionListener;
    }

    public static void setQuoteHandler(QuoteHandler handler) {
        quoteHandler = handler;
    }

    /**
     * Used while no screen has registered a quote handler: it does what the menu's code
     * keyboard does. The code becomes the default code; the quote (or trade) page now showing
     * takes it directly, and from any other page the app switches to the quote menu (10).
     */
    private static final QuoteHandler DEFAULT_QUOTE_HANDLER = new QuoteHandler() {
        @Override
        public void openQuote(String code, boolean expanded) {
            if (TextUtils.isEmpty(code)) {
                return;
            }
            setDefaultCode(code);
            if (activeFragment instanceof app.quote.QuoteFragment) {
                activeFragment.onCodeInput(code);
            } else {
                ModuleManager.changeMainMenuByChild(10, 0);
            }
        }

        @Override
        public void setExpanded(boolean expanded) {
            // No quote panel to expand or collapse without a registered handler.
        }
    };

    /** The registered quote handler, or the default one described above. */
    public static QuoteHandler getQuoteHandler() {
        return quoteHandler != null ? quoteHandler : DEFAULT_QUOTE_HANDLER;
    }

    public static QuoteHandler getQuoteNavigator() {
        return getQuoteHandler();
    }

    public static QuoteHandler getQuoteOpener() {
        return getQuoteHandler();
    }

    public static QuoteHandler getMainActivity() {
        return getQuoteHandler();
    }

    public static void setNavigator(PushListener listener) {
        navigator = listener;
        registerRoles(listener);
    }

    public static PushListener getNavigator() {
        return navigator;
    }

    public static PushListener getFragmentFactory() {
        return navigator;
    }

    public static void setDataManager(DataManager manager) {
        dataManager = manager;
    }

    public static DataManager getDataManager() {
        return dataManager;
    }

    public static DataManager getLifecycleTracker() {
        return dataManager;
    }

    public static void setOrientationListener(OrientationWatcher listener) {
        orientationListener = listener;
    }

    public static OrientationWatcher getOrientationListener() {
        return orientationListener;
    }

    public static void setVoiceCallback(SpeechCallback callback) {
        voiceCallback = callback;
    }

    public static SpeechCallback getVoiceCallback() {
        return voiceCallback;
    }

    public static void setNavCallback(NavCallback callback) {
        navCallback = callback;
    }

    public static NavCallback getModuleHost() {
        return navCallback;
    }

    public static NavCallback getMainController() {
        return navCallback;
    }

    public static NavCallback getPageManager() {
        return navCallback;
    }

    public static NavCallback getMenuHelper() {
        return navCallback;
    }

    public static NavCallback getHostHandler() {
        return navCallback;
    }

    public static NavCallback getChildHolder() {
        return navCallback;
    }

    public static void setStatusCallback(StatusCallback callback) {
        statusCallback = callback;
    }

    public static StatusCallback getStateHandlerBase() {
        return statusCallback;
    }

    public static void setRepository(AppRepository appRepository) {
        repository = appRepository;
    }

    public static AppRepository getRepository() {
        return repository;
    }

    public static AppRepository getStateHandlerRaw() {
        return repository;
    }

    public static void setPopupController(PopupController controller) {
        popupController = controller;
    }

    public static PopupController getPopupController() {
        return popupController;
    }

    /** The tabbed quote screen that takes market and refresh requests from MainHelper. */
    public static TabbedQuoteFragment quoteProvider;

    public static void setQuoteProvider(TabbedQuoteFragment provider) {
        quoteProvider = provider;
    }

    public static TabbedQuoteFragment getQuoteProvider() {
        return quoteProvider;
    }

    // =============================================================================================
    // Fragments
    // =============================================================================================

    public static void setCurrentFragment(BaseFragment fragment) {
        currentFragment = fragment;
    }

    public static BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    public static void setRefreshFragment(RefreshContentFragment fragment) {
        refreshFragment = fragment;
    }

    public static RefreshContentFragment getLiveFragment() {
        return refreshFragment;
    }

    public static void setSecondaryFragment(Fragment fragment) {
        secondaryFragment = fragment;
    }

    public static Fragment getSecondaryFragment() {
        return secondaryFragment;
    }

    /** Puts child into the parent's container, replacing what it held. */
    public static void replaceChildFragment(Fragment parent, int containerId, Fragment child) {
        if (parent == null || child == null || !parent.isAdded()) {
            return;
        }
        parent.getChildFragmentManager().beginTransaction().replace(containerId, child).commitAllowingStateLoss();
    }

    /** Removes child from the parent, when it was added there. */
    public static void removeChildFragment(Fragment parent, Fragment child) {
        if (parent == null || child == null || !parent.isAdded() || !child.isAdded()) {
            return;
        }
        FragmentManager fm = parent.getChildFragmentManager();
        if (fm.getFragments().contains(child)) {
            fm.beginTransaction().remove(child).commitAllowingStateLoss();
        }
    }

    /** Puts fragment into the activity's container, replacing what it held. */
    public static void replaceFragment(FragmentActivity activity, int containerId, Fragment fragment) {
        if (activity == null || fragment == null) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /** Puts newFragment into the parent fragment's container. */
    public static void replaceFragment(Fragment parent, int containerId, Fragment newFragment) {
        replaceChildFragment(parent, containerId, newFragment);
    }

    public static void addFragment(FragmentActivity activity, int containerId, Fragment fragment) {
        if (activity == null || fragment == null) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * Takes the child second out of first, as its callers close a detail screen or drop the index bar
     * (TradeMainFragment.showMainContent/showMainFromDetail/onDestroyView, FundIOFragment.hideChildContent).
     */
    public static void swapFragments(Fragment first, Fragment second) {
        removeChildFragment(first, second);
    }

    /** Detaches and attaches the fragment so its view is built again. */
    public static void remakeFragment(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        fragment.getParentFragmentManager().beginTransaction().detach(fragment).commitNowAllowingStateLoss();
        fragment.getParentFragmentManager().beginTransaction().attach(fragment).commitAllowingStateLoss();
    }

    public static void clearFragmentArguments(Fragment fragment) {
        if (fragment != null && fragment.getArguments() != null) {
            fragment.getArguments().clear();
        }
    }

    /**
     * Registers the fragment for a topic's updates ("portfolio", "tradeUpdate") while it lives;
     * showFragment drops it again.
     */
    public static void showMenuFragment(String topic, Fragment fragment) {
        synchronized (topicListeners) {
            List<Fragment> list = topicListeners.get(topic);
            if (list == null) {
                list = new ArrayList<>();
                topicListeners.put(topic, list);
            }
            if (!list.contains(fragment)) list.add(fragment);
        }
    }

    public static void showFragment(String topic, Fragment fragment) {
        synchronized (topicListeners) {
            List<Fragment> list = topicListeners.get(topic);
            if (list != null) list.remove(fragment);
        }
    }

    /** The fragments registered for a topic. */
    public static List<Fragment> getTopicListeners(String topic) {
        synchronized (topicListeners) {
            List<Fragment> list = topicListeners.get(topic);
            return list == null ? new ArrayList<Fragment>() : new ArrayList<>(list);
        }
    }

    /** Opens menu mode, remembering the screen name asked for. */
    public static void switchToFragment(int mode, String name, boolean tag) {
        launchName = name;
        ModuleManager.changeMainMenu(mode);
    }

    public static void navigateMenu(int index) {
        ModuleManager.changeMainMenu(index);
    }

    /** Whether the home screens show the manual-refresh icon. */
    public static void showHomeFragment(boolean showRefresh) {
        refreshIconShown = showRefresh;
    }

    public static void refreshUpdateIcon(boolean show) {
        refreshIconShown = show;
    }

    public static boolean isRefreshIconShown() {
        return refreshIconShown;
    }

    public static int getPendingMenuId() {
        return pendingMenuId;
    }

    public static void setPendingMenuId(int menuId) {
        pendingMenuId = menuId;
    }

    public static void setPageSize(int size) {
        pageSize = size;
    }

    // =============================================================================================
    // Codes and quotes
    // =============================================================================================

    /** Sets the stock code the quote screens show. */
    public static void setDefaultCode(String code) {
        activeCode = code == null ? "" : code;
        quoteCode = activeCode;
    }

    public static String getActiveCode() {
        return activeCode;
    }

    public static void setSecondaryCode(String code) {
        secondaryCode = code == null ? "" : code;
        secondaryQuoteCode = secondaryCode;
    }

    public static String getSecondaryCode() {
        return secondaryCode;
    }

    /** The quote token: the user's when logged in, else the guest's. */
    public static String getDefaultQuoteCode() {
        return isLogin && !TextUtils.isEmpty(userQuoteToken) ? userQuoteToken : (guestQuoteToken == null ? "" : guestQuoteToken);
    }

    public static String getQuoteCode() {
        return getDefaultQuoteCode();
    }

    /** The quote token as stored, null when none was fetched. */
    public static String getQuoteCodeRaw() {
        return isLogin && userQuoteToken != null ? userQuoteToken : guestQuoteToken;
    }

    public static String getAccountId() {
        return userId;
    }

    public static String getGuestAccountId() {
        return getGuestId();
    }

    /** The guest's id: the device id under the company code. */
    public static String getGuestId() {
        return companyCode + "_" + deviceId;
    }

    /**
     * The kind of a stock code: 0 Hong Kong, 1 Shanghai, 2 Shenzhen, 3 US, -1 not a code.
     */
    public static int getCodeKind(String code) {
        if (TextUtils.isEmpty(code)) return -1;
        if (DataLoadScreen.isUsCode(code)) return 3;
        String digits = code.replaceFirst("^(SH|SZ|A)\\.", "");
        if (code.startsWith("SH.") || digits.length() == 6 && digits.matches("^6\\d{5}$")) return 1;
        if (code.startsWith("SZ.") || digits.length() == 6 && digits.matches("^[03]\\d{5}$")) return 2;
        if (digits.matches("^\\d{1,5}$")) return 0;
        return -1;
    }

    public static int getMarketType(String code) {
        return getCodeKind(code);
    }

    /** A code can flash and trade when it is a known kind. */
    public static boolean isTradeable(String code) {
        return getCodeKind(code) != -1;
    }

    public static QuoteRecord getQuoteCache(String code) {
        synchronized (quoteCache) {
            return quoteCache.get(code);
        }
    }

    /** Keeps the latest quote of each code, for the order tickets. */
    public static void addQuoteItems(List records) {
        if (records == null) return;
        synchronized (quoteCache) {
            for (Object o : records) {
                if (o instanceof QuoteRecord) {
                    QuoteRecord r = (QuoteRecord) o;
                    quoteCache.put(r.getCode(), r);
                }
            }
        }
    }

    /** The trading-session table loaded from topic 18, by code. */
    public static Map getSessionConfigs() {
        return DataLoadScreen.getPriceDepthMap();
    }

    /** The trading-session settings of a code, or null when topic 18 has none for it. */
    public static PriceDepthItem getConfigForCode(String code) {
        Map configs = getSessionConfigs();
        Object entry = configs == null ? null : configs.get(code);
        if (entry instanceof Map && !((Map) entry).isEmpty()) {
            return (PriceDepthItem) ((Map) entry).values().iterator().next();
        }
        return entry instanceof PriceDepthItem ? (PriceDepthItem) entry : null;
    }

    /** Adds "code|field" keys to target for each code in codes (quote subscriptions). */
    public static void buildCodeMapping(List codes, boolean replace, Object target) {
        if (codes == null || target == null) return;
        if (target instanceof List) {
            List list = (List) target;
            if (replace) list.clear();
            for (Object c : codes) if (!list.contains(c)) list.add(c);
        } else if (target instanceof String) {
            if (replace) codes.clear();
            if (!codes.contains(target)) codes.add(target);
        }
    }

    /** The latest trading day of each date list (topics 12, 65, 75 and 87_US). */
    public static String getFirstVector() {
        return lastOf(DataLoadScreen.getDateVector());
    }

    public static String getSecondVector() {
        return lastOf(DataLoadScreen.getDateVectorN());
    }

    public static String getThirdVector() {
        return lastOf(DataLoadScreen.getDateVectorX());
    }

    public static String getFourthVector() {
        return lastOf(DataLoadScreen.getDateVectorD());
    }

    private static String lastOf(Vector v) {
        return v == null || v.isEmpty() ? "" : String.valueOf(v.get(v.size() - 1));
    }

    public static String getSymbolAlias(String words) {
        return symbolAliases.get(words == null ? "" : words.trim().toUpperCase(Locale.US));
    }

    public static String getMarketName(String words) {
        return marketNames.get(words == null ? "" : words.trim().toUpperCase(Locale.US));
    }

    /** The code whose name is the given words, or the words themselves when none has it. */
    public static String getCodeName(String words) {
        String code = codeNames.get(words == null ? "" : words.trim().toUpperCase(Locale.US));
        return code != null ? code : words;
    }

    public static void loadSymbolTable(Context context) {
        loadTable(context, "symbol_alias", symbolAliases);
    }

    public static void loadCountryNames(Context context) {
        loadTable(context, "country_names", codeNames);
    }

    public static void loadMarketNames(Context context) {
        loadTable(context, "market_names", marketNames);
    }

    /** Reads "words,value" lines from a raw resource into the map (words upper-cased). */
    private static void loadTable(Context context, String rawName, Map<String, String> into) {
        if (context == null) return;
        int id = context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
        if (id == 0) return;
        String text = readRawText(context, id);
        for (String line : text.split("\n")) {
            int comma = line.indexOf(',');
            if (comma > 0) {
                into.put(line.substring(0, comma).trim().toUpperCase(Locale.US), line.substring(comma + 1).trim());
            }
        }
    }

    public static String readRawText(int rawId) {
        return readRawText(appContext, rawId);
    }

    private static String readRawText(Context context, int rawId) {
        StringBuilder sb = new StringBuilder();
        try (InputStream in = context.getResources().openRawResource(rawId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) sb.append('\n');
                sb.append(line);
            }
        } catch (Exception e) {
            Log.e(TAG, "readRawText " + rawId + ": " + e);
        }
        return sb.toString();
    }

    /** Records a related-stock suffix (language switch) for the next related-stock request. */
    public static void appendRelatedStock(String suffix) {
        extraTag = suffix;
    }

    // =============================================================================================
    // Modes and switches
    // =============================================================================================

    public static boolean isDemoMode() {
        return demoMode;
    }

    public static void setDemoMode(boolean demo) {
        demoMode = demo;
    }

    /** Guests see the default (delayed) layout. */
    public static boolean isDefaultMode() {
        return !isLogin && AccountState.isHkDelayed();
    }

    public static boolean isAlwaysTrue() {
        return true;
    }

    public static boolean isCompactMode() {
        return AccountState.isSmallScreen();
    }

    public static boolean isMqApp() {
        return appContext != null && appContext.getPackageName().contains(".mq");
    }

    public static boolean isFuturesAlwaysShown() {
        return futuresEnabled && isLogin;
    }

    public static boolean isSwitchingFlag() {
        return switching;
    }

    public static void setSwitching(boolean value) {
        switching = value;
    }

    public static boolean isRefreshing() {
        return refreshingQuotes;
    }

    public static void setRefreshPending(boolean pending) {
        refreshPending = pending;
    }

    public static boolean isRefreshPending() {
        return refreshPending;
    }

    public static void setRefreshData(String data) {
        refreshData = data;
    }

    public static String getRefreshData() {
        return refreshData;
    }

    public static void setLaunchName(String name) {
        launchName = name;
    }

    public static String getLaunchName() {
        return launchName;
    }

    /** The quote count the login granted ("0" none). */
    public static void setQuoteMode(String mode) {
        quoteSource = mode == null ? "0" : mode;
        quoteSourceLiveData.postValue(quoteSource);
    }

    public static String getQuoteSource() {
        return quoteSource;
    }

    public static int getMarketIndex() {
        return marketIndex < 0 ? 0 : marketIndex;
    }

    public static String getMemberFlag() {
        return AccountState.isMember() ? "Y" : "N";
    }

    /** "Y" when the news the user may read is restricted (guests and delayed users). */
    public static String getMemberTier() {
        return isLogin && AccountState.hasHkRealtime() ? "N" : "Y";
    }

    /** The local index quote address (IndexFragment): realtime or delayed as getTagLabel labels it. */
    public static String getLabelText() {
        return getString(app.res.StringRes.index_request_type, isLogin && AccountState.hasHkRealtime()
                ? com.talrotia.library.android.request.RequestCommand.contentPath : com.talrotia.library.android.request.RequestCommand.contentDlPath);
    }

    public static String getTagLabel() {
        return isLogin && AccountState.hasHkRealtime() ? "" : getString(app.res.StringRes.delay_prefix);
    }

    public static MutableLiveData<Boolean> getLoginState() {
        return loginState;
    }

    /** Sets the login flags and tells the observers of getLoginState. */
    public static void setLogin(boolean login) {
        isLogin = login;
        isLoggedOut = !login;
        loginState.postValue(login);
    }

    public static boolean isSessionActive() {
        return isLogin && !TextUtils.isEmpty(sessionKey);
    }

    public static boolean isViewMiniTab() {
        return !isWideLayout;
    }

    // =============================================================================================
    // Push and jumps
    // =============================================================================================

    public static void setJumpCode(String code) {
        jumpCode = code;
    }

    public static void setJumpRefId(String refId) {
        jumpRefId = refId;
    }

    public static void setNewsRefId(String refId) {
        newsRefId = refId;
    }

    public static void setNewsMessage(String message) {
        newsMessage = message;
    }

    public static void setNewsLang(String lang) {
        newsLang = lang;
    }

    public static String getJumpRefId() {
        return jumpRefId;
    }

    public static String getNewsRefId() {
        return newsRefId;
    }

    public static String getNewsMessage() {
        return newsMessage;
    }

    public static String getNewsLang() {
        return newsLang;
    }

    /** Opens what the last push points at: its stock quote, if it named a code. */
    public static void jumpToTarget() {
        String code = !TextUtils.isEmpty(jumpCode) ? jumpCode : pendingPushCode;
        if (!TextUtils.isEmpty(code)) {
            getQuoteHandler().openQuote(code, true);
        }
        jumpCode = null;
        pendingPushCode = null;
    }

    public static void handlePushAction() {
        jumpToTarget();
    }

    /** Asks the user to log in again for a one-time password request. */
    public static void showOtpRequest() {
        otpShowing = true;
        if (actionHandler != null && hostActivity != null) {
            actionHandler.showLogin(hostActivity);
        }
    }

    /** Starts the launcher activity again (a push while the app was not running). */
    public static void restartLauncher(Context context) {
        if (context == null) return;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }


    // =============================================================================================
    // Locale and orientation
    // =============================================================================================

    /** Applies the language chosen in the settings to the default locale. */
    public static void initUserLocale() {
        Locale locale = SettingHelper.checkLan(SettingHelper.ENG) ? Locale.ENGLISH
                : SettingHelper.checkLan(SettingHelper.SC) ? Locale.SIMPLIFIED_CHINESE : Locale.TRADITIONAL_CHINESE;
        Locale.setDefault(locale);
        if (appResources != null) {
            Configuration config = new Configuration(appResources.getConfiguration());
            config.setLocale(locale);
            appResources.updateConfiguration(config, appResources.getDisplayMetrics());
        }
    }

    /** Locks the activity to portrait, or landscape for the wide layout. */
    public static void updateOrientation(FragmentActivity activity) {
        if (activity == null) return;
        activity.setRequestedOrientation(isWideLayout ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /** True when the device's natural orientation is landscape (tablets), so sensor angles turn by 90. */
    public static boolean isMirrored() {
        if (hostActivity == null) return false;
        int rotation = hostActivity.getWindowManager().getDefaultDisplay().getRotation();
        int orientation = hostActivity.getResources().getConfiguration().orientation;
        boolean rotated = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        return (orientation == Configuration.ORIENTATION_LANDSCAPE) != rotated;
    }

    public static boolean isLandscapeMode() {
        return hostActivity != null
                && hostActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // =============================================================================================
    // Resources
    // =============================================================================================

    private static Resources res() {
        if (appResources == null && appContext != null) appResources = appContext.getResources();
        return appResources;
    }

    public static String getString(int id) {
        return res().getString(id);
    }

    public static String getString(int id, Object... args) {
        return res().getString(id, args);
    }

    public static String getFormattedString(int id, Object... args) {
        return res().getString(id, args);
    }

    public static String getResString(int id) {
        return res().getString(id);
    }

    /** A URL or URL part from the resources, with its arguments filled in. */
    public static String getUrl(int id, Object... args) {
        return res().getString(id, args);
    }

    public static String resolveString(int id) {
        return res().getString(id);
    }

    public static String[] getStringArrayById(int id) {
        return res().getStringArray(id);
    }

    public static int getColorById(int id) {
        Context c = hostActivity != null ? hostActivity : appContext;
        return c != null ? c.getResources().getColor(id, c.getTheme()) : res().getColor(id);
    }

    public static Drawable getDrawableById(int id) {
        Context c = hostActivity != null ? hostActivity : appContext;
        return c != null ? c.getResources().getDrawable(id, c.getTheme()) : res().getDrawable(id);
    }

    public static Drawable getDrawable(int id) {
        return getDrawableById(id);
    }

    public static SharedPreferences getPrefAll() {
        return appContext.getSharedPreferences(PREFS_ALL, Context.MODE_PRIVATE);
    }

    /** The chart screen's preferences: interval, chart type, session, theme, indicator settings. */
    public static SharedPreferences getChartPrefs() {
        return appContext.getSharedPreferences("Chart", Context.MODE_PRIVATE);
    }

    // =============================================================================================
    // Up/down colours
    // =============================================================================================

    private static Context themed(Context context) {
        if (hostActivity != null) return hostActivity;
        return context != null ? context : appContext;
    }

    private static int attrColor(Context context, int attr, int fallback) {
        TypedArray a = themed(context).obtainStyledAttributes(new int[]{attr});
        int color = a.getColor(0, fallback);
        a.recycle();
        return color;
    }

    /** The colour of a rise (up) or a fall: with upDownColor 0 a rise is red and a fall green; any other value reverses it. */
    public static int getUpDownColor(boolean up) {
        boolean green = up == (SettingHelper.upDownColor != 0);
        return attrColor(appContext, green ? AttrRes.upColor : AttrRes.downColor, green ? Color.GREEN : Color.RED);
    }

    public static int getChangeColor(boolean up) {
        return getUpDownColor(up);
    }

    /**
     * Colour, arrow and arrow visibility for a change value: {Integer colour, Drawable arrow,
     * Integer visibility, Integer block background drawable id or null}. A rise or fall shows the
     * up or down colour and arrow; no change (or a value that is no number) shows the text colour
     * and hides the arrow. No block background is given here (slot 3 is null).
     */
    public static Object[] buildChangeColors(Context context, String change) {
        double v = StringUtil.toDouble(change, 0.0);
        Context c = themed(context);
        TypedArray a = c.obtainStyledAttributes(new int[]{AttrRes.F1, AttrRes.E1, AttrRes.g0, AttrRes.f0});
        Drawable upAsDown = a.getDrawable(0);
        Drawable downAsDown = a.getDrawable(1);
        Drawable upAsUp = a.getDrawable(2);
        Drawable downAsUp = a.getDrawable(3);
        a.recycle();
        boolean swap = SettingHelper.upDownColor != 0;
        if (v > 0) {
            return new Object[]{getUpDownColor(true), swap ? upAsUp : upAsDown, View.VISIBLE, null};
        } else if (v < 0) {
            return new Object[]{getUpDownColor(false), swap ? downAsDown : downAsUp, View.VISIBLE, null};
        }
        return new Object[]{attrColor(c, AttrRes.textColor, Color.WHITE), null, View.INVISIBLE, null};
    }

    public static Object[] resolveArgs(Context context, String change, int... unused) {
        return buildChangeColors(context, change);
    }

    /**
     * Colours the label and its value: the up colour when the value equals the first reference
     * (isHigh) or is above the second, the down colour otherwise.
     */
    public static void applyColorIfMatch(boolean isHigh, TextView label, TextView valueView, Object value,
                                         Object first, Object second, int upColor, int downColor) {
        double v = StringUtil.toDouble(value, Double.NaN);
        double ref = StringUtil.toDouble(second, Double.NaN);
        double firstRef = StringUtil.toDouble(first, Double.NaN);
        int color;
        if (v == firstRef) {
            color = upColor;
        } else if (Double.isNaN(v) || Double.isNaN(ref)) {
            color = isHigh ? upColor : downColor;
        } else {
            color = v >= ref ? upColor : downColor;
        }
        if (label != null) label.setTextColor(color);
        if (valueView != null) valueView.setTextColor(color);
    }

    public static void setTextWithColor(TextView view, int stringId, int color) {
        if (view == null) return;
        view.setText(getString(stringId));
        view.setTextColor(color);
    }

    /** Sets a label, its value and the value's colour against a reference (above: accent colour). */
    public static void styleFirstValue(TextView label, int labelId, TextView valueView, Object value, Object ref1,
                                       Object ref2, int accentColor, int valueColor) {
        styleValue(label, labelId, valueView, value, ref1, ref2, accentColor, valueColor);
    }

    public static void styleSecondValue(TextView label, int labelId, TextView valueView, Object value, Object ref1,
                                        Object ref2, int accentColor, int valueColor) {
        styleValue(label, labelId, valueView, value, ref1, ref2, accentColor, valueColor);
    }

    private static void styleValue(TextView label, int labelId, TextView valueView, Object value, Object ref1,
                                   Object ref2, int accentColor, int valueColor) {
        if (label != null) label.setText(getString(labelId));
        if (valueView == null) return;
        valueView.setText(value == null ? "" : String.valueOf(value));
        double v = StringUtil.toDouble(value, Double.NaN);
        boolean hit = !Double.isNaN(v) && (v == StringUtil.toDouble(ref1, Double.NaN) || v == StringUtil.toDouble(ref2, Double.NaN));
        valueView.setTextColor(hit ? accentColor : valueColor);
        if (label != null) label.setTextColor(hit ? accentColor : valueColor);
    }

    /**
     * Draws the day's range bar: the low-high span (42..41) placed within the wider range
     * (ref low..ref high), as weights of three children of the layout (before, span, after).
     */
    public static void buildPorRow(Object high, Object low, Object refLow, Object refClose, Object refOpen,
                                   Object refHigh, ViewGroup layout) {
        if (layout == null || layout.getChildCount() < 3) return;
        double h = StringUtil.toDouble(high, Double.NaN);
        double l = StringUtil.toDouble(low, Double.NaN);
        double rl = StringUtil.toDouble(refLow, l);
        double rh = StringUtil.toDouble(refHigh, h);
        if (Double.isNaN(h) || Double.isNaN(l) || Double.isNaN(rl) || Double.isNaN(rh) || rh <= rl) {
            layout.setVisibility(View.INVISIBLE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        float before = (float) Math.max(0, (Math.min(l, h) - rl) / (rh - rl));
        float span = (float) Math.max(0.01, (Math.abs(h - l)) / (rh - rl));
        float after = Math.max(0, 1f - before - span);
        setWeight(layout.getChildAt(0), before);
        setWeight(layout.getChildAt(1), span);
        setWeight(layout.getChildAt(2), after);
    }

    private static void setWeight(View v, float weight) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).weight = weight;
            v.setLayoutParams(lp);
        }
    }

    // =============================================================================================
    // Quote row tags
    // =============================================================================================

    /**
     * Shows a tag text in the view; a "diviend|" prefix marks it bold. An empty text hides the
     * view. A layout only shows or hides. Returns the text shown ("" for none).
     */
    private static String showTag(View view, Object value, boolean bold) {
        String text = value == null ? "" : String.valueOf(value);
        if ("null".equals(text)) text = "";
        if (text.startsWith("diviend|")) {
            text = text.substring("diviend|".length());
            bold = true;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setText(text);
            tv.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (view != null) {
            view.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        }
        return text;
    }

    public static String applyCountText(View view, Object text, boolean bold) {
        return showTag(view, text, bold);
    }

    public static String applyPromoText(Object text, View view) {
        return showTag(view, text, false);
    }

    public static String applyRankTag(View view, Object text, boolean bold) {
        return showTag(view, text, bold);
    }

    public static String applyTagText(Object text, View view, boolean bold) {
        return showTag(view, text, bold);
    }

    /**
     * A status text (suspension, event, IPO mark), bold when bold is set. An empty status hides
     * the view: INVISIBLE when keepSpace (list rows keep their columns), else GONE. Returns whether
     * there is a status.
     */
    public static boolean applyStatusText(boolean bold, Object text, View view, boolean keepSpace) {
        String shown = showTag(view, text, bold);
        if (view != null && shown.isEmpty() && keepSpace) {
            view.setVisibility(View.INVISIBLE);
        }
        return !shown.isEmpty();
    }

    public static void applyTagView(TextView view, boolean show, String text) {
        if (view == null) return;
        view.setText(text);
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Fills the layout with one small label per tag of the row; returns how many it shows. */
    public static int buildRowViewsOption(PorDataStruct item, ViewGroup layout, boolean bold) {
        return buildRowViews(item, layout, 9, bold);
    }

    public static int buildRowViews(PorDataStruct item, ViewGroup layout, int textSizeSp, boolean bold) {
        if (layout == null) return 0;
        layout.removeAllViews();
        if (item == null) {
            layout.setVisibility(View.GONE);
            return 0;
        }
        int n = 0;
        for (String tag : new String[]{item.getStockStatus(), item.getPromoInfo(), item.getTagInfo(), item.getRankInfo()}) {
            if (TextUtils.isEmpty(tag) || "null".equals(tag)) continue;
            TextView tv = new TextView(layout.getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp * densityScale);
            showTag(tv, tag, bold);
            layout.addView(tv);
            n++;
        }
        layout.setVisibility(n == 0 ? View.GONE : View.VISIBLE);
        return n;
    }

    /** Hides the empty texts; a layout with no children left is hidden too. */
    public static void rearrangeViews(View... views) {
        for (View v : views) {
            if (v instanceof TextView) {
                v.setVisibility(TextUtils.isEmpty(((TextView) v).getText()) ? View.GONE : View.VISIBLE);
            } else if (v instanceof ViewGroup) {
                v.setVisibility(((ViewGroup) v).getChildCount() == 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    /** Hides each empty text, and the container when all of them are empty. */
    public static void hideEmptyViews4(TextView a, View container, TextView b, TextView c) {
        hideEmpty(container, a, b, c);
    }

    public static void hideEmptyViews5(TextView a, View container, TextView b, TextView c, TextView d) {
        hideEmpty(container, a, b, c, d);
    }

    private static void hideEmpty(View container, TextView... texts) {
        boolean any = false;
        for (TextView t : texts) {
            if (t == null) continue;
            boolean empty = TextUtils.isEmpty(t.getText());
            t.setVisibility(empty ? View.GONE : View.VISIBLE);
            any |= !empty;
        }
        if (container != null) container.setVisibility(any ? View.VISIBLE : View.GONE);
    }

    /** "a / b"; either alone when the other is empty. */
    public static String joinNames(String a, String b) {
        boolean ea = TextUtils.isEmpty(a);
        boolean eb = TextUtils.isEmpty(b);
        if (ea) return eb ? "" : b;
        if (eb) return a;
        return a + " / " + b;
    }

    /** The name in the user's language: tc (field 2), sc (3) or en (4); the English one when missing. */
    public static String pickLocalizedText(Object tc, Object sc, Object en) {
        Object picked = SettingHelper.checkLan(SettingHelper.ENG) ? en : SettingHelper.checkLan(SettingHelper.SC) ? sc : tc;
        if (picked == null || String.valueOf(picked).length() == 0) picked = en != null ? en : tc;
        return picked == null ? "" : String.valueOf(picked);
    }

    public static String pickUsLocalizedText(Object tc, Object sc, Object en) {
        return pickLocalizedText(tc, sc, en);
    }

    public static String getLocalizedText(Object tc, Object sc, Object en) {
        return pickLocalizedText(tc, sc, en);
    }

    public static String getDisplayName(Object tc, Object sc, Object en) {
        return pickLocalizedText(tc, sc, en);
    }

    // =============================================================================================
    // Sizes
    // =============================================================================================

    public static float getDensityScale() {
        return densityScale;
    }

    public static float getScale() {
        return densityScale;
    }

    public static float getLayoutRatio() {
        return densityScale;
    }

    private static int scaled(int dp) {
        return dp > 0 ? Math.round(dp * densityMultiplier * densityScale) : dp;
    }

    /**
     * Sets a view's size in dp, scaled by density and the resize factor. 0 keeps that side as it
     * is; WRAP_CONTENT and MATCH_PARENT pass through.
     */
    public static void setViewSize(View view, int widthDp, int heightDp) {
        if (view == null) return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (widthDp != 0) lp.width = scaled(widthDp);
        if (heightDp != 0) lp.height = scaled(heightDp);
        view.setLayoutParams(lp);
    }

    public static void setScaledSize(View view, int widthDp, int heightDp) {
        setViewSize(view, widthDp, heightDp);
    }

    /** Sets a text size in sp, times the resize factor. */
    public static void setTextSizeScaled(TextView view, float sp) {
        if (view != null) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp * densityScale);
    }

    public static void setScaledTextSize(TextView view, float sp) {
        setTextSizeScaled(view, sp);
    }

    public static void scaleTextSize(TextView view, float sp) {
        setTextSizeScaled(view, sp);
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float pxToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float pxFromSp(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static void setViewBackground(View view, Drawable drawable) {
        if (view != null) view.setBackground(drawable);
    }

    // =============================================================================================
    // Input and toasts
    // =============================================================================================

    public static void hideSoftKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Keeps the system keyboard away from a code field that the app's own keypad fills. */
    public static void setupEditText(EditText editText) {
        if (editText == null) return;
        editText.setShowSoftInputOnFocus(false);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setCursorVisible(true);
    }

    public static void resetInput(EditText editText) {
        if (editText == null) return;
        editText.setText("");
        hideSoftKeyboard(editText);
    }

    private static void toast(final CharSequence text, final boolean longToast) {
        final Context c = appContext != null ? appContext : hostActivity;
        if (c == null || text == null) return;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(c, text, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    public static void showToast(String text) {
        toast(text, false);
    }

    public static void showToastById(int stringId, boolean longToast) {
        toast(getString(stringId), longToast);
    }

    public static void showToastOnUi(String text, boolean longToast) {
        toast(text, longToast);
    }

    /** The bookmark toast: saved, or removed. */
    public static void showToastWithIcon(boolean added) {
        new ToastPopup("", getDrawableById(added ? DrawableIds.bookmarkOn : DrawableIds.bookmarkOff)).show();
    }

    // =============================================================================================
    // Analytics (logged; the analytics service is not part of this build)
    // =============================================================================================

    public static void initAnalytics() {
        Log.i(TAG, "analytics: start");
    }

    public static void trackScreen(String screen) {
        Log.i(TAG, "screen: " + screen);
    }

    public static void trackPage(String page) {
        Log.i(TAG, "page: " + page);
    }

    public static void trackEvent(String category, String action) {
        Log.i(TAG, "event: " + category + "/" + action);
    }

    public static void sendGoogleAnalyticsData(String category, String action) {
        trackEvent(category, action);
    }

    // =============================================================================================
    // Request error listeners
    // =============================================================================================

    /** Logs a failed request. */
    public static class DefaultErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(ResponseError error) {
            Log.e(TAG, "request failed: " + error);
        }
    }

    /** Logs a failed refresh request and marks the refresh as failed. */
    public static class RefreshErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(ResponseError error) {
            isRefreshFailed = true;
            refreshingQuotes = false;
            Log.e(TAG, "refresh failed: " + error);
        }
    }

    /**
     * Opens the full-screen chart (ChartActivity) for code, on the interval key (for example
     * "I5"; null keeps the saved one). A context that is not an activity starts it in a new task.
     */
    public static void openChartActivity(Context context, String code, String interval) {
        Intent intent = new Intent(context, com.talrotia.library.android.mq.ChartActivity.class);
        intent.putExtra("code", code);
        if (interval != null) {
            intent.putExtra("interval", interval);
        }
        intent.putExtra("loginState", isLogin);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static final MutableLiveData<String> quoteSourceLiveData = new MutableLiveData<>();

    /** The quote source as setQuoteMode changes it. */
    public static MutableLiveData<String> getQuoteSourceLiveData() {
        return quoteSourceLiveData;
    }
}
