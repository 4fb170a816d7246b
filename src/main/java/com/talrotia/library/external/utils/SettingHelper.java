/*
 * Keeps the app's user settings in public static fields, loads them from the "prefSetting"
 * SharedPreferences in init, and writes them back through change and save methods that set the
 * field and persist it in one step. On a first run, init moves values over from the older PrefLan
 * and PrefAll stores, copying the login fields into userInfo. It then reads the settings, checks
 * the stored menu shortcuts against fragments registered by the addMenuId methods, and applies the
 * chosen locale. The language setting drives the push topic code, US language code, letter and
 * Locale. changeLanFromSetting switches push subscriptions, rewrites watchlist language codes and
 * recreates the host activity. All state is static and shared across the process.
 */
package com.talrotia.library.external.utils;

import app.res.StringRes;

import app.news.NewsHelper;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.gcm.GcmRequests;

import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.AuthenticationUtils;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.mq.MenuFragment;
import com.talrotia.library.mq.MenuIconManager;
import com.talrotia.library.mq.MenuNavigation;
import com.talrotia.library.mq.watchlist.WatchlistSettings;
import com.talrotia.library.utilities.MenuStruct;

import app.ui.AppBridge;
import app.ui.AppLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import app.stockdetail.QuoteFieldMapper;

import app.index.DisplayMode;

public class SettingHelper {


    /**
     * Several groups share values (TC, HAND, WHITE, RED_UP, HORIZONTAL and RIGHT_PLUS are all 0),
     * so a constant only has meaning against its own setting: language uses TC, SC and ENG (0, 1,
     * 2), bgColor uses WHITE and RED, upDownColor uses GREEN_UP, and init uses SS, TWO_BLOCK and
     * HAND as defaults.
     */
    @Keep
    public static final int HAND = 0, TC = 0, GREEN_UP = 1, WHITE = 0, ENG = 2, SC = 1, RED = 1, SS = 1, TWO_BLOCK = 2, THREE_BLOCK = 3, RED_UP = 0, DARK = 2,
            THREE_SEC = 2, FIVE_SEC = 3, HORIZONTAL = 0, VERTICAL = 1, LEFT_PLUS = 1, RIGHT_PLUS = 0;
    @Keep
    public static final String MOBILE_SEND_DATA = "mobileSendData", MOBILE_RECEIVED_DATA = "mobileReceivedData", WIFI_SEND_DATA = "wifiSendData", WIFI_RECEIVED_DATA = "wifiReceivedData", HISTORY_TOTAL_SEND_DATA = "historyTotalSendData", HISTORY_TOTAL_RECEIVED_DATA = "historyTotalReceivedData", RESET_TIME = "resetTime";
    /**
     * Set just before the host activity is recreated in changeLanFromSetting, so the recreated
     * activity can tell the recreate came from a settings change.
     */
    @Keep
    public static boolean needRecreate = false;
    /** Whether the settings changed before a recreate; MainActivity reads it with needRecreate. */
    public static boolean settingsChanged = false;
    /**
     * Filled by init from prefSetting; upDownColor4Widget is always written together with
     * upDownColor and holds the same value.
     */
    @Keep
    public static int globalLan = 0, upDownColor, upDownColor4Widget, updateType, voiceInputLan, blockType, bgColor, chartMode;
    @Keep
    public static boolean enable_vibration, floatingIcon;

    /**
     * Not final: init replaces it with tradeMenuIds or {0, 10, 35, 40, 70}, and the chosen array
     * supplies both the default shortcut count and the default shortcut at each position.
     */
    private static int[] defaultMenuIds = {40, 30, 10, 70, 80};
    private static final int[] tradeMenuIds = {0, 130, 40, 10, 160},
            engMenuIds = {30, 10, 60, 70};
    /**
     * Raw list of Integer menu ids in shortcut order; changeMenuIcon replaces the list object, so
     * a reference taken earlier from getMenuShortcuts stops tracking later changes.
     */
    private static ArrayList menuShortcuts = new ArrayList();
    /**
     * Legacy settings store an index into this array; init uses TIMEOUT_ARRAY[1] (5) as the
     * default in demo mode and TIMEOUT_ARRAY[3] (30) otherwise.
     */
    @Keep
    public static final int[] TIMEOUT_ARRAY = {0, 5, 10, 30, 30, 1440};

    /**
     * Chosen from the system locale on a first run (zh with CN gives 1, English gives 2, anything
     * else 0) and used by init as the default for the "language" key.
     */
    private static int defaultLan = 0;
    /**
     * Evaluated when the class loads, so AppStateHelper.appContext must already be set by then;
     * init later reopens the same file through the context it is given.
     */
    public static SharedPreferences prefs = AppStateHelper.appContext.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
    /**
     * Static initializers run in textual order, so globalLan is still 0 here, and defaultUSLanCode
     * returns "2" until init loads the stored value.
     */
    @Keep
    public static String globalUSLan = defaultUSLanCode();
    /**
     * Shared so a later language change can cancel the subscribe task scheduled by an earlier one.
     */
    private static Timer timer = new Timer();
    /**
     * Set by addHomeMenu and read through isMenuShortCutSet.
     */
    private static boolean menuShortCutSet = false;
    /**
     * The six notice flags default to enable_notice when no stored value exists, which is why init
     * calls checkNoticeRight before reading them.
     */
    @Keep
    public static boolean
            enable_notice, mkt_notice, ipo_notice, news_notice,
            dividend_notice, exdate_notice, paydate_notice;
    public static boolean notificationsEnabled = false;
    public static boolean showNewsRead = true;
    public static boolean showTips = true;
    public static boolean refreshOnResume = false;
    @Keep
    public static int timeout, buttonType;
    private static boolean showMenuLogin;
    @Keep
    public static boolean hasLoginShortCut;
    @Keep
    public static boolean settledTrade;
    @Keep
    public static boolean supportTrade = true;
    private static boolean pendingRefresh = false;
    /**
     * Maps menu id (boxed Integer) to the fragment registered by an addMenuId method; init looks
     * up ids 40 and those above 100 here to decide whether a stored shortcut is still valid.
     */
    private static HashMap menuFragments = new HashMap();
    private static TreeMap menuItemMap = new TreeMap();


    // Migration from old code
    private static void migrateLegacyPrefs() {
        // The "first" flag defaults to true, so this whole block runs once per install and is then
        // switched off.
        if (prefs.getBoolean("first", true)) {
            Locale locale = getConfigLocale(AppStateHelper.appContext);
            // Matches on the locale's string form, so "zh_CN" selects 1 (SC), any English locale
            // selects 2 (ENG), and everything else falls back to 0 (TC).
            if (locale.toString().contains("zh") && locale.toString().contains("CN"))
                defaultLan = 1;
            else if (locale.getLanguage().equals("en"))
                defaultLan = 2;
            else
                defaultLan = 0;

            saveLan(defaultLan);
            prefs.edit().putBoolean("first", false).apply();

            // Migrate from old PrefLan
            SharedPreferences prefLan = AppStateHelper.appContext.getSharedPreferences("PrefLan", Context.MODE_PRIVATE);
            SharedPreferences prefAll = AppStateHelper.appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
            if (prefLan != null) {
                String settings = prefLan.getString("Settings", "NOsetting");
                if (!settings.equals("NOsetting")) {
                    // indexOf must be above 0, so a string that starts with "|" or has no bar
                    // skips parsing, and the save calls below then store whatever values the
                    // fields already hold.
                    if (settings.indexOf("|") > 0) {
                        String[] strspl = settings.split("\\|");
                        // Fields are language, up/down color, update type and an optional timeout
                        // index; for example "2|0|1|3" gives globalLan 2, upDownColor 0,
                        // updateType 1 and timeout TIMEOUT_ARRAY[3] = 30. A non-numeric field
                        // makes Integer.valueOf throw NumberFormatException out of init.
                        if (strspl.length >= 3) {
                            globalLan = Integer.valueOf(strspl[0]);
                            upDownColor = upDownColor4Widget = Integer.valueOf(strspl[1]);
                            updateType = Integer.valueOf(strspl[2]);
                            if (strspl.length > 3)
                                timeout = TIMEOUT_ARRAY[Integer.valueOf(strspl[3])];
                        }
                    }
                    saveLan(globalLan);
                    saveUpDownColor(upDownColor);
                    changeUpdateType(updateType);
                    changeTimeout(timeout);
                }
                if (prefAll != null) {
                    String loginId = prefAll.getString("loginId", null);
                    String loginPassword = prefAll.getString("loginPassword", null);
                    String isChecked = prefAll.getString("isChecked", null);
                    String settingNotification = prefAll.getString("SettingNotification", null);

                    // The legacy format stores "1" for off, so each flag is inverted on the way
                    // in; "x|1|0" gives ipo false and mkt true, and at least three fields are
                    // needed before either is read.
                    if (!TextUtils.isEmpty(settingNotification)) {
                        String[] strspl = settingNotification.split("\\|");
                        if (strspl.length > 2) {
                            boolean ipo = strspl[1].equals("1") ? false : true;
                            saveIpoNotice(ipo);
                            boolean mkt = strspl[2].equals("1") ? false : true;
                            saveMktNotice(mkt);
                        }
                    }

                    // Login fields move into the userInfo file, which changeAutoLogin also writes
                    // to. The editor is applied only inside the isChecked branch, so nothing is
                    // written when isChecked is empty.
                    SharedPreferences prefUserInfo = AppStateHelper.appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    if (prefUserInfo != null) {
                        SharedPreferences.Editor edt = prefUserInfo.edit();
                        if (loginId != null)
                            edt.putString("loginId", loginId);
                        if (!TextUtils.isEmpty(isChecked)) {
                            // Both branches copy the password when present; only the rememberMe
                            // value differs.
                            if (isChecked.equals("true")) {
                                if (loginPassword != null)
                                    edt.putString("loginPassword", loginPassword);
                                edt.putBoolean("rememberMe", true);
                            } else {
                                if (loginPassword != null)
                                    edt.putString("loginPassword", loginPassword);
                                edt.putBoolean("rememberMe", false);
                            }
                            edt.apply();
                        }

                    }
                }
            }
        }
    }

    /**
     * Called by init in demo mode, before the default shortcut set is chosen, so the settledTrade
     * check there sees false.
     */
    private static void resetTradeDefaults() {
        settledTrade = false;
        hasLoginShortCut = true;
    }

    public static void init(Context context) {
        AppLog.debug("SettingHelper", "start init");

        // Migration runs first so that the reads below pick up any values it has just written.
        migrateLegacyPrefs();

        if (AppStateHelper.isDemoMode())
            SettingHelper.resetTradeDefaults();

        // The trade id list wins whenever MainHelper.getBFlag() is true; otherwise, when
        // settledTrade is false, the list becomes {0, 10, 35, 40, 70}, and the initial {40, 30,
        // 10, 70, 80} is kept only when neither holds.
        if (MainHelper.getBFlag())
            defaultMenuIds = tradeMenuIds;
        else if (!settledTrade)
            defaultMenuIds = new int[]{0, 10, 35, 40, 70};

        // Rebinds prefs to the context passed in; the key names read below are the same ones the
        // change and save methods write, so renaming any key drops the saved value.
        prefs = context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
        NotificationUtils.alertNum = prefs.getInt("GCM_NUM", 0);

        globalLan = prefs.getInt("language", defaultLan);
        globalUSLan = prefs.getString("languageUS", defaultUSLanCode());
        bgColor = prefs.getInt("bgColor", WHITE);
        upDownColor = prefs.getInt("upDownColor", GREEN_UP);
        upDownColor4Widget = upDownColor;
        updateType = prefs.getInt("updateType", SS);
        voiceInputLan = prefs.getInt("voiceInput", TC);
        blockType = prefs.getInt("investmentPortfolio", TWO_BLOCK);
        timeout = prefs.getInt("sessionTimeout", AppStateHelper.isDemoMode() ? TIMEOUT_ARRAY[1] : TIMEOUT_ARRAY[3]);
        AppBridge.setSessionTimeout(timeout);
        // Must come before the notice reads, because enable_notice is their default.
        checkNoticeRight();
        mkt_notice = prefs.getBoolean("mktNotice", enable_notice);
        ipo_notice = prefs.getBoolean("ipoNotice", enable_notice);
        news_notice = prefs.getBoolean("newsNotice", enable_notice);
        dividend_notice = prefs.getBoolean("dividendNotice", enable_notice);
        exdate_notice = prefs.getBoolean("exdateNotice", enable_notice);
        paydate_notice = prefs.getBoolean("paydateNotice", enable_notice);
        buttonType = prefs.getInt("stepUpButton", HAND);
        floatingIcon = prefs.getBoolean("floatingIcon", true);
        enable_vibration = prefs.getBoolean("vibration", true);

        chartMode = prefs.getInt("chartMode", 0);
        // The default count is 4 (engMenuIds) in demo mode and 5 otherwise, and it bounds how many
        // shortcut keys are read below.
        menuIconCount = prefs.getInt("menuIconCount", AppStateHelper.isDemoMode() ? engMenuIds.length : defaultMenuIds.length);

        showMenuLogin = prefs.getBoolean("showMenuLogi", hasLoginShortCut);
        menuShortcuts = new ArrayList();
        if (!AppStateHelper.isDemoMode()) {
            for (int i = 0; i < menuIconCount; i++) {
                // Shortcut keys are 1-based: position 0 reads "shortcut1".
                int menuNum = prefs.getInt("shortcut" + (i + 1), defaultMenuIds[i]);
                // An unknown stored shortcut resets all shortcuts to the defaults
                if ((menuNum == 40 || menuNum > 100) && (menuFragments.get(menuNum) == null)) {
                    menuShortcuts.clear();
                    for (int j : defaultMenuIds) menuShortcuts.add(j);
                    changeMenuIcon(menuShortcuts);
                    break;
                } else
                    menuShortcuts.add(menuNum);
            }
        } else {
            // Demo mode skips validation and defaults to engMenuIds for the first four positions,
            // then to defaultMenuIds.
            for (int i = 0; i < menuIconCount; i++)
                menuShortcuts.add(prefs.getInt("shortcut" + (i + 1), i < engMenuIds.length ? engMenuIds[i] : defaultMenuIds[i]));
        }
        // Applies the loaded language to the context's resources; the reads after it do not depend
        // on the locale.
        changeLanOnly(context, globalLan);
        QuoteFieldMapper.mode = prefs.getInt("ashareViewMode", 0);
        DisplayMode.mode = prefs.getInt("marketViewMode", 0);
        NewsHelper.fontSizeIndex = prefs.getInt("newsFontSize", 2);
        NewsHelper.applyFontSizes();
        AuthenticationUtils.loginServer = prefs.getString("loginServer", "HK");
        AppStateHelper.userId = prefs.getString("userUid", "");
    }

    /** Product switch: the sixth item of menu 70. Off in this build. */
    private static boolean extraMenu70Item = false;

    /**
     * Always returns the switch field above, so the sixth menu item stays off unless that field
     * changes.
     */
    public static boolean hasExtraMenu70Item() {
        return extraMenu70Item;
    }

    public static boolean isMenuShortCutSet() {
        return menuShortCutSet;
    }


    public static boolean isPendingRefresh() {
        return pendingRefresh;
    }


    public static int menuIconCount;

    // Reads the notification app-op through reflection; treated as enabled when the lookup fails
    private static boolean isNotificationOpEnabled(Context context) {
        boolean result = true;
        try {
            // checkOpNoThrow and OP_POST_NOTIFICATION are reached by reflection; a result of 0 is
            // AppOpsManager.MODE_ALLOWED, which counts as enabled.
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = null;

            checkOpNoThrowMethod =
                    appOpsClass.getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the object passed to get is ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);
            result = ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps SC to "3", TC to "2" and anything else to "4", then persists it; for a globalLan
     * outside TC, SC and ENG this gives "4", whereas defaultUSLanCode gives "2".
     */
    public static void initUSLan() {
        if (SettingHelper.checkLan(SC))
            globalUSLan = "3";
        else if (SettingHelper.checkLan(TC))
            globalUSLan = "2";
        else
            globalUSLan = "4";
        saveUSLan(SettingHelper.globalUSLan);
    }

    /**
     * Uses id 0 for the home shortcut and gives it the menu's own name plus the shortcut-home
     * string as children; it records no fragment, because init never validates id 0.
     */
    public static int addHomeMenu(MenuStruct menu) {
        menuShortCutSet = true;
        menu.setMenuId(0);
        menu.setChildsRes(new int[]{menu.getNameRes(), StringRes.shortcutHome});
        menu.setIsShortCut(true);
        MenuIconManager.setFirstItemMenu(menu);
        return 0;
    }

    /**
     * Registering the fragment under 40 is what lets init keep a stored shortcut of 40; without
     * it, init resets the shortcuts to the defaults.
     */
    public static int addMenuId40(BaseFragment fragment, MenuStruct menu) {
        menuFragments.put(40, fragment);
        menu.setMenuId(40);
        MenuIconManager.setTradeMenu(menu);
        return 40;
    }

    /**
     * Registers 35 like the other ids, although init's shortcut check never looks at 35.
     */
    public static int addMenuId35(BaseFragment fragment, MenuStruct menu) {
        menuFragments.put(35, fragment);
        menu.setMenuId(35);
        MenuIconManager.setShortCutMenu(menu);
        return 35;
    }

    /**
     * Ids above 100, such as 130 here and 160 below, are validated in init against this map, so
     * registration has to happen before init runs.
     */
    public static int addMenuId130(BaseFragment fragment, MenuStruct menu) {
        menuFragments.put(130, fragment);
        menu.setMenuId(130);
        MenuIconManager.setOptionalMenuOne(menu);
        return 130;
    }

    public static int addMenuId160(BaseFragment fragment, MenuStruct menu) {
        menuFragments.put(160, fragment);
        menu.setMenuId(160);
        MenuIconManager.setOptionalMenuTwo(menu);
        return 160;
    }


    @Keep
    public static void changeLoginIsShow(boolean isShow) {
        showMenuLogin = isShow;
        getPrefs().edit().putBoolean("showMenuLogi", showMenuLogin).apply();

    }

    @Keep
    public static boolean isShowMenuLogin() {
        return showMenuLogin;
    }

    @Keep
    public static void changeMenuIcon(ArrayList<Integer> list) {
        menuShortcuts = new ArrayList(list);
        menuIconCount = menuShortcuts.size();
        for (int i = 0; i < menuIconCount; i++)
            getPrefs().edit().putInt("shortcut" + (i + 1), list.get(i)).apply();
        getPrefs().edit().putInt("menuIconCount", menuIconCount).apply();
    }

    @Keep
    public static boolean checkLan(int checkedId) {
        return globalLan == checkedId;
    }


    @Keep
    public static boolean checkUSLan(String checkedId) {
        // A null or empty code never matches, even though globalUSLan itself is never set to empty
        // by saveUSLan.
        if (TextUtils.isEmpty(checkedId))
            return false;
        else
            return globalUSLan.equals(checkedId);
    }

    @Keep
    public static void checkNoticeRight() {
        enable_notice = isNotificationOpEnabled(AppStateHelper.appContext);
    }

    @Keep
    public static void changeAutoLogin(boolean autoLogin) {
        AuthenticationUtils.setAutoLogin(autoLogin);
        SharedPreferences prefs = AppStateHelper.appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor my = prefs.edit();
            my.putBoolean("autoLogin", AuthenticationUtils.isAutoLogin());
            my.apply();
        }
    }

    @Keep
    public static void changeServerRegion() {
        getPrefs().edit().putString("loginServer", AuthenticationUtils.loginServer).apply();
    }

    public static void saveChartMode(int chartMode) {
        SettingHelper.chartMode = chartMode;
        getPrefs().edit().putInt("chartMode", SettingHelper.chartMode).apply();
    }

    @Keep
    public static void changeUpdateType(int updateType) {
        SettingHelper.updateType = updateType;
        getPrefs().edit().putInt("updateType", SettingHelper.updateType).apply();
    }

    @Keep
    public static void changeTimeout(int timeout) {
        SettingHelper.timeout = timeout;
        getPrefs().edit().putInt("sessionTimeout", SettingHelper.timeout).apply();
    }

    @Keep
    public static void changeIpoNoticeFromSetting(boolean isOpen) {
        AppStateHelper.trackEvent("Settings","Settings_Push_IPO_"+(isOpen?"ON":"OFF"));
        saveIpoNotice(isOpen);
        String gcmTagLan = getLanTopicCode();
        if (isOpen) {
            NotificationUtils.subscribeToTopic("002", gcmTagLan);
        } else {
            NotificationUtils.unsubscribeFromTopic("002", gcmTagLan);
        }
    }

    @Keep
    public static void changeMktNoticeFromSetting(boolean isOpen) {
        AppStateHelper.trackEvent("Settings","Settings_Push_News_"+(isOpen?"ON":"OFF"));
        saveMktNotice(isOpen);
        String gcmTagLan = getLanTopicCode();
        if (isOpen) {
            NotificationUtils.subscribeToTopic("001", gcmTagLan);
        } else {
            NotificationUtils.unsubscribeFromTopic("001", gcmTagLan);
        }
    }

    @Keep
    public static void changeNewsNoticeFromSetting(boolean isOpen) {
        AppStateHelper.trackEvent("Settings","Settings_Push_Market_"+(isOpen?"ON":"OFF"));
        saveNewsNotice(isOpen);
        String gcmTagLan = getLanTopicCode();
        NotificationUtils.unsubscribeFromTopic("105", gcmTagLan);
        if (isOpen) {
            NotificationUtils.subscribeToTopic("205", gcmTagLan);
        } else {
            NotificationUtils.unsubscribeFromTopic("205", gcmTagLan);
        }
    }

    @Keep
    public static void changeDividendNotice(boolean dividend_notice) {
        SettingHelper.dividend_notice = dividend_notice;
        getPrefs().edit().putBoolean("dividendNotice", SettingHelper.dividend_notice).apply();
    }

    @Keep
    public static void changeExdateNotice(boolean exdate_notice) {
        SettingHelper.exdate_notice = exdate_notice;
        getPrefs().edit().putBoolean("exdateNotice", SettingHelper.exdate_notice).apply();
    }

    @Keep
    public static void changePaydateNotice(boolean paydate_notice) {
        SettingHelper.paydate_notice = paydate_notice;
        getPrefs().edit().putBoolean("paydateNotice", SettingHelper.paydate_notice).apply();
    }

    @Keep
    public static void changeStepUpBtn(int buttonType) {
        SettingHelper.buttonType = buttonType;
        getPrefs().edit().putInt("stepUpButton", SettingHelper.buttonType).apply();
    }

    @Keep
    public static void changeFloatingIcon(boolean floatingIcon) {
        SettingHelper.floatingIcon = floatingIcon;
        getPrefs().edit().putBoolean("floatingIcon", SettingHelper.floatingIcon).apply();
    }

    @Keep
    public static void changeVoiceInputLan(int voiceInputLan) {
        SettingHelper.voiceInputLan = voiceInputLan;
        getPrefs().edit().putInt("voiceInput", SettingHelper.voiceInputLan).apply();
    }

    @Keep
    public static void changeVibrarion(boolean enable_vibration) {
        SettingHelper.enable_vibration = enable_vibration;
        getPrefs().edit().putBoolean("vibration", SettingHelper.enable_vibration).apply();
    }

    @Keep
    public static void changeBlockType(int blockType) {
        SettingHelper.blockType = blockType;
        getPrefs().edit().putInt("investmentPortfolio", SettingHelper.blockType).apply();
    }

    @Keep
    public static void changeThemeFromSetting(int bgColor) {
        saveBgColor(bgColor);
        AppStateHelper.trackEvent("Settings","Settings_Background_"+(bgColor==WHITE?"White":(bgColor==RED?"Red":"Dark")));
    }

    @Keep
    public static void changeUpDownColorFronSetting(int upDownColor) {
        saveUpDownColor(upDownColor);
        AppStateHelper.trackEvent("Settings","Settings_UpDownColor_"+(upDownColor==GREEN_UP?"greenup":"redup"));
    }

    @Keep
    public static void changeLanFromSetting(int checkedId) {
        GcmRequests.setMessageTypesOff(null, MainHelper.getRegId(), getLanTopicCode(), "101");
        NotificationUtils.unSubscribeAll(getLanTopicCode());
        // A cancelled Timer cannot take new tasks, so a fresh one is created; cancelling drops a
        // task still pending from a language change made less than 30 seconds earlier.
        timer.cancel();
        timer = new Timer();
        // After 30000 ms the task repeats the turn-off and unsubscribe for the previous language's
        // topic code.
        timer.schedule(new SubscribeTask(getLanTopicCode()), 30000);
        // Computed before the switch, so it names the old language, while LangTAG below names the
        // new one; going from TC to ENG logs "Settings_Language_TC_EN".
        String lanCode = checkLan(TC) ? "TC" : checkLan(SC) ? "SC" : "EN";

        changeLanOnly(AppStateHelper.appContext, checkedId);
        saveLan(checkedId);

        NewsHelper.clearMemory();
        String code, LangTAG;
        if (checkLan(TC)) {
            code = "2";
            LangTAG = "_TC";
        } else if (checkLan(SC)) {
            code = "3";
            LangTAG = "_SC";
        } else {
            code = "4";
            LangTAG = "_EN";
        }
        AppStateHelper.trackEvent("Settings", "Settings_Language_"+lanCode+LangTAG);
        // Only slots that hold a language code ("2", "3" or "4") follow the new language; any
        // other value in a slot is left as it is.
        if (WatchlistSettings.firstLanCode.equals("2") || WatchlistSettings.firstLanCode.equals("3") || WatchlistSettings.firstLanCode.equals("4"))
            WatchlistSettings.firstLanCode = code;
        if (WatchlistSettings.secondLanCode.equals("2") || WatchlistSettings.secondLanCode.equals("3") || WatchlistSettings.secondLanCode.equals("4"))
            WatchlistSettings.secondLanCode = code;
        if (WatchlistSettings.thirdLanCode.equals("2") || WatchlistSettings.thirdLanCode.equals("3") || WatchlistSettings.thirdLanCode.equals("4"))
            WatchlistSettings.thirdLanCode = code;
        if (WatchlistSettings.fourthLanCode.equals("2") || WatchlistSettings.fourthLanCode.equals("3") || WatchlistSettings.fourthLanCode.equals("4"))
            WatchlistSettings.fourthLanCode = code;

        // Runs after saveLan, so the subscriptions are made under the new language's topic code.
        NotificationUtils.initSubscribeAll();

        GcmRequests.uploadToken(AppStateHelper.appContext, MainHelper.getRegId());
        MenuFragment.changeMenuWhenChanged();
        MenuNavigation.subPopup = null;
        // Set before recreate so the flag is already visible when the activity comes back.
        SettingHelper.needRecreate = true;

        AppStateHelper.hostActivity.recreate();
    }

    public static String getUSLanKey() {
        // "3" gives "sc", "2" gives "tc", and any other code, including "4", gives "eng".
        return checkUSLan("3") ? "sc" :
                checkUSLan("2") ? "tc" :
                        "eng";
    }

    @Keep
    public static void changeLanOnly(Context context, int checkedId) {
        globalLan = checkedId;
        Configuration config = context.getResources().getConfiguration();
        if (checkedId == TC) {
            config.setLocale(Locale.TRADITIONAL_CHINESE);
            // When logged in, both Chinese locales append "_C" and English appends "_E".
            if (AppStateHelper.isLogin)
                AppStateHelper.appendRelatedStock("_C");
        } else if (checkedId == SC) {
            config.setLocale(Locale.SIMPLIFIED_CHINESE);
            if (AppStateHelper.isLogin)
                AppStateHelper.appendRelatedStock("_C");
        } else if (checkedId == ENG) {
            config.setLocale(Locale.ENGLISH);
            if (AppStateHelper.isLogin)
                AppStateHelper.appendRelatedStock("_E");
        } else {
            config.setLocale(Locale.TRADITIONAL_CHINESE);
            if (AppStateHelper.isLogin)
                AppStateHelper.appendRelatedStock("_C");
        }

        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

    }

    @Keep
    public static void initLan(Context context) {
        if (prefs == null)
            prefs = context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
        globalLan = prefs.getInt("language", -1);
        if (globalLan == -1) {
            // No stored language yet: try the old PrefLan settings, then the system locale
            SharedPreferences prefLan = AppStateHelper.appContext.getSharedPreferences("PrefLan", Context.MODE_PRIVATE);
            if (prefLan != null) {
                String settings = prefLan.getString("Settings", "NOsetting");
                if (!settings.equals("NOsetting")) {
                    if (settings.indexOf("|") > 0) {
                        String[] strspl = settings.split("\\|");
                        // Only the language and up/down color fields are used here; the update
                        // type and timeout are left to init's migration.
                        if (strspl.length >= 3) {
                            globalLan = Integer.valueOf(strspl[0]);
                            upDownColor = upDownColor4Widget = Integer.valueOf(strspl[1]);
                        }
                    }
                    saveLan(globalLan);
                    saveUpDownColor(upDownColor);
                }
            }
            // The locale fallback sets globalLan and defaultLan but does not save them, so
            // "language" stays unset until saveLan runs; for example an en_US system gives 2.
            if (globalLan == -1) {
                Locale locale = getConfigLocale(AppStateHelper.appContext);
                if (locale.toString().contains("zh") && locale.toString().contains("CN"))
                    defaultLan = 1;
                else if (locale.getLanguage().equals("en"))
                    defaultLan = 2;
                else
                    defaultLan = 0;
                globalLan = defaultLan;
            }
        }
        changeLanOnly(context, globalLan);
    }

    public static void saveAshareViewMode() {

        // Persists the current QuoteFieldMapper.mode, so callers set the mode first; init reads it
        // back with 0 as the default.
        getPrefs().edit().putInt("ashareViewMode", QuoteFieldMapper.mode).apply();

    }

    public static void saveMarketViewMode() {

        getPrefs().edit().putInt("marketViewMode", DisplayMode.mode).apply();

    }

    public static void saveUserUid() {
        getPrefs().edit().putString("userUid", AppStateHelper.userId).apply();
    }

    public static void saveNewsFontSize(int index) {
        // Stores only the index; NewsHelper.fontSizeIndex is not changed here, and init loads the
        // value with 2 as the default.
        getPrefs().edit().putInt("newsFontSize", index).apply();
    }

    private static void saveLan(int checkedId) {
        globalLan = checkedId;
        getPrefs().edit().putInt("language", SettingHelper.globalLan).apply();
    }

    public static void saveUSLan(String checkedId) {
        // A null or empty code is ignored and the previous globalUSLan stays in place.
        if (StringUtil.isNullOrEmpty(checkedId))
            return;
        else
            SettingHelper.globalUSLan = checkedId;
        getPrefs().edit().putString("languageUS", SettingHelper.globalUSLan).apply();
    }

    /**
     * Package-private; keeps upDownColor4Widget equal to upDownColor, as init does.
     */
    static void saveUpDownColor(int upDownColor) {
        SettingHelper.upDownColor = upDownColor;
        SettingHelper.upDownColor4Widget = upDownColor;
        getPrefs().edit().putInt("upDownColor", SettingHelper.upDownColor).apply();
    }

    private static void saveBgColor(int bgColor) {
        SettingHelper.bgColor = bgColor;
        getPrefs().edit().putInt("bgColor", SettingHelper.bgColor).apply();
    }

    private static void saveMktNotice(boolean mkt_notice) {
        SettingHelper.mkt_notice = mkt_notice;
        getPrefs().edit().putBoolean("mktNotice", SettingHelper.mkt_notice).apply();
    }

    private static void saveIpoNotice(boolean ipo_notice) {
        SettingHelper.ipo_notice = ipo_notice;
        getPrefs().edit().putBoolean("ipoNotice", SettingHelper.ipo_notice).apply();
    }

    private static void saveNewsNotice(boolean news_notice) {
        SettingHelper.news_notice = news_notice;
        getPrefs().edit().putBoolean("newsNotice", SettingHelper.news_notice).apply();
    }

    public static Locale getLocale() {
        // An unknown language falls back to Traditional Chinese, matching changeLanOnly.
        switch (SettingHelper.globalLan) {
            case SC:
                return Locale.SIMPLIFIED_CHINESE;
            case TC:
                return Locale.TRADITIONAL_CHINESE;
            case ENG:
                return Locale.ENGLISH;
            default:
                return Locale.TRADITIONAL_CHINESE;
        }
    }

    public static Locale getConfigLocale(Context context) {
        // Takes the first entry of the configuration's locale list, which is the user's top
        // preference.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static String defaultUSLanCode() {
        // The literal 1 equals SC, so this gives ENG "4", SC "3" and everything else "2".
        if (SettingHelper.checkLan(SettingHelper.ENG))
            return "4";
        else if (SettingHelper.checkLan(1))
            return "3";
        else
            return "2";
    }

    /**
     * Returns the shared map itself; entries added or removed by a caller change what init accepts
     * as valid shortcuts.
     */
    public static HashMap getMenuFragments() {
        return menuFragments;
    }

    /**
     * Returns the shared map itself, not a copy.
     */
    public static TreeMap getMenuItemMap() {
        return menuItemMap;
    }

    /**
     * Captures the topic code when scheduled, so it acts on the language that was active at that
     * moment, even if the language changes again before it runs.
     */
    private static class SubscribeTask extends TimerTask {
        String gcmTagLan;

        SubscribeTask(String gcmTagLan) {
            this.gcmTagLan = gcmTagLan;
        }

        @Override
        public void run() {
            // Uses NotificationUtils.regId, while changeLanFromSetting passes
            // MainHelper.getRegId() to the same call.
            GcmRequests.setMessageTypesOff(null, NotificationUtils.regId, gcmTagLan, "101");
            NotificationUtils.unSubscribeAll(gcmTagLan);
        }
    }

    public static String getLanTopicCode() {
        // Any language other than SC and ENG, including TC and unknown values, gives "tc".
        return checkLan(SC) ? "sc" :
                checkLan(ENG) ? "eng" :
                        "tc";
    }

    public static String getLanLetter() {
        // An unknown language gives "B", the same as TC.
        switch (SettingHelper.globalLan) {
            case TC:
                return "B";
            case SC:
                return "G";
            case ENG:
                return "E";
            default:
                return "B";
        }
    }

    public static SharedPreferences getPrefs() {
        // Reopens the file through appContext if the field was cleared, so every change and save
        // method writes to the same prefSetting file.
        if (prefs == null)
            prefs = AppStateHelper.appContext.getSharedPreferences("prefSetting", Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * Returns the live list; it is replaced on each changeMenuIcon call, so callers read it again
     * after a change instead of keeping the reference.
     */
    public static ArrayList getMenuShortcuts() {
        return menuShortcuts;
    }

    // ---------------- called by the login screens ----------------

    /** True when the app was set to open straight into trading (the settled trade shortcut). */
    public static boolean isTradeOnly() {
        // settledTrade is only reset to false in resetTradeDefaults here; when it is false and the
        // trade flag is off, init uses the non-trade default shortcuts.
        return settledTrade;
    }

    /** US charts show the pre- and post-market sessions, and the chart screen its session picker. */
    public static boolean showExtendedHours = true;
}
