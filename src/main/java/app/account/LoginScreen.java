/*
 * Drives the app's login UI from static state: show either builds a full-screen login dialog or,
 * when a user is already logged in, opens a small logout confirmation popup. createView inflates
 * the layout into static view fields, wires their listeners, sets up the server spinner and then
 * calls updateLoginMode. updateLoginMode picks either the password layout or the device-key (TFA)
 * layout, and for the password layout it refills saved credentials. Login attempts go through
 * MainHelper in quote mode and through SessionStore otherwise. Results come back through the
 * shared LoginCallback and the password-change listener that createView registers; these re-enable
 * inputs, log out, or relaunch the main activity with an optional error message held in fail.
 */
package app.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import app.auth.FingerprintAuth;
import app.chat.orders.LoginApi;
import app.chat.orders.PortfolioHostFragment;
import app.core.LoginCallback;
import app.login.DeviceUtils;
import app.login.SessionStore;
import app.login.SysSettings;
import app.login.TfaLoginHelper;
import app.login.VersionChecker;
import network.ResponseError;
import app.portfolio3.TradeConnection;
import app.tfa.DebugFlags;
import app.tfa.TfaState;
import app.tfa.TotpDialog;
import app.trade.DisclaimerDialog;
import app.trade.MarketConstants;
import app.trade.TradeApi;
import app.trade.TradeUtils;
import app.ui.AppBridge;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.components.ChangePwdDialog;
import com.talrotia.android.iq.trade.struct.OrderTypeStruct;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.MsgDialog;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login dialog with username/password input, TFA fingerprint and TOTP entries,
 * server selection and a logout popup for an already logged-in user.
 */
public abstract class LoginScreen {

    /**
     * Inflated login layout from the latest createView call; setupServerSpinner looks its views up
     * here, so it must run after the inflate.
     */
    private static View rootView;
    private static ImageView ivLogo;
    private static ImageView imClose;
    private static Button btnLogin;
    private static CheckBox cbRemember, ckAutoLogin;
    private static EditText etUsername, etPassword;
    private static TextView tvForgetPassword, tvRemember;
    /**
     * Error text waiting to be delivered: logoutWithError and onSessionResult store it, and
     * restartActivity copies it into the "errorMsg" extra and then resets it to empty, so each
     * message is handed over at most once.
     */
    private static String fail = "";
    /**
     * When true, the next remember-checkbox change event skips its tracking event and then clears
     * the flag; restoreSavedCredentials sets it just before setting the checkbox from preferences.
     * autoLoginChange does the same for the auto-login checkbox.
     */
    private static boolean rememberChange;
    private static boolean autoLoginChange;
    /**
     * Current login dialog, or null once it has been dismissed through loginCallback; show checks
     * it so a dialog that is already visible is not built a second time.
     */
    public static Dialog loginDialog;
    /**
     * Logout confirmation popup from the latest showLogoutPopup call; dismissPopups and
     * isAnyPopupShowing inspect it together with loginDialog.
     */
    public static LogoutPopup popup;

    /**
     * Context passed to the most recent show call; onLogout uses its main looper, and
     * restoreSavedCredentials reads preferences through it, so show must have run before either of
     * them.
     */
    private static Context context;
    /**
     * Single callback instance shared by the whole screen; createView registers it with
     * MainHelper, and the password-change listener also calls it directly through
     * getLoginCallback.
     */
    private static LoginCallback loginCallback = new LoginCallback() {
        // Built once, when the callback object is created during class initialisation, so it posts
        // to the looper of the thread that first loads LoginScreen.
        private Handler handler = new Handler();

        @Override
        public void onSavePassword() {
            // Saves the credentials currently typed into the fields with no confirm listener,
            // unlike the two login paths.
            SessionStore.login(etUsername.getText().toString(),
                    etPassword.getText().toString(), null);
        }

        @Override
        public void onLogin(Context context) {
            // Passes the remember and auto-login checkbox states together with the
            // rememberPassword market flag, so the saving code can decide what to keep.
            MainHelper.saveLoginInfo(etUsername.getText().toString(),
                    etPassword.getText().toString(), cbRemember.isChecked(),
                    ckAutoLogin.isChecked(), MarketConstants.rememberPassword);
        }

        @Override
        public void onSessionResult(int result) {
            // Posts to the callback's own handler so the view updates below run on that handler's
            // thread, whatever thread reported the result.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Re-enables the inputs and moves the focus according to the result code; for
                    // code 2 it rebuilds the login mode instead.
                    restoreInputs(result);
                    // With no login dialog on screen, a user who is still logged in is logged out
                    // here.
                    if (loginDialog == null && AppBridge.isReady() && MainHelper.isLoggedIn()) {
                        MainHelper.logout();
                    }
                    // The trade connection is dropped on every session result before the code is
                    // examined.
                    if (TradeConnection.isConnected())
                        TradeConnection.disconnect();
                    MainHelper.hideLoading();
                    // Result 1 while still logged in but with no trade connection is turned into a
                    // logout with an error message, which restartActivity later puts in the
                    // relaunch intent.
                    if (result == 1) {
                        if (MainHelper.isLoggedIn()) {
                            if (!TradeConnection.isConnected()) {
                                fail = AppBridge.getString(R.string.returncode_n3);
                                MainHelper.logout();
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onRetry() {
            // The token request and connect only happen when module "10005" is configured; the
            // settings refresh and restart below run either way.
            if (AppConfig.modules.contains("10005")) {
                LoginApi.init(AppBridge.getAppContext());
                // The response body must be a JSON object; a returnCode of "0" supplies url,
                // user_id, access_token and home_server for LoginApi.connect, and any other code
                // calls handleFailure.
                LoginApi.requestToken(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            if (!response.trim().equals("")) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    // A missing key or unparsable body throws JSONException, which
                                    // is only printed, so neither connect nor handleFailure runs
                                    // for that response.
                                    if (json.getString("returnCode").equals("0")) {
                                        String url = json.getString("url");
                                        String userId = json.getString("user_id");
                                        String accessToken = json.getString("access_token");
                                        String homeServer = json.getString("home_server");
                                        LoginApi.connect(url, userId, accessToken, homeServer);
                                    } else {
                                        LoginApi.handleFailure();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(ResponseError error) {
                        LoginApi.handleFailure();
                    }
                });
            }
            // The settings refresh runs on its own thread so it does not hold up the restart that
            // follows.
            new Thread(() -> refreshSettings()).start();
            // Relaunches with loginState true, carrying any pending error from fail.
            restartActivity(true);
            // The dialog is dismissed and cleared after the restart has been started; if it is
            // already null there is nothing to close.
            if (loginDialog == null)
                return;
            loginDialog.dismiss();
            loginDialog = null;
        }

        @Override
        public void dismiss() {
            // Shared with the close icon's click handler; the null guard lets it be called more
            // than once safely.
            if (loginDialog == null)
                return;
            loginDialog.dismiss();
            loginDialog = null;
        }

        @Override
        public void onLogout() {
            // Trade-side cleanup is skipped in quote mode, but the activity is restarted with
            // loginState false in both modes.
            if (!AppBridge.isQuoteMode()) {
                TradeUtils.stopUpdates();
                // The session id is read from SessionStore.values and cast to String before the
                // server logout call.
                TradeApi.logout((String) SessionStore.values.get("sessionId"));
                // The chat fragment's order refresh is posted to the main looper of the context
                // saved by show, because it touches views from the main activity.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        PortfolioHostFragment chat = ((MainActivity) AppBridge.getMainActivity()).chatFragment;
                        if (chat != null) {
                            chat.refreshOrders();
                        }
                    }
                });
                // Cached trade data, order-type data and user info are cleared before the session
                // itself, and the connection is closed if it is still open.
                TradeUtils.clearData();
                OrderTypeStruct.cleanOrderTypeData();
                MainHelper.setUserInfo(null);
                if (TradeConnection.isConnected())
                    TradeConnection.disconnect();
                MainHelper.clearSession();
            }
            restartActivity(false);
        }

        // Called on a background thread from onRetry.
        private void refreshSettings() {
            SysSettings.requestSettings(null);
        }
    };

    ///////////////////////////// Builder /////////////////////////////

    public static void show(Context context) {
        // Stores the context for later callbacks before any branch, so onLogout and
        // restoreSavedCredentials use the latest one.
        LoginScreen.context = context;

        // A logged-in user gets the logout confirmation popup instead of the login form.
        if (MainHelper.isLoggedIn()) {
            showLogoutPopup();
        } else {
            // A login dialog that is already visible is left as it is, so repeated calls do not
            // stack dialogs.
            if (loginDialog != null && loginDialog.isShowing())
                return;

            MainHelper.trackScreen("Login");

            // createView must run before the auto-login check below, because it creates the
            // checkbox and button fields and fills them from saved preferences.
            loginDialog = new Dialog(context, R.style.MyDialog);
            View view = createView(context);
            loginDialog.setContentView(view);

            // Full width and full screen height are applied after setContentView;
            // resizeLoginDialog repeats the same sizing.
            Window window = loginDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = AppBridge.getScreenHeight();
            window.setAttributes(params);

            loginDialog.show();

            // Auto-login needs both the checkbox, restored from preferences by createView, and
            // AppBridge's permission flag.
            if (!MainHelper.isLoggedIn()) {
                if (ckAutoLogin.isChecked() && AppBridge.isAutoLoginAllowed()) {
                    // The button is disabled and greyed out at once so the user cannot start a
                    // second attempt while the automatic one runs.
                    btnLogin.setEnabled(false);
                    btnLogin.setBackgroundColor(AppBridge.getColorById(R.color.disable));
                    // Quote mode logs in through MainHelper; trade mode goes through SessionStore
                    // with a confirm listener.
                    if (AppBridge.isQuoteMode()) {
                        MainHelper.login(etUsername.getText().toString(),
                                etPassword.getText().toString());
                    } else {
                        // When the user confirms the message that SessionStore shows, the fields
                        // are cleared on a posted runnable after null checks.
                        SessionStore.login(etUsername.getText().toString(),
                                etPassword.getText().toString(), new MsgDialog.OnConfirmClickListener() {
                                    @Override
                                    public void onConfirmClick() {
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (cbRemember != null && etPassword != null
                                                        && etUsername != null) {
                                                    // With remember checked only the password is cleared
                                                    // and the username stays; otherwise both fields are
                                                    // emptied.
                                                    if (cbRemember.isChecked()) {
                                                        etPassword.setText("");
                                                    } else {
                                                        etUsername.setText("");
                                                        etPassword.setText("");
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                    }
                }
            }
            // The permission flag is reset after every show that builds a dialog, so the automatic
            // attempt happens once per grant until something sets the flag again.
            AppBridge.setAutoLoginAllowed(false);
        }
    }

    /**
     * Any old popup or login dialog is dismissed first, so there is never more than one logout
     * popup from this class open at once.
     */
    private static void showLogoutPopup() {
        dismissPopups();
        popup = new LogoutPopup();
        popup.showAtCenter();
    }

    /**
     * Closes the trade connection and clears cached trade, order-type and user data before
     * MainHelper's own logout.
     */
    public static void logout() {
        TradeConnection.disconnect();
        TradeUtils.clearData();
        OrderTypeStruct.cleanOrderTypeData();
        MainHelper.setUserInfo(null);
        MainHelper.logout();
    }

    /**
     * Like logout, but it records the error in fail for a later restartActivity; it also finishes
     * the current activity when the config asks for it and closes any open login popups.
     */
    public static void logoutWithError(String error) {
        fail = error;
        // The current activity is finished before the loading indicator is hidden and the data is
        // cleared.
        if (AppConfig.finishOnLogout)
            AppBridge.getCurrentActivity().finish();
        MainHelper.hideLoading();
        if (isAnyPopupShowing()) {
            dismissPopups();
        }
        TradeUtils.clearData();
        OrderTypeStruct.cleanOrderTypeData();
        MainHelper.setUserInfo(null);
        MainHelper.logout();
    }

    /**
     * Relaunches an activity with a "loginState" extra and finishes the old ones; it does nothing
     * if AppBridge has no current activity.
     */
    private static void restartActivity(boolean isLogin) {
        if (AppBridge.getCurrentActivity() != null) {
            Intent intent;
            // From a screen other than MainActivity, the main activity's class is the target when
            // one exists; otherwise the current activity's class is relaunched. For example, from
            // a settings screen with MainActivity alive the intent points at MainActivity.
            if (!(AppBridge.getCurrentActivity() instanceof MainActivity) && AppBridge.getMainActivity() != null) {
                intent = new Intent(AppBridge.getCurrentActivity(), AppBridge.getMainActivity().getClass());
            } else {
                intent = new Intent(AppBridge.getCurrentActivity(), AppBridge.getCurrentActivity().getClass());
            }
            // isLogin is true from onRetry and false from onLogout.
            intent.putExtra("loginState", isLogin);
            // A non-empty fail is attached as "errorMsg" and then reset, so it is not sent again
            // on the next restart.
            if (!fail.equals("")) {
                intent.putExtra("errorMsg", fail);
                fail = "";
            }

            // Both activities are captured before startActivity, so the same instances are
            // finished after the new one has been launched.
            Activity temp = AppBridge.getCurrentActivity();
            Activity tempAc = AppBridge.getMainActivity();
            AppBridge.getCurrentActivity().startActivity(intent);
            temp.finish();
            if (tempAc != null) {
                tempAc.finish();
            }
        }
    }

    /**
     * Dismisses the logout popup and then the login dialog when each is showing; an exception from
     * either is printed and not rethrown, so callers carry on. Neither field is set to null.
     */
    public static void dismissPopups() {
        try {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
            if (loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when either the login dialog or the logout popup is currently showing; null fields
     * count as not showing.
     */
    public static boolean isAnyPopupShowing() {
        if (loginDialog != null && loginDialog.isShowing()) {
            return true;
        }
        if (popup != null && popup.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Needs the view fields set by createView. When DebugFlags holds a device key the username is
     * hidden and filled from storage, a greeting and the TOTP entry are shown, and the password
     * hint changes; otherwise the plain password layout returns and saved credentials are
     * reloaded.
     */
    public static void updateLoginMode(Context ctx) {
        // The password is set to null in both branches, so switching modes never leaves a typed
        // password behind.
        if (DebugFlags.hasDeviceKey(ctx)) {
            etUsername.setVisibility(View.GONE);
            // The username field stays hidden but still holds the stored username, because both
            // login paths read the field's text.
            String savedUsername = DebugFlags.getUsername(ctx);
            etUsername.setText(savedUsername);
            etPassword.setHint(ctx.getString(R.string.login_message_tfa_password));
            etPassword.setText(null);
            tvRemember.setVisibility(View.GONE);
            cbRemember.setVisibility(View.GONE);
            greetingsText.setVisibility(View.VISIBLE);
            greetingsText.setText(ctx.getString(R.string.tfa_login_username_hello)
                    + ", " + DebugFlags.getStoredValue(ctx, "userName"));
            totpView.setVisibility(View.VISIBLE);
            // The fingerprint entry is shown only when DebugFlags reports support, enrollment and
            // the feature as enabled; any one of them false hides it.
            if (DebugFlags.fingerprintSupported && DebugFlags.fingerprintEnrolled && DebugFlags.fingerprintEnabled) {
                fingerprintGroup.setVisibility(View.VISIBLE);
            } else {
                fingerprintGroup.setVisibility(View.GONE);
            }
        } else {
            etUsername.setVisibility(View.VISIBLE);
            etPassword.setHint(ctx.getString(R.string.com_talrotia_login_pwd));
            etPassword.setText(null);
            tvRemember.setVisibility(View.VISIBLE);
            cbRemember.setVisibility(View.VISIBLE);
            greetingsText.setVisibility(View.GONE);
            totpView.setVisibility(View.GONE);
            // In password mode the fingerprint entry is hidden if it was visible from an earlier
            // device-key state.
            if (fingerprintGroup.getVisibility() == View.VISIBLE)
                fingerprintGroup.setVisibility(View.GONE);
            // Only the password mode reloads saved credentials and checkbox states; the device-key
            // mode leaves both checkboxes as the layout set them.
            restoreSavedCredentials();
        }
    }

    ///////////////////////////// restore saved credentials from prefs (non-TFA mode) /////////////////////////////

    private static void restoreSavedCredentials() {
        // Reads the remember and auto-login booleans from the "userInfo" preferences; the username
        // and password themselves come from MainHelper.
        SharedPreferences pref = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        if (pref != null) {
            String username = MainHelper.getSavedUsername();
            String pwd = MainHelper.getSavedPassword();
            boolean remember = pref.getBoolean("rememberMe", false);
            boolean atuoLogin = pref.getBoolean("autoLogin", false);

            // With a saved username the fields are filled according to the mode. With remember
            // set, quote mode or the rememberPassword flag restores both fields, and trade mode
            // without the flag restores the username only. Without remember, the username is
            // restored only in quote mode or when rememberPassword is on.
            if (!TextUtils.isEmpty(username)) {
                // Example: remember true, trade mode, rememberPassword false fills the username
                // and leaves the password field empty.
                if (remember) {
                    if (AppBridge.isQuoteMode()) {
                        etUsername.setText(username);
                        etPassword.setText(pwd);
                    } else {
                        if (MarketConstants.rememberPassword) {
                            etUsername.setText(username);
                            etPassword.setText(pwd);
                        } else {
                            etUsername.setText(username);
                        }
                    }
                } else {
                    if (AppBridge.isQuoteMode() || MarketConstants.rememberPassword) {
                        etUsername.setText(username);
                    }
                }
                // Focus moves to the password field with the cursor after any restored text,
                // because the username is usually already filled.
                etPassword.requestFocus();
                etPassword.setSelection(etPassword.getText().length());
            } else {
                // With no saved username, the configured default user id is filled when it is
                // non-empty; this checkbox value is replaced again by the stored flag further
                // down.
                cbRemember.setChecked(true);
                // A null or empty default id leaves both fields blank and the focus where it was.
                String savedUserId = AppConfig.defaultUserId;
                if (savedUserId != null && !savedUserId.equals("")) {
                    etUsername.setText(savedUserId);
                    etPassword.requestFocus();
                    etPassword.setSelection(etPassword.getText().length());
                }
            }

            // Region mapping here is SH to 2, GZ to 1 and anything else to 0, as in setupServerSpinner.
            if ("SH".equals(MainHelper.getServerRegion())) {
                // serverSpinner is set by setupServerSpinner, which createView calls before
                // updateLoginMode, so the spinner exists by the time this runs.
                serverSpinner.setSelection(2);
            } else if ("GZ".equals(MainHelper.getServerRegion())) {
                serverSpinner.setSelection(1);
            } else {
                serverSpinner.setSelection(0);
            }
            // The flags are raised just before the programmatic setChecked calls so their
            // listeners skip the tracking event for this restore.
            rememberChange = true;
            autoLoginChange = true;
            cbRemember.setChecked(remember);
            ckAutoLogin.setChecked(atuoLogin);
        }
    }

    ///////////////////////////// View construction /////////////////////////////

    private static LinearLayout fingerprintGroup, tfaSetupGroup, totpView;
    /**
     * greetingsText shows the stored user name in device-key mode; fingerprintText is the label on
     * the fingerprint entry.
     */
    private static TextView fingerprintText, greetingsText;

    /**
     * Inflates the login layout, fills the static view fields and attaches every listener; it ends
     * by choosing the login mode and registering the shared callbacks. Each call replaces the
     * previous static views, so listeners that refer to the fields act on the newest dialog.
     */
    private static View createView(Context context) {
        // Inflated without a parent; the dialog becomes its container through setContentView in
        // show.
        rootView = LayoutInflater.from(context).inflate(R.layout.login, null);

        ivLogo = (ImageView) rootView.findViewById(R.id.logo);
        AppBridge.setViewSize(ivLogo, ViewGroup.LayoutParams.MATCH_PARENT, 60);

        TextView tvVersion = (TextView) rootView.findViewById(R.id.version);
        AppBridge.setTextSizeScaled(tvVersion, 16);
        tvVersion.setText(AppBridge.getString(R.string.com_talrotia_version) + " "
                + VersionChecker.getVersionName());

        TextView tvDisclaimer = (TextView) rootView.findViewById(R.id.disclaimer);
        // Takes the left compound drawable of the disclaimer, wraps it for tinting and sets it
        // back as the left drawable, tinted black.
        Drawable imgCheck = tvDisclaimer.getCompoundDrawables()[0];
        imgCheck = DrawableCompat.wrap(imgCheck);
        DrawableCompat.setTint(imgCheck, AppBridge.getColorById(R.color.black));
        tvDisclaimer.setCompoundDrawables(imgCheck, null, null, null);
        AppBridge.setTextSizeScaled(tvDisclaimer, 14);
        tvDisclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new DisclaimerDialog is built on every tap, with its show-again option hidden.
                DisclaimerDialog disclaimerDialog = new DisclaimerDialog(AppBridge.getCurrentActivity());
                disclaimerDialog.setShowAgainVisible(false);
                if (!disclaimerDialog.isShowing()) {
                    disclaimerDialog.show();
                }
            }
        });

        imClose = (ImageView) rootView.findViewById(R.id.cancel);
        // Closing goes through loginCallback.dismiss, which also clears loginDialog so a later
        // show builds a new dialog.
        imClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginCallback.dismiss();
            }
        });

        etUsername = (EditText) rootView.findViewById(R.id.username);
        etPassword = (EditText) rootView.findViewById(R.id.password);
        CheckBox ckPassword = (CheckBox) rootView.findViewById(R.id.password_visible);
        AppBridge.setTextSizeScaled(etUsername, 16);
        AppBridge.setTextSizeScaled(etPassword, 16);
        AppBridge.setViewSize(ckPassword, 30, 20);

        // The keyboard's Done action on the password field acts like a tap on Login, but only
        // while the button is enabled, so it cannot start a second attempt.
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                switch (actionId) {
                    // Done is reported as handled even when the button is disabled; other actions
                    // return false and keep the default handling.
                    case EditorInfo.IME_ACTION_DONE:
                        if (btnLogin != null && btnLogin.isEnabled()) {
                            btnLogin.performClick();
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        // Checked shows the password in plain text, unchecked masks it again.
        ckPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // The cursor is moved back to the end after the transformation is swapped.
                etPassword.setSelection(etPassword.getText().length());
            }
        });

        tvRemember = (TextView) rootView.findViewById(R.id.remember_text);
        cbRemember = (CheckBox) rootView.findViewById(R.id.remember_cb);
        ckAutoLogin = (CheckBox) rootView.findViewById(R.id.auto_login_cb);
        // The auto-login checkbox appears only in quote mode; trade mode hides it and labels the
        // remember option as remembering the password or only the username, depending on
        // MarketConstants.rememberPassword.
        if (AppBridge.isQuoteMode()) {
            ckAutoLogin.setVisibility(View.VISIBLE);
        } else {
            ckAutoLogin.setVisibility(View.GONE);
            if (MarketConstants.rememberPassword) {
                tvRemember.setText(AppBridge.getString(R.string.com_talrotia_login_remember_password));
            } else {
                tvRemember.setText(AppBridge.getString(R.string.com_talrotia_login_remember_username));
            }
        }

        // Checking auto-login also checks remember, and the remember listener unchecks auto-login
        // when remember is cleared, so auto-login is never left on without remember.
        ckAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A tracking event is sent only for a user check while the suppress flag is down;
                // the flag is cleared on the first change event after it was raised.
                if (!autoLoginChange)
                    if (isChecked)
                        MainHelper.trackEvent("Login", "Login_Autologin");
                if (autoLoginChange)
                    autoLoginChange = false;
                if (isChecked && !cbRemember.isChecked()) {
                    cbRemember.setChecked(true);
                }
            }
        });
        // Same suppress-once tracking as auto-login, for the remember checkbox.
        cbRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!rememberChange)
                    if (isChecked)
                        MainHelper.trackEvent("Login", "Login_Remember_me");
                if (rememberChange)
                    rememberChange = false;
                // Clearing remember clears auto-login too, which in turn triggers the auto-login
                // listener.
                if (!isChecked && ckAutoLogin.isChecked()) {
                    ckAutoLogin.setChecked(false);
                }
            }
        });

        // The forgot-password link is underlined through its paint flags and opens a web page when
        // tapped.
        tvForgetPassword = (TextView) rootView.findViewById(R.id.forget_password);
        tvForgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language topic code "eng" becomes "en" for the page URL; other codes are
                // used as they are.
                String loc = SettingHelper.getLanTopicCode();
                if (loc.equals("eng")) {
                    loc = "en";
                }
                // The URL comes from a format string filled with the domain template, whose
                // "[DOMAIN]" part is replaced by AppConfig.domain, and the language code.
                AppBridge.getCurrentActivity().startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse(AppBridge.getString(
                                        R.string.forget_password_url,
                                        MarketConstants.domainUrlTemplate.replace("[DOMAIN]",
                                                AppConfig.domain),
                                        loc))));
            }
        });

        AppBridge.setViewSize(cbRemember, ViewGroup.LayoutParams.WRAP_CONTENT, 35);
        AppBridge.setViewSize(ckAutoLogin, ViewGroup.LayoutParams.WRAP_CONTENT, 35);
        AppBridge.setTextSizeScaled(tvRemember, 18);
        AppBridge.setTextSizeScaled(ckAutoLogin, 16);

        btnLogin = (Button) rootView.findViewById(R.id.login);
        LinearLayout callLy = (LinearLayout) rootView.findViewById(R.id.call_ly);
        ImageView ivPhone = (ImageView) rootView.findViewById(R.id.phone_img);
        AppBridge.setViewSize(ivPhone, 17, 17);
        // The hotline row gets the rounded outline built by createCallDrawable.
        AppBridge.setBackground(callLy, createCallDrawable());

        TextView tvRemark = (TextView) rootView.findViewById(R.id.remark);
        TextView tvPhoneCall = (TextView) rootView.findViewById(R.id.phone_call);

        AppBridge.setViewSize(btnLogin, 70, 0);
        AppBridge.setTextSizeScaled(btnLogin, 16);
        AppBridge.setTextSizeScaled(tvRemark, 14);
        AppBridge.setTextSizeScaled(tvPhoneCall, 14);

        AppBridge.setViewSize(rootView.findViewById(R.id.logo), ViewGroup.LayoutParams.MATCH_PARENT, 60);
        AppBridge.setViewSize(imClose, 30, 30);
        AppBridge.setTextSizeScaled(tvForgetPassword, 18);

        // Server selection row; trade mode hides it further down.
        LinearLayout serverOption = (LinearLayout) rootView.findViewById(R.id.server_option);

        // ── TFA views ──
        greetingsText = (TextView) rootView.findViewById(R.id.greetings);
        fingerprintGroup = (LinearLayout) rootView.findViewById(R.id.supportFingerprintGroup);

        tfaSetupGroup = (LinearLayout) rootView.findViewById(R.id.tfa_setup_fingerprintGroup);
        // The fingerprint-setup background is tinted through DebugFlags.
        DebugFlags.tintDrawable(context, tfaSetupGroup.getBackground(), R.color.tfa_bg_color);

        totpView = (LinearLayout) rootView.findViewById(R.id.generateTOTPView);

        fingerprintText = (TextView) rootView.findViewById(R.id.tfa_enable_fingerprint_text);
        fingerprintText.setText(R.string.tfa_login_totpLoginbutton_title);

        AppBridge.setTextSizeScaled(greetingsText, 16);
        AppBridge.setTextSizeScaled(rootView.findViewById(R.id.tfa_dividing_line_text), 13);
        AppBridge.setViewSize(rootView.findViewById(R.id.tfa_dividing_line_text), 25, 25);
        AppBridge.setViewSize(rootView.findViewById(R.id.tfa_enable_fingerprint_icon), 40, 40);
        AppBridge.setTextSizeScaled(fingerprintText, 15);

        AppBridge.setTextSizeScaled(rootView.findViewById(R.id.generateTOTPTx), 16);
        AppBridge.setViewSize(rootView.findViewById(R.id.generateIcon), 40, 40);

        // One TOTP dialog is built per createView and shown again on each tap of the TOTP entry.
        final TotpDialog totpDialog = new TotpDialog(context);

        totpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                totpDialog.show();
            }
        });

        // Tapping the fingerprint entry starts a new FingerprintAuth session and handles its
        // result codes.
        tfaSetupGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FingerprintAuth tfaLogin = new FingerprintAuth(context);
                tfaLogin.setResultCallback(new FingerprintAuth.ResultCallback() {
                    @Override
                    public void onResult(int result) {
                        // Result 0 closes the prompt and then checks the network, a rooted device
                        // and permissions in that order; the device-token login runs only when all
                        // three pass.
                        if (result == 0) {
                            tfaLogin.dismiss();

                            // Without a network only an error message is shown and the login stops
                            // here.
                            if (!VersionChecker.isNetworkAvailable()) {
                                new TradeMsgDialog(0).showMsg(
                                        AppBridge.getString(R.string.com_talrotia_net_error));
                                return;
                            }

                            // On a rooted device a warning is shown and the login stops.
                            if (DeviceUtils.isRooted()) {
                                DeviceUtils.showRootWarning(
                                        AppBridge.getString(R.string.Login_jailbroken_warning_content),
                                        AppBridge.getString(R.string.Login_jailbroken_warning_title),
                                        AppBridge.getCurrentActivity());
                                return;
                            }

                            // If any permission is missing the activity asks for the denied ones,
                            // and the user must tap the fingerprint entry again afterwards.
                            if (!PermissionHelper.checkAllGranted(AppBridge.getAppContext())) {
                                AppBridge.getCurrentActivity().requestPermissions(
                                        PermissionHelper.getDeniedPermissions(), PermissionHelper.requestCodeStorage);
                            } else {
                                MainHelper.trackEvent("Login", "Login_OK");
                                disableLoginInputs();
                                // The inputs are disabled first, as for a password login, so
                                // onSessionResult can re-enable them with restoreInputs.
                                TfaLoginHelper.loginWithDeviceToken();
                            }
                        }

                        // Result -2 closes the prompt and shows the fingerprint-locked alert.
                        if (result == -2) {
                            tfaLogin.dismiss();
                            DebugFlags.showAlert(context,
                                    context.getString(R.string.tfa_common_touchid_locked_title),
                                    context.getString(R.string.tfa_common_touchid_locked_content),
                                    null);
                        }
                    }

                    @Override
                    public void onError(int result) {
                    }
                });
                // Starts authentication with argument 1; results arrive through the callback set
                // above.
                tfaLogin.authenticate(1);
            }
        });

        // ── Trade login mode: hide server selection, show hotline ──
        if (!AppBridge.isQuoteMode()) {
            // Trade mode hides the server choice and remark and shows the hotline row instead;
            // quote mode hides the hotline.
            serverOption.setVisibility(View.GONE);
            tvRemark.setVisibility(View.GONE);

            callLy.setVisibility(View.VISIBLE);
            callLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number comes from AppConfig.hotline and is shown in the confirmation
                    // text before anything is dialled.
                    String phoneNumber = AppConfig.hotline;
                    TradeMsgDialog dialog = new TradeMsgDialog(1);
                    dialog.setBothBtnText(AppBridge.getString(R.string.phone_yes),
                            AppBridge.getString(R.string.phone_no));
                    dialog.setTitle(AppBridge.getString(R.string.phone_hotline));
                    dialog.showMsg(AppBridge.getString(R.string.phone_call, phoneNumber));
                    dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                        @Override
                        public void doConfirm() {
                            Intent call = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + phoneNumber));
                            // The dial intent is given FLAG_ACTIVITY_NEW_TASK before it is started
                            // from the current activity.
                            call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppBridge.getCurrentActivity().startActivity(call);
                        }
                    });
                }
            });
        } else {
            callLy.setVisibility(View.GONE);
        }
        // Runs before updateLoginMode at the end of this method, because restoreSavedCredentials
        // sets the spinner's selection.
        setupServerSpinner();

        btnLogin.setText(AppBridge.getString(R.string.com_talrotia_login));
        btnLogin.setBackgroundColor(AppBridge.getColorById(R.color.login));
        // A tap checks the network first; without it only an error message appears and the inputs
        // stay enabled.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!VersionChecker.isNetworkAvailable()) {
                    new TradeMsgDialog(0).showMsg(VersionChecker.getNetworkErrorMessage());
                    return;
                }
                MainHelper.trackEvent("Login", "Login_OK");
                // The inputs stay disabled until onSessionResult calls restoreInputs.
                disableLoginInputs();

                // Same mode split as the auto-login in show: MainHelper in quote mode,
                // SessionStore otherwise.
                if (AppBridge.isQuoteMode()) {
                    MainHelper.login(etUsername.getText().toString(),
                            etPassword.getText().toString());
                } else {
                    SessionStore.login(etUsername.getText().toString(),
                            etPassword.getText().toString(), new MsgDialog.OnConfirmClickListener() {
                                @Override
                                public void onConfirmClick() {
                                    // When the user confirms the SessionStore message, only the
                                    // password is cleared, whatever the remember state.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (cbRemember != null && etPassword != null && etUsername != null) {
                                                etPassword.setText("");
                                            }
                                        }
                                    });
                                }
                            });
                }
            }
        });
        // Chooses the password or device-key layout now that all fields exist.
        updateLoginMode(context);

        // ── Register callbacks on MainHelper ──
        MainHelper.setLoginCallback(loginCallback);

        // Registers the password-change handler so the outcome of a forced password change comes
        // back to this screen.
        ChangePwdDialog.setResultListener(loginStateListener);
        return rootView;
    }

    ///////////////////////////// password change result handler /////////////////////////////

    private static ChangePwdDialog.ResultListener loginStateListener = new ChangePwdDialog.ResultListener() {
        // Result 0 means the password was changed; result 1 sends code 1 on to the session
        // callback. Other results are ignored.
        @Override
        public void onResult(int result) {
            if (result == 0) {
                // For status "ND" or "R" the dialog closes and the login continues straight away.
                // Any other status shows a success message first and passes the status to
                // TfaLoginHelper when the user confirms.
                if (TfaState.status.equals("ND") || TfaState.status.equals("R")) {
                    ChangePwdDialog.dismissDialog();
                    // A pending authentication resumes with continueLogin and the pending flag is
                    // cleared; otherwise MainHelper is told of the change and a new connection is
                    // opened.
                    if (TfaState.authPending) {
                        TradeConnection.continueLogin();
                        TfaState.authPending = false;
                    } else {
                        MainHelper.onPasswordChanged();
                        TradeConnection.connect();
                    }
                } else {
                    ChangePwdDialog.dismissDialog();
                    AppBridge.getCurrentActivity();
                    TradeMsgDialog dialog = new TradeMsgDialog(0);
                    dialog.setTitle(AppBridge.getString(R.string.firstlogin_message_title));
                    // The status is read when the user confirms, not when the dialog is built.
                    dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                        @Override
                        public void doConfirm() {
                            TfaLoginHelper.handleLoginStatus(TfaState.status);
                        }
                    });
                    dialog.showMsg(AppBridge.getString(R.string.changepwdviewcontroller_alert_success_chgpwd));
                }
            } else if (result == 1) {
                // For status "R" an open connection's login is aborted before result 1 is passed
                // to onSessionResult, which then clears the connection and may log out.
                if (TfaState.status.equals("R") && TradeConnection.isConnected())
                    TradeConnection.abortLogin();
                // getLoginCallback returns the static callback, which is set when the class loads.
                if (LoginScreen.getLoginCallback() != null)
                    LoginScreen.getLoginCallback().onSessionResult(1);
            }
        }
    };

    ///////////////////////////// popup dialogs /////////////////////////////

    private static class LogoutPopup extends PopupWindow {
        /**
         * Logout confirmation popup: "sure" runs logout and closes the popup, "back" only closes
         * it, and each choice sends its own tracking event.
         */
        private View contentView;

        public LogoutPopup() {
            // Size comes from integer division: on a 1080x1920 screen the height is 1920/5 = 384
            // and the width is (1080/3)*2 = 720.
            int height = AppBridge.getScreenHeight() / 5;
            int width = (AppBridge.getScreenWidth() / 3) * 2;
            contentView = LayoutInflater.from(AppBridge.getAppContext()).inflate(
                    R.layout.com_talrotia_login_logout_pop, null);

            TransTextView sure = ((TransTextView) contentView.findViewById(R.id.sure));
            sure.setOnClickListener(clickListener);
            TransTextView cancel = ((TransTextView) contentView.findViewById(R.id.back));
            cancel.setOnClickListener(clickListener);

            setContentView(contentView);
            setHeight(height);
            setWidth(width);
            // Focusable so the popup takes input focus while it is shown.
            setFocusable(true);
        }

        /**
         * Assigned as a field initialiser, which runs before the constructor body, so it is
         * already set when the constructor attaches it to both buttons.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // logout runs before dismiss, so the session is cleared even if closing the popup
                // fails.
                if (v.getId() == R.id.sure) {
                    logout();
                    dismiss();
                    MainHelper.trackEvent("Exit", "Exit_OK");
                } else if (v.getId() == R.id.back) {
                    dismiss();
                    MainHelper.trackEvent("Exit", "Exit_Cancel");
                }
            }
        };

        /**
         * Shows the popup centred on the current activity's decor view, and only when that
         * activity is a MainActivity; otherwise nothing appears.
         */
        public void showAtCenter() {
            // An exception from showAtLocation is printed and the popup stays hidden.
            if (AppBridge.getCurrentActivity() != null && AppBridge.getCurrentActivity() instanceof MainActivity) {
                try {
                    showAtLocation(AppBridge.getCurrentActivity().getWindow()
                            .getDecorView(), Gravity.CENTER, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Two-button message: the confirm button reconnects, the cancel button runs the exit and
     * cleanup path.
     */
    public static void showReconnectDialog(String msg) {
        TradeMsgDialog dialog = new TradeMsgDialog(1);
        dialog.setTitle(AppBridge.getString(R.string.com_talrotia_message));
        dialog.setBothBtnText(AppBridge.getString(R.string.connection_recon),
                AppBridge.getString(R.string.com_talrotia_exit));
        // Confirming only starts a new connection; the dialog's state is not checked again
        // afterwards.
        dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                TradeConnection.connect();
            }
        });
        // Cancelling repeats the steps of logoutWithError without storing an error, then stops all
        // trade updates and calls logout.
        dialog.setCancleListener(new TradeMsgDialog.CancleListener() {
            @Override
            public void doCancle() {
                if (AppConfig.finishOnLogout)
                    AppBridge.getCurrentActivity().finish();
                MainHelper.hideLoading();
                if (isAnyPopupShowing()) {
                    dismissPopups();
                }
                // Updates are stopped before logout closes the connection and clears data.
                TradeUtils.stopAll();
                logout();
            }
        });
        dialog.showMsg(msg);
    }

    /**
     * Reapplies full width and the current AppBridge screen height to an existing login dialog; it
     * does nothing when no dialog is kept.
     */
    public static void resizeLoginDialog() {
        if (loginDialog == null)
            return;
        Window window = loginDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = AppBridge.getScreenHeight();
        window.setAttributes(params);
    }

    ///////////////////////////// helpers /////////////////////////////

    private static void disableLoginInputs() {
        // Locks both fields and the Login button and greys the button out; restoreInputs reverses
        // each of these steps.
        etUsername.setEnabled(false);
        etPassword.setEnabled(false);
        btnLogin.setEnabled(false);
        btnLogin.setBackgroundColor(AppBridge.getColorById(R.color.disable));
    }

    /**
     * Re-enables the inputs after a login result and picks the focus from the code: 1 moves to the
     * end of the password, 0 to the end of the username, and 2 reruns updateLoginMode. Other codes
     * only re-enable.
     */
    private static void restoreInputs(int result) {
        MainHelper.hideLoading();
        etUsername.setEnabled(true);
        etPassword.setEnabled(true);
        btnLogin.setEnabled(true);
        btnLogin.setBackgroundColor(AppBridge.getColorById(R.color.login));
        // Code 2 reloads the layout mode, which also empties the password and, in password mode,
        // refills saved credentials.
        switch (result) {
            case 1:
                etPassword.requestFocus();
                etPassword.setSelection(etPassword.getText().length());
                break;
            case 0:
                etUsername.requestFocus();
                etUsername.setSelection(etUsername.getText().length());
                break;
            case 2:
                updateLoginMode(context);
                break;
        }
    }

    /**
     * Builds the hotline row's outline from the current activity's resources, so it needs a
     * current activity.
     */
    private static GradientDrawable createCallDrawable() {
        TypedArray a = AppBridge.getCurrentActivity().obtainStyledAttributes(
                new int[]{R.attr.com_talrotia_login_call});
        final int callColor = AppBridge.getCurrentActivity().getColor(R.color.black);
        a.recycle();

        // Transparent fill with a 50-pixel corner radius and a 2-pixel black stroke, which gives
        // an outlined pill shape.
        GradientDrawable g = new GradientDrawable();
        g.setColor(Color.TRANSPARENT);
        g.setCornerRadius(50);
        g.setStroke(2, callColor);
        return g;
    }

    /**
     * Used by the password-change listener to send session results through the same callback as a
     * normal login.
     */
    public static LoginCallback getLoginCallback() {
        return loginCallback;
    }

    ///////////////////////////// Server Spinner /////////////////////////////

    private static Spinner serverSpinner;

    /**
     * Fills the server spinner from a string array and maps regions to positions: "SH" is 2, "GZ"
     * is 1, and anything else, including "HK", is 0.
     */
    private static void setupServerSpinner() {
        AppBridge.setTextSizeScaled(rootView.findViewById(R.id.server_title), 16);
        serverSpinner = (Spinner) rootView.findViewById(R.id.server_spinner);
        AppBridge.setViewSize(serverSpinner, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The item layout is the app's spinner item, and the dropdown uses the platform's standard
        // dropdown row.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(AppBridge.getCurrentActivity(),
                R.layout.com_talrotia_spinner_item,
                AppBridge.getResources().getStringArray(R.array.com_talrotia_login_server_options));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serverSpinner.setAdapter(adapter);

        // The selection is set before the listener is attached, but Android may still report it to
        // the listener once the spinner is laid out, which writes the same region back.
        if (MainHelper.getServerRegion().equals("SH")) {
            serverSpinner.setSelection(2);
        } else if (MainHelper.getServerRegion().equals("GZ")) {
            serverSpinner.setSelection(1);
        } else {
            serverSpinner.setSelection(0);
        }

        // Position 0 stores "HK", 1 stores "GZ" and any higher position "SH", so a region of "GZ"
        // maps to position 1 and back to "GZ".
        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                    int i, long l) {
                if (i == 0) {
                    MainHelper.setServerRegion("HK");
                } else if (i == 1) {
                    MainHelper.setServerRegion("GZ");
                } else {
                    MainHelper.setServerRegion("SH");
                }
                // Every selection, including one that keeps the same region, calls
                // changeServerRegion after the new region is stored.
                SettingHelper.changeServerRegion();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
}
