package app.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Build;

import java.io.File;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import app.account.AppConfig;

/**
 * Device checks of the login path: root, the server's TLS certificate, screen density, the web file chooser.
 */
public final class DeviceUtils {

    /** Places where a su binary lives on a rooted device. */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su", "/data/local/bin/su",
            "/su/bin/su", "/system/app/Superuser.apk"
    };

    private DeviceUtils() {
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** True when a su binary or a superuser app is present. */
    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static void showRootWarning(String message, String title, Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Opens a TLS connection to the trade server; false when the handshake fails (the certificate is not
     * trusted). Runs on a worker thread.
     */
    public static boolean verifyConnection() {
        HttpsURLConnection connection = null;
        try {
            connection = (HttpsURLConnection) new URL(AppConfig.baseUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.connect();
            return true;
        } catch (javax.net.ssl.SSLException e) {
            return false;
        } catch (Exception e) {
            // No network is not a certificate failure.
            return true;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Web pages may open the file chooser (WebChromeClient.onShowFileChooser, API 21 on). */
    public static boolean canOpenFileChooser() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
