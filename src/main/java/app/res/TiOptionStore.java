package app.res;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The device's network state, as NetworkChangeReceiver compares it between broadcasts. */
public final class TiOptionStore {
    /** No network. */
    public static final int NONE = 0;
    /** Wi-Fi (or Ethernet). */
    public static final int WIFI = 1;
    /** Mobile data. */
    public static final int MOBILE = 2;

    private TiOptionStore() {
    }

    /** NONE, WIFI or MOBILE. */
    @SuppressWarnings("deprecation")
    public static int getNetworkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? MOBILE : WIFI;
    }
}
