package callback;

import android.os.Handler;

import androidx.fragment.app.Fragment;

/**
 * The host activity (MainActivity) as the screens reach it through AppStateHelper.getNavigator(): the menu
 * screens it makes and shows, and its push and trade-session hooks.
 */
public interface PushListener {

    /** The screen (a BaseFragment) of a main menu id, or null for an unknown id. */
    <T extends Fragment> T createFragment(int menuId);

    /** The child page (a RefreshContentFragment) of a menu screen: 0 the child home page, any other id a web page. */
    <T extends Fragment> T createChildFragment(int menuId);

    /** Shows the screen of the menu id in the main content. */
    void showModule(int menuId);

    /** Requests the portfolio for the price group and language; the result goes to the handler. */
    void sendMessageToHandler(Handler handler, String priceGroup, String language);

    /** Hands a new token to the trade connection (only while two-factor login is on). */
    void sendQuoteRequest(String token);

    /** Stops the trade connection's timers (the app went to the background). */
    void stopTimers();

    /** Closes the trade session (logged out, or trading disabled). */
    void stopTradeSession();
}
