package callback;

import android.content.Intent;

import java.util.List;

/**
 * The host's order-ticket popups (MainActivity), reached through AppBridge.getRepository() / AppStateHelper.getRepository().
 */
public interface AppRepository {

    /** Opens the order ticket for the intent's extras; an optional first argument is the ticket's PopupController. */
    void handleIntentPopup(Intent intent, Object... objects);

    boolean isPopupShowing();

    void dismissLoginPopup();

    /** Passes a batch of quote updates to the open ticket. */
    void refreshPopupList(List bidAskStocks);
}
