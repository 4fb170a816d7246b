package callback;

import androidx.fragment.app.Fragment;

/**
 * Host hooks (MainActivity, AppStateHelper.getStateHandlerBase()): the retry bar (shown when a load fails,
 * hidden when a new load or refresh starts), the network and login state, and the trade message receivers.
 */
public interface StatusCallback {

    void showRetry();

    void hideRetry();

    void setRetryBottomMargin(int margin);

    void onStringEvent(String message);

    /** Reconnects the trade connection when it is down. */
    void checkNetworkStatus();

    void checkLoginOnResume();

    /** Registers a fragment for trade messages under the tag. */
    void addFragmentByTag(String tag, Fragment fragment);

    void removeFragmentByTag(String tag, Fragment fragment);
}
