/*
 * After the app is replaced by an update, it re-registers its notification topics. On
 * ACTION_MY_PACKAGE_REPLACED it starts a background thread that unsubscribes every topic under the
 * current language topic code, then subscribes again through NotificationUtils.
 */
package com.talrotia.library.android.mq.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.external.utils.SettingHelper;

/**
 * Broadcast receiver for the action MY_PACKAGE_REPLACED <br>
 */
public class AppUpdateBroadcastReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or null action becomes the empty string, so the equals check cannot throw;
        // any other action is ignored.
        String intentAction = intent == null ? "" : (intent.getAction() == null ? "" : intent.getAction());
        if (intent != null && intentAction.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            //启动独立线程，及时退订和重新订阅所有频道
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Exceptions are only logged; if unsubscribing throws, the resubscribe is
                    // skipped.
                    try {
                        //把旧的注册信息清掉
                        NotificationUtils.unSubscribeAll(SettingHelper.getLanTopicCode());

                        NotificationUtils.initSubscribeAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }

}
