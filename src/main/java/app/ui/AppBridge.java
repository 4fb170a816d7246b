/*
 * Static facade that forwards UI, session, formatting and login calls to AppSession,
 * AuthenticationUtils and StringUtil, whose static fields hold the shared state it reads and
 * writes. The class is abstract and has only static members, so it is used without an instance.
 * Most methods from getString onward are aliases that call earlier methods here, so an alias
 * behaves exactly like its target. Because field reads return the value at the time of the call,
 * callers see whatever AppSession last stored, including the resources that LocaleContextWrapper
 * replaces.
 */
package app.ui;

import callback.AppRepository;
import app.res.ColorRes;
import app.res.MiscResIds;
import app.res.StringRes;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.android.util.AuthenticationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public abstract class AppBridge {
    /**
     * Returns the AppSession.appContext field directly, so it reflects the last assignment made
     * there.
     */
    public static Context getAppContext() {
        return AppSession.appContext;
    }

    public static int getColorById(int id) {
        return AppSession.getColorById(id);
    }

    public static void setViewSize(View view, int width, int height) {
        AppSession.setViewSize(view, width, height);
    }

    public static void setTextSizeScaled(View view, float value) {
        // The view is cast to TextView, so passing any other kind of view throws
        // ClassCastException.
        AppSession.setTextSizeScaled((TextView) view, value);
    }

    public static boolean isLoggedIn() {
        return AuthenticationUtils.isLoggedIn;
    }

    /**
     * Writes the shared AuthenticationUtils.isLoggedIn flag that isLoggedIn and isQuoteMode both
     * read.
     */
    public static void setLoggedIn(boolean loggedIn) {
        AuthenticationUtils.isLoggedIn = loggedIn;
    }

    public static boolean isEnabledFlag() {
        // True only when the resource text is exactly "1"; calling equals on the literal means a
        // null result gives false instead of an exception.
        return "1".equals(AppSession.getFormattedString(StringRes.enabledFlag));
    }

    public static String toDisplayString(Object value) {
        return StringUtil.toDisplayString(value);
    }

    public static Drawable getDrawableById(int id) {
        return AppSession.getDrawableById(id);
    }

    public static void showToastOnUi(String text, boolean longToast) {
        AppSession.showToastOnUi(text, longToast);
    }

    public static void swapFragments(Fragment first, Fragment second) {
        AppSession.swapFragments(first, second);
    }

    /**
     * Returns AppSession.hostActivity, which is a separate field from the mainActivity returned by
     * getMainActivity.
     */
    public static FragmentActivity getActiveActivity() {
        return AppSession.hostActivity;
    }

    public static void refreshFragment(Fragment fragment) {
        AppSession.remakeFragment(fragment);
    }

    public static void resetInput(EditText editText) {
        AppSession.resetInput(editText);
    }

    public static void setViewBackground(View view, Drawable drawable) {
        AppSession.setViewBackground(view, drawable);
    }

    public static float getLayoutRatio() {
        return AppSession.getLayoutRatio();
    }

    public static void logEvent(String event) {
        AuthenticationUtils.logEvent(event);
    }

    public static void replaceFragment(Fragment fragment, int containerId, Fragment newFragment) {
        AppSession.replaceFragment(fragment, containerId, newFragment);
    }

    public static void clearCachedData() {
        AuthenticationUtils.clearCachedData();
    }

    public static Object[] resolveArgs(Context context, String str, int... varArgs) {
        return AppSession.resolveArgs(context, str, varArgs);
    }

    public static void addFragment(FragmentActivity activity, int containerId, Fragment fragment) {
        AppSession.addFragment(activity, containerId, fragment);
    }

    public static boolean isReady() {
        return AuthenticationUtils.isReady();
    }

    public static boolean isGooglePlayAvailable(Activity activity) {
        // Any result other than SUCCESS, including states where an update is required, counts as
        // unavailable; each call sends one analytics event under "Launcher", with the _N or _Y
        // label.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            AppSession.sendGoogleAnalyticsData("Launcher", "GoogleService_N");
            return false;
        }
        AppSession.sendGoogleAnalyticsData("Launcher", "GoogleService_Y");
        return true;
    }

    public static String formatNumber(Object value, int minDp, int maxDp, boolean sign) {
        return StringUtil.formatNumber(value, minDp, maxDp, sign);
    }

    public static void setSessionTimeout(int time) {
        AuthenticationUtils.setSessionTimeout(time);
    }

    /**
     * Returns AppSession.densityMultiplier.
     */
    public static float getScale() {
        return AppSession.densityMultiplier;
    }

    public static boolean isBlankString(String str) {
        return StringUtil.isBlank(str);
    }

    public static boolean isSessionActive() {
        return AppSession.isSessionActive();
    }

    public static Resources getAppResources() {
        return AppSession.appResources;
    }

    public static int getScreenWidth() {
        return AppSession.screenWidth;
    }

    public static int getScreenHeight() {
        return AppSession.screenHeight;
    }

    public static FragmentActivity getMainActivity() {
        return AppSession.mainActivity;
    }

    public static void applyTheme(Activity activity, boolean isFullscreen) {
        // The theme comes from SettingHelper.bgColor: 0, 1 and 2 each set their own theme, and any
        // other value leaves the current theme unchanged. The window background is changed only
        // when isFullscreen is true; 0 and 1 share windowBackground while 2 uses
        // windowBackgroundBgColor2. For the theme to apply, this must run before the activity
        // inflates its views.
        switch (SettingHelper.bgColor) {
            case 0:
                activity.setTheme(MiscResIds.res7f10021b);
                // Without fullscreen, the method returns straight after setting the theme and the
                // window background keeps its current value.
                if (!isFullscreen)
                    return;
                activity.getWindow().setBackgroundDrawableResource(ColorRes.windowBackground);
                break;
            case 1:
                activity.setTheme(MiscResIds.res7f10021c);
                if (!isFullscreen)
                    return;
                activity.getWindow().setBackgroundDrawableResource(ColorRes.windowBackground);
                break;
            case 2:
                activity.setTheme(MiscResIds.res7f10021d);
                if (!isFullscreen)
                    return;
                activity.getWindow().setBackgroundDrawableResource(ColorRes.windowBackgroundBgColor2);
                break;
            default:
                break;
        }
    }

    /**
     * Resolves resource id i through AppSession, with args supplied as the format arguments.
     */
    public static String getFormattedString(int i, Object... args) {
        return AppSession.getFormattedString(i, args);
    }

    public static AppRepository getRepository() {
        return AppSession.getRepository();
    }

    public static String getString(int i, Object... args) {
        return getFormattedString(i, args);
    }

    public static Context getContext() {
        return getAppContext();
    }

    /**
     * Returns the host activity as a Context, unlike getContext, which returns the application
     * context.
     */
    public static Context getActivityContext() {
        return getActiveActivity();
    }

    public static FragmentActivity getCurrentActivity() {
        return getActiveActivity();
    }

    public static FragmentActivity getActivity() {
        return getActiveActivity();
    }

    public static Drawable getDrawable(int id) {
        return getDrawableById(id);
    }

    public static Resources getResources() {
        return getAppResources();
    }

    /**
     * Same Resources as getResources; after LocaleContextWrapper.wrapWithLocale this reflects the
     * chosen locale.
     */
    public static Resources getResourceValueProvider() {
        return getAppResources();
    }

    public static void setSize(View view, int width, int height) {
        setViewSize(view, width, height);
    }

    public static void resizeView(View view, int width, int height) {
        setViewSize(view, width, height);
    }

    public static void setBackground(View view, Drawable drawable) {
        setViewBackground(view, drawable);
    }

    /**
     * Blankness follows StringUtil.isBlank, not String.isEmpty; isEmptyValue follows the same
     * rule.
     */
    public static boolean isEmpty(String str) {
        return isBlankString(str);
    }

    public static boolean isEmptyValue(String str) {
        return isBlankString(str);
    }

    /**
     * Makes the same call as resetInput.
     */
    public static void disableSoftInput(EditText editText) {
        resetInput(editText);
    }

    /**
     * Returns the login flag, so quote mode and logged-in status always match.
     */
    public static boolean isQuoteMode() {
        return isLoggedIn();
    }

    public static boolean isAutoLoginAllowed() {
        return AuthenticationUtils.isAutoLogin();
    }

    public static void setAutoLoginAllowed(boolean allowed) {
        AuthenticationUtils.setAutoLogin(allowed);
    }
}
