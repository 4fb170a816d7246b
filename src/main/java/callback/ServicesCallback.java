package callback;

import android.app.Activity;

/**
 * The host's login and quote actions (AppStateHelper.getActionHandler), registered by MainActivity
 * through MainHelper.setStatusCallback.
 */
public interface ServicesCallback {

    /** Opens the login again (session renewal, pending update, back key when logged in). */
    void launch(Activity activity);

    /** The back key reached the top while logged out. */
    void cancel();

    /** Logs out. */
    void reset();

    /** The login entry of the menus was tapped. */
    void handle(Activity activity);

    void requestLogin(Activity activity);

    void showLogin(Activity activity);

    /** Opens the quote page of the code. */
    void openQuote(String code, boolean fromList);

    /** True while a login popup is showing. */
    boolean isActive();
}
