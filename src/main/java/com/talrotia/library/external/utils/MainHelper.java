package com.talrotia.library.external.utils;

import app.res.KeyboardPopup;
import app.res.StringRes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import app.gcm.GcmRequests;
import app.home2.MainFragment;
import app.ipo.ChildMenuFragment;
import app.ui.AppBridge;
import app.ui.JsonMapParser;
import app.ui.OrientationWatcher;
import dialog.DialogHolder;
import menu.PopupHolder;
import stack.HashUtil;
import app.quote.QuoteRecord;

import com.talrotia.library.android.util.AppInitializer;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.AuthenticationUtils;
import com.talrotia.library.android.util.CipherHolder;
import com.talrotia.library.android.util.Crypto;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.android.util.NotifySettings;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.MsgDialog;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.mq.MenuFragment;
import com.talrotia.library.mq.MenuIconManager;
import com.talrotia.library.mq.MenuNavigation;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.mq.watchlist.WatchlistManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import callback.ActionListener;
import callback.DataManager;
import callback.AppRepository;
import callback.LoginCallback;
import callback.NavCallback;
import callback.PushListener;
import callback.QuoteHandler;
import callback.ResultCallback;
import callback.ResultCallback2;
import callback.ServicesCallback;
import callback.SpeechCallback;
import listener.StatusListener;

/**
 * Static facade over process-wide app state. Every field here is static, so all callers share one
 * set of values.
 */
public class MainHelper {

    @Keep
    public static final String WEB_TYPE = "web_type";
    @Keep
    public static final int EIPO = 0;
    @Keep
    public static final int ABOUTUS = 1;
    @Keep
    public static final int WEBSITE = 2;
    @Keep
    public static final int ACOPEN = 3;
    /**
     * isEnabled starts true. The other UI flags start false.
     */
    private static boolean isDialogOpen = false, isFullscreen = false, isPlaying = false, isEnabled = true;
    private static boolean isPaused = false;
    public static boolean hasLaunched = false;
    public static boolean isBackground = false;
    public static String currentTag;

    public static boolean hasLaunched() {
        return hasLaunched;
    }

    public static boolean isFullscreen() {
        return isFullscreen;
    }

    public static boolean isPlaying() {
        return isPlaying;
    }

    public static boolean isEnabled() {
        return isEnabled;
    }

    public static boolean isDialogOpen() {
        return isDialogOpen;
    }

    public static boolean isPaused() {
        return isPaused;
    }

    public static void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public static void setPaused(boolean paused) {
        isPaused = paused;
    }

    public static void setDialogOpen(boolean dialogOpen) {
        isDialogOpen = dialogOpen;
    }

    public static void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public static void setFullscreen(boolean fullscreen) {
        isFullscreen = fullscreen;
    }

    public static void setBackground(boolean background) {
        isBackground = background;
    }

    /**
     * Method to set user info
     */
    public static void setUser(String regId, String userId, String versionInterval) {
        AuthenticationUtils.setUser(regId, userId, versionInterval);
    }

    public static void setSource(String first, String second) {
        AuthenticationUtils.setSource(first, second);
    }

    /**
     * Method to set voice callback
     *
     * @param onVoiceCallback voice callback
     */
    public static void setSpeechCallback(SpeechCallback onVoiceCallback) {
        AppStateHelper.setVoiceCallback(onVoiceCallback);
    }

    /**
     * Method to get CompanyBlocked flag
     *
     * @return true or false
     */
    public static boolean isCompanyBlocked() {
        return AuthenticationUtils.companyBlocked;
    }

    /**
     * Method to save the locale
     */
    public static void setLang() {
        AppStateHelper.initUserLocale();
    }


    /**
     * Method to launch navigation
     *
     * @param mode fragment mode
     * @param name fragment name
     * @param tag  fragment tag
     */
    public static void launchNavigation(int mode, String name, boolean tag) {
        AppStateHelper.switchToFragment(mode, name, tag);
    }


    /**
     * Method to set the refresh flag
     *
     * @param showRefresh true/false
     */
    public static void setShowRefresh(boolean showRefresh) {
        AppStateHelper.showHomeFragment(showRefresh);
    }

    /**
     * Method to get the trade mode
     *
     * @return the trade mode
     */
    public static int getMode() {
        return AppStateHelper.marketIndex;
    }

    /**
     * Method to get current tag
     *
     * @return the current tag
     */
    public static String getCurrentTag() {
        return currentTag;
    }

    /**
     * Method to set version flag
     *
     * @param isVersionFlag true/false
     */
    public static void setVersionFlag(Boolean isVersionFlag) {
        // Despite the name, this sets the flag that isWideLayout() returns.
        AppStateHelper.isWideLayout = isVersionFlag;
    }

    public static boolean isWideLayout() {
        return AppStateHelper.isWideLayout;
    }

    /**
     * Method to set view mode
     *
     * @param displayFlag true/false
     */
    public static void setDisplayFlag(Boolean displayFlag) {
        // Sets the edit-mode flag.
        AppStateHelper.isEditMode = displayFlag;
    }

    /**
     * Method to set trade mode
     *
     * @param tradeMode the trade mode
     */
    public static void setTradeMode(int tradeMode) {
        // Shares marketIndex with getMode, so a value set here is what getMode returns.
        AppStateHelper.marketIndex = tradeMode;
    }

    /**
     * Method to set main activity
     *
     * @param mainActivity main activity
     */
    public static void setMainActivity(FragmentActivity mainActivity) {
        AppStateHelper.mainActivity = mainActivity;
    }

    public static void resetTagFlags() {
        AuthenticationUtils.logout();
    }

    public static void resetAuthentication() {
        AuthenticationUtils.clearSession();
    }

    /**
     * Method to handle the device back key
     * @return true/false
     */
    public static boolean handleNavigationData() {
        // The back key is offered first to the navigation popup, then the live fragment, then the
        // current fragment. Only if none consumes it does the login-dependent action run.
        AppStateHelper.trackEvent("Back", "Back_device");
        if (MenuNavigation.isShowing()) {
            MenuNavigation.dismissNavigationPop();
            return true;
        }
        if ((AppStateHelper.getLiveFragment() != null && AppStateHelper.getLiveFragment().onBackPressed()) || (AppStateHelper.getCurrentFragment() != null && AppStateHelper.getCurrentFragment().onBackPressed())) {
            return true;
        }
        // A logged-in user has the action handler relaunched on the host activity. A guest has it
        // cancelled. Nothing happens when no handler is registered.
        if (AppStateHelper.isLogin) {
            if (AppStateHelper.getActionHandler() != null) {
                AppStateHelper.getActionHandler().launch(AppStateHelper.hostActivity);
            }
        } else if (AppStateHelper.getActionHandler() != null) {
            AppStateHelper.getActionHandler().cancel();
        }
        // Always reports the key as handled, including when no handler exists.
        return true;
    }

    /**
     * Method to set callback
     *
     * @param servicesCallback ServicesCallback
     */
    public static void setStatusCallback(ServicesCallback servicesCallback) {
        AppStateHelper.setActionHandler(servicesCallback);
    }

    /**
     * Method to initialize auto rotate listener
     */
    public static void initAutoRotateListener(Activity activity) {
        AppStateHelper.setOrientationListener(new OrientationWatcher(activity));
        // The check only warns with a toast. The listener is kept even when orientation cannot be
        // detected.
        if (!AppStateHelper.getOrientationListener().canDetectOrientation()) {
            AppStateHelper.showToastOnUi("Can't Detect Orientation!", false);
        }
        // Disabled regardless of the check, and nothing in this method enables it.
        AppStateHelper.getOrientationListener().disable();
    }

    /**
     * Method to set current tag
     *
     * @param tagA tag
     */
    public static void setCurrentTag(String tagA) {
        currentTag = tagA;
    }

    /**
     * Method to verify has current tag
     *
     * @return true/false
     */
    public static boolean hasCurrentTag() {
        // Null and empty both count as having no tag.
        return currentTag != null && !currentTag.isEmpty();
    }

    /**
     * Method to set last symbol
     *
     * @param lastSymbol the last symbol
     */
    public static void setLastSymbol(String lastSymbol) {
        AuthenticationUtils.loginServer = lastSymbol;
    }

    public static String getLastSymbol() {
        return AuthenticationUtils.loginServer;
    }

    /**
     * Method to stop counting model
     */
    public static void stopCountingModel() {
        ((ChildMenuFragment) AppStateHelper.quoteProvider).closeSearch();
    }

    /**
     * Method to reset pageSize according to tab
     *
     * @param tag tag
     */
    public static void resetPageSize(int tag) {
        // Tag 0 with no menu shortcut set falls back to a page size of 20. Otherwise the tag value
        // itself becomes the page size, e.g. tag 50 gives 50.
        if (!SettingHelper.isMenuShortCutSet() && tag == 0) {
            AppStateHelper.setPageSize(20);
        } else {
            AppStateHelper.setPageSize(tag);
        }
    }

    /**
     * Method to log welcome screen
     */
    public static void logWelcomeScreen() {
        // Language 1 gives "sc", 2 gives "en", and anything else "tc". The event name is then e.g.
        // "Welcome_en".
        AppStateHelper.trackEvent("Launcher", "Welcome_"
                + (SettingHelper.checkLan(1) ? "sc" : (SettingHelper.checkLan(2) ? "en" : "tc")));
    }

    public static void trackEvent(String category, String action) {
        AppStateHelper.trackEvent(category, action);
    }

    public static void trackScreen(String screen) {
        AppStateHelper.trackScreen(screen);
    }

    /**
     * Method to cancel Pending popup
     *
     * @return true or false
     */
    public static boolean cancelPendingPopup() {
        // Returns false when no MainFragment instance exists, so the caller can tell no page was
        // shown.
        if (MainFragment.instance != null) {
            MainFragment.instance.showNewsPage();
            return true;
        }
        return false;
    }

    /**
     * Method to set error callback
     *
     * @param handler error callback
     */
    public static void setErrorCallback(ActionListener handler) {
        AppStateHelper.setActionListener(handler);
    }

    public static void setQuoteHandler(QuoteHandler handler) {
        AppStateHelper.setQuoteHandler(handler);
    }

    /**
     * Method to init app
     *
     * @param context  context
     * @param dataProvider DataProvider
     * @param fcm      fcm
     */
    public static void initApp(Context context, DataManager dataProvider, String fcm) {
        // appContext must be set before SettingHelper.initLan, which is passed that field.
        AppStateHelper.appContext = context;
        AppStateHelper.appResources = context.getResources();
        AppStateHelper.initUserLocale();
        AppStateHelper.setDataManager(dataProvider);
        SettingHelper.initLan(AppStateHelper.appContext);
    }

    /**
     * Method to init device params
     *
     * @param activity the activity
     */
    public static void checkUpdate(Activity activity) {
        AppInitializer.initDeviceParams(activity);
    }

    /**
     * Method to set rate callback
     *
     * @param handler LoginCallback
     */
    public static void setRateCallback(LoginCallback handler) {
        AuthenticationUtils.authCallback = handler;
    }

    public static void verifyWebLogin() {
        // Relaunches only when auto login is on, a renewal is pending and a handler is registered.
        if (AuthenticationUtils.isAutoLogin()
                && AuthenticationUtils.pendingRenew
                && AppStateHelper.getActionHandler() != null) {
            AppStateHelper.getActionHandler().launch(AppStateHelper.hostActivity);
        }
    }

    public static void logoutAll() {
        // Runs only while an update is pending. Both DialogHolder flags are cleared afterwards, so
        // this fires once per pending update.
        if (DialogHolder.pendingUpdate && AppStateHelper.getActionHandler() != null) {
            AppStateHelper.getActionHandler().reset();
            AppStateHelper.getActionHandler().launch(AppStateHelper.hostActivity);
            DialogHolder.pendingUpdate = false;
            DialogHolder.dismissed = false;
        }
    }

    /**
     * Method to set the content of message
     *
     * @param message the message
     */
    public static void setAlertContent(String message) {
        // errorDialog is used without a null check, so createMsgDialog must have run first.
        AuthenticationUtils.errorDialog.showMessage(message);
    }

    /**
     * Method to send alert content and listener
     *
     * @param alertContent the dialog message
     * @param fListener    the OnConfirmClickListener
     */
    public static void sendAlert(String alertContent, MsgDialog.OnConfirmClickListener fListener) {
        // Same precondition as setAlertContent: createMsgDialog must have created errorDialog.
        AuthenticationUtils.errorDialog.showMessageWithListener(alertContent, fListener);
    }

    /**
     * Method to create message dialog
     */
    public static void createMsgDialog() {
        // hostActivity must already be set through setActivity. The error dialog is built with
        // mode 1, while showProgressDialog uses mode 0.
        AuthenticationUtils.errorDialog = new MsgDialog(AppStateHelper.hostActivity, 1);
    }

    /**
     * Method to set notify enabled
     *
     * @param enabled notify enabled
     */
    public static void setNotifyEnabled(boolean enabled) {
        NotifySettings.setNotifyEnabled(enabled);
    }

    /** The user id this device's push token is registered under (GcmRequests.uploadToken sends it as uid). */
    public static void updateDeviceUserId(String userId) {
        AppStateHelper.userId = userId;
    }

    /**
     * Method to register alert for server
     *
     * @param registerAlert register info
     */
    public static void registerAlert4Server(String registerAlert) {
        NotificationUtils.registerAlert4Server(registerAlert);
    }

    /**
     * Method to set version
     *
     * @param data data
     */
    public static void setVersion(String data) {
        AppStateHelper.version = data;
    }

    /**
     * Method to set status result callback
     *
     * @param handler status result callback
     */
    public static void setResultCallback(PushListener handler) {
        AppStateHelper.setNavigator(handler);
    }

    /**
     * Method to handle message
     *
     * @param context context
     * @param data    data
     */
    public static void handleMessage(Context context, Bundle data) {
        NotificationUtils.handleMessage(context, data);
    }

    public static void handleFcmBundle(Bundle bundle) {
        NotificationUtils.handleFCMBundle(bundle);
    }

    public static void handleLoginIntent(Intent intent) {
        // Without a "loginState" extra both flags keep their values. With one, isLoggedOut is
        // always the inverse of isLogin.
        if (intent != null && intent.hasExtra("loginState")) {
            AppStateHelper.isLogin = intent.getBooleanExtra("loginState", false);
            AppStateHelper.isLoggedOut = !AppStateHelper.isLogin;
        }
    }

    /**
     * Method to register quote server
     */
    public static void registerQuote2(String quoteUrl, String packty, boolean online, boolean market_id_flag, boolean is_quick) {
        AuthenticationUtils.saveLoginInfo(quoteUrl, packty, online, market_id_flag, is_quick);
    }

    /**
     * Method to update key map
     *
     * @param session the session key
     */
    public static void updateKeys(String session) {
        // This is the content getExchangeRates parses for the "exRates" entry.
        AppStateHelper.pushContent = session;
    }

    /**
     * Method to set Status
     *
     * @param status status
     */
    public static void setStatus(String status) {
        AppStateHelper.setLaunchName(status);
    }

    /**
     * Method to get CurrentFragment
     *
     * @return CurrentFragment
     */
    public static BaseFragment getCurrentFragment() {
        return AppStateHelper.activeFragment;
    }

    /**
     * Method to set Activity
     *
     * @param activity activity
     */
    public static void setActivity(FragmentActivity activity) {
        AppStateHelper.hostActivity = activity;
    }

    /**
     * Method to get ExchangeRates
     *
     * @return ExchangeRates
     */
    public static JSONArray getExchangeRates() {
        // Parses the content stored by updateKeys. Returns null when the "exRates" value is not a
        // valid JSON array.
        if (AppStateHelper.pushContent == null) {
            return null;
        }
        HashMap dataMap = JsonMapParser.parseUrlEncodedJson(AppStateHelper.pushContent);
        try {
            String exRates = (String) dataMap.get("exRates");
            if (exRates == null) {
                return null;
            }
            return new JSONArray(exRates);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setExtraTag(String s) {
        AppStateHelper.extraTag = s;
    }

    /**
     * Method to get gcm_pid
     *
     * @return gcm_pid
     */
    public static String getGcmPid() {
        return NotificationUtils.getGcm_pid();
    }

    /**
     * Method to set market name
     *
     * @param market_name market name
     */
    public static void setMarket(String market_name) {
        ((ChildMenuFragment) AppStateHelper.quoteProvider).setTitleText(market_name);
    }

    /**
     * Method to get companyInfo
     *
     * @return companyInfo
     */
    public static ArrayList getCompanyInfo() {
        return WatchlistManager.getItems();
    }

    /**
     * Method to get QtInfo
     *
     * @return QtInfo
     */
    public static List getQtInfo(int i) {
        return WatchlistManager.getByType(i);
    }

    /**
     * Method to get AppKey
     *
     * @return AppKey
     */
    public static String getAppKey() {
        return AuthenticationUtils.getLoginId();
    }

    /**
     * Method to get ChartData
     *
     * @return ChartData
     */
    public static QuoteRecord getChartData(String symbol) {
        return AppStateHelper.getQuoteCache(symbol);
    }

    /**
     * Method to get RegId
     *
     * @return RegId
     */
    public static String getRegId() {
        return NotificationUtils.regId;
    }

    /**
     * Method to get CountryCode
     *
     * @return CountryCode
     */
    public static String getCountryCode() {
        return AppStateHelper.priceType;
    }

    public static void setCountryCode(String countryCode) {
        AppStateHelper.priceType = countryCode;
    }

    public static void setRefreshPending(boolean b1) {
        AppStateHelper.setRefreshPending(b1);
    }

    /**
     * Method to get BaseUrl
     *
     * @return BaseUrl
     */
    public static String getBaseUrl() {
        return AppStateHelper.quoteSource;
    }

    public static String getDataUrl() {
        return AppStateHelper.dataUrl;
    }

    public static int getLayoutType() {
        return AppStateHelper.layoutType;
    }

    public static MutableLiveData getLoginState() {
        return AppStateHelper.getLoginState();
    }

    /**
     * Method to get EditList
     *
     * @return EditList
     */
    public static ArrayList getEditList() {
        return AppStateHelper.recentList;
    }

    /**
     * Method to get LinkUrl
     *
     * @return LinkUrl
     */
    public static String getLinkUrl() {
        // A logged-in user gets the user id. A guest gets the guest id.
        if (AppStateHelper.isLogin) {
            return AppStateHelper.userId;
        } else {
            return AppStateHelper.getGuestId();
        }
    }

    public static String getAccountId() {
        // Same login split as getLinkUrl, applied to account ids.
        return AppStateHelper.isLogin ? AppStateHelper.getAccountId() : AppStateHelper.getGuestAccountId();
    }

    public static void setThemeCallback(StatusListener statusListener) {
        AppInitializer.setStatusListener(statusListener);
    }

    /**
     * Method to get session key
     *
     * @return session key
     */
    public static String getKeys() {
        return AuthenticationUtils.getLoginPassword();
    }

    /**
     * Method to register watchlist
     *
     * @param data         Watchlist
     * @param type         type
     * @param counterModel callback
     */
    public static void registerW(String data, int type, ResultCallback2 counterModel) {
        WatchlistManager.subscribe(data, type, counterModel);
    }

    /**
     * Method to put a field value
     *
     * @param field the field
     * @param key   the value
     */
    public static void setAsExpired(String field, String key) {
        AppStateHelper.fieldMap.put(field, key);
    }

    /**
     * Method to handle the speech recognition result
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    public static void sendSpeeRequest(int requestCode, int resultCode, Intent data) {
        // Acts only on request code 1234 with RESULT_OK (-1) while a speech request is pending.
        // The pending flag is cleared first, so a repeated result is ignored.
        if (requestCode == KeyboardPopup.SPEECH_REQUEST && resultCode == Activity.RESULT_OK && KeyboardPopup.speechPending) {
            KeyboardPopup.speechPending = false;
            // data must be non-null and hold at least one result, because the first entry is read
            // without checks.
            ArrayList<String> array = data
                    .getStringArrayListExtra("android.speech.extra.RESULTS");
            // Every candidate is shown as a toast, but only the first one is used below.
            for (String str : array) {
                AppStateHelper.showToast(str);
            }
            // Spaces are stripped, so "0 0 5" becomes "005".
            String str = array.get(0).replaceAll("[ ]", "");
            try {
                // Parsing drops leading zeros, so "005" becomes "5". More than five digits is
                // rejected and sent to the name lookups with the parsed digits.
                str = String.valueOf(Integer.parseInt(str));
                if (str.length() > 5) {
                    throw new Exception();
                }
            } catch (Exception e) {
                // not a stock code: look the words up as alias, market name, then code name
                if (str != null && !str.equals("")) {
                    String found = AppStateHelper.getSymbolAlias(str);
                    if (found == null || found.equals("")) {
                        found = AppStateHelper.getMarketName(str);
                        if (found == null || found.equals("")) {
                            str = AppStateHelper.getCodeName(str);
                            if (str == null || str.equals("")) {
                                // When no lookup matches, a toast is shown and str becomes empty,
                                // which skips the search below.
                                CustomToast.makeText(AppStateHelper.appContext,
                                        AppStateHelper.getString(StringRes.STOCK_NOT_FOUND),
                                        1L).show();
                                str = "";
                            }
                        } else {
                            str = found;
                        }
                    } else {
                        str = found;
                    }
                } else {
                    str = "";
                }
            }
            // activeFragment must be non-null here.
            KeyboardPopup keyboard = AppStateHelper.activeFragment.keyboard;
            if (keyboard != null
                    && keyboard.isShown()) {
                AppStateHelper.activeFragment.keyboard.dismiss();
            }
            // An empty str means no match, so no search runs.
            if (!"".equals(str)) {
                AppStateHelper.activeFragment.onCodeInput(str);
            }
        }
    }

    public static void updateAll(Activity activity) {
        // loadData runs on its own thread while the state handler starts on the calling thread.
        // The two are not ordered.
        new Thread(new Runnable() {

            @Override
            public void run() {
                AppInitializer.requestTokenAndLoad();
            }
        }).start();
        AppStateHelper.getStateHandlerBase().hideRetry();
    }

    /**
     * Method to update all data
     *
     * @param fmanager              FragmentActivity
     * @param parentId              parentId
     * @param removedId             removedId
     * @param baseFragment          BaseFragment
     */
    public static void updateAllData(FragmentActivity fmanager,
                                     int parentId, int removedId, Fragment baseFragment) {
        // The stack is cleared and the top back-stack entry popped synchronously before the
        // transaction is built, so the replace works on settled fragment state.
        HashUtil.clearStack();
        FragmentManager fm = fmanager.getSupportFragmentManager();
        fm.popBackStackImmediate();
        FragmentTransaction ft = fm.beginTransaction();
        // The secondary fragment is removed in this transaction and its reference cleared, so it
        // is not reused later.
        if (AppStateHelper.getSecondaryFragment() != null) {
            ft.remove(AppStateHelper.getSecondaryFragment());
            AppStateHelper.setSecondaryFragment(null);
        }
        // The fragment in removedId is only hidden, not removed, so it keeps its state.
        Fragment fr = fm.findFragmentById(removedId);
        if (fr != null && !fr.isHidden()) {
            ft.hide(fr);
        }
        ft.replace(parentId, baseFragment);
        // commitNow applies the transaction before returning, and this transaction is not added to
        // the back stack.
        ft.commitNow();
    }

    /**
     * Method to show fragments
     *
     * @param fmanager              FragmentActivity
     * @param parentId              parentId
     * @param removedId             removedId
     * @param baseFragment          BaseFragment
     */
    public static void mergeDetailFragment(FragmentActivity fmanager,
                                           int parentId, int removedId, Fragment baseFragment) {
        FragmentManager fm = fmanager.getSupportFragmentManager();
        fm.popBackStackImmediate();
        FragmentTransaction ft = fm.beginTransaction();
        // An existing fragment in parentId is shown again. baseFragment is added only when the
        // container is empty, and is otherwise ignored.
        Fragment fr = fm.findFragmentById(parentId);
        if (fr != null) {
            ft.show(fr);
        } else {
            ft.add(parentId, baseFragment);
        }
        ft.commitNow();
    }

    /**
     * Method to unregister all alerts
     *
     * @param items selected items
     */
    public static void unregisterAllAlerts(String items) {
        NotificationUtils.unRigistAll(items);
    }

    /**
     * Method to set index
     *
     * @param index index
     */
    public static void setIndex(int index) {
        // Menu navigation runs before any pending push action is handled.
        AppStateHelper.navigateMenu(index);
        AppStateHelper.handlePushAction();
    }

    public static void showDialogAckOn(ResultCallback callback, String title, String items, String... buttons) {
        // items is the user id, which GcmRequests reads itself.
        GcmRequests.setMessageTypesOn(callback, title, buttons);
    }

    public static void showDialogAckOff(ResultCallback callback, String title, String... buttons) {
        GcmRequests.setMessageTypesOff(callback, title, SettingHelper.getLanTopicCode(), buttons);
    }

    /**
     * Method to reset All Flag
     */
    public static void resetAllFlag() {
        // Both dialogs are dismissed only if they exist and are showing, so calling this with
        // neither shown is harmless.
        Dialog dialog = AuthenticationUtils.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            AuthenticationUtils.progressDialog.dismiss();
        }
        dialog = AuthenticationUtils.errorDialog;
        if (dialog != null && dialog.isShowing()) {
            AuthenticationUtils.errorDialog.dismiss();
        }
        if (!DialogHolder.dismissed) {
            DialogHolder.dismissed = true;
        }
    }

    /**
     * Method to dismiss popup
     */
    public static void dismissPopup(Activity activity) {
        // Acts only when both the popup window and the navigation menu are showing.
        if (PopupHolder.popupWindow != null && PopupHolder.popupWindow.isShowing() && MenuNavigation.isShowing()) {
            PopupHolder.popupWindow.dismiss();

            // Position 4 is selected 500 ms after the dismiss, posted on the activity's decor
            // view.
            activity.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PopupHolder.selectPosition(4);
                }
            }, 500);
        }
    }

    public static boolean isLoggedIn() {
        return AppStateHelper.isLogin;
    }

    /**
     * Method to add refresh content
     *
     * @param refreshListFragment RefreshListFragment
     */
    public static void addRefreshContent(RefreshContentFragment refreshListFragment) {
        ((ChildMenuFragment) AppStateHelper.quoteProvider).showPendingFragment(refreshListFragment);
    }

    /**
     * Method to checkApp
     *
     * @param fragmentActivity Activity
     */
    public static void checkAppAndLaunch(FragmentActivity fragmentActivity, Class claxx) {
        // The signature check runs on a new thread. On a mismatch, the given class is launched
        // with the package name and this activity finishes.
        new Thread() {
            @Override
            public void run() {
                String packageName = fragmentActivity.getApplicationContext().getPackageName();
                String digest = null;
                try {
                    // If computing the signature throws, digest stays null, equals(null) is false,
                    // and the mismatch branch runs.
                    digest = Crypto.computeSignature(packageName, "TalrotiaQuoteServiceLibrary");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String localSig = Crypto.expectedSignature();
                boolean isVerified = localSig.equals(digest);

                if (isVerified) {
                    AppStateHelper.updateOrientation(fragmentActivity);
                    AppInitializer.initialize(fragmentActivity, fragmentActivity.getApplicationContext());
                } else {
                    Intent intent = new Intent(fragmentActivity, claxx);
                    intent.putExtra("package", packageName);
                    fragmentActivity.startActivity(intent);
                    fragmentActivity.finish();
                }
            }
        }.start();

    }

    /**
     * Method to set the default settings
     *
     * @param activity activity
     */
    public static void initSettings(Activity activity) {
        // The up/down colour default is written only when no stored preference exists: 0 for
        // member flag "N", 1 for "Y". Any other flag leaves it unset.
        if ("N".equals(AppStateHelper.getMemberFlag())) {
            if (!SettingHelper.prefs.contains("upDownColor")) {
                SettingHelper.saveUpDownColor(0);
            }
        } else if ("Y".equals(AppStateHelper.getMemberFlag())) {
            if (!SettingHelper.prefs.contains("upDownColor")) {
                SettingHelper.saveUpDownColor(1);
            }
        }

        AppInitializer.setInitFlags(0);
        // Clears any status listener previously set through setThemeCallback.
        setThemeCallback(null);
        AppBridge.isGooglePlayAvailable(activity);
    }

    /**
     * Method to dismiss progress dialog
     */
    public static void dismissMsgDialog() {
        // Safe to call when no progress dialog exists or it is already hidden.
        if (AuthenticationUtils.progressDialog != null
                && AuthenticationUtils.progressDialog.isShowing())
            AuthenticationUtils.progressDialog.dismiss();
    }

    /**
     * Method to show progress dialog
     */
    public static void showProgressDialog() {
        // Each call creates and stores a new dialog, so dismissMsgDialog closes only the most
        // recent one.
        AuthenticationUtils.progressDialog = new MsgDialog(AppStateHelper.hostActivity, 0);
        AuthenticationUtils.progressDialog.show();
    }

    /**
     * Method to checkSymbol
     *
     * @return true or false
     */
    public static Boolean checkSymbol(String symbol) {
        return MarketDataUtils.isValidStockCode(symbol);
    }

    /**
     * Method to decrypt
     *
     * @return a decrypted String
     */
    public static String decrypt(String original) {
        // Returns "" rather than null when decryption throws.
        String decrypted = "";
        try {
            decrypted = CipherHolder.instance.decrypt(original);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    // ---------------------------------------------------------------------------------------------
    // The host's start and shell (Welcome, MainActivity)
    // ---------------------------------------------------------------------------------------------

    /**
     * Product switches: B the trade-centred bottom menu (portfolio and navigation menus, middle
     * trade slot), C the fund search page, D the extra news pages, E the home page without the
     * refresh bar, Q quote streaming kept off on return to the foreground. Off in this build.
     */
    private static boolean bFlag = false, cFlag = false, dFlag = false, eFlag = false, qFlag = false;
    /** Select-trade centre button and the fund and stock trade choices it offers. */
    private static boolean selectTrade = false, stockTradeEnabled = false, fundTradeEnabled = false;
    /** Market fund, fund trade and fund search pages of the navigation menu; the 140 news items. */
    private static boolean marketFund = false, fundTrade = false, fundSearch = false, menu140MainItems = false;
    /** HomeFragment2 instead of HomeFragment for menu 0. */
    private static boolean newHome = false;
    private static int defaultMenuId = -1;
    private static boolean pendingJump = false;

    public static boolean getBFlag() {
        return bFlag;
    }

    public static boolean getCFlag() {
        return cFlag;
    }

    public static boolean getDFlag() {
        return dFlag;
    }

    public static boolean getEFlag() {
        return eFlag;
    }

    public static boolean getQFlag() {
        return qFlag;
    }

    public static boolean hasSelectTrade() {
        return selectTrade;
    }

    public static boolean isStockTradeEnabled() {
        return stockTradeEnabled;
    }

    public static boolean isFundTradeEnabled() {
        return fundTradeEnabled;
    }

    public static boolean hasMarketFund() {
        return marketFund;
    }

    public static boolean hasFundTrade() {
        return fundTrade;
    }

    public static boolean hasFundSearch() {
        return fundSearch;
    }

    public static boolean hasMenu140MainItems() {
        return menu140MainItems;
    }

    public static boolean useNewHome() {
        return newHome;
    }

    /** True once a trade account has been chosen (its display text is held in AppConfig.appVersion). */
    public static boolean isAccountSelected() {
        return !android.text.TextUtils.isEmpty(app.account.AppConfig.appVersion);
    }

    /** The menu the main screen opens on after a login. */
    public static void setDefaultMenu(int menuId) {
        defaultMenuId = menuId;
    }

    public static int getDefaultMenuId() {
        return defaultMenuId;
    }

    public static void setPendingJump(boolean pending) {
        pendingJump = pending;
    }

    public static void setInitialized(boolean initialized) {
        hasLaunched = initialized;
    }

    /** The module fragment on screen. */
    public static BaseFragment getMainFragment() {
        return getCurrentFragment();
    }

    public static int getTradeMode() {
        return AppStateHelper.marketIndex;
    }

    public static boolean getDisplayFlag() {
        return AppStateHelper.isEditMode;
    }

    public static void setMarketName(String marketName) {
        setMarket(marketName);
    }

    public static void setNotify(boolean enabled) {
        setNotifyEnabled(enabled);
    }

    public static void handlePushBundle(Bundle bundle) {
        handleFcmBundle(bundle);
    }

    public static void handleLaunchIntent(Intent intent) {
        handleLoginIntent(intent);
    }

    public static boolean handleBackKey() {
        return handleNavigationData();
    }

    /** The speech input's result (request 1234). */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        sendSpeeRequest(requestCode, resultCode, data);
    }

    public static void logEvent(String category, String action) {
        trackEvent(category, action);
    }

    public static void showLoading() {
        showProgressDialog();
    }

    public static void hideLoading() {
        dismissMsgDialog();
    }

    public static void showMessage(String message) {
        createMsgDialog();
        setAlertContent(message);
    }

    public static void setNavCallback(NavCallback navCallback) {
        AppStateHelper.setNavCallback(navCallback);
    }

    public static void setRepository(AppRepository repository) {
        AppStateHelper.setRepository(repository);
    }

    public static void setPushListener(PushListener listener) {
        AppStateHelper.setNavigator(listener);
    }

    public static void setResumedActivity(FragmentActivity activity) {
        setMainActivity(activity);
    }

    /** Starts the status checks of AppStatusService (foreground return, session timeout). */
    public static void startServices() {
        AppStateHelper.isRunning = true;
    }

    /** The start screen's retry: loads the token and the reference lists again. */
    public static void startServices(bridge.StartupView startupView) {
        startupView.hideRetryLayout();
        new Thread(AppInitializer::requestTokenAndLoad).start();
    }

    /** The start screen, whose retry bar shows while the start-up loading has failed. */
    public static void setStatusCallback(bridge.StartupView view) {
        startupView = view;
    }

    private static bridge.StartupView startupView;

    /** Connects the quote socket again when one was configured by a login. */
    public static void reconnectSocket() {
        if (AppStateHelper.isLogin) {
            com.talrotia.library.network.wss.WssSession.start();
        }
    }

    /**
     * Stops the status checks and the refresh timer when the main screen goes. A main screen that a
     * restart replaced (a login or logout starts the next one first) leaves them to the new one.
     */
    public static void release() {
        if (AppStateHelper.hostActivity != null && !AppStateHelper.hostActivity.isFinishing()) {
            return;
        }
        AppStateHelper.isRunning = false;
        AppInitializer.cancelRefreshTimer();
    }

    /**
     * Makes the activity the host of the menu screens (the main activity they read) and loads the
     * settings the menu is built from. The bottom menu (MenuFragment) is a fragment of the
     * activity's layout, so its radio group is there before the first module switch.
     */
    public static void initMenu(FragmentActivity activity) {
        setMainActivity(activity);
        SettingHelper.init(activity.getApplicationContext());
    }

    /** Builds the menu lists (all menus, the bar's menus) for the login state. */
    public static void loadMenuSettings() {
        MenuIconManager.initMenuIcons(AppStateHelper.isLogin);
        ModuleManager.initMenuMap();
    }

    /** Shows the module fragment in contentId and hides otherId (the full-screen container or the main one). */
    public static void replaceContent(FragmentActivity activity, int contentId, int otherId, BaseFragment fragment) {
        activity.findViewById(otherId).setVisibility(android.view.View.GONE);
        activity.findViewById(contentId).setVisibility(android.view.View.VISIBLE);
        AppStateHelper.replaceFragment(activity, contentId, fragment);
        // activeFragment is set by the fragment itself when it resumes (BaseFragment.onResume):
        // set here, before the commit runs, the bottom menu's click handler took the module as the
        // one already shown and refreshed it before it had a view.
        AppStateHelper.setCurrentFragment(fragment);
    }

    public static void replaceFullScreen(FragmentActivity activity, int fullScreenId, int mainId, BaseFragment fragment) {
        replaceContent(activity, fullScreenId, mainId, fragment);
    }

    /** Enables the main area again after a module switch, or marks one running. */
    public static void setMainAreaEnabled(boolean enabled) {
        AppStateHelper.setSwitching(!enabled);
    }

    /** The chat room's key while no trade account is chosen: the login id. */
    public static String getDefaultChatKey() {
        return (String) app.login.SessionStore.values.get("loginId");
    }

    /** Two-factor login is done for this session. */
    public static void finishTfa() {
        app.portfolio3.TradeConnection.tfaPassed.set(true);
    }

    /** The main layout changed height (keyboard, split screen): the screen sizes are read again. */
    public static void onLayoutResized(Activity activity) {
        checkUpdate(activity);
    }

    /** The system settings to fetch from the server: null for all of them. */
    public static java.util.Map getConfig() {
        return null;
    }

    /** Fetches the system settings (timeouts, password rules) into SysSettings. */
    public static void applyConfig(java.util.Map settings) {
        app.login.SysSettings.requestSettings(settings);
    }

    /** On return to the main screen: a pending auto-login renewal opens the login. */
    public static void checkState(Activity activity) {
        verifyWebLogin();
    }

    /** On return to the main screen the menu toggle icon follows the module shown. */
    public static void onMenuResumed(int checkedMenuId) {
        MenuFragment.updateMenuIcon();
    }

    /** Shows the module on screen in the container under the title. */
    public static void showFragment(int containerId, String title, boolean showHome) {
        AppStateHelper.setLaunchName(title);
        setShowRefresh(showHome);
        AppStateHelper.replaceFragment(AppStateHelper.hostActivity, containerId, getMainFragment());
    }

    // ---------------- trade session (called by the trade screens) ----------------

    private static final ArrayList tradeAccountIds = new ArrayList();
    private static String currentAccount;

    /** The trade account ids of the session, in order; the trade connection fills it from the account info. */
    public static ArrayList getWatchlist() {
        return tradeAccountIds;
    }

    /** The account last chosen for trading, or null. */
    public static String getCurrentAccount() {
        return currentAccount;
    }

    public static void setCurrentAccount(String account) {
        currentAccount = account;
    }

    /** True while the trade session is logged in. */
    public static boolean isTradeLogin() {
        return app.portfolio3.TradeConnection.loginDone.get();
    }

    /** True while the user is logged in to the app (quotes and wealth pages). */
    public static boolean isWmsLogin() {
        return AppStateHelper.isLogin;
    }

    private static String sessionKey;
    private static final androidx.lifecycle.MutableLiveData<String> quoteStatus = new androidx.lifecycle.MutableLiveData<String>();
    private static boolean keypadMode = true;

    /** True for text with something besides blanks. */
    public static boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }

    /** Whether the tickets' own keypad handles the price and quantity fields. */
    public static boolean isKeypadMode() {
        return keypadMode;
    }

    /** The quote status (real-time or delayed) the tickets observe. */
    public static androidx.lifecycle.MutableLiveData<String> getLiveData() {
        return quoteStatus;
    }

    /** Keeps the last exchange-rate message of the trade session (JSON). */
    public static void setSessionKey(String json) {
        sessionKey = json;
    }

    // ---------------- login and session (called by the login, TFA, news and person screens) ----------------

    private static app.core.LoginCallback loginCallback;
    private static String userInfo;
    private static boolean stockConnect;

    /** Logs in to the quote server with the login id and password the user entered. */
    public static void login(String userId, String password) {
        if (loginCallback != null) {
            loginCallback.onLogin(AppStateHelper.appContext);
        }
        showProgressDialog();
        AuthenticationUtils.loginQuoteServer("userId=" + encodeParam(userId) + "&password=" + encodeParam(password),
                userId, AuthenticationUtils.getSessionId());
    }

    private static String encodeParam(String s) {
        try {
            return java.net.URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static void logout() {
        AuthenticationUtils.logout();
    }

    /** Holds the logged-in user's info; null once the user logged out. */
    public static void setUserInfo(String info) {
        userInfo = info;
    }

    /** The server region the user logs in to: HK, GZ or SH. */
    public static String getServerRegion() {
        return AuthenticationUtils.loginServer == null ? "HK" : AuthenticationUtils.loginServer;
    }

    public static void setServerRegion(String region) {
        AuthenticationUtils.loginServer = region;
    }

    /** The login id kept by saveLoginInfo, or "". */
    public static String getSavedUsername() {
        return AppStateHelper.appContext.getSharedPreferences("userInfo", 0).getString("loginId", "");
    }

    /** The password kept by saveLoginInfo, or "". */
    public static String getSavedPassword() {
        return AppStateHelper.appContext.getSharedPreferences("userInfo", 0).getString("loginPassword", "");
    }

    public static void saveLoginInfo(String loginName, String password, boolean isRemember, boolean isAutoLogin,
                                     boolean isRememberPassword) {
        AuthenticationUtils.saveLoginInfo(loginName, password, isRemember, isAutoLogin, isRememberPassword);
    }

    /** The login screen's callback, told when a login goes ahead. */
    public static void setLoginCallback(app.core.LoginCallback callback) {
        loginCallback = callback;
        // The quote login reports to AuthenticationUtils.authCallback, which nothing set: it is the
        // login screen's callback under the core's names (ready -> onRetry, which restarts logged in).
        setRateCallback(new LoginCallback() {
            @Override
            public void onQuoteReady(android.content.Context context) {
                callback.onRetry();
            }

            @Override
            public void onLoginFailed(int code) {
                callback.onSessionResult(code);
            }

            @Override
            public void onLogout() {
                callback.onLogout();
            }

            @Override
            public void onSessionCleared() {
            }

            @Override
            public void dismiss() {
                callback.dismiss();
            }
        });
    }

    /** The password was changed: the kept password no longer holds. */
    public static void onPasswordChanged() {
        AppStateHelper.appContext.getSharedPreferences("userInfo", 0).edit().remove("loginPassword").apply();
    }

    /**
     * The end of a logout (LoginScreen's onLogout, which reads the session id before it): the trade
     * session's values, then the quote session's cache.
     */
    public static void clearSession() {
        app.login.SessionStore.values.clear();
        AuthenticationUtils.clearSession();
    }

    /** Keeps a value of the trade session (read back from SessionStore.values). */
    public static void putValue(String key, String value) {
        app.login.SessionStore.values.put(key, value);
    }

    /** The trade client id of the session. */
    public static void setClientId(String clientId) {
        app.login.SessionStore.values.put("accountId", clientId);
    }

    /**
     * Whether the account may trade through Stock Connect (exchange "GM"). The flag is isBackground: the quote
     * login connects the GM WebSocket and the portfolio shows GM rows when it is set.
     */
    public static void setStockConnect(boolean enabled) {
        stockConnect = enabled;
        setBackground(enabled);
    }

    public static boolean isStockConnect() {
        return stockConnect;
    }

    /** Logs in to the quote server with the trade session's token. */
    public static void submitTradeToken(String params, String loginId, String sessionId) {
        AuthenticationUtils.loginQuoteServer(params, loginId, sessionId);
    }

    public static String encryptToken(String token) {
        return app.ui.DesEncryptor.encryptUrl(token);
    }

    /** A login request starts: taps wait until it answers. */
    public static void beginRequest() {
        setEnabled(false);
    }

    public static String getSessionId() {
        return AuthenticationUtils.getSessionId();
    }

    /** The token the quote server gave at login. */
    public static String getUserToken() {
        return AppStateHelper.userQuoteToken;
    }

    /** True while an update prompt is pending, so no other version prompt is shown. */
    public static boolean isVersionPromptBlocked() {
        return DialogHolder.pendingUpdate;
    }

    /** The title shown over the current screen. */
    public static void setScreenTitle(String title) {
        AppStateHelper.setLaunchName(title);
    }
}
