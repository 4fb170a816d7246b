/*
 * Handles taps on push notifications on the IntentService worker thread. For an intent with the
 * click action and extras, NotificationUtils parses the bundle, and handling continues only if
 * that leaves a pending push code. If the app is running with a top activity, the push action is
 * posted to the handler; if the app is in the background or not running, the launcher is restarted
 * instead.
 */
package com.talrotia.library.android.mq.gcm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.android.util.AppStateHelper;

import app.ui.AppLog;

public class GCMNotificationService extends IntentService {
    public static       String  clickAction = "com.talrotia.android.mq.notification.click";
    /**
     * Created with the service object, which Android constructs on the main thread, so posted
     * runnables run on the main looper rather than the worker thread.
     */
    private             Handler handler     = new Handler();

    public GCMNotificationService() {
        super("GCMNotificationReceiver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        Bundle extras = intent.getExtras();
        if (intent.getAction().equals(clickAction) && extras != null) {
            NotificationUtils.handleFCMBundle(extras);
            // A null or empty pending code ends handling here; nothing is opened.
            if (TextUtils.isEmpty(AppStateHelper.pendingPushCode)) return;
            ActivityManager am = (ActivityManager) this.getSystemService(Activity.ACTIVITY_SERVICE);
            //如果程序在运行，需要判断程序当前是否在前台（用户正在使用当前程序）
            if (NotificationUtils.isRunningApp(am, getPackageName())) {
                if (NotificationUtils.isTopActivity()) {
                    //表示用户使用程序的界面
                    AppLog.info("GCMNotificationReceiver", "程序在前台，直接跳转  " + AppStateHelper.pendingPushCode);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppStateHelper.handlePushAction();
                        }
                    });
                } else {
                    //表示用户没有使用程序的界面，但程序在运行
                    AppLog.info("GCMNotificationReceiver", "程序在后台，先回到前台再跳转  " + AppStateHelper.pendingPushCode);
                    AppStateHelper.restartLauncher(this);
                }
            } else {
                //程序不在运行
                AppLog.info("GCMNotificationReceiver", "程序没有打开，直接发送intent start welcome " + AppStateHelper.pendingPushCode);
                AppStateHelper.restartLauncher(this);
            }
        }
    }
}
