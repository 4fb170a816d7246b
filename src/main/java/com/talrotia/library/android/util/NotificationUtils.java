/*
 * Turns incoming Firebase Cloud Messaging bundles into user-visible alerts and manages the push
 * token and topic subscriptions behind them. handleMessage is the entry point: it loads settings
 * if no activity is up, then calls generateNotification. generateNotification filters by typeId
 * and login state, then posts a system notification whose tap opens TransferActivity with the
 * whole bundle; in the MQ app it may also show a NotificationDialog. A typeId comes from the
 * bundle or, failing that, from the sender topic via changeTopicToJump2, and handleFCMBundle
 * copies the matching jump fields into AppStateHelper. The current token lives in the static regId
 * and in the "PrefAll" preferences, and registerAlert4Server swaps tokens, unregistering the old
 * one and resubscribing the language-suffixed topics.
 */
package com.talrotia.library.android.util;

import app.alarm.ui.TabbedChartFragment;
import app.gcm.GcmRequests;
import app.gcm.ServerConfig;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.ResIds;
import app.ui.AppBridge;
import app.ui.AppLog;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.core.app.NotificationCompat;

import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.mq.TransferActivity;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.components.BadgeView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.volley.Response;
import com.google.firebase.messaging.FirebaseMessaging;

import prefs.PrefKeys;
import network.ResponseError;

import org.json.JSONObject;

import java.util.List;

@Keep
public class NotificationUtils {
    public static View mAlertView;
    public static int alertNum;
    /**
     * Product ids returned by getGcm_pid: the first when AppStateHelper.isMqApp() is true, the
     * second otherwise.
     */
    private static String gcm_pid_MQ = "MQFCM";
    private static String gcm_pid_TALROTIA = "SSFFGFCM";
    /**
     * Pid that updatePid puts in its token when the app is not the MQ app, in place of "IQ".
     */
    private static String old_talrotia_pid = "TALROTIA";
    /**
     * Key in "PrefAll" for the current FCM token; if it is present, initFcm takes the
     * readOldRegisterId path instead of the legacy migration.
     */
    private static String PREF_REGISTID_FCM = "FCM_RegistrationId";
    private static String SENDER_ID = "YOUR_SENDER_ID";
    /**
     * Appended to the package name to form the channel id, so each package gets its own channel,
     * for example "<package>.CreateNotification".
     */
    private static final String CREATE_CHANNEL_ID = ".CreateNotification";
    private static final String CREATE_CHANNEL_NAME = "CreateChannel";
    /**
     * Current push token shared by every method here; empty until initFcm, readOldRegisterId or
     * registerAlert4Server sets it. registerAlert4Server compares incoming tokens against it to
     * detect a change.
     */
    public static String regId = "";
    private static final String UPDATE_PID = "updatePid";

    /**
     * Last badge built by createTipView; it is replaced only when a positive count and a non-null
     * target are given.
     */
    public static BadgeView mBadgeView;

    /**
     * Centered confirm/cancel dialog that handleMessage shows over the host activity; confirming
     * routes the push bundle to its jump target.
     */
    public static class NotificationDialog extends Dialog implements View.OnClickListener {
        private Activity activity;
        private Bundle bundle;

        /**
         * The context is cast to Activity, so passing any other Context throws ClassCastException.
         */
        public NotificationDialog(final Context context, Bundle bundle) {
            super(context);
            this.activity = (Activity) context;
            this.bundle = bundle;

            View view = LayoutInflater.from(context).inflate(ResIds.notification_dialog, null);
            setContentView(view);

            // Base size of 300 by 220 is multiplied by the app scale and density; for example,
            // scale 1.0 and density 2.0 give 600 by 440 pixels.
            int width = (int) (300 * AppStateHelper.getScale() * AppStateHelper.densityMultiplier);
            int height = (int) (220 * AppStateHelper.getScale() * AppStateHelper.densityMultiplier);

            final Window window = getWindow();
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = width;
            layoutParams.height = height;
            // A negative y lifts the dialog above center by 40 scaled units, which is 80 pixels at
            // scale 1.0 and density 2.0.
            layoutParams.y = (int) (-40 * AppStateHelper.getScale() * AppStateHelper.densityMultiplier);
            window.setAttributes(layoutParams);

            // Taps outside the dialog do not close it; only the two buttons close it.
            this.setCanceledOnTouchOutside(false);

            TransTextView confirmView = (TransTextView) view.findViewById(IdRes.confirm_button);
            TransTextView cancelView = (TransTextView) view.findViewById(IdRes.cancel_button);

            confirmView.setOnClickListener(this);
            cancelView.setOnClickListener(this);

            TextView tvMessage = (TextView) view.findViewById(IdRes.message_text);
            AppStateHelper.setScaledTextSize(tvMessage, 16);
            if (bundle != null) {
                tvMessage.setText(bundle.getString("message"));
                String typeId = bundle.getString("typeId");
                // For a typeId of 101 while logged in, the confirm button is hidden if a required
                // push token is missing or alerts are blocked or disabled, so only cancel remains.
                if ("101".equals(typeId) && AppStateHelper.isLogin) {
                    if ((DeviceCheck.needsPushToken() && TextUtils.isEmpty(NotificationUtils.regId)) || DeviceCheck.isAlertBlocked() || DeviceCheck.isAlertDisabled()) {
                        confirmView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == IdRes.confirm_button) {
                // With a null bundle, confirm does nothing and the dialog stays open.
                if (bundle != null) {
                    dismiss();
                    // The jump fields are written by handleFCMBundle before jumpToTarget is
                    // called.
                    NotificationUtils.handleFCMBundle(bundle);
                    AppStateHelper.jumpToTarget();
                }
            } else if (view.getId() == IdRes.cancel_button) {
                dismiss();
            }
        }
    }

    /**
     * Returns the first code found in the topic, checked in the order 001, 002, 101, 103, 104,
     * 205. For example, "205_x" gives "205", and "1001_x" gives "001" because 001 is tested before
     * 101. A null, empty or unmatched topic yields "", never null.
     */
    public static String changeTopicToJump2(String topic) {
        if (!TextUtils.isEmpty(topic)) {
            if (topic.contains("001")) {
                return "001";
            } else if (topic.contains("002")) {
                return "002";
            } else if (topic.contains("101")) {
                return "101";
            } else if (topic.contains("103")) {
                return "103";
            } else if (topic.contains("104")) {
                return "104";
            } else if (topic.contains("205")) {
                return "205";
            }
        }
        return "";
    }

    /**
     * Attaches a numeric badge to the top right of the target. Counts of zero or less, or a null
     * target, create nothing and leave mBadgeView unchanged.
     */
    public static void createTipView(int alertNum, Context context, View target) {
        if (alertNum > 0 && target != null) {
            BadgeView badge = new BadgeView(context, target);

            badge.setText(alertNum + "");
            badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            // The margin is 8 units times density times scale, for example 8 × 2.0 × 1.0 = 16
            // pixels.
            int margin = (int) (8 * AppStateHelper.densityMultiplier * AppStateHelper.getScale());

            // The text size converts 22dp to pixels, then to sp, and multiplies by the app scale.
            badge.setTextSize(AppStateHelper.pxToSp(context, AppStateHelper.dpToPx(context, 22.0F)) * AppStateHelper.getScale());
            badge.setBadgeMargin(margin);
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundDrawable(AppStateHelper.getDrawable(DrawableIds.badge_background));
            badge.show();
            mBadgeView = badge;
        }
    }

    /**
     * Runs the access checks first and only then posts a notification. Early returns silently drop
     * the message.
     */
    public static void generateNotification(Context context, Bundle bundle) {
        SharedPreferences prefs = SettingHelper.getPrefs();
        SharedPreferences attributePrefs = context.getSharedPreferences("PrefsTFA", Context.MODE_PRIVATE);
        // The stored counter is both the notification id and the PendingIntent request code.
        // Distinct codes keep each notification's intent and extras apart instead of overwriting
        // earlier ones. The counter advances even when the message is dropped below.
        int notificationID = prefs.getInt("GCM_NUM", 0) + 1;
        prefs.edit().putInt("GCM_NUM", notificationID).apply();

        String message = bundle.getString("message");
        String typeId = bundle.getString("typeId");
        if (typeId == null) {
            // changeTopicToJump2 never returns null, so a missing typeId becomes either a topic
            // code or "".
            typeId = changeTopicToJump2(bundle.getString("from"));
        }
        if (typeId != null) {
            // These are the trade types plus OTPReq. A trade type is dropped outright unless the
            // user is trade-logged-in; OTPReq goes through the checks below regardless.
            if (typeId.equals("Q") || typeId.equals("C") || typeId.equals("FF") || typeId.equals("PF")
                    || typeId.equals("X") || typeId.equals("OBOCancel")
                    || typeId.equals("MSuc") || typeId.equals("MRej")
                    || typeId.equals("CSuc") || typeId.equals("CRej")
                    || typeId.equals("OTPReq")
            ) {
                if (typeId.equals("OTPReq") || MainHelper.isTradeLogin()) {
                    // While the app is in the foreground and logged in, no notification is posted
                    // for these types.
                    if (isTopActivity() && AppStateHelper.isLogin) {
                        return;
                    } else if (typeId.equals("OTPReq") && isTopActivity() && !AppStateHelper.isLogin) {
                        // An OTP request that arrives in the foreground before login opens the OTP
                        // prompt instead of a notification.
                        AppStateHelper.showOtpRequest();
                        return;
                    } else if (typeId.equals("OTPReq") && AppStateHelper.otpShowing) {
                        return;
                    } else if (typeId.equals("OTPReq") && attributePrefs.getString("AfterEncryptMobileSecurityKey", "").equals("")) {
                        return;
                    }
                } else {
                    return;
                }
            }
            if (typeId.equals("ChatMsg")) {
                // A chat message shows a custom toast only when the app is in the foreground,
                // logged in and not on the chat page. In every other case it falls through to a
                // normal notification.
                if (isTopActivity() && AppStateHelper.isLogin && !AppStateHelper.inChatPage) {
                    // The inflation and the toast are posted to the main looper so that they run
                    // on the UI thread.
                    new Handler(AppStateHelper.appContext.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            View view = LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.chat_toast, null);
                            TextView msg = (TextView) view.findViewById(IdRes.toast_message);
                            msg.setText(message);
                            Toast toast = new Toast(AppStateHelper.hostActivity);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 40);
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setView(view);
                            toast.show();
                        }
                    });
                    return;
                }
            } else if (typeId.equals("WMSQ") || typeId.equals("WMSFF") || typeId.equals("WMSX")) {
                // WMS types are posted only while the WMS session is logged in.
                if (!MainHelper.isWmsLogin()) {
                    return;
                }
            }
        }
        //END ACCESS CONTROL

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String appId = context.getPackageName();
        // The channel is created on every call. Creating a channel with an existing id does not
        // add a second channel.
        NotificationChannel channel = new NotificationChannel(appId + CREATE_CHANNEL_ID,
                CREATE_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        nm.createNotificationChannel(channel);

        NotificationCompat.Builder b = new NotificationCompat.Builder(context, appId + CREATE_CHANNEL_ID);
        b.setContentTitle(bundle.getString("app_name"));
        // The sender can override the small icon through the "my_fcm_icon" extra; otherwise the
        // app's notification icon is used.
        if (bundle.containsKey("my_fcm_icon")) {
            b.setSmallIcon(bundle.getInt("my_fcm_icon"));
        }else{
            b.setSmallIcon(DrawableIds.notification_icon);
        }

        b.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        b.setContentText(message);
        b.setAutoCancel(true);

        if (SettingHelper.enable_vibration) {
            b.setDefaults(Notification.DEFAULT_VIBRATE);
        } else {
            // An empty pattern turns vibration off when the setting disables it.
            b.setVibrate(new long[0]);
        }

        b.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (!AppStateHelper.isMqApp()) {
            // Builder priority applies on Android versions before notification channels; on later
            // versions the channel's default importance governs.
            b.setPriority(Notification.PRIORITY_HIGH);
        }
        Intent it = new Intent(context, TransferActivity.class);
        it.putExtras(bundle);
        // FLAG_IMMUTABLE keeps the extras fixed once created, and FLAG_UPDATE_CURRENT refreshes
        // the extras only if a request code is reused.
        b.setContentIntent(PendingIntent.getActivity(context, notificationID, it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        nm.notify(notificationID, b.build());
    }

    public static String getGcm_pid() {
        return (AppStateHelper.isMqApp() ? gcm_pid_MQ : gcm_pid_TALROTIA);
    }

    /**
     * Derives jumpTypeId the same way generateNotification derives typeId, then stores the fields
     * that type needs. News types 105 and 205 store refId, message and language. Type 101 stores
     * code, and clientMessage and trade types store refId. Any other type sets only jumpTypeId,
     * and a null bundle changes nothing.
     */
    public static void handleFCMBundle(Bundle mBundle) {
        if (mBundle == null) {
            return;
        } else {
            if (mBundle.getString("typeId") == null) {
                AppStateHelper.jumpTypeId = changeTopicToJump2(mBundle.getString("from"));
            } else {
                AppStateHelper.jumpTypeId = mBundle.getString("typeId");
            }
        }
        if ("105".equals(AppStateHelper.jumpTypeId) || "205".equals(AppStateHelper.jumpTypeId)) {
            AppStateHelper.setNewsRefId(mBundle.getString("refId"));
            AppStateHelper.setNewsMessage(mBundle.getString("message"));
            String lang = mBundle.getString("lang");
            if (StringUtil.isEmpty(lang)) {
                // With no "lang" in the bundle, the language falls back to "SC" if
                // SettingHelper.checkLan(1) holds, else "TC".
                if (SettingHelper.checkLan(1)) {
                    lang = "SC";
                } else {
                    lang = "TC";
                }
            }
            AppStateHelper.setNewsLang(lang);
        } else if ("101".equals(AppStateHelper.jumpTypeId)) {
            AppStateHelper.setJumpCode(mBundle.getString("code"));
        } else if ("clientMessage".equals(AppStateHelper.jumpTypeId)) {
            AppStateHelper.setJumpRefId(mBundle.getString("refId"));
        } else if (NotificationUtils.isTradePUSH(AppStateHelper.jumpTypeId)) {
            AppStateHelper.setJumpRefId(mBundle.getString("refId"));
        }
    }

    public static void handleMessage(final Context context, final Bundle bundle) {
        // With no host activity, the language and vibration flag are loaded from preferences
        // first, because generateNotification reads SettingHelper.enable_vibration.
        if (bundle == null) return;

        // check setting
        if (AppStateHelper.hostActivity == null) {
            SettingHelper.initLan(context);
            SettingHelper.enable_vibration = SettingHelper.getPrefs().getBoolean("vibration", true);
        }
        generateNotification(context, bundle);
        //check noticeWindow
        if (SettingHelper.enable_notice) {
            // In-app handling applies only when notices are enabled and a chart or main activity
            // is the host in the foreground.
            if ((AppStateHelper.hostActivity != null) && ((AppStateHelper.hostActivity instanceof ChartActivity) || (AppStateHelper.hostActivity == AppStateHelper.mainActivity)) && isTopActivity()) {
                // A type 101 message while a TabbedChartFragment is current refreshes the visible
                // chart: the child when collapsed, the full chart when expanded.
                if ("101".equals(bundle.getString("typeId")) && AppStateHelper.currentFragment instanceof TabbedChartFragment) {
                    TabbedChartFragment chartFragment = ((TabbedChartFragment) AppStateHelper.currentFragment);
                    if (!chartFragment.expanded) {
                        chartFragment.childFM.sendRequest();
                    } else {
                        chartFragment.chartFragment.sendRequest();
                    }
                }
                if (AppStateHelper.isMqApp()) {
                    // Only the MQ app shows the dialog, and it posts it to the main thread because
                    // handleMessage may be called off it.
                    new Handler(AppStateHelper.appContext.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            NotificationDialog alertDialog = new NotificationDialog(AppStateHelper.hostActivity, bundle);
                            alertDialog.show();
                        }
                    });
                }
            }
        }
    }

    /**
     * If the FCM key exists, it is loaded into regId. Otherwise a legacy id is migrated,
     * preferring the GCM_REGISTRATION_ID value over "registrationId_fcm"; with neither present,
     * nothing happens.
     */
    static void initFcm() {
        SharedPreferences sharedPreferences = AppStateHelper.appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        if (sharedPreferences.contains(PREF_REGISTID_FCM)) {
            readOldRegisterId();
        } else {
            String pid = sharedPreferences.getString(PrefKeys.GCM_REGISTRATION_ID, "");
            String oldFcmId = sharedPreferences.getString("registrationId_fcm", "");
            if (StringUtil.isEmpty(pid) && StringUtil.isEmpty(oldFcmId)) {
                return;
            } else {
                String oldFCMPid = pid.isEmpty() ? oldFcmId : pid;
                // regId keeps the legacy id so that a new token reaching registerAlert4Server
                // differs from it, and the old id is then unregistered there.
                regId = oldFCMPid;
                // drop the legacy token and request a fresh one
                FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        AppLog.info("NotificationUtils", "deleteToken successfully");
                        // A new token is requested only after the delete succeeds; a failed delete
                        // leaves the legacy id in regId.
                        FirebaseMessaging.getInstance().getToken();
                    }
                });
            }
        }
    }

    /**
     * Subscribes to IPO, market and news topics according to the current flags. It always
     * unsubscribes the old news topic 105, since news now uses 205.
     */
    public static void initSubscribeAll() {
        String language = SettingHelper.getLanTopicCode();
        if (SettingHelper.ipo_notice) {
            subscribeToTopic("002", language);
        }
        if (SettingHelper.mkt_notice) {
            subscribeToTopic("001", language);
        }
        unsubscribeFromTopic("105", language);
        if (SettingHelper.news_notice) {
            subscribeToTopic("205", language);
        }
    }

    public static boolean isRunningApp(ActivityManager am, String target) {
        // Scans at most 100 running tasks and returns true at the first whose top or base activity
        // belongs to the target package; otherwise it returns false.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(100);
        boolean retValue = false;
        for (int i = 0; i < taskInfo.size(); i++) {
            if (taskInfo.get(i).topActivity.getPackageName().equals(target)
                    || taskInfo.get(i).baseActivity.getPackageName().equals(target)) {
                retValue = true;
                AppLog.verbose("GCMNotificationReceiver", taskInfo.get(i).topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + taskInfo.get(i).baseActivity.getPackageName()
                        + "  " + retValue);

                return retValue;
            } else {
                retValue = false;
            }

        }
        return retValue;
    }

    public static boolean isTopActivity() {
        boolean retValue = false;
        // Returns false while no lifecycle tracker is available.
        if (AppStateHelper.getLifecycleTracker() != null) {
            retValue = AppStateHelper.getLifecycleTracker().isForeground();
        }
        return retValue;
    }

    /**
     * Covers the same codes as the trade check in generateNotification, without OTPReq. typeId
     * must not be null.
     */
    public static boolean isTradePUSH(final String typeId) {
        return typeId.equals("Q") || typeId.equals("C") || typeId.equals("FF")
                || typeId.equals("PF") || typeId.equals("X")
                || typeId.equals("OBOCancel") || typeId.equals("MRej")
                || typeId.equals("MSuc") || typeId.equals("CRej")
                || typeId.equals("CSuc");
    }

    public static void readOldRegisterId() {
        SharedPreferences prefs = AppStateHelper.appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        if (prefs != null) {
            String registerId = prefs.getString(PREF_REGISTID_FCM, "");
            // An empty stored value leaves the current regId unchanged.
            if (!TextUtils.isEmpty(registerId)) {
                regId = registerId;
            }
        }
    }

    /**
     * On a new token, it asks the server to drop the old one, unsubscribes the current-language
     * topics, stores the new token and resubscribes. After that, whether or not the token changed,
     * a logged-in user gets type 101 messages enabled and the token sent through the navigator
     * when it is non-blank.
     */
    public static void registerAlert4Server(String pushId) {
        if (!regId.equals(pushId)) {
            unRigistAll(regId);
            unSubscribeAll(SettingHelper.getLanTopicCode());
            regId = pushId;
            writeRegisterIdFCM(pushId);
            initSubscribeAll();
        }
        if (AppStateHelper.isLogin) {
            GcmRequests.setMessageTypesOn(null, regId, "101");
        }

        if (AppStateHelper.isLogin) {
            if (!AppBridge.isBlankString(regId) && AppStateHelper.getNavigator() != null) {
                AppStateHelper.getNavigator().sendQuoteRequest(regId);
            }
        }
    }

    public static void removeOldRegisterId() {
        SharedPreferences prefs = AppStateHelper.appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        // Clears only the legacy key; the FCM key written by writeRegisterIdFCM stays.
        prefs.edit().remove(PrefKeys.GCM_REGISTRATION_ID).apply();
    }

    /**
     * Moves news from topic 105 to 205 for the current language; 205 is subscribed only if news
     * notices are on.
     */
    public static void runNewsTopicMigration() {
        String language = SettingHelper.getLanTopicCode();
        unsubscribeFromTopic("105", language);
        AppLog.debug("NotificationUtils", "SettingHelper.news_notice = " + SettingHelper.news_notice);
        if (SettingHelper.news_notice) {
            subscribeToTopic("205", language);
        }

    }

    public static void subscribeToTopic(String topic, String lanTopic) {
        // A topic code and a language code L become "code_L", for example "002_L".
        topic = String.format("%s_%s", topic, lanTopic);
        AppLog.debug("NotificationUtils", String.format("subscribe to topic -> %s", topic));
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    /**
     * Runs a delete-device request for the token on the shared executor. Result code "0" clears
     * the legacy id key, any other result keeps it, malformed JSON is printed, and network errors
     * are ignored.
     */
    public static void unRigistAll(String token) {
        String url = ServerConfig.getServerUrl() + "/DeleteDeviceServlet"
                + "?token=" + token;

        AppStateHelper.executor.submit(new Runnable() {
            @Override
            public void run() {
                RequestCommand.send4StringData(new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        handleResponse((String) o);
                    }

                    private void handleResponse(String s) {
                        try {
                            JSONObject json = new JSONObject(s);
                            String resultCode = json.optString("resultCode");
                            if (resultCode.equals("0")) {
                                removeOldRegisterId();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(ResponseError error) {
                    }
                }, url, "");
            }
        });
    }

    /**
     * Unsubscribes only the topics whose notice flag is set now, plus 105.
     */
    public static void unSubscribeAll(String language) {
        if (SettingHelper.ipo_notice) {
            unsubscribeFromTopic("002", language);
        }
        if (SettingHelper.mkt_notice) {
            unsubscribeFromTopic("001", language);
        }
        unsubscribeFromTopic("105", language);
        if (SettingHelper.news_notice) {
            unsubscribeFromTopic("205", language);
        }

    }

    public static void unsubscribeFromTopic(String topic, String lanTopic) {
        topic = String.format("%s_%s", topic, lanTopic);
        AppLog.debug("NotificationUtils", String.format("unsubscribe from topic -> %s", topic));
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    /**
     * Runs only until the "updatePid" flag is set in "PrefAll". Result codes "0", "-2" and "-3"
     * set it. Any other code, a network error or an encryption exception leaves it unset, so a
     * later call sends the request again.
     */
    static void updatePid() {
        SharedPreferences prefs = AppStateHelper.appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        boolean updated = prefs.getBoolean(UPDATE_PID, false);

        if (!updated) {
            try {
                String pid = AppStateHelper.isMqApp() ? "IQ" : old_talrotia_pid;
                // The token is the encryption of "deviceId,pid,gcmPid". pid is "IQ" in the MQ app
                // and old_talrotia_pid otherwise.
                String gcm_pid = Crypto.encrypt(AppStateHelper.deviceId + "," + pid + "," + getGcm_pid(), "ENCRYPTION_KEY_PLACEHOLDER");
                String updateUrl = ServerConfig.getServerUrl() + "/ChangePriceAlertServlet"
                        + "?token=" + gcm_pid;
                AppStateHelper.executor.submit(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RequestCommand.send4StringData(new Response.Listener() {
                            @Override
                            public void onResponse(Object o) {
                                handleResponse((String) o);
                            }

                            private void handleResponse(String s) {
                                try {
                                    JSONObject json = new JSONObject(s);
                                    String resultCode = json.optString("resultCode");
                                    if (resultCode.equals("0")) {
                                        AppStateHelper.appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE).edit().putBoolean(UPDATE_PID, true).apply();
                                    } else if (resultCode.equals("-2")) {
                                        AppStateHelper.appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE).edit().putBoolean(UPDATE_PID, true).apply();
                                    } else if (resultCode.equals("-3")) {
                                        AppStateHelper.appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE).edit().putBoolean(UPDATE_PID, true).apply();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(ResponseError error) {
                                // do nothing
                            }
                        }, updateUrl, "");
                    }
                }));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the legacy key that initFcm reads when no FCM key exists and that removeOldRegisterId
     * clears.
     */
    private static void writeRegisterId(String registerId) {
        SharedPreferences prefs = AppStateHelper.appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        prefs.edit().putString(PrefKeys.GCM_REGISTRATION_ID, registerId).apply();
    }

    /**
     * Once this key is stored, initFcm loads it through readOldRegisterId instead of running the
     * legacy migration.
     */
    public static void writeRegisterIdFCM(String registerId) {
        SharedPreferences prefs = AppStateHelper.appContext.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        prefs.edit().putString(PREF_REGISTID_FCM, registerId).apply();
    }
}
