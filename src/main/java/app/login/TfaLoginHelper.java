/*
 * Carries a user from a successful login response to a ready trade session, with two-factor checks
 * and password prompts in between. Logins come in with credentials or with a stored device key,
 * and both send their response to handleLoginResponse. That method fills SessionStore.values,
 * AppConfig and MarketConstants from the response, then chooses the next step: a prefixed-code
 * challenge, an approve-on-device challenge, a silent TOTP check, a password prompt, registration,
 * or a session start. Dialog callbacks share state through the static fields set there, so the
 * resend methods and requestTradeToken are only meaningful after a login response has been
 * handled.
 */
package app.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.talrotia.android.iq.components.ChangePwdDialog;
import com.talrotia.android.iq.tfa.TFARegistration;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.external.MsgDialog;
import com.talrotia.library.external.PasswordExtensionDialog;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;

import app.account.AppConfig;
import app.account.LoginScreen;
import app.chat.orders.LoginApi;
import network.ResponseError;
import app.otp.TotpGenerator;
import app.portfolio3.TradeConnection;
import app.tfa.AesCrypto;
import app.tfa.DebugFlags;
import app.tfa.TfaAuthDialog;
import app.tfa.TfaRequests;
import app.tfa.TfaState;
import app.trade.MarketConstants;
import app.trade.ReturnCodeMessages;
import app.trade.TradeApi;
import app.trade.TradeUtils;
import app.ui.AppBridge;
import app.ui.AppLog;
import app.ui.JsonMapParser;
import app.ui.UserTag;

import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TfaLoginHelper {
    /**
     * Quote id from the last login response, or the user id when the quote id is null or empty;
     * requestTradeToken submits it with the token.
     */
    private static String loginId;
    /**
     * Query string built by handleLoginResponse from loginId, fixed channel and services values
     * and a local timestamp; requestTradeToken overwrites it with its encrypted form.
     */
    private static String authParams;
    /**
     * Raw firstLogin value from the response, null when absent; only "Y" selects the first-login
     * password path.
     */
    public static String firstLogin;
    /**
     * Stays -1 unless the response has a parseable pwdExpDays; a positive value selects the expiry
     * prompt and is shown as the day count.
     */
    public static int pwdExpDays;
    /**
     * Stays 0 unless pwdRemindDays parses; checked only after firstLogin and pwdExpDays, so it
     * matters only when neither of those applies.
     */
    public static int pwdRemindDays;
    /**
     * Set from passwordExt ("Y" gives true, any other value false), but left at the previous
     * login's value when the key is absent or null; true swaps the change-password and expiry
     * dialogs for the extension dialog.
     */
    public static boolean passwordExt;
    /**
     * The challenge dialog built last by showTfaDialog or showTfaAuthDialog; the callbacks dismiss
     * it through this field, so building a new dialog redirects them to the new one.
     */
    public static TfaAuthDialog authDialog;
    /** "Y" while the login waits on a TFA challenge (status "R"). */
    public static String tfaRequired = "N";
    /** True once the challenge dialog was shown for the current login. */
    public static boolean requestSent;
    /** 1 when the challenge is approved on the registered device, else 0. */
    public static int oneTapMode;
    /** 1 when the challenge is answered with a code under a prefix, else 0. */
    public static int dualLoginMode;
    /**
     * Timeout, prefix and auth type copied from the last response so sendOneTap and sendDualLogin
     * can rebuild a challenge with the same settings; any of them may be null.
     */
    private static String authTimeout;
    private static String totpPrefix;
    private static String authType;

    /**
     * Reports the login to the login callback first, then opens TFARegistration with the status as
     * the "tfaStatus" extra; the result comes back to the current activity under request code
     * 1234.
     */
    public static void startTfaRegistration(String tfaStatus) {
        if (LoginScreen.getLoginCallback() != null) {
            LoginScreen.getLoginCallback().onLogin(AppBridge.getContext());
        }

        Intent intent = new Intent(AppBridge.getActivity(), TFARegistration.class);
        intent.putExtra("tfaStatus", tfaStatus);
        AppBridge.getActivity().startActivityForResult(intent, 1234);
    }

    /**
     * Sends a credential login with the given params. A body goes to handleLoginResponse, where
     * userId fills in a missing userId in the response; a transport error hides loading, shows the
     * network error and reports onSessionResult(1).
     */
    public static void login(final String userId, String params) {
        // Handed to handleLoginResponse, which saves the returned client id as accountId in this
        // preferences file.
        final SharedPreferences prefs = AppBridge.getContext().getSharedPreferences("PrefsETrade", Activity.MODE_PRIVATE);
        TfaRequests.login(new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                handleLoginResponse(prefs, data, userId);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                MainHelper.hideLoading();
                MainHelper.showMessage(AppBridge.getString(R.string.com_talrotia_net_error));
                if (LoginScreen.getLoginCallback() != null) LoginScreen.getLoginCallback().onSessionResult(1);
            }
        }, params);
    }

    /**
     * Takes the one-shot listener from SessionStore.confirmListener and clears the field, so it
     * fires for at most one alert. It is wrapped as a dialog click listener; null is returned when
     * none was set, and the alert then has no click action.
     */
    private static DialogInterface.OnClickListener confirmListener() {
        final MsgDialog.OnConfirmClickListener listener = SessionStore.confirmListener;
        SessionStore.confirmListener = null;
        return listener == null ? null : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirmClick();
            }
        };
    }

    /**
     * The next step for a TFA status once no prompt is pending: "ND" and "R" go on to the trade
     * session, resuming one started before the TFA dialog; any other status goes to registration.
     */
    public static void handleLoginStatus(String status) {
        // status must not be null, since equals is called on it.
        if (status.equals("ND") || status.equals("R")) {
            // showTfaAuthDialog sets authPending after starting a session behind its dialog, so
            // that session is resumed here instead of a second one being started.
            if (TfaState.authPending) {
                TradeConnection.resumeSession();
                TfaState.authPending = false;
            } else {
                MainHelper.showLoading();
                TradeConnection.startSession();
            }
        } else {
            startTfaRegistration(status);
        }
    }

    /** Shows the approve-on-registered-device challenge again. */
    public static void sendOneTap(int mode) {
        // Rebuilds the approve-on-device dialog from TfaState.status and the saved authTimeout;
        // the new dialog replaces authDialog and sets authPending again.
        showTfaAuthDialog(TfaState.status, authTimeout);
    }

    /** Dismisses a challenge still showing and sends it again. */
    public static void resendOneTap(int mode, int flag) {
        // The visible dialog is dismissed first so that only the replacement stays on screen.
        if (authDialog != null && authDialog.isShowing()) authDialog.dismiss();
        sendOneTap(mode);
    }

    /** Shows the prefixed-code challenge again. */
    public static void sendDualLogin() {
        // Rebuilds the prefixed-code dialog from the timeout, prefix and auth type saved by the
        // last handleLoginResponse.
        showTfaDialog(authTimeout, totpPrefix, authType);
    }

    /**
     * Handles the login outcome in three stages: failure handling, copying the response into
     * session and configuration state, and routing to the next step. Routing depends on
     * tfAuthStatus, totpPrefix, whether a device key is stored, and the password fields. Every
     * branch ends in a dialog, a session start or resume, registration, or a reported session
     * result.
     */
    private static void handleLoginResponse(SharedPreferences prefs, String data, String userId) {
        // The response carries passwords and tokens, so its body is not logged
        AppLog.debug("TFA", "login response received");
        // The literal body "posterror" is treated as a network failure and reports 0, while the
        // other failures in this class report 1 or 2.
        if (data.equals("posterror")) {
            MainHelper.hideLoading();
            MainHelper.showMessage(AppBridge.getString(R.string.com_talrotia_net_error));
            if (LoginScreen.getLoginCallback() != null) LoginScreen.getLoginCallback().onSessionResult(0);
            return;
        }
        HashMap<String, String> map = JsonMapParser.parseJsonObject(data);
        // Only returnCode "0" or "6" counts as success; a missing or empty code fails. For
        // example, "ATH00032" fails here and goes to the ATH branch.
        if (!map.containsKey("returnCode") || map.get("returnCode").length() == 0 || !(map.get("returnCode").equals("0") || map.get("returnCode").equals("6"))) {
            String code = map.containsKey("returnCode") ? map.get("returnCode") : "";
            String msg = ReturnCodeMessages.getReturnMessage(code, AppBridge.getResources(), map.get("returnMsg"));
            // Codes containing "ATH" get the TFA error title; all other failing codes get the
            // version-check title.
            if (code.contains("ATH")) {
                MainHelper.hideLoading();
                // For this code, the stored device key is cleared and result 2 is reported, but
                // only when the alert is dismissed; the pending confirm listener is left in
                // SessionStore.
                if (code.equals("ATH00032")) {
                    DebugFlags.showAlert(AppBridge.getActivity(), AppBridge.getResources().getString(R.string.tfa_common_error_title), msg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DebugFlags.clearDeviceKey(AppBridge.getContext());
                            if (LoginScreen.getLoginCallback() != null) LoginScreen.getLoginCallback().onSessionResult(2);
                        }
                    });
                    return;
                }
                // confirmListener() consumes the pending listener, so a later alert no longer sees
                // it.
                DebugFlags.showAlert(AppBridge.getActivity(), AppBridge.getResources().getString(R.string.tfa_common_error_title),msg, confirmListener());
            } else {
                MainHelper.hideLoading();
                DebugFlags.showAlert(AppBridge.getActivity(), AppBridge.getString(R.string.com_talrotia_checkversion_title), msg, confirmListener());
            }
            // Both remaining error alerts report result 1 as soon as they are shown, without
            // waiting for a click.
            if (LoginScreen.getLoginCallback() != null) LoginScreen.getLoginCallback().onSessionResult(1);
            return;
        }
        MainHelper.hideLoading();
        TradeUtils.reset();
        // The map is created once and reused across logins, so keys not written below keep their
        // values from the previous login.
        if (SessionStore.values == null) SessionStore.values = new HashMap();
        // Defaults written into the response map so the puts below have values: an empty clientId,
        // and the caller's userId when the response has none.
        if (!map.containsKey("clientId")) map.put("clientId", "");
        if (!map.containsKey("userId")) map.put("userId", userId);
        SessionStore.values.put("language", "B");
        SessionStore.values.put("sessionId", map.get("sessionId"));
        SessionStore.values.put("clientName", map.get("clientId"));
        SessionStore.values.put("accountId", map.get("clientId"));
        SessionStore.values.put("iqLogin", map.get("quoteId"));
        SessionStore.values.put("iqPwd", map.get("quotePwd"));
        SessionStore.values.put("tradeDate", map.get("tradeDate"));
        // Today's device date in the yyyyMMdd pattern, eight digits, in the default locale.
        String t = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        SessionStore.values.put("goodTillDates", t);
        // apply() writes the preference asynchronously; the in-memory session values above are
        // already set.
        prefs.edit().putString("accountId", map.get("clientId")).apply();
        SessionStore.values.put("PUSH_ENABLE_Q", "Y");
        SessionStore.values.put("PUSH_ENABLE_PF", "Y");
        SessionStore.values.put("PUSH_ENABLE_FF", "Y");
        SessionStore.values.put("PUSH_ENABLE_X", "Y");
        SessionStore.values.put("loginId", map.get("userId"));
        MainHelper.setClientId(map.get("clientId"));
        if (map.containsKey("userPackage")) {
            AppConfig.userPackage = map.get("userPackage");
            LoginApi.applyUserPackage();
        }
        // Falls back to the user id when quoteId is absent or empty; the tag saved next and
        // authParams both use this id.
        loginId = map.get("quoteId");
        if (loginId == null || "".equals(loginId)) loginId = map.get("userId");
        String quotePwd = map.get("quotePwd");
        UserTag.save(loginId + AppBridge.getString(R.string.com_talrotia_company_trade, AppStateHelper.langTag));
        authParams = "userId=" + loginId;
        // Timestamp uses device local time, in the yyyyMMddHHmmss pattern.
        authParams += "&channel=WEB&services=MOBILE&timestamp=" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(System.currentTimeMillis());
        // The list is cleared even when the response has no supportedExch, so an absent key leaves
        // it empty.
        if (AppConfig.supportedExchanges.size() > 0) { AppConfig.supportedExchanges.clear(); }
        if (map.get("supportedExch") != null)
            AppConfig.supportedExchanges.addAll(Arrays.asList(map.get("supportedExch").replace("[", "").replace("]", "").replace("\"", "").split(",")));
        // Runs even on an empty list, which resets every market flag to false.
        applyExchanges(AppConfig.supportedExchanges);
        if (AppConfig.modules.size() > 0) { AppConfig.modules.clear(); }
        if (map.get("modules") != null)
            AppConfig.modules.addAll(Arrays.asList(map.get("modules").replace("[", "").replace("]", "").split(",")));

        // When the key is absent, both fields keep the previous login's value.
        if (map.containsKey("settleCcyMode")) {
            // The order tickets read the settlement-currency mode as AppConfig.localeTag ("S": single).
            AppConfig.localeTag = AppConfig.settleCcyMode = map.get("settleCcyMode");
        }
        if (AppConfig.orderTypes.size() > 0) { AppConfig.orderTypes.clear(); }
        // Falls back to the OrdTypeArraySuffix resource array when the key is missing, null or
        // empty.
        if (map.containsKey("supportedOrderType")&&map.get("supportedOrderType")!=null&&map.get("supportedOrderType").length()>0){
            AppConfig.orderTypes.addAll(Arrays.asList(map.get("supportedOrderType").replace("[", "").replace("]", "").replace("\"","").split(",")));
        }else{
            String[] arr=AppBridge.getResources().getStringArray(R.array.OrdTypeArraySuffix);
            AppConfig.orderTypes.addAll(Arrays.asList(arr));
        }
        // Selects "E" as the default when it is present; for example, the list L,E,M gives index
        // 1. Otherwise the first type is the default.
        if (AppConfig.orderTypes.contains("E")){
            MarketConstants.defaultOrderTypeIndex=AppConfig.orderTypes.indexOf("E");
        }else{
            MarketConstants.defaultOrderTypeIndex=0;
        }
        MainHelper.putValue("ccds", map.get("ccds"));
        MainHelper.putValue("authToken", map.get("authToken"));
        // Defaults are set first because a missing or non-numeric pwdExpDays throws inside the
        // try. The catch then keeps -1, and pwdRemindDays, parsed after it, stays 0 as well.
        pwdExpDays = -1;
        pwdRemindDays=0;
        try {
            pwdExpDays = Integer.valueOf((String) map.get("pwdExpDays"));
            if (map.containsKey("pwdRemindDays")){
                pwdRemindDays =Integer.parseInt((String) map.get("pwdRemindDays"));
            }

        } catch (Exception e) { }
        if(map.containsKey("passwordExt")){
            String passwordExtStr = (String) map.get("passwordExt");
            if(passwordExtStr != null)
                passwordExt = passwordExtStr.equals("Y");
        }
        firstLogin = (String) map.get("firstLogin");
        // Login is marked done before any challenge or prompt, so it is set even when the user
        // later fails TFA.
        TradeConnection.loginDone.set(true);
        TfaState.authPending = false;
        // Status defaults to "R" when tfAuthStatus is absent. tfaRequired then reads "Y", yet
        // routing below takes the no-status branch and starts the session directly.
        TfaState.status = "R";
        if (map.containsKey("tfAuthStatus")) {
            TfaState.status = (String) map.get("tfAuthStatus");
        }
        tfaRequired = "R".equals(TfaState.status) ? "Y" : "N";
        requestSent = false;
        authTimeout = map.get("authTimeoutDuration");
        totpPrefix = map.get("totpPrefix");
        authType = map.get("authType");
        // oneTapMode is 1 only for status "R" with no prefix, and dualLoginMode only for "R" with
        // a prefix. For example, "R" with prefix "AB" gives 0 and 1; any other status gives 0 and
        // 0.
        oneTapMode = "R".equals(TfaState.status) && (totpPrefix == null || totpPrefix.equals("")) ? 1 : 0;
        dualLoginMode = "R".equals(TfaState.status) && oneTapMode == 0 ? 1 : 0;
        // regDevice is "N" when the key is absent.
        if(map.containsKey("isRegDevice")){
            TfaState.regDevice=map.get("isRegDevice");
        }else{
            TfaState.regDevice="N";
        }
        // Only an explicit "N" from the server clears a stored device key and refreshes the login
        // screen's mode; an absent key leaves the stored key in place.
        if (map.containsKey("isRegDevice")&&map.get("isRegDevice").equals("N")){
            if(DebugFlags.hasDeviceKey(AppBridge.getContext())) {
                DebugFlags.clearDeviceKey(AppBridge.getContext());
                LoginScreen.updateLoginMode(AppBridge.getActivity());
            }
        }
        // True when no challenge is due: either the response has no tfAuthStatus or the status is
        // not "R".
        boolean isAuthStatus = false;
        if(!map.containsKey("tfAuthStatus"))
            isAuthStatus = true;
        else if(!"R".equals(TfaState.status))
            isAuthStatus = true;

        boolean needShowPasswordPrompt = false;
        if(firstLogin != null && firstLogin.equals("Y"))
            needShowPasswordPrompt = true;
        else if(pwdExpDays > 0 || pwdRemindDays > 0)
            needShowPasswordPrompt = true;

        // With no challenge due and a prompt needed, the prompt appears on the UI thread after the
        // password-policy fetch. The return skips routing, so the prompt's skip and continue
        // handlers carry the login on. Otherwise the fetch still starts, but nothing waits for it.
        if(isAuthStatus && needShowPasswordPrompt) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    showPasswordPromptOnUi();
                }
            });
            return;
        } else {
            runInBackground(null);
        }

        if(map.containsKey("tfAuthStatus")) {
            if(TfaState.status.equals("R")) {
                // A non-empty prefix selects the typed-code challenge; a stored device key is
                // cleared first.
                if(map.get("totpPrefix") != null && !map.get("totpPrefix").equals(""))
                {
                    if(DebugFlags.hasDeviceKey(AppBridge.getContext())) {
                        DebugFlags.clearDeviceKey(AppBridge.getContext());
                    }
                    showTfaDialog(map.get("authTimeoutDuration"), map.get("totpPrefix"), map.get("authType"));
                }
                else {
                    // Without a prefix, a stored device key allows a silent TOTP check instead of
                    // a dialog.
                    if (DebugFlags.hasDeviceKey(AppBridge.getContext()))
                        authenticateTotp();
                    else {
                        // The session starts with tfaPassed false behind the approval dialog; its
                        // success handler resumes that session rather than starting another.
                        TradeConnection.tfaPassed.set(false);
                        TradeConnection.startSession();
                        showTfaAuthDialog(TfaState.status, map.get("authTimeoutDuration"));
                    }
                }
            } else if (firstLogin != null && firstLogin.equals("Y")) {
                if(passwordExt){
                    showPasswordExtensionDialog(pwdExpDays,0);
                }else{
                    ChangePwdDialog.showDialog(AppBridge.getActivity(),false);
                }
            } else if (pwdExpDays > 0) {
                if(passwordExt){
                    showPasswordExtensionDialog(pwdExpDays,1);
                }else{
                    showPasswordExpiryDialog(pwdExpDays);
                }
            } else if(pwdRemindDays>0) {
                showPasswordRemindDialog();
            }else {
                // No prompt is due here. The stored device key is cleared, "NR" and "M" go to
                // registration, "ND" starts the session, and any other status starts nothing in
                // this method.
                if(DebugFlags.hasDeviceKey(AppBridge.getContext()))
                    DebugFlags.clearDeviceKey(AppBridge.getContext());
                if (TfaState.status.equals("NR") || TfaState.status.equals("M")) {
                    TfaLoginHelper.startTfaRegistration(TfaState.status);
                } else if (TfaState.status.equals("ND")) {
                    MainHelper.showLoading();
                    TradeConnection.startSession();

                }
            }
        } else {
            // A response without tfAuthStatus skips TFA and starts the session directly.
            MainHelper.showLoading();
            TradeConnection.startSession();
        }
    }

    /**
     * Requests the minimum-length and complexity password settings and hands onDone to the
     * settings request. If building or sending the request throws, onDone runs right away, so a
     * waiting prompt still appears; a null onDone is allowed.
     */
    private static void fetchPasswordPolicy(Runnable onDone) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put(SysSettings.SettingKey.PASSWORD_MIN_LENGTH.getCode(), "\"\"");
            map.put(SysSettings.SettingKey.PASSWORD_COMPLEXITY.getCode(), "\"\"");
            SysSettings.requestSettingsWithCallback(map, onDone);
        } catch (Throwable t) {
            if(onDone != null) {
                onDone.run();
            }
        }
    }

    /**
     * Runs the fetch on a new plain thread, so the callback cannot assume the UI thread;
     * showPasswordPromptOnUi handles that switch.
     */
    private static void runInBackground(final Runnable callback) {
        new Thread(() -> fetchPasswordPolicy(callback)).start();
    }

    /**
     * Checks first login, then expiry days, then reminder days, the same order used on every other
     * path; it shows nothing when none applies.
     */
    private static void showPasswordPrompt() {
        if (firstLogin != null && firstLogin.equals("Y")) {
            if (passwordExt) {
                showPasswordExtensionDialog(pwdExpDays, 0);
            } else {
                ChangePwdDialog.showDialog(AppBridge.getActivity(), false);
            }
        } else if (pwdExpDays > 0) {
            if (passwordExt) {
                showPasswordExtensionDialog(pwdExpDays, 1);
            } else {
                showPasswordExpiryDialog(pwdExpDays);
            }
        } else if (pwdRemindDays > 0) {
            showPasswordRemindDialog();
        }
    }

    private static void showPasswordPromptOnUi() {
        // With no current activity, the prompt is dropped and no callback is made.
        if (AppBridge.getActivity() == null) return;
        AppBridge.getActivity().runOnUiThread(() -> showPasswordPrompt());
    }

    /**
     * Needs handleLoginResponse to have run, since it reads authParams, loginId and the sessionId
     * in SessionStore.values; authParams is replaced by its encrypted form before being sent as
     * token.
     */
    public static void requestTradeToken() {
        try {
            authParams = MainHelper.encryptToken(authParams);
        } catch (Exception e) { e.printStackTrace(); }
        String params = "company=" + AppBridge.getString(R.string.com_talrotia_company_trade, AppStateHelper.langTag);
        params += "&token=" + authParams;
        MainHelper.submitTradeToken(params, loginId, (String) SessionStore.values.get("sessionId"));
    }

    /**
     * Passes TFA with the stored device key instead of a dialog. The device identifier and domain
     * are joined by "|" to decrypt the stored user id, that user's stored secret is decrypted, and
     * a TOTP from it is posted to totpAuthAfterLogin with the device token. Code "0" marks the
     * device authenticated and continues to a prompt or the session; any other code shows an alert
     * and reports 1.
     */
    private static void authenticateTotp() {
        MainHelper.showLoading();
        try {
            String versionInfo = VersionChecker.getDeviceIdentifier() + "|" + AppConfig.domain;
            String decryptedUserId = AesCrypto.decrypt(versionInfo, DebugFlags.getStoredValue(AppBridge.getContext(), "userID"));
            String totpCode = TotpGenerator.generateTotp(AesCrypto.decrypt(DebugFlags.getSecret(AppBridge.getContext(), decryptedUserId), DebugFlags.getStoredValue(AppBridge.getContext(), "AfterEncryptMobileSecurityKey")));
            String token = DebugFlags.getDeviceToken();
            TfaRequests.sendRawRequest(new Response.Listener<String>() {
                              @Override
                              public void onResponse(String data) {
                                  AppLog.debug("TFA", "totpAuth = " + data);
                                  MainHelper.hideLoading();
                                  try {
                                      JSONObject jsonObject = new JSONObject(data);
                                      // getString throws when returnCode or returnMsg is missing;
                                      // the catch below treats that like a network error and
                                      // reports 1.
                                      String returnCode = jsonObject.getString("returnCode");
                                      if (!returnCode.equals("0")) {
                                          DebugFlags.showAlert(AppBridge.getActivity(),
                                                  AppBridge.getString(R.string.tfa_common_error_title),
                                                  (ReturnCodeMessages.getReturnMessage(returnCode, AppBridge.getResources(), jsonObject.getString("returnMsg"))),
                                                  new DialogInterface.OnClickListener() {
                                                      @Override
                                                      public void onClick(DialogInterface dialog, int which) {
                                                          if (LoginScreen.getLoginCallback() != null)
                                                              LoginScreen.getLoginCallback().onSessionResult(1);
                                                      }
                                                  });
                                          return;
                                      }
                                      DebugFlags.markAuthenticated(AppBridge.getContext());
                                      if (firstLogin != null && firstLogin.equals("Y")) {
                                          if (passwordExt) {
                                              showPasswordExtensionDialog(pwdExpDays, 0);
                                          } else {
                                              ChangePwdDialog.showDialog(AppBridge.getActivity(), false);
                                          }
                                      } else if (pwdExpDays > 0) {
                                          if (passwordExt) {
                                              showPasswordExtensionDialog(pwdExpDays, 1);
                                          } else {
                                              showPasswordExpiryDialog(pwdExpDays);
                                          }
                                      } else if (pwdRemindDays > 0) {
                                          showPasswordRemindDialog();
                                      } else {
                                          // No session was started before this check, so a new one
                                          // is started rather than resumed.
                                          MainHelper.showLoading();
                                          TradeConnection.startSession();
                                      }
                                  } catch (JSONException e) {
                                      e.printStackTrace();
                                      MainHelper.showMessage(AppBridge.getString(R.string.com_talrotia_net_error));
                                      if (LoginScreen.getLoginCallback() != null) LoginScreen.getLoginCallback().onSessionResult(1);
                                  }
                              }
                          },
                    new Response.ErrorListener() {
                        public void onErrorResponse(ResponseError error) {
                            MainHelper.hideLoading();
                            MainHelper.showMessage(AppBridge.getString(R.string.com_talrotia_net_error));
                            if (LoginScreen.getLoginCallback() != null) LoginScreen.getLoginCallback().onSessionResult(1);
                        }
                    }, AppConfig.baseUrl + "totpAuthAfterLogin", "totp=" + totpCode + "&deviceToken=" + token);
        } catch (GeneralSecurityException e) {
            MainHelper.hideLoading();
            // When the key material cannot be decrypted, confirming the dialog clears the device
            // key and reports 2; in trade-only mode it also closes any login popups and switches
            // to main menu 0.
            DebugFlags.showKeyErrorDialog(new TradeMsgDialog.ConfirmListener() {
                public void doConfirm() {
                    DebugFlags.clearDeviceKey(AppBridge.getContext());
                    if (LoginScreen.getLoginCallback() != null) LoginScreen.getLoginCallback().onSessionResult(2);
                    if (SettingHelper.isTradeOnly()) {
                        if (LoginScreen.isAnyPopupShowing()) LoginScreen.dismissPopups();
                        ModuleManager.changeMainMenu(0);
                    }
                }
            });
        }
    }

    /**
     * Logs in with the stored device key alone: the same decryption as authenticateTotp produces a
     * TOTP, which is sent with device id, language, device token, app version and channel. The
     * response takes the same handleLoginResponse path as a credential login, with the decrypted
     * user id as the fallback userId.
     */
    public static void loginWithDeviceToken() {
        MainHelper.beginRequest();
        MainHelper.showLoading();
        final SharedPreferences prefs = AppBridge.getContext().getSharedPreferences("PrefsETrade", Activity.MODE_PRIVATE);
        try {
            String versionInfo = VersionChecker.getDeviceIdentifier() + "|" + AppConfig.domain;
            final String userId = AesCrypto.decrypt(versionInfo, DebugFlags.getStoredValue(AppBridge.getContext(), "userID"));
            String totpCode = TotpGenerator.generateTotp(AesCrypto.decrypt(DebugFlags.getSecret(AppBridge.getContext(), userId), DebugFlags.getStoredValue(AppBridge.getContext(), "AfterEncryptMobileSecurityKey")));
            String params = "totp=" + totpCode;
            // The raw device identifier is passed through DebugFlags.encodeDeviceId before it is
            // sent.
            params += "&deviceId="+ DebugFlags.encodeDeviceId(VersionChecker.getDeviceIdentifier());
            params += "&lang="+SettingHelper.getLanTopicCode();
            params += "&token="+DebugFlags.getDeviceToken();
            params += "&ver="+ VersionChecker.getVersionName();
            params += "&channel="+VersionChecker.getChannelCode();
            params += "&consolidateCcy=" + "ALL";
            params += "&latitude=";
            params += "&longitude=";


            TfaRequests.deviceLogin(new Response.Listener<String>() {
                public void onResponse(String data) {
                    handleLoginResponse(prefs, data, userId);
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(ResponseError error) {
                    MainHelper.hideLoading();
                    MainHelper.showMessage(AppBridge.getString(R.string.com_talrotia_net_error));
                    if (LoginScreen.getLoginCallback() != null) LoginScreen.getLoginCallback().onSessionResult(1);
                }
            }, params);
        } catch (GeneralSecurityException e) {
            MainHelper.hideLoading();
            DebugFlags.showKeyErrorDialog(new TradeMsgDialog.ConfirmListener() {
                public void doConfirm() {
                    DebugFlags.clearDeviceKey(AppBridge.getContext());
                    if (LoginScreen.getLoginCallback() != null) LoginScreen.getLoginCallback().onSessionResult(2);
                    if (SettingHelper.isTradeOnly()) {
                        if (LoginScreen.isAnyPopupShowing()) LoginScreen.dismissPopups();
                        ModuleManager.changeMainMenu(0);
                    }
                }
            });
        }
    }

    /**
     * Shows the typed-code challenge with the prefix and auth type, and a timeout parsed from
     * nTImeOut with TfaRequests.defaultTimeout as fallback. Success goes to a password prompt or
     * starts a new session. Failure shows a timeout alert when it timed out, dismisses the dialog
     * and reports 1. authPending is not set, so later skip handlers start a session instead of
     * resuming one.
     */
    private static void showTfaDialog(String nTImeOut, String nPreFix, String nAuthType) {
        authDialog = new TfaAuthDialog.Builder(AppBridge.getActivity()).buildWithPrefix(nPreFix, nAuthType);
        authDialog.setTimeout(DebugFlags.parseTimeout(TfaRequests.defaultTimeout, nTImeOut));
        authDialog.setCallback(new TfaAuthDialog.Callback() {
            @Override
            public void onSuccess() {
                authDialog.dismiss();
                if (firstLogin != null && firstLogin.equals("Y")) {
                    if(passwordExt){
                        showPasswordExtensionDialog(pwdExpDays, 0);
                    }else{
                        ChangePwdDialog.showDialog(AppBridge.getActivity(),false);
                    }
                } else if (pwdExpDays > 0) {
                    if(passwordExt){
                        showPasswordExtensionDialog(pwdExpDays, 1);
                    }else{
                        showPasswordExpiryDialog(pwdExpDays);
                    }
                } else if (pwdRemindDays > 0) {
                    showPasswordRemindDialog();
                }else {
                    MainHelper.showLoading();
                    TradeConnection.startSession();
                }
            }

            @Override
            public void onFailure(boolean isTimeOut) {
                if (isTimeOut) {
                    DebugFlags.showAlert(AppBridge.getActivity(),
                            AppBridge.getString(R.string.tfa_auth_wait_timeout),
                            AppBridge.getString(R.string.tfa_auth_wait_timeout_content), null);
                }
                authDialog.dismiss();
                if (LoginScreen.getLoginCallback() != null) LoginScreen.getLoginCallback().onSessionResult(1);
            }

            @Override
            public void onRegister() { }
        });
        authDialog.show();
        // requestSent is set after show() and before the countdown starts.
        requestSent = true;
        authDialog.startCountdown();
    }

    /**
     * Offers an immediate password change or a skip. The skip follows the same status rules as
     * handleLoginStatus, resuming a pending session, starting one, or opening registration.
     */
    public static void showPasswordExpiryDialog(int pwdExpDays) {
        TradeMsgDialog tradeMsgDialog = new TradeMsgDialog(1);
        tradeMsgDialog.setTitle(AppBridge.getString(R.string.firstlogin_message_title));
        tradeMsgDialog.setBothBtnText(AppBridge.getString(R.string.login_pwdexpiry_changenow),
                AppBridge.getString(R.string.login_pwdexpiry_skip));
        tradeMsgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                ChangePwdDialog.showDialog(AppBridge.getActivity(),false);
            }
        });
        tradeMsgDialog.setCancleListener(new TradeMsgDialog.CancleListener() {
            @Override
            public void doCancle() {
                if (TfaState.status.equals("ND") || TfaState.status.equals("R")) {
                    if (TfaState.authPending) {
                        TradeConnection.resumeSession();
                        TfaState.authPending = false;
                    } else {
                        MainHelper.showLoading();
                        TradeConnection.startSession();
                    }
                } else {
                    TfaLoginHelper.startTfaRegistration(TfaState.status);
                }
            }

        });
        // "%@" in the message is replaced by the day count, so 5 days puts "5" where "%@" stood.
        String tmp =  AppBridge.getString(R.string.login_pwdexpiry_message).replace("%@", pwdExpDays + "");
        tradeMsgDialog.showMsg(tmp);
    }

    /**
     * type 0 uses the first-login wording with no day count; any other type uses the expiry
     * wording with pwdExpDays. Continue asks the server to extend the password expiry. Code "0"
     * then follows the handleLoginStatus rules; any other code, a parse error or a transport error
     * shows a message and reports 1.
     */
    public static void showPasswordExtensionDialog(int pwdExpDays,int type){
        PasswordExtensionDialog dialog=new PasswordExtensionDialog(type);
        dialog.setTitle(AppBridge.getString(R.string.login_pwd_extension_title));
        dialog.setChangeNowText(AppBridge.getString(R.string.login_pwd_extension_changeNow));
        dialog.setSkipText(AppBridge.getString(R.string.login_pwd_extension_skip));
        dialog.setContinueText(AppBridge.getString(R.string.login_pwd_extension_continue));
        dialog.setListener(new PasswordExtensionDialog.Listener() {
            @Override
            public void onSkip() {
                if (TfaState.status.equals("ND") || TfaState.status.equals("R")) {
                    if (TfaState.authPending) {
                        TradeConnection.resumeSession();
                        TfaState.authPending = false;
                    } else {
                        MainHelper.showLoading();
                        TradeConnection.startSession();
                    }
                } else {
                    TfaLoginHelper.startTfaRegistration(TfaState.status);
                }
            }

            @Override
            public void onChangeNow() {
                ChangePwdDialog.showDialog(AppBridge.getActivity(),false);
            }

            @Override
            public void onContinue() {
                // The local loginId is the session's user id, not the static quote-id field it
                // shadows.
                final String loginId= (String) SessionStore.values.get("loginId");
                MainHelper.beginRequest();
                MainHelper.showLoading();
                TradeApi.passwordExpiryExtension(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String data) {
                        try {
                            // Parsing errors, including a missing returnCode or returnMsg, fall to
                            // the catch below and report 1.
                            JSONObject jsonObject = new JSONObject(data);
                            String status = jsonObject.getString("returnCode");
                            String msg = jsonObject.getString("returnMsg");
                            if (status.equals("0")) {
                                if (TfaState.status.equals("ND") || TfaState.status.equals("R")) {
                                    if (TfaState.authPending) {
                                        TradeConnection.resumeSession();
                                        TfaState.authPending = false;
                                    } else {
                                        MainHelper.showLoading();
                                        TradeConnection.startSession();
                                    }
                                } else {
                                    TfaLoginHelper.startTfaRegistration(TfaState.status);
                                }
                            } else {
                                MainHelper.showMessage(ReturnCodeMessages.getReturnMessage(status, AppBridge.getResources(), msg));
                                if (LoginScreen.getLoginCallback() != null) LoginScreen.getLoginCallback().onSessionResult(1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            MainHelper.showMessage(AppBridge.getString(R.string.com_talrotia_net_error));
                            if (LoginScreen.getLoginCallback() != null) LoginScreen.getLoginCallback().onSessionResult(1);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(ResponseError error) {
                        MainHelper.showMessage(AppBridge.getString(R.string.com_talrotia_net_error));
                        if (LoginScreen.getLoginCallback() != null) LoginScreen.getLoginCallback().onSessionResult(1);
                    }
                }, loginId);

            }
        });
        SpannableStringBuilder spannableStringBuilder=new SpannableStringBuilder();
        if(type==0){
            spannableStringBuilder.append(AppBridge.getString(R.string.login_pwd_extension_msg_without_login_title));
            // The spans cover only the title, since they are set before the body is appended;
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps them from growing over text appended at the end.
            int length = spannableStringBuilder.length();
            spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new StyleSpan(1), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append("\n\n");
            spannableStringBuilder.append(AppBridge.getString(R.string.login_pwd_extension_msg_without_login_msg));
            dialog.showMessage(spannableStringBuilder);
        }else{
            // The expiry title is formatted with pwdExpDays as its argument.
            spannableStringBuilder.append(AppBridge.getString(R.string.login_pwd_extension_msg_title,pwdExpDays));
            int length = spannableStringBuilder.length();
            spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFF0000FF), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new StyleSpan(1), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append("\n\n");
            spannableStringBuilder.append(AppBridge.getString(R.string.login_pwd_extension_msg_msg));
            dialog.showMessage(spannableStringBuilder);
        }
    }
    /**
     * Same buttons and skip rules as the expiry dialog, with a fixed reminder message and no day
     * count.
     */
    public static void showPasswordRemindDialog(){
        TradeMsgDialog tradeMsgDialog = new TradeMsgDialog(1);
        tradeMsgDialog.setTitle(AppBridge.getString(R.string.firstlogin_message_title));
        tradeMsgDialog.setBothBtnText(AppBridge.getString(R.string.login_pwdexpiry_changenow),
                AppBridge.getString(R.string.login_pwdexpiry_skip));
        tradeMsgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                ChangePwdDialog.showDialog(AppBridge.getActivity(),false);
            }
        });
        tradeMsgDialog.setCancleListener(new TradeMsgDialog.CancleListener() {
            @Override
            public void doCancle() {
                if (TfaState.status.equals("ND") || TfaState.status.equals("R")) {
                    if (TfaState.authPending) {
                        TradeConnection.resumeSession();
                        TfaState.authPending = false;
                    } else {
                        MainHelper.showLoading();
                        TradeConnection.startSession();
                    }
                } else {
                    startTfaRegistration(TfaState.status);
                }
            }

        });
        String tmp =  AppBridge.getString(R.string.login_pwdremind_message);
        tradeMsgDialog.showMsg(tmp);
    }

    /**
     * Shows the approve-on-device challenge. nQRCode is the status passed to registration when the
     * user picks register. A session was started before this dialog on the login path, so success
     * marks the device authenticated and then shows a prompt or resumes that session. Failure logs
     * out the session id, clears the session and reports 1.
     */
    private static void showTfaAuthDialog(final String nQRCode, String nTImeOut) {
        authDialog = new TfaAuthDialog.Builder(AppBridge.getActivity()).build();
        authDialog.setTimeout(DebugFlags.parseTimeout(TfaRequests.defaultTimeout, nTImeOut));
        authDialog.setCallback(new TfaAuthDialog.Callback() {
            @Override
            public void onSuccess() {
                authDialog.dismiss();
                DebugFlags.markAuthenticated(AppBridge.getContext());
                if (firstLogin != null && firstLogin.equals("Y")) {
                    if(passwordExt){
                        showPasswordExtensionDialog(pwdExpDays, 0);
                    }else{
                        ChangePwdDialog.showDialog(AppBridge.getActivity(),false);
                    }
                } else if (pwdExpDays > 0) {
                    if(passwordExt){
                        showPasswordExtensionDialog(pwdExpDays, 1);
                    }else{
                        showPasswordExpiryDialog(pwdExpDays);
                    }
                }else if (pwdRemindDays>0){
                    showPasswordRemindDialog();
                } else {
                    TradeConnection.resumeSession();
                }
            }

            @Override
            public void onFailure(boolean isTimeOut) {
                if (isTimeOut) {
                    DebugFlags.showAlert(AppBridge.getActivity(),
                            AppBridge.getString(R.string.tfa_auth_wait_timeout),
                            AppBridge.getString(R.string.tfa_auth_wait_timeout_content), null);
                }
                authDialog.dismiss();
                TradeApi.logout((String) SessionStore.values.get("sessionId"));
                TradeConnection.clearSession();
                if (LoginScreen.getLoginCallback() != null) LoginScreen.getLoginCallback().onSessionResult(1);
            }

            @Override
            public void onRegister() {
                authDialog.dismiss();
                startTfaRegistration(nQRCode);
            }
        });
        authDialog.show();
        requestSent = true;
        // Marks that a session is waiting behind this dialog, so handleLoginStatus and the skip
        // handlers resume it rather than start another.
        TfaState.authPending = true;
        authDialog.startCountdown();
    }

    /**
     * Sets the market flags from the exchange codes. All flags are reset first, and recognized
     * codes are removed from a copy; whatever remains counts as other markets. For example, [HKG,
     * US] sets usMarket, overseas and usOnly. [US, plus one unrecognized code] sets overseas,
     * usMarket and otherMarkets. [HKG] alone, or an empty list, leaves every flag false.
     */
    private static void applyExchanges(ArrayList<String> exchangesList) {
        final String CHINA_ASHARES_EXCH = "ASHG"; //China A Shares
        final String CHINA_ASHARES_CONNECT_EXCH = "GM"; //Stock Connect
        final String USA_EXCH = "US";
        final String HK_EXCH = "HKG";

        MarketConstants.chinaAShares = false;
        MarketConstants.overseas = false;
        MarketConstants.stockConnect = false;
        //Reset Stock Connect flag
        MainHelper.setStockConnect(false);
        MarketConstants.usMarket = false;
        MarketConstants.usOnly = false;
        MarketConstants.otherMarkets = false;

        boolean isUsTrade = false;
        //Loop through particular markets on a copy, the given list stays unchanged
        ArrayList<String> remaining = new ArrayList<>(exchangesList);
        Iterator<String> iterator = remaining.iterator();
        while (iterator.hasNext()) {
            String exch = iterator.next();
            switch(exch) {
                case CHINA_ASHARES_EXCH:
                    //Found China A Share from supported exchange, set flag as true
                    MarketConstants.chinaAShares = true;
                    //Remove China A Share from the remaining list
                    iterator.remove();
                    break;
                case HK_EXCH:
                    //Remove HK exchange from the remaining list
                    iterator.remove();
                    break;
                case USA_EXCH:
                    //Found US exchange, set US flags
                    MarketConstants.overseas = true;
                    MarketConstants.usMarket = true;
                    iterator.remove();
                    isUsTrade = true;
                    break;
                case CHINA_ASHARES_CONNECT_EXCH:
                    //Found China A Share Connect from supported exchange, set flag as true
                    MarketConstants.stockConnect = true;
                    MainHelper.setStockConnect(true);
                    //Remove China A Share Connect from the remaining list
                    iterator.remove();
                    break;
            }
        }

        // usOnly needs US to be the only code left besides HKG, ASHG and GM, since those three are
        // removed without counting as other markets.
        if(remaining.isEmpty() && isUsTrade) {
            MarketConstants.usOnly = true;
        } else if(!remaining.isEmpty()) {
            MarketConstants.otherMarkets = true;
            MarketConstants.overseas = true;
        }
    }
}
