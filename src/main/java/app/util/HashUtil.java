package app.util;

import com.talrotia.library.android.util.LiveDataBus;

/**
 * Passes connectivity changes to the screens that show the connection status.
 */
public final class HashUtil {

    private HashUtil() {
    }

    /** Posts the status (0 none, 1 notice, 2 warning) on the status channel. */
    public static void notifyNetworkChanged(int status) {
        LiveDataBus.getInstance().with(keys.HashUtil.statusKey).postValue(status);
    }
}
