/*
 * Holds the push server base URL; getServerUrl rereads the push_server_url resource whenever the
 * cached value is empty, so setServerUrl overrides it until cleared.
 */
package app.gcm;

import app.res.Strings;

import android.text.TextUtils;

import com.talrotia.library.android.util.AppStateHelper;

public abstract class ServerConfig {


    private static String serverUrl;


    public static String getServerUrl() {
        if (TextUtils.isEmpty(serverUrl)) {
            serverUrl = AppStateHelper.getString(Strings.push_server_url);
        }
        return serverUrl;
    }


    public static void setServerUrl(String serverUrl) {
        ServerConfig.serverUrl = serverUrl;
    }
}
