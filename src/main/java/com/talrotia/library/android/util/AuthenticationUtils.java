/*
 * Drives the login to the quote servers and takes it down again. loginQuoteServer posts the mobile
 * number, reads userid, token and productid from the reply, and turns the product module codes
 * into account levels through parseModuleCode. It then opens the US, HK and websocket connections
 * that match those levels. Each connection reports back through recordConnectionResult or
 * removePendingMarket, and once every market still pending has a result, evaluateConnections
 * either completes the login or disconnects the markets that did connect and shows the login
 * error. State lives in static fields shared with AccountState, AppStateHelper and the listener
 * classes, so beginCollecting has to run before any result is recorded; logout, logoutHk and
 * disconnectMarket undo the connections and reset the flags.
 */
package com.talrotia.library.android.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.res.StringRes;
import app.ui.AppBridge;
import app.ui.AppLog;
import app.ui.JsonMapParser;
import app.core.UsCoreHelper;
import quote.core.CoreConnectionManager;
import market.Market;
import callback.LoginCallback;
import network.ResponseError;
import errors.RequestTimeoutError;
import session.SessionCache;
import com.talrotia.library.mq.watchlist.WatchlistStore;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.mq.Reconnect;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.external.MsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuNavigation;
import com.talrotia.library.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AuthenticationUtils is responsible for handling user authentication for different quote servers,
 * including login, logout, session management, and managing HK/US/GM market data.
 * It coordinates request commands, dialogs, and state updates (login flags, tokens, server info).
 */
public abstract class AuthenticationUtils {

    /**
     * Host and port of the MQ server, split from a "host:port" answer by the HK streaming branch
     * or by QuoteServerThread before MqConnector.connect is called; package-visible so that thread
     * can write them.
     */
    static String serverPort;
    static String serverIp;
    /**
     * Taken from the "timestamp" field of the quote login reply for HK levels 0 and 1 and sent as
     * the sessionId parameter by initRtUserCount; logoutHk and fallbackLogin empty it.
     */
    private static String sessionId;
    /**
     * Cache for getAppVersion, filled on first use.
     */
    private static String appVersion;

    /**
     * Raised by module code 7150 in parseModuleCode or by item 7151 under module 7150 in
     * LoginValidationListener; logout, logoutHk and each quote login reply clear it again.
     */
    static boolean hasFeature7150;
    /**
     * Both flags are reset by verifyCompany; companyVerified turns true on any reply,
     * companyBlocked only when the block dialog is shown.
     */
    public static boolean companyVerified = false;
    public static boolean companyBlocked = false;
    /**
     * Raised by module code 7081, which also forces hkLevel to 3; no method here lowers it again.
     */
    private static boolean hasFeature7081;
    /**
     * Cancelled and nulled together with timer by cancelTimer.
     */
    private static TimerTask timerTask;
    /**
     * Loaded from the "userInfo" preferences by loadSavedLogin and overwritten by saveLoginInfo,
     * which keeps the given values here even when it does not store them.
     */
    private static String loginId;
    private static String loginPassword;
    /**
     * Receives login, logout, quote-ready and failure events; the login paths call it without a
     * null check, so it has to be set before a login starts.
     */
    public static LoginCallback authCallback;
    /**
     * loginWithCredentials creates errorDialog on every call and a fresh progressDialog for each
     * attempt that passes its empty checks; the failure paths in this class and in the listener
     * classes dismiss and show through these shared fields.
     */
    public static MsgDialog errorDialog;
    public static MsgDialog progressDialog;
    private static Timer timer;
    /**
     * Quote user id set by setUser or loginQuoteServer and sent by renewQuoteServer; getUserId
     * turns null into an empty string.
     */
    private static String userId = "";

    public static boolean quoteVerified;
    /**
     * Set as soon as the quote login reply arrives and cleared by logout and fallbackLogin;
     * renewQuoteServer posts only while it is true, and isReady returns it.
     */
    public static boolean quoteLoggedIn = false;
    public static boolean tradeEnabled = false;
    public static boolean tradeLoggedIn = false;
    /** Set through AppBridge.setLoggedIn; AppBridge reads it as isLoggedIn/isQuoteMode. */
    public static boolean isLoggedIn;
    /**
     * Sent as the sessionTimeout parameter of every renew post; stays 15 until setSessionTimeout
     * changes it.
     */
    private static int sessionTimeout = 15;
    /**
     * Read from preferences by loadSavedLogin; saveLoginInfo and setAutoLogin change it.
     */
    private static boolean autoLogin = false;
    /**
     * Region sent to the MQ login; loadSavedLogin defaults it to "HK" when the preferences hold
     * none, and saveLoginInfo stores it on each call.
     */
    public static String loginServer;
    /** Set when the start-up found auto-login on: the session is renewed instead of the refresh timer starting. */
    public static boolean pendingRenew;
    /**
     * Raised by module code 7100 or item 7101 under module 7100; cleared by logout, logoutHk,
     * fallbackLogin and each quote login reply.
     */
    static boolean hasFeature7100;

    /**
     * Fallback version returned when the package manager cannot find this app's own package.
     */
    public static final String QUOTE_VERSION_DEFAULT = "3.0.1";
    /**
     * Looks up the version name only while the cached value is empty, so later calls return the
     * cached string without touching the package manager.
     */
    public static String getAppVersion() {
        if(StringUtil.isEmpty(appVersion)){
            try {
                PackageInfo packageInfo = AppStateHelper.appContext.getPackageManager().getPackageInfo(AppStateHelper.appContext.getPackageName(), 0);
                appVersion  = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = QUOTE_VERSION_DEFAULT; // 默认值
            }
        }
        return appVersion;
    }

    /**
     * Resets the state bound to a session, called when a login completes: for a logged-in account
     * it first updates the pid and cancels the refresh timer, then clears the session cache, the
     * secondary fragment, the switching flag and the watchlist, and last tells authCallback.
     * Synchronized so two callers cannot interleave these resets.
     */
    public static synchronized void clearSession() {
        // The pid update and timer cancel depend on the logged-in check, which runs before the
        // session cache is cleared below.
        if (AccountState.isLoggedIn()) {
            NotificationUtils.updatePid();
            AppInitializer.cancelRefreshTimer();
        }
        SessionCache.clear();

        // 清除次要片段和标志
        AppStateHelper.setSecondaryFragment(null);
        AppStateHelper.setSwitching(false);

        WatchlistStore.reset(AppStateHelper.appContext);

        if (authCallback != null) {
            authCallback.onSessionCleared();
        }
    }

    /**
     * 退出登陆
     */
    public static synchronized void logout() {
        // 当 home = false（非演示模式）时
        if (!AppStateHelper.isDemoMode()) {
            // Outside demo mode the quote count is zeroed and the market detail dropped on the
            // calling thread, before the background teardown starts.
            AppStateHelper.setQuoteMode("0");
            MarketDataUtils.getState().setDetail(null);
        }

        // Everything else runs on a new thread, so logout returns at once and its lock covers only
        // the start; callers cannot assume the flags are reset when it returns.
        new Thread() {
            @Override
            public void run() {
                // 在独立线程中断开 MQ 连接
                new Thread(MqConnector::disconnect).start();

                // 关闭菜单（如果正在显示）
                if (MenuNavigation.isShowing()) {
                    // The popup is dismissed through the main looper because this code runs on a
                    // background thread; navigationPop is nulled inside the same post so the
                    // reference survives until the dismissal has run.
                    new Handler(AppStateHelper.appContext.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            MenuNavigation.dismissNavigationPop();
                            MenuNavigation.navigationPop = null;
                        }
                    });
                } else {
                    MenuNavigation.navigationPop = null;
                }

                // 断开 US 与 WebSocket 连接
                disconnectUs();
                disconnectWebSocket();

                // 重置各功能标志
                quoteLoggedIn = false;
                hasFeature7100 = false;
                hasFeature7150 = false;
                AccountState.reset();

                // 清除会话
                SessionCache.clear();

                // A token request goes out only after the session cache is cleared, and the
                // refresh timer is restarted further down with AppInitializer.refreshInterval.
                AppInitializer.requestToken();

                AppStateHelper.setSecondaryFragment(null);
                AppStateHelper.setSwitching(false);
                WatchlistStore.reset(AppStateHelper.appContext);
                AppInitializer.restartRefreshTimer(AppInitializer.refreshInterval);

                // 如果设置了菜单快捷方式，则移除相应 Fragment
                if (SettingHelper.isMenuShortCutSet() && ModuleManager.curMenuId == ModuleManager.HOME) {
                    // commitAllowingStateLoss lets the removal go through even if the activity has
                    // already saved its state.
                    AppStateHelper.hostActivity.getSupportFragmentManager().beginTransaction()
                            .remove(ModuleManager.getFragment(ModuleManager.HOME))
                            .commitAllowingStateLoss();
                }

                // 回调告知注销完成
                if (authCallback != null) {
                    authCallback.onLogout();
                }
            }
        }.start();
    }

    /**
     * Markets judged during a login round; disconnectMarket maps HK to logoutHk, US to the US core
     * and GM to the websocket client.
     */
    public enum MarketType {
        HK, US, GM
    }

    /**
     * Result reported by each market in the current round; evaluateConnections clears it.
     */
    private static final Map<MarketType, Boolean> connectionResults = new ConcurrentHashMap<>();
    /**
     * Markets the round still waits for; removePendingMarket drops the ones that will not connect,
     * such as US when no US module was granted.
     */
    private static final Set<MarketType> pendingMarkets = ConcurrentHashMap.newKeySet();
    /**
     * True from beginCollecting until evaluateConnections starts; results and removals outside
     * that window are logged and ignored.
     */
    private static final AtomicBoolean collecting = new AtomicBoolean(false);

    /**
     * Disconnects only the markets whose recorded result is true, then shows the login error
     * through the main looper, since the round can be judged on a network or worker thread.
     */
    private static void disconnectAll() {
        for (Map.Entry<MarketType, Boolean> entry : connectionResults.entrySet()) {
            if (entry.getValue()) {
                MarketType market = entry.getKey();
                AppLog.info("AuthenticationUtils", "断开 " + market + " 的连接");
                disconnectMarket(market);
            }
        }

        new Handler(Looper.getMainLooper()).post(() -> showLoginError());
    }

    /**
     * Requests the real-time user count on a new thread: the post carries sessionId, sessionKey,
     * the formatted company and level 3 or 2 depending on AppBridge.isEnabledFlag, and the reply
     * sets the quote mode from "quotecount" and priceType from "snapshot".
     */
    private static void initRtUserCount() {
        new Thread() {
            public void run() {
                RequestCommand.requestPlain(new Response.Listener<List>() {
                            @Override
                            public void onResponse(List response) {
                                HashMap<String, String> map = MarketDataUtils.parseTimeAndRecords(response);

                                if (map.containsKey("quotecount")) {
                                    AppStateHelper.setQuoteMode(map.get("quotecount"));
                                }
                                if (map.containsKey("snapshot")) {
                                    String snapshot = map.get("snapshot");
                                    // priceType is the first letter of snapshot in upper case,
                                    // e.g. "delay" gives "D"; a null or empty snapshot also gives
                                    // "D".
                                    AppStateHelper.priceType = snapshot == null || snapshot.length() <= 0 ? "D" : snapshot.substring(0, 1).toUpperCase();
                                }
                                AppLog.debug("QuoteLog", "initRTUserCount：" + AppStateHelper.quoteSource);
                            }
                        }, null,
                        AppStateHelper.getString(StringRes.userCountUrl),
                        "sessionId=" + sessionId + "&code=0&userId=" + AppStateHelper.sessionKey + "&company=" + AppStateHelper.getString(StringRes.companyFormat, AppStateHelper.companyCode) + "&level=" + (AppBridge.isEnabledFlag() ? "3" : "2"));
            }

        }.start();


    }

    /**
     * 初始化数据
     *
     * @param id
     */
    public static void startSession(String id) {
        // Sends the quote request for this id through the navigator, then renews the quote
        // session; the renew post goes out only while quoteLoggedIn is true, so when called from
        // fallbackLogin only the quote request is sent.
        AppStateHelper.getNavigator().sendQuoteRequest(id);
        renewQuoteServer();
    }

    /**
     * Reads the saved login from the host activity's "userInfo" preferences; missing keys give an
     * empty id and password, auto-login off and server "HK".
     */
    static void loadSavedLogin() {
        SharedPreferences preferences = AppStateHelper.hostActivity.getSharedPreferences("userInfo", 0);
        if (preferences != null) {
            loginId = preferences.getString("loginId", "");
            loginPassword = preferences.getString("loginPassword", "");
            autoLogin = preferences.getBoolean("autoLogin", false);
            loginServer = preferences.getString("loginServer", "HK");
        }
    }

    private static String regId, versionInterval, sourceFirst, sourceSecond;

    /** Holds the push registration id, the user id and the version check interval the host gives. */
    public static void setUser(String pushRegId, String uid, String interval) {
        regId = pushRegId;
        userId = uid;
        versionInterval = interval;
    }

    /** Holds the two source names the host gives. */
    public static void setSource(String first, String second) {
        sourceFirst = first;
        sourceSecond = second;
    }

    public static boolean isAutoLogin() {
        return autoLogin;
    }

    public static boolean isFeature7150() {
        return hasFeature7150;
    }

    public static boolean isFeature7100() {
        return hasFeature7100;
    }

    public static boolean isFeature7081() {
        return hasFeature7081;
    }


    /**
     * Dismisses the progress dialog, shows the generic login error and reports failure code 1; it
     * touches dialogs, so disconnectAll posts it to the main looper.
     */
    private static void showLoginError() {
        progressDialog.dismiss();
        errorDialog.showMessage(AppStateHelper.getString(StringRes.loginErrorMsg));
        authCallback.onLoginFailed(1);
    }

    /**
     * The same reset logout does outside demo mode; logoutHk posts it to the main looper.
     */
    private static void clearQuoteCount() {
        AppStateHelper.setQuoteMode("0");
        MarketDataUtils.getState().setDetail(null);
    }

    /**
     * Installs the listener before configuring and connecting the client, so the callbacks of this
     * connect reach it; a null user token is sent as an empty string.
     */
    private static void connectWebSocket() {
        com.talrotia.library.network.wss.WssClient.setListener(new com.talrotia.library.network.wss.WssClient.Listener() {
            @Override
            public void onConnected() {
                // A reconnect screen opened for the websocket by onConnectionLost is closed and
                // the push flag lowered; before login completes (isLogin false) the connect then
                // counts as a GM success for the round.
                if (AppStateHelper.isPushEnabled
                        && Reconnect.getCurrentType() == Reconnect.ReconnectType.WEBSOCKET) {
                    Reconnect.finishRunning();
                    AppStateHelper.isPushEnabled = false;
                }
                if (AppStateHelper.isLogin)
                    return;
                AuthenticationUtils.recordConnectionResult(AuthenticationUtils.MarketType.GM, true);
            }

            @Override
            public void onError(Exception error, boolean pong) {
            }

            @Override
            public void onConnectionLost(Exception error) {
                // isPushEnabled works as a guard so only one reconnect activity starts per lost
                // connection; onConnected or onClosed lower it again once that screen is running
                // for the websocket.
                if (AppStateHelper.isPushEnabled) return;
                AppStateHelper.isPushEnabled = true;
                Intent intent = new Intent(AppBridge.getMainActivity(), Reconnect.class);
                intent.putExtra("reconnect_type", Reconnect.ReconnectType.WEBSOCKET.name());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppBridge.getMainActivity().startActivity(intent);
            }

            @Override
            public void onClosed(Exception error) {
                // During a login round a close drops GM from the pending set instead of counting
                // as a failure; once logged in, a dialog that cannot be cancelled offers only
                // logout.
                if (AppStateHelper.isPushEnabled && Reconnect.getCurrentType() == Reconnect.ReconnectType.WEBSOCKET) {
                    Reconnect.finishRunning();
                    AppStateHelper.isPushEnabled = false;
                }
                if (!AppStateHelper.isLogin) {
                    AuthenticationUtils.removePendingMarket(AuthenticationUtils.MarketType.GM);
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(AppBridge.getMainActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                builder.setTitle(AppBridge.getFormattedString(StringRes.connectionLostTitle))
                        .setCancelable(false)
                        .setNegativeButton(AppBridge.getFormattedString(StringRes.logoutText), (dialog, id) -> logoutOnClick(dialog, id));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

            private void logoutOnClick(DialogInterface dialog, int id) {
                AuthenticationUtils.logout();
            }
        });

        String url = AppStateHelper.getString(StringRes.websocketUrl);
        String token = AppStateHelper.userQuoteToken;
        com.talrotia.library.network.wss.WssClient.configure(url, token == null ? "" : token);
        com.talrotia.library.network.wss.WssClient.connect();
    }

    /**
     * Runs when every pending market reported success: clears the session state and closes the
     * login screen through authCallback and the progress dialog.
     */
    private static void completeLogin() {
        clearSession();
        authCallback.dismiss();
        progressDialog.dismiss();
        CoreConnectionManager manager = CoreConnectionManager.getInstance();
        if(manager.getOrCreateCore().isConnected(Market.US_CORE)) {
            progressDialog.dismiss();
        }
    }

    /**
     * Starts a login round for HK, US and GM, then posts the mobile number to the quote login URL.
     * On reply it stores session key and token, resets all levels, connects or drops GM, turns the
     * productid modules into levels and opens the US and HK connections that match, each path
     * ending in a recordConnectionResult or removePendingMarket call for its market. With no
     * productid, or when the request fails, fallbackLogin takes over with the given token.
     */
    public static void loginQuoteServer(final String mobile, final String uid, final String token) {
        AuthenticationUtils.userId = uid;
        // The round has to start before the request, because the reply handlers report results
        // that recordConnectionResult drops outside a round; once logged in, beginCollecting does
        // nothing and those results are ignored.
        AuthenticationUtils.beginCollecting(java.util.EnumSet.of(AuthenticationUtils.MarketType.HK, AuthenticationUtils.MarketType.US, AuthenticationUtils.MarketType.GM));
        AppLog.debug("UMS_LOG", "request loginQuoteServer" );
        RequestCommand.send4StringCommon(new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // Set as soon as any reply arrives, before it is parsed; fallbackLogin sets it
                // back to false.
                quoteLoggedIn = true;

                AppLog.debug("UMS_LOG", "result loginQuoteServer received");

                HashMap<String, String> parseMap = JsonMapParser.parseFirstJsonObject(response);
                // The quote user id is the formatted company, "_" and uid, e.g. company ABC and
                // uid 42 give "ABC_42".
                AppStateHelper.userId = AppStateHelper.getString(StringRes.companyFormat, AppStateHelper.companyCode) + "_" + uid;
                // Kept as the streaming login keeps it: SettingHelper.init reads it back when the
                // login restarts the main screen.
                SettingHelper.saveUserUid();

                if (parseMap.containsKey("userid")) {
                    AppStateHelper.sessionKey = parseMap.get("userid");
                }

                if (parseMap.containsKey("token")) {
                    AppStateHelper.userQuoteToken = parseMap.get("token");
                }
                // Levels are reset before parsing because parseModuleCode only raises them;
                // usLevel stays -1 when no US module code appears, which drops US from the round
                // below.
                AccountState.hkLevel = 0;
                AccountState.level8000 = 0;
                AccountState.level8050 = 0;
                AccountState.usLevel = -1;
                hasFeature7100 = false;
                hasFeature7150 = false;
                // GM is connected only when MainHelper.isBackground is set; otherwise it leaves
                // the round so the evaluation does not wait for it.
                if (MainHelper.isBackground) {
                    AuthenticationUtils.connectWebSocket();
                } else {
                    AuthenticationUtils.removePendingMarket(AuthenticationUtils.MarketType.GM);
                }
                // Without a non-empty productid the else branch hands over to fallbackLogin.
                if (parseMap.containsKey("productid") && !TextUtils.isEmpty(parseMap.get("productid"))) {
                    String productResults = parseMap.get("productid");

                    try {
                        // A lenient Gson parser reads productid, expected as a JSON array of
                        // product objects whose "module" is one code or an array of codes; a parse
                        // error is printed and skipped, keeping the levels reached so far.
                        Gson gson = new GsonBuilder().setLenient().create();
                        JsonElement root = gson.fromJson(productResults, JsonElement.class);

                        if (root instanceof JsonArray) {
                            Log.d("productid", root.toString());
                            for (JsonElement elements : root.getAsJsonArray()) {
                                JsonObject product = elements.getAsJsonObject();

                                if (product.has("module")) {
                                    JsonElement moduleElements = product.get("module");
                                    if (moduleElements instanceof JsonArray) {
                                        for (JsonElement m : moduleElements.getAsJsonArray()) {
                                            AuthenticationUtils.parseModuleCode(m.getAsString());
                                        }
                                    } else {
                                        AuthenticationUtils.parseModuleCode(moduleElements.getAsString());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The reply token, or an empty string when the reply had none, goes to the US
                    // core and to the HK streaming request.
                    final String du_token;
                    if (parseMap.get("token") == null) {
                        du_token = "";
                    } else {
                        du_token = parseMap.get("token");
                    }

                    // usLevel 0 and 1 start the RTSS core and count US as connected at once; 2
                    // starts the streaming core without recording a US result here; -1 drops US
                    // from the round.
                    int usState = AccountState.usLevel;
                    if (usState == 0) {
                        UsCoreHelper.initUsRtss(AppStateHelper.userId, du_token);
                        AuthenticationUtils.recordConnectionResult(MarketType.US, true);
                    } else if (usState == 1) {
                        UsCoreHelper.initUsRtss( AppStateHelper.userId, du_token);
                        AuthenticationUtils.recordConnectionResult(MarketType.US, true);
                    } else if (usState == 2){
                        UsCoreHelper.initUsStreaming( AppStateHelper.userId, du_token);
                    } else if (usState == -1) {
                        AuthenticationUtils.removePendingMarket(AuthenticationUtils.MarketType.US);
                    }
                    // hkLevel 1 also refreshes the user count; levels 0 and 1 mark HK connected
                    // and start the session. Any other level, including 3 from module 7093 or
                    // 7081, asks the HK streaming URL for an MQ server.
                    int hkState = AccountState.hkLevel;
                    if (hkState == 1)
                    {
                        AccountState.hkMode = !AccountState.isHkRealtime() ? 1 : 0;
                        // sessionId is set before refreshUserCount, whose request carries it.
                        sessionId = parseMap.get("timestamp");
                        AuthenticationUtils.refreshUserCount();
                        authCallback.onQuoteReady(AppStateHelper.appContext);
                        AuthenticationUtils.recordConnectionResult(MarketType.HK, true);
                        AuthenticationUtils.startSession(token);
                    } else if (hkState == 0) {
                        AccountState.hkMode = !AccountState.isHkRealtime() ? 1 : 0;
                        sessionId = parseMap.get("timestamp");
                        authCallback.onQuoteReady(AppStateHelper.appContext);
                        AuthenticationUtils.recordConnectionResult(MarketType.HK, true);
                        AuthenticationUtils.startSession(token);
                    } else {
                        final String postDatat = "uid=" + AppStateHelper.userId + "&token=" + du_token;
                        RequestCommand.send4StringCommon(new Response.Listener<String>() {

                            @Override
                            public void onResponse(final String response) {
                                // An answer shorter than 100 characters that contains a colon is
                                // read as "host:port", split at the first colon, e.g. "mq1:9000"
                                // gives serverIp "mq1" and serverPort "9000"; any other answer
                                // fails HK.
                                if (response.length() < 100 && response.contains(":")) {
                                    // Connect and the isConnected check run on a new thread, off
                                    // the thread that delivered the response.
                                    new Thread() {

                                        @Override
                                        public void run() {
                                            serverIp = response.substring(0, response.indexOf(":"));
                                            serverPort = response.substring(response.indexOf(":") + 1);
                                            AppStateHelper.userQuoteToken = du_token;
                                            MqConnector.connect();
                                            SettingHelper.saveUserUid();
                                            if (MqConnector.isConnected()) {
                                                authCallback.onQuoteReady(AppStateHelper.appContext);
                                                // A working MQ connection sets HK level and mode to
                                                // 3 and empties both watchlist lists before HK is
                                                // reported connected.
                                                AccountState.hkLevel = 3;
                                                AccountState.hkMode = 3;
                                                // 清空自选列表
                                                com.talrotia.library.mq.watchlist.WatchlistStore.getCodeList().clear();
                                                com.talrotia.library.mq.watchlist.WatchlistStore.getItemList().clear();

                                                AuthenticationUtils.recordConnectionResult(MarketType.HK, true);
                                            } else {
                                                // A failed connect is closed here, because
                                                // disconnectAll only tears down markets that
                                                // reported true.
                                                MqConnector.disconnect();
                                                AuthenticationUtils.recordConnectionResult(MarketType.HK, false);

                                            }
                                        }

                                    }.start();
                                } else {
                                    AuthenticationUtils.recordConnectionResult(MarketType.HK, false);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(ResponseError error) {
                                // A timeout only adds a log line; every error fails HK.
                                if (error instanceof RequestTimeoutError) {
                                    AppLog.error("AuthenticationUtils", "HK Streaming request SSIPServlet TimeoutError.");
                                }
                                AuthenticationUtils.recordConnectionResult(MarketType.HK, false);
                            }
                        }, AppStateHelper.getString(StringRes.hkStreamingUrl), postDatat);
                    }


                } else {
                    fallbackLogin(token);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                // Any failure of the quote login shows a timeout or login error message and still
                // carries on with fallbackLogin, which counts HK as connected.
                String errorMessage = "";
                if (error != null) {
                    errorMessage = error.getMessage();
                }
                AppLog.debug("UMS_LOG", "error loginQuoteServer =" +errorMessage);

                if (error instanceof RequestTimeoutError) {
                    errorDialog.showMessage(AppStateHelper.getString(StringRes.timeoutMsg));
                } else {
                    errorDialog.showMessage(AppStateHelper.getString(StringRes.loginErrorMsg));
                }

                fallbackLogin(token);
            }
        }, AppStateHelper.getString(StringRes.quoteLoginUrl), mobile);
    }

    /**
     * Closes the round and judges only the markets still pending, e.g. with HK true, GM true and
     * US removed, both results are true and the login completes. Both sets are cleared afterwards,
     * so a late report for this round is dropped because collecting is already false.
     */
    private static void evaluateConnections() {
        collecting.set(false); // 不再接受新结果

        Map<MarketType, Boolean> relevantResults = new HashMap<>();
        for (MarketType market : pendingMarkets) {
            relevantResults.put(market, connectionResults.get(market));
        }

        boolean allSuccess = relevantResults.values().stream().allMatch(Boolean::booleanValue);

        if (allSuccess) {
            AppLog.info("AuthenticationUtils", "所有连接成功，开始登录");
            completeLogin();
        } else {
            AppLog.error("AuthenticationUtils", "有连接失败，回到登录页面并断开已连接的服务器");
            disconnectAll();
        }

        connectionResults.clear();
        pendingMarkets.clear();
    }

    /**
     * Drops a market that will not report, such as GM when no websocket is opened or US when no US
     * module was granted. Example: pending {HK, US, GM} with HK and US already reported; removing
     * GM leaves {HK, US}, both have results, so evaluateConnections runs now.
     */
    public static synchronized void removePendingMarket(MarketType market) {
        if (!collecting.get()) {
            AppLog.error("AuthenticationUtils", "不在收集阶段，无法移除 " + market);
            return;
        }

        if (pendingMarkets.remove(market)) {
            AppLog.info("AuthenticationUtils", "移除市场: " + market + "，剩余等待: " + pendingMarkets);

            if (pendingMarkets.isEmpty()) return;

            if (connectionResults.keySet().containsAll(pendingMarkets)) {
                evaluateConnections();
            }
        }
    }

    /**
     * Builds the renew post from the formatted company, getUserId, the current time in
     * milliseconds and sessionTimeout, but sends it only while quoteLoggedIn; replies and errors
     * are only logged.
     */
    public static void renewQuoteServer() {
        String postData = "Company=" + AppBridge.getFormattedString(StringRes.companyFormat, AppStateHelper.companyCode) + "&Userid=" + AuthenticationUtils.getUserId() +
                "&LOGIN_TIMESTAMP=" + System.currentTimeMillis() + "&sessionTimeout=" + sessionTimeout;
        if (AuthenticationUtils.quoteLoggedIn) {
            AppLog.debug("UMS_LOG", "request renewQuoteServer");
            RequestCommand.send4StringCommon(new Response.Listener<String>() {

                @Override
                public void onResponse(String result) {
                    AppLog.debug("UMS_LOG", "result renewQuoteServer = "+result);
                    AppLog.debug("onResponse", "VerifySession: " + result);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(ResponseError error) {
                    String errorMessage = "";
                    if (error != null) {
                        errorMessage = error.getMessage();
                    }
                    AppLog.debug("UMS_LOG", "error renewQuoteServer =" + errorMessage);
                }
            }, AppStateHelper.getString(StringRes.renewSessionUrl), postData);
        }
    }

    /**
     * Clears both company flags and asks the verify URL about the formatted company. Any reply
     * sets companyVerified; while not logged in, a "status" or "mobile" value of T in either case
     * opens a dialog that cannot be cancelled, whose only button finishes the active activity and
     * exits the process, and sets companyBlocked. Errors are only logged.
     */
    public static void verifyCompany() {
        AuthenticationUtils.companyVerified = false;
        AuthenticationUtils.companyBlocked = false;
        RequestCommand.send4StringCommon(new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                AuthenticationUtils.companyVerified = true;

                if (false == AppStateHelper.isLogin) {
                    AppLog.debug("/verifyCompany", "response = " + result);
                    // Invalid JSON gives an empty map, so neither key matches and no dialog is
                    // shown.
                    HashMap<String, String> info = AuthenticationUtils.parseJsonToMap(result);

                    if ((info.containsKey("status") && info.get("status").toUpperCase().equals("T")) ||
                            (info.containsKey("mobile") && info.get("mobile").toUpperCase().equals("T"))) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(AppBridge.getMainActivity());
                        dialog.setTitle(AppBridge.getFormattedString(StringRes.companyBlockedTitle))

                                .setMessage(AppBridge.getFormattedString(StringRes.companyBlockedMessage))
                                .setCancelable(false)
                                // Set up the buttons
                                .setPositiveButton(AppBridge.getFormattedString(StringRes.exitText), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (AppBridge.getActiveActivity() != null) {
                                            AppBridge.getActiveActivity().finish();
                                        }
                                        System.exit(0);
                                    }
                                });
                        AlertDialog dialog1 = dialog.create();
                        dialog1.show();
                        AuthenticationUtils.companyBlocked = true;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                AppLog.debug("/verifyCompany", "error = " + error.toString());
            }
        }, AppStateHelper.getString(StringRes.verifyCompanyUrl) + "?company=" + AppStateHelper.getString(StringRes.companyFormat, AppStateHelper.companyCode), "");
    }


    private static void disconnectWebSocket() {
        com.talrotia.library.network.wss.WssClient.disconnect();
    }

    /**
     * The MQ connection is closed on its own thread only at hkLevel 3, the level a working MQ
     * connect sets, and hkLevel is read before AccountState.reset runs below; the quote count
     * reset is posted to the main looper, then flags and session id are cleared before a fresh
     * token and refresh timer start.
     */
    private static void logoutHk() {
        if (AccountState.hkLevel == 3) {
            new Thread(MqConnector::disconnect).start();
        }

        new Handler(Looper.getMainLooper()).post(() -> clearQuoteCount());
        hasFeature7100 = false;
        hasFeature7150 = false;
        sessionId = "";

        AccountState.reset();

        AppInitializer.requestToken();
        AppInitializer.restartRefreshTimer(AppInitializer.refreshInterval);
    }


    static void refreshUserCount() {
        initRtUserCount();
    }

    /**
     * Called by disconnectAll for each market that reported success.
     */
    public static void disconnectMarket(MarketType market) {
        switch (market) {
            case HK:
                logoutHk();
                break;
            case US:
                disconnectUs();
                break;
            case GM:
                disconnectWebSocket();
                break;
        }
    }

    /**
     * Picks the teardown by the account's US mode: realtime disconnects only the US_CORE server,
     * streaming and delayed dispose the whole connection manager, and with none of the three
     * nothing happens.
     */
    private static void disconnectUs() {
        if (AccountState.isUsRealtime()) {
            CoreConnectionManager manager = CoreConnectionManager.getInstance();
            manager.getOrCreateCore().disconnectServer(Market.US_CORE);
        } else if (AccountState.isUsStreaming()) {
            CoreConnectionManager.getInstance().dispose();
        } else if (AccountState.isUsDelayed()) {
            CoreConnectionManager.getInstance().dispose();
        }
    }

    /**
     * loginServer and the two flags are written on every call. In demo mode the id is always kept
     * and the password only when remembered; otherwise remembering keeps the id, plus the password
     * when isRememberPassword. apply writes the preferences in the background.
     */
    public static void saveLoginInfo(String loginName, String password, boolean isRemember, boolean isAutoLogin, boolean isRememberPassword) {
        SharedPreferences preferences = AppStateHelper.appContext.getSharedPreferences("userInfo", 0);
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("loginServer", loginServer);
            if (AppStateHelper.isDemoMode()) {
                edit.putString("loginId", loginName);
            }
            if (isRemember) {
                if (AppStateHelper.isDemoMode()) {
                    edit.putString("loginPassword", password);
                } else {
                    if (isRememberPassword) {
                        edit.putString("loginId", loginName);
                        edit.putString("loginPassword", password);
                    } else {
                        edit.putString("loginId", loginName);
                    }
                }
            } else {
                // Putting null removes the saved password; the saved id is left as it was.
                edit.putString("loginPassword", null);
            }
            edit.putBoolean("rememberMe", isRemember);
            edit.putBoolean("autoLogin", isAutoLogin);
            autoLogin = isAutoLogin;

            // The in-memory id and password take the given values even when the preferences do not
            // store them.
            loginId = loginName;
            loginPassword = password;

            edit.apply();
        }
    }

    /** Ready once the quote server login went through. */
    public static boolean isReady() {
        return quoteLoggedIn;
    }

    public static void logEvent(String event) {
        Log.d("AuthenticationUtils", event);
    }

    /** Drops the session timer, so the timeout set just before takes effect with the next session. */
    public static void clearCachedData() {
        cancelTimer();
    }

    /**
     * Changes only the in-memory flag; the stored preference keeps its value until saveLoginInfo
     * runs.
     */
    public static void setAutoLogin(boolean isAutoLogin) {
        autoLogin = isAutoLogin;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getUserId() {
        return TextUtils.isEmpty(userId) ? "" : userId;
    }

    public static void setSessionTimeout(int time) {
        sessionTimeout = time;
    }

    public static int getSessionTimeout() {
        return sessionTimeout;
    }

    public static void setServerIp(String ip) {
        serverIp = ip;
    }

    public static String getServerIp() {
        return serverIp;
    }

    public static void setServerPort(String port) {
        serverPort = port;
    }

    public static String getServerPort() {
        return serverPort;
    }

    public static String getLoginId() {
        return loginId;
    }

    public static String getLoginPassword() {
        return loginPassword;
    }

    /**
     * Carries on with the fixed "BMPuser" id and AppStateHelper.guestQuoteToken when the quote
     * login gives no productid or fails: clears session key, session id and account state, reports
     * quote ready, drops US and counts HK as connected, then starts the session with the caller's
     * token. With quoteLoggedIn false, startSession sends no renew post.
     */
    private static void fallbackLogin(String token) {
        quoteLoggedIn = false;
        AppStateHelper.userId = "BMPuser";
        AppStateHelper.userQuoteToken = AppStateHelper.guestQuoteToken;
        AppStateHelper.sessionKey = "";
        sessionId = "";
        AccountState.reset();
        hasFeature7100 = false;
        authCallback.onQuoteReady(AppStateHelper.appContext);
        AuthenticationUtils.removePendingMarket(AuthenticationUtils.MarketType.US);
        AuthenticationUtils.recordConnectionResult(AuthenticationUtils.MarketType.HK, true);
        startSession(token);
    }

    /**
     * Maps one module code onto the levels. Codes only raise a level, so their order does not
     * matter: 7092 then 7091 leaves hkLevel 1, 7093 or 7081 gives 3 whatever follows, and 11091,
     * 11092, 11093 raise usLevel to 0, 1, 2 the same way. A code that is not a number logs the
     * error and stays 0, which matches no case.
     */
    private static void parseModuleCode(final String moduleId) {
        int mId = 0;
        try {
            mId = Integer.parseInt(moduleId);
        } catch (Exception e) {
            AppLog.error("AuthenticationUtils", e.getMessage());
        }
        switch (mId) {
            case 7091:
                if (AccountState.hkLevel != 1 && AccountState.hkLevel != 3) {
                    AccountState.hkLevel = 0;
                }
                break;
            case 7092:
                if (AccountState.hkLevel != 3)
                    AccountState.hkLevel = 1;
                break;
            case 7093:
                AccountState.hkLevel = 3;
                break;
            case 7100:
                hasFeature7100 = true;
                break;
            case 7150:
                hasFeature7150 = true;
                break;
            case 11091:
                if (AccountState.usLevel != 1
                        && AccountState.usLevel != 2) {
                    AccountState.usLevel = 0;
                }
                break;
            case 11092:
                if (AccountState.usLevel != 2)
                    AccountState.usLevel = 1;
                break;
            case 11093:
                AccountState.usLevel = 2;
                break;
            case 7081:
                hasFeature7081 = true;
                AccountState.hkLevel = 3;
                break;
        }
    }

    /**
     * Opens a round: old results are dropped, the given markets become pending and collecting
     * turns on. Once logged in (isLogin) it returns without touching anything, so connection
     * events after login are not judged.
     */
    public static synchronized void beginCollecting(Set<MarketType> markets) {
        if (AppStateHelper.isLogin)
            return;

        connectionResults.clear();
        pendingMarkets.clear();
        pendingMarkets.addAll(markets);
        collecting.set(true);
    }

    /**
     * Records a result only during a round and only for a pending market; a repeated report
     * overwrites the earlier one while the round is open. Example: pending {HK, US}: HK true
     * waits, then US true completes the set and evaluateConnections runs on the calling thread
     * inside this lock.
     */
    public static synchronized void recordConnectionResult(MarketType market, boolean success) {
        if (!collecting.get()) {
            AppLog.error("AuthenticationUtils", "不在收集阶段，忽略 " + market + " 的结果");
            return;
        }

        if (!pendingMarkets.contains(market)) {
            AppLog.error("AuthenticationUtils", "市场 " + market + " 不在等待列表中，忽略结果");
            return;
        }

        AppLog.info("AuthenticationUtils", market + " 连接" + (success ? "成功" : "失败"));
        connectionResults.put(market, success);

        if (connectionResults.keySet().containsAll(pendingMarkets)) {
            evaluateConnections();
        }
    }

    //region login dialog

    public static void loginWithCredentials(String uid, String password) {
        // Reports failure code 0 for an empty uid and 1 for an empty password; otherwise it
        // replaces any showing progress dialog and posts the URL-encoded credentials to the
        // validate URL. The handler is bound to the calling thread's looper, so a failed MQ
        // connect in QuoteServerThread posts its error dialog back there.
        errorDialog = new MsgDialog(AppStateHelper.hostActivity, 1);
        final Handler handler = new Handler();
        if (TextUtils.isEmpty(uid)) {
            AuthenticationUtils.errorDialog.showMessage(AppStateHelper.getString(StringRes.invalidLoginMsg));
            authCallback.onLoginFailed(0);
        } else if (TextUtils.isEmpty(password)) {
            AuthenticationUtils.errorDialog.showMessage(AppStateHelper.getString(StringRes.invalidLoginMsg));
            authCallback.onLoginFailed(1);
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog = new MsgDialog(AppStateHelper.hostActivity, 0);
            progressDialog.show();
            String loginUri = AppStateHelper.getString(StringRes.validateUrl);

            final String loginUserIdPostData = "prodName=MQ"
                    + "&loginName=" + URLEncoder.encode(uid)
                    + "&password=" + URLEncoder.encode(password)
                    + "&compCode=examplecorp";

            // A successful reply goes to LoginValidationListener, which continues with the MQ
            // login; a failed request dismisses the progress dialog and reports code 1.
            RequestCommand.send4StringCommon(new LoginValidationListener(handler),
                    new MqConnector.FailureListener() {

                        @Override
                        public void onErrorResponse(ResponseError error) {
                            AuthenticationUtils.progressDialog.dismiss();
                            AuthenticationUtils.errorDialog.showMessage(AppStateHelper.getString(StringRes.loginFailedMsg));
                            authCallback.onLoginFailed(1);
                        }
                    }, loginUri,
                    loginUserIdPostData);

        }
    }

    /**
     * Cancels and nulls the task first, then the timer, purging its queue; a field that is already
     * null is skipped.
     */
    public static void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    //endregion

    private static HashMap<String, String> parseJsonToMap(String jsonData) {
        // Copies each top-level key with its getString value into the map; invalid JSON is printed
        // and returns the map filled so far, empty when the parse itself fails.
        HashMap<String, String> resultMap = new HashMap<>();
        try {
            // 创建JSONObject
            JSONObject jsonObject = new JSONObject(jsonData);

            // 使用迭代器遍历JSONObject中的每个key-value对
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                resultMap.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultMap;
    }
}
