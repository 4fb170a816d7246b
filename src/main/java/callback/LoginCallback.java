package callback;

import android.content.Context;

/** The app's side of the quote login (AuthenticationUtils.authCallback). */
public interface LoginCallback {

    /** The quote service is ready for the logged-in user. */
    void onQuoteReady(Context context);

    /** The login failed; the code tells why. */
    void onLoginFailed(int code);

    /** The user logged out. */
    void onLogout();

    /** The session was cleared (timeout or kick-off). */
    void onSessionCleared();

    /** Close the login progress. */
    void dismiss();
}
