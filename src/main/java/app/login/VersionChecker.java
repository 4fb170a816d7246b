/*
 * Runs the startup version check and acts on its outcome. checkVersion collects a device
 * identifier and the installed version name and posts them, with a fixed channel code, to the
 * version endpoint. On a response it parses a map, keeps the return code, download URL and message
 * in static fields, saves the code and version name with the current date to shared preferences,
 * and calls handleVersionResult. That method, while no user is logged in and prompts aren't
 * blocked, chooses among the security check, an optional-update dialog, a forced-update dialog or
 * a message dialog; a failed request goes straight to the security check. All state is static and
 * is shared between the listeners and the dialogs, which read the downloadUrl stored by the
 * response handler.
 */
package app.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.MyApplication;
import com.talrotia.library.android.formatter.CheckVersionFomatter;
import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;

import app.account.AppConfig;
import network.ResponseError;
import app.trade.ReturnCodeMessages;
import app.ui.AppBridge;
import app.ui.AppLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class VersionChecker {

    /**
     * Polled by the response handler. While it is true, handling of the result waits in 500 ms
     * steps.
     */
    public static boolean busy = false;
    /**
     * Set once a response or an error has settled the check, and exposed through isVersionChecked.
     */
    private static boolean versionChecked = false;
    private static SharedPreferences versionPrefs = null;
    /**
     * Starts as "0", the code that handleVersionResult treats as needing no update, until a
     * response overwrites it.
     */
    private static String returnCode = "0";
    private static String deviceIdentifier;
    private static String downloadUrl;
    private static String returnMessage = "";
    private static String versionName;

    /**
     * Does nothing when prefs is null. Otherwise it stores the code, the version name and the
     * current day as an eight-digit yyyyMMdd string under fixed keys. apply() returns without
     * waiting for the disk write.
     */
    private static void saveVersionInfo(SharedPreferences versionPrefs, String cCode, String vNumber) {
        if (versionPrefs != null) {
            SharedPreferences.Editor editor = versionPrefs.edit();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            Date date = new Date();
            String currentDate = dateFormat.format(date);
            editor.putString("updateTime", currentDate);
            editor.putString("versionCode", cCode);
            editor.putString("versionName", vNumber);
            editor.apply();
        }
    }

    public static void checkVersion() {
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) AppBridge.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            // A device without a telephony radio is reported as TAB; otherwise the ANDROID_ID
            // setting is read. Any exception, or a null result, also falls back to TAB, so
            // deviceIdentifier is never null after this block.
            if (mTelephonyMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                deviceIdentifier = "TAB";
            } else {
                deviceIdentifier = Settings.System.getString(AppBridge.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            deviceIdentifier = "TAB";
        }
        if (deviceIdentifier == null)
            deviceIdentifier = "TAB";
        try {
            PackageInfo pInfo = AppBridge.getAppContext().getPackageManager().getPackageInfo(AppBridge.getAppContext().getPackageName(), 0);
            // A fixed fallback name is used when the package lookup fails, so the request always
            // carries a ver value.
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            versionName = "3.0.3";
        }

        versionPrefs = AppBridge.getAppContext().getSharedPreferences("VersionTokenTradeDay", Context.MODE_PRIVATE);

        // The endpoint is the trade_url resource formatted with AppConfig.domain plus the
        // checkVersion path. The body sent is ver=<versionName>&channel=MA, for example
        // ver=3.0.3&channel=MA when the fallback name is in use.
        String url = AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + AppBridge.getFormattedString(R.string.checkVersion);
        final CheckVersionFomatter returnParser = new CheckVersionFomatter();
        RequestCommand.send4StringCommon(
                new Response.Listener() {
                    public void handleResponse(String result) {
                        HashMap<String, String> returnMap = returnParser.formatVersion(result);
                        AppLog.debug("Dev", "result=" + result);
                        // Runs only when errorCode is present. RTN00005 is stored from errorCode.
                        // With an empty errorCode, the returnCode values RTN00006, RTN00000,
                        // RTN00008 and RTN00009 are stored, and only the first two mark the check
                        // as done; every remaining case marks it done.
                        if (returnMap.get("errorCode") != null) {
                            if (returnMap.get("errorCode").equals("RTN00005")) {
                                returnCode = "RTN00005";
                            } else if ("".equals(returnMap.get("errorCode")) && returnMap.get("returnCode") != null && returnMap.get("returnCode").equals("RTN00006")) {
                                returnCode = "RTN00006";
                                versionChecked = true;
                            } else if ("".equals(returnMap.get("errorCode")) && returnMap.get("returnCode") != null && returnMap.get("returnCode").equals("RTN00000")) {
                                returnCode = "RTN00000";
                                versionChecked = true;
                            } else if ("".equals(returnMap.get("errorCode")) && returnMap.get("returnCode") != null && returnMap.get("returnCode").equals("RTN00008")) {
                                returnCode = "RTN00008";
                            } else if ("".equals(returnMap.get("errorCode")) && returnMap.get("returnCode") != null && returnMap.get("returnCode").equals("RTN00009")) {
                                returnCode = "RTN00009";
                            } else {
                                if ("".equals(returnMap.get("returnCode")) && returnMap.get("returnCode") != null) {
                                    returnCode = returnMap.get("returnCode");
                                }
                                versionChecked = true;
                            }
                        }
                        // Any non-null returnCode then replaces whatever was chosen above and
                        // copies url and returnMsg; without one, downloadUrl and returnMessage
                        // keep their previous values.
                        if (returnMap.get("returnCode") != null) {
                            returnCode = returnMap.get("returnCode");
                            downloadUrl = returnMap.get("url");
                            returnMessage = returnMap.get("returnMsg");
                            versionChecked = true;
                        }
                        // Skipped for a null or empty code, so a blank result leaves the stored
                        // version info untouched.
                        if (returnCode != null && !returnCode.equals("")) {
                            saveVersionInfo(versionPrefs, returnCode, versionName);
                        }
                        // While busy is true, this listener blocks and re-checks every 500 ms;
                        // once it clears, or if it was never set, handleVersionResult gets the
                        // same arguments.
                        if (busy) {
                            while (busy) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            handleVersionResult(AppBridge.getMainActivity(), returnCode);
                        } else {
                            handleVersionResult(AppBridge.getMainActivity(), returnCode);
                        }
                    }

                    @Override
                    public void onResponse(Object response) {
                        // The listener receives an Object and casts it to String, so any other
                        // response type throws ClassCastException.
                        handleResponse((String) response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(ResponseError error) {
                        // A failed request still counts as checked and goes straight to
                        // verifySecurity, so no update prompt is shown.
                        versionChecked = true;
                        verifySecurity(AppBridge.getMainActivity());
                    }
                }, url,
                "ver=" + versionName + "&channel=" + getChannelCode());
    }


    public static void verifySecurity(final Activity activity) {
        // When DeviceUtils.isRooted() is true, the blocking security alert of type 1 appears.
        // Otherwise DeviceUtils.verifyConnection runs on a new thread; if it returns false and the
        // activity is a MainActivity, message 789 goes to its messageHandler, which is how the
        // result reaches the UI.
        if (DeviceUtils.isRooted()) {
            showSecurityAlert(activity, 1);
        } else {
            new Thread() {
                @Override
                public void run() {
                    if (!DeviceUtils.verifyConnection()) {
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).messageHandler.sendEmptyMessage(789);
                        }
                    }
                }
            }.

                    start();

        }
    }

    private static void openAppStore(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        List<ResolveInfo> targetedShareIntents = activity.getPackageManager().queryIntentActivities(intent, 0);
        if (!targetedShareIntents.isEmpty()) {
            List<Intent> targetedShareIntent = new ArrayList<>();
            // Iterate through app stores
            for (ResolveInfo info : targetedShareIntents) {
                // Create intent for app store
                Intent targetedShare = new Intent(intent);
                String packageName = info.activityInfo.packageName;
                // Only keep the known app stores
                if ((packageName.equals("com.android.vending")) ||
                        (packageName.equals("com.qihoo.appstore")) ||
                        (packageName.equals("com.baidu.appsearch")) ||
                        (packageName.equals("com.huawei.appmarket")) ||
                        (packageName.equals("com.tencent.android.qqdownloader")) ||
                        (packageName.equals("com.xiaomi.shop"))) {
                    targetedShare.setPackage(info.activityInfo.packageName);
                    targetedShareIntent.add(targetedShare);
                }
            }
            // The chooser starts with the first store
            Intent chooserIntent = Intent.createChooser(targetedShareIntent.remove(0), activity.getResources().getString(R.string.com_talrotia_filter_market));
            if (chooserIntent != null) {
                // Add the rest of the specific apps
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntent.toArray(new Parcelable[0]));
                activity.startActivity(chooserIntent);
            }
        }
    }

    public static String getDecryptedReturnCode() {
        String rtnMessage;
        // Turns the current returnCode into display text through ReturnCodeMessages, passing the
        // server's returnMessage along with it.
        rtnMessage = ReturnCodeMessages.getReturnMessage(returnCode, AppBridge.getAppResources(), returnMessage);
        return rtnMessage;
    }

    public static String getChannelCode() {
        // The fixed channel value sent with every version check.
        return "MA";
    }

    public static String getDeviceIdentifier() {
        // Null until checkVersion has run; never null afterwards, because of the TAB fallbacks.
        return deviceIdentifier;
    }

    public static String getVersionName() {
        return versionName;
    }

    /** True when the device has a connected network. */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) AppBridge.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getNetworkErrorMessage() {
        return AppBridge.getFormattedString(R.string.com_talrotia_net_error);
    }

    private static void handleVersionResult(Activity activity, String returnCode) {
        // Shows nothing once a user is logged in or prompts are blocked. Otherwise "0" runs the
        // security check, "6" the optional update, "7" the forced update, and any other code, such
        // as RTN00008, a message dialog with text from ReturnCodeMessages.
        if (!MainHelper.isLoggedIn() && !MainHelper.isVersionPromptBlocked()) {
            if ("0".equals(returnCode)) {
                verifySecurity(activity);
            } else if ("6".equals(returnCode)) {
                showOptionalUpdateDialog(activity);
            } else if ("7".equals(returnCode)) {
                showForcedUpdateDialog(activity);
            } else if (!"0".equals(returnCode)) {
                showVersionMessage(activity, ReturnCodeMessages.getReturnMessage(returnCode, activity.getResources(), returnMessage), returnCode);
            }
        }
    }

    public static boolean isVersionChecked() {
        return versionChecked;
    }

    private static boolean hasAppStoreInstalled(Activity activity) {
        // Scans every installed package for the same six store package names that openAppStore
        // accepts, and returns true on the first match.
        List<PackageInfo> packlist = activity.getPackageManager().getInstalledPackages(0);
        PackageInfo pak = null;
        for (int i = 0; i < packlist.size(); i++) {
            pak = packlist.get(i);
            if ((pak.packageName.equals("com.android.vending")) ||
                    (pak.packageName.equals("com.qihoo.appstore")) ||
                    (pak.packageName.equals("com.baidu.appsearch")) ||
                    (pak.packageName.equals("com.huawei.appmarket")) ||
                    (pak.packageName.equals("com.tencent.android.qqdownloader")) ||
                    (pak.packageName.equals("com.xiaomi.shop"))) return true;
        }
        return false;
    }

    public static void showSecurityAlert(final Activity activity, int type) {
        // A non-cancelable alert whose only button closes the app. Type 1 shows
        // Login_jailbroken_warning_msg and any other type shows cert_pinning_failed. The button
        // sets MyApplication.exitOnDestroy before finishing the main activity, and any exception
        // there is only printed.
        new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(R.string.login_error_title)
                .setMessage(type == 1 ? R.string.Login_jailbroken_warning_msg : R.string.cert_pinning_failed)
                .setCancelable(false)
                .setNegativeButton(R.string.close_app_msg,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                try {
                                    MyApplication.exitOnDestroy = true;
                                    AppBridge.getMainActivity().finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).create().show();
    }

    private static void showVersionMessage(final Activity activity, String msg, final String returnCode) {
        // A single-button message. Confirming finishes the activity only when it is a
        // ChartActivity; otherwise the dialog just closes.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        dialog.setTitle(AppBridge.getFormattedString(R.string.com_talrotia_checkversion_title))
                .setMessage(msg).setCancelable(false)
                .setPositiveButton(AppBridge.getFormattedString(R.string.confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (activity instanceof ChartActivity)
                                    activity.finish();
                            }
                        });
        dialog.create().show();
    }

    private static void showForcedUpdateDialog(final Activity activity) {
        // The forced-update dialog can't be cancelled, so the user must update or quit. With an
        // empty downloadUrl and a known store installed, the store chooser opens and the activity
        // finishes, and it still finishes if opening fails, after a toast. With no store
        // installed, only a toast appears. A non-empty downloadUrl is opened as a VIEW intent
        // instead.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        dialog.setTitle(

                AppBridge.getFormattedString(R.string.com_talrotia_checkversion_title))
                .setMessage(AppBridge.getFormattedString(R.string.com_talrotia_checkversion_N)).setCancelable(false)
                .setPositiveButton(AppBridge.getFormattedString(R.string.com_talrotia_update),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (downloadUrl.equals("")) {
                                    if (hasAppStoreInstalled(activity)) {
                                        try {
                                            openAppStore(activity);
                                            activity.finish();
                                        } catch (Exception ex) {
                                            AppBridge.showToastOnUi(AppBridge.getFormattedString(R.string.com_talrotia_updateversion_F1), false);
                                            activity.finish();
                                        }
                                    } else {
                                        AppBridge.showToastOnUi(AppBridge.getFormattedString(R.string.com_talrotia_updateversion_F), false);
                                    }
                                } else {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                                    activity.startActivity(browserIntent);
                                }
                            }
                        })
                .setNegativeButton(AppBridge.getFormattedString(R.string.com_talrotia_quit),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Quit finishes the activity and then ends the process, so nothing
                                // after this line runs.
                                activity.finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                        });
        dialog.create().show();
    }

    private static void showOptionalUpdateDialog(final Activity activity) {
        // Follows the same update paths as the forced dialog, except that a failure to open a
        // store leaves the activity open. Cancel moves on to verifySecurity, so startup continues.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        dialog.setTitle(
                AppBridge.getFormattedString(R.string.com_talrotia_checkversion_title))
                .setMessage(AppBridge.getFormattedString(R.string.com_talrotia_checkversion_D)).setCancelable(false)
                .setPositiveButton(AppBridge.getFormattedString(R.string.com_talrotia_confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (downloadUrl.equals("")) {
                                    if (hasAppStoreInstalled(activity)) {
                                        try {
                                            openAppStore(activity);
                                            activity.finish();
                                        } catch (Exception ex) {
                                            AppBridge.showToastOnUi(AppBridge.getFormattedString(R.string.com_talrotia_updateversion_F1), false);
                                        }
                                    } else {
                                        AppBridge.showToastOnUi(AppBridge.getFormattedString(R.string.com_talrotia_updateversion_F), false);
                                    }
                                } else {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                                    activity.startActivity(browserIntent);
                                }

                            }
                        })
                .setNegativeButton(AppBridge.getFormattedString(R.string.com_talrotia_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                verifySecurity(activity);
                            }
                        });
        dialog.create().show();
    }
}
