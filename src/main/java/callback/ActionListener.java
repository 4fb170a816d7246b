package callback;

import android.content.Context;

/**
 * The host's login and exit dialogs (held by AppStateHelper.setActionListener).
 */
public interface ActionListener {

    void showLoginDialog(Context context);

    boolean isAnyPopupShowing();

    /** Asks the user to confirm leaving the app. */
    void showExit();

    void dismissPopups();
}
