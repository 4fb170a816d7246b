package callback;

import androidx.fragment.app.Fragment;

/**
 * Host hooks for the retry bar, the network and login state, and the trade message receivers.
 */
public interface StatusCallback {

    void showRetry();

    void hideRetry();

    void setRetryBottomMargin(int margin);

    void onStringEvent(String message);

    void checkNetworkStatus();

    void checkLoginOnResume();

    /** Registers a fragment for trade messages under the tag. */
    void addFragmentByTag(String tag, Fragment fragment);

    void removeFragmentByTag(String tag, Fragment fragment);
}
