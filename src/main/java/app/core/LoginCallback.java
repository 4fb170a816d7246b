package app.core;

import android.content.Context;

/** The login screen's side of the trade login: told how each step went. */
public interface LoginCallback {

    /** The user asked to keep the password. */
    void onSavePassword();

    /** Login is going ahead: keep what the user entered. */
    void onLogin(Context context);

    /** The trade session answered: 0 success, other values the failure. */
    void onSessionResult(int result);

    /** The user asked to try again. */
    void onRetry();

    /** Close the login screen's dialogs. */
    void dismiss();

    /** The user logged out. */
    void onLogout();

    /**
     * The storage permission the app asked for was granted (MainActivity): the step that needed
     * it is tried again, as when the user asks to retry.
     */
    default void onPermissionGranted() {
        onRetry();
    }
}
