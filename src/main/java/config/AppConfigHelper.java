package config;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.account.AppConfig;

/**
 * Fills the device values of AppConfig at start: the device id.
 */
public class AppConfigHelper {

    public AppConfigHelper(Context context) {
        if (TextUtils.isEmpty(AppConfig.deviceId)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            AppConfig.deviceId = androidId == null ? "" : androidId;
        }
    }
}
