/*
 * Collects an old password, a new password and a confirmation in a single full-screen dialog,
 * checks them locally, and sends a change request for the current session. All state is static, so
 * only one dialog exists at a time. showDialog builds the dialog once and calls initView, which
 * inflates the view and wires both buttons. Confirm runs validateInput, shows a loader and calls
 * requestChange. The response handler reports 0 to the registered listener or shows the server's
 * message; Cancel dismisses and reports 1. dismissDialog clears the dialog and view, so the next
 * showDialog rebuilds them with empty fields.
 */
package com.talrotia.android.iq.components;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;

import app.trade.ReturnCodeMessages;
import app.trade.TradeApi;
import app.trade.TradeUtils;

import network.ResponseError;

import app.login.SysSettings;
import app.login.SessionStore;

import app.ui.AppBridge;

import java.util.Map;

public abstract class ChangePwdDialog {
    /**
     * Non-null while a dialog has been built and not dismissed through dismissDialog; showDialog
     * uses it as its guard against building a second one.
     */
    private static Dialog dialog;
    /**
     * Cached inflated layout; initView inflates and looks up the child views only when this is
     * null.
     */
    private static View view;
    private static EditText oldPwd;
    private static EditText newPwd;
    private static EditText confirmPwd;
    private static TextView pwdSpecify;
    private static TransTextView confirmButton;
    private static TransTextView cancelButton;
    /**
     * Read when a click happens or a response arrives, not when the dialog is built, so it may be
     * set before or after showDialog; null is allowed.
     */
    private static ResultListener listener;

    /**
     * Prepended to the server's returnCode to form the message lookup key, e.g. returnCode "12"
     * becomes "changepwd_12".
     */
    private static String keyPrefix = "changepwd_";
    // plain message dialog
    private static TradeMsgDialog msgDialog;
    // shows the loading indicator while the request runs
    private static TradeMsgDialog loadingDialog;

    /**
     * The title shows the change-password caption followed by the login id from SessionStore in
     * square brackets.
     */
    private static void initView(Context context) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.change_password_view, null);
            TransTextView title = view.findViewById(androidx.media.R.id.title);
            title.setText(AppBridge.getFormattedString(R.string.change_login_pwd) + "[" + (String) SessionStore.values.get("loginId") + "]");
            newPwd = view.findViewById(R.id.new_pwd);
            oldPwd = view.findViewById(R.id.old_pwd);
            confirmPwd = view.findViewById(R.id.confirm_new_pwd);
            AppBridge.setViewSize(newPwd, 0, 32);
            AppBridge.setViewSize(oldPwd, 0, 32);
            AppBridge.setViewSize(confirmPwd, 0, 32);
            AppBridge.setTextSizeScaled(newPwd, 16.0f);
            AppBridge.setTextSizeScaled(oldPwd, 16.0f);
            AppBridge.setTextSizeScaled(confirmPwd, 16.0f);
            pwdSpecify = view.findViewById(R.id.pwd_specify_content);
            pwdSpecify.setText(buildPwdSpecify());
            AppBridge.setTextSizeScaled(pwdSpecify, 12.0f);
            confirmButton = view.findViewById(R.id.confirm);
            cancelButton = view.findViewById(R.id.cancel);

            msgDialog = new TradeMsgDialog(0);
            loadingDialog = new TradeMsgDialog(2);
        }
        // Runs on every call, outside the null check, and reads the button fields that are only
        // assigned when the view is inflated.
        bindClickListeners();
    }

    /**
     * Does nothing unless a dialog exists and is showing; otherwise it closes it and drops both
     * the dialog and the view.
     */
    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            view = null;
            dialog = null;
        }
    }

    /**
     * The first line is the minimum-length text; then one line is added for each of L, U, N and S
     * found in the complexity setting. Order follows these checks, not the setting: "NL" yields
     * the length line, then the L line, then the N line.
     */
    private static String buildPwdSpecify() {
        String minLength = AppBridge.getFormattedString(R.string.specify_character_line,
                SysSettings.getSetting(SysSettings.SettingKey.PASSWORD_MIN_LENGTH));
        String complexity = SysSettings.getSetting(SysSettings.SettingKey.PASSWORD_COMPLEXITY);

        StringBuilder complexityContent = new StringBuilder();
        // contains is case-sensitive, so a lowercase "l" adds no line.
        if (complexity.contains("L")) {
            complexityContent.append("\n").append(AppBridge.getFormattedString(R.string.specify_mixture_line_L));
        }
        if (complexity.contains("U")) {
            complexityContent.append("\n").append(AppBridge.getFormattedString(R.string.specify_mixture_line_U));
        }
        if (complexity.contains("N")) {
            complexityContent.append("\n").append(AppBridge.getFormattedString(R.string.specify_mixture_line_N));
        }
        if (complexity.contains("S")) {
            complexityContent.append("\n").append(AppBridge.getFormattedString(R.string.specify_mixture_line_S));
        }
        return minLength + complexityContent;
    }

    private static void bindClickListeners() {
        // The dialog stays open while the request runs; only the loader is added on top.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPwdStr = oldPwd.getText().toString();
                String newPwdStr = newPwd.getText().toString();
                String confirmPwdStr = confirmPwd.getText().toString();

                if (validateInput(oldPwdStr, newPwdStr, confirmPwdStr)) {
                    loadingDialog.Loading(AppBridge.getFormattedString(R.string.change_pwd));
                    requestChange(oldPwdStr, newPwdStr);
                }
            }
        });

        // Dismisses before notifying, so the listener sees the dialog already gone.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (listener != null) {
                    listener.onResult(1);
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, which shows exactly one message. Blank
     * fields are checked first, then new equals confirm, then new differs from old; comparisons
     * are exact and case-sensitive.
     */
    private static boolean validateInput(String oldPwdStr, String newPwdStr, String confirmPwdStr) {
        if (AppBridge.isBlankString(oldPwdStr)) {
            // Strips any colon from the field label before inserting it into the prompt, e.g. "Old
            // password:" becomes "Old password".
            msgDialog.showMsg(AppBridge.getFormattedString(R.string.input, AppBridge.getFormattedString(R.string.old_pwd).replace(":", "")));
            return false;
        }
        if (AppBridge.isBlankString(newPwdStr)) {
            msgDialog.showMsg(AppBridge.getFormattedString(R.string.input, AppBridge.getFormattedString(R.string.new_pwd).replace(":", "")));
            return false;
        }
        if (AppBridge.isBlankString(confirmPwdStr)) {
            msgDialog.showMsg(AppBridge.getFormattedString(R.string.input, AppBridge.getFormattedString(R.string.confirm_new_pwd).replace(":", "")));
            return false;
        }
        if (!confirmPwdStr.equals(newPwdStr)) {
            msgDialog.showMsg(AppBridge.getFormattedString(R.string.alert));
            // On mismatch only the new and confirm fields are cleared and focus returns to the new
            // field; the old password is kept.
            newPwd.setText("");
            confirmPwd.setText("");
            newPwd.requestFocus();
            return false;
        }
        if (newPwdStr.equals(oldPwdStr)) {
            msgDialog.showMsg(AppBridge.getFormattedString(R.string.alert_old_new_dif));
            newPwd.setText("");
            confirmPwd.setText("");
            newPwd.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * The session id is read from SessionStore when the request is built. The loader is dismissed
     * on every path, including non-JSON replies, which show nothing else.
     */
    private static void requestChange(String oldPwdStr, String newPwdStr) {
        TradeApi.changePassword(
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingDialog.dismiss();
                        if (TradeUtils.isJsonObjectString(response)) {
                            Map<String, String> map = TradeUtils.parseJsonToMap(response);
                            // Success requires a returnCode key whose value is exactly "0"; any
                            // other code goes to the message branch.
                            if (map.containsKey("returnCode") && map.get("returnCode").equals("0")) {
                                if (listener != null) {
                                    listener.onResult(0);
                                }
                            } else {
                                // The lookup key, the app resources and the server's returnMsg are
                                // all passed to ReturnCodeMessages to pick the text shown.
                                showMessage(ReturnCodeMessages.getReturnMessage(keyPrefix + map.get("returnCode"),
                                                AppBridge.getAppResources(), map.get("returnMsg")),
                                        AppBridge.getFormattedString(R.string.firstlogin_message_title));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(ResponseError error) {
                        loadingDialog.dismiss();
                        // Network failures show a fixed English text, not a localized string.
                        showMessage("Response Error.",
                                AppBridge.getFormattedString(R.string.firstlogin_message_title));
                    }
                },
                (String) SessionStore.values.get("sessionId"),
                oldPwdStr,
                newPwdStr);
    }

    public static void setResultListener(ResultListener listener) {
        ChangePwdDialog.listener = listener;
    }

    /**
     * Has no effect while a dialog already exists, so repeated calls do not stack. The window
     * fills the width and takes the full screen height. setCancelable(false) keeps the back key
     * from closing it, so it closes only through Cancel or dismissDialog.
     */
    public static void showDialog(Context context, boolean showFirstLoginMessage) {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.MyDialog);
            initView(context);
            dialog.setContentView(view);

            Window win = dialog.getWindow();
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = AppBridge.getScreenHeight();
            win.setAttributes(params);
            win.setWindowAnimations(R.style.AnimationPopupWindow);
            dialog.setCancelable(false);
            dialog.show();

            // The first-login notice is opened after dialog.show(), so it follows the password
            // dialog.
            if (showFirstLoginMessage) {
                showMessage(context.getResources().getString(R.string.firstlogin_message_content),
                        AppBridge.getFormattedString(R.string.firstlogin_message_title));
            }
        }
    }

    /**
     * Creates a new message dialog for each call instead of reusing msgDialog, so setting a title
     * here leaves the shared one untouched.
     */
    private static void showMessage(String content, String title) {
        TradeMsgDialog msgDialog = new TradeMsgDialog(0);
        msgDialog.setTitle(title);
        msgDialog.showMsg(content);
    }

    /**
     * Receives 0 after a successful change and 1 when the user cancels.
     */
    public interface ResultListener {
        void onResult(int resultCode);
    }
}
