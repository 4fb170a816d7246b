package app.tfa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.library.external.TradeMsgDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;

import app.account.AppConfig;
import app.login.VersionChecker;

/**
 * Two-factor and fingerprint state of this device: the stored registration (preferences "PrefsTFA", the
 * values encrypted with AesCrypto), the fingerprint flags, and the dialogs the TFA screens share.
 */
public final class DebugFlags {

    /** Preferences file that holds the TFA registration. */
    public static final String PREFS = "PrefsTFA";

    /** When true, location and storage are asked for at start-up. */
    public static boolean requireStartupPermissions = false;
    /** Set when the trade server forced a logout. */
    public static boolean forceLoggedOut = false;
    /** Set when the app left the foreground without a login, so the login status is checked on return. */
    public static boolean needCheckLogin = false;

    public static boolean fingerprintSupported = false;
    public static boolean fingerprintEnrolled = false;
    /** The device has a secure lock screen, which fingerprint login needs. */
    public static boolean fingerprintAllowed = false;
    /** The user turned fingerprint login on (preference "isOpenFingerprintKey"). */
    public static boolean fingerprintEnabled = false;

    private DebugFlags() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Reads the fingerprint hardware, enrolment and lock-screen state, and the user's fingerprint setting. */
    public static void init(Activity activity) {
        FingerprintManager manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        fingerprintSupported = manager != null && manager.isHardwareDetected();
        fingerprintEnrolled = fingerprintSupported && manager.hasEnrolledFingerprints();
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        fingerprintAllowed = keyguard != null && keyguard.isKeyguardSecure();
        fingerprintEnabled = prefs(activity).getBoolean("isOpenFingerprintKey", false);
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** Tints the drawable (its own state, so other drawables of the same resource or colour keep theirs) with the colour resource. */
    public static void tintDrawable(Context context, Drawable drawable, int colorRes) {
        DrawableCompat.setTint(drawable.mutate(), ContextCompat.getColor(context, colorRes));
    }

    /** A stored TFA value ("userID", "AfterEncryptMobileSecurityKey", "userName"), "" when absent. */
    public static String getStoredValue(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** The stored secret of the user (selected by the user id), the password of the stored TOTP seed. */
    public static String getSecret(Context context, String userId) {
        return prefs(context).getString(userId, "");
    }

    /** The registered user's login name: "userID" decrypted with the device and broker domain. */
    public static String getUsername(Context context) {
        try {
            return AesCrypto.decrypt(VersionChecker.getDeviceIdentifier() + "|" + AppConfig.domain,
                    getStoredValue(context, "userID"));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    /** True when this device holds a TFA registration (an encrypted TOTP seed). */
    public static boolean hasDeviceKey(Context context) {
        return getStoredValue(context, "AfterEncryptMobileSecurityKey").length() > 0;
    }

    /**
     * An authorisation popup may open: the device is registered and, for an activity, it is not
     * finishing (MainActivity asks with the application context before it opens the popup).
     */
    public static boolean canShowDialog(Context context) {
        return hasDeviceKey(context) && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    /** Drops the registration from this device. */
    public static void clearDeviceKey(Context context) {
        prefs(context).edit().clear().apply();
        fingerprintEnabled = false;
    }

    /** Records the time of the last successful TOTP authorisation. */
    public static void markAuthenticated(Context context) {
        prefs(context).edit().putLong("lastAuthTime", getCurrentTime()).apply();
    }

    /** The push token that identifies this device to the TFA server. */
    public static String getDeviceToken() {
        return com.talrotia.library.android.util.NotificationUtils.regId;
    }

    /** The device id as sent in a form body or query string (URL-encoded). */
    public static String encodeDeviceId(String deviceId) {
        try {
            return URLEncoder.encode(deviceId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return deviceId;
        }
    }

    /** The fallback countdown of an authorisation popup, in ms; none is configured, so the server's time is used. */
    public static long getPollInterval() {
        return 0L;
    }

    /** The countdown of an authorisation request: the time the server gives, else the poll interval. */
    public static long computeTimeout(long pollInterval, String remainingMillis) {
        try {
            long remaining = Long.parseLong(remainingMillis);
            return remaining > 0 ? remaining : pollInterval;
        } catch (NumberFormatException | NullPointerException e) {
            return pollInterval;
        }
    }

    /** The timeout the server sent, else the default. */
    public static long parseTimeout(long defaultTimeout, String value) {
        try {
            long timeout = Long.parseLong(value.trim());
            return timeout > 0 ? timeout : defaultTimeout;
        } catch (NumberFormatException | NullPointerException e) {
            return defaultTimeout;
        }
    }

    public static void showAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /** The stored key could not decrypt the seed: tells the user; the listener clears the registration. */
    public static void showKeyErrorDialog(TradeMsgDialog.ConfirmListener listener) {
        TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
        dialog.setConfirmListener(listener);
        dialog.showMsg(dialog.getContext().getString(R.string.tfa_common_error_title));
    }
}
