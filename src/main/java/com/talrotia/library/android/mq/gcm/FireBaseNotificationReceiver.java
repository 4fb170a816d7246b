/*
 * Counts incoming push broadcasts and refreshes the unread badge. Each broadcast with extras
 * increments a counter stored under "GCM_NUM" and copies it into NotificationUtils.alertNum. On
 * the main looper it then updates the existing badge text, or creates the tip view when there is
 * no badge.
 */
package com.talrotia.library.android.mq.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.external.utils.SettingHelper;

@Keep
public class FireBaseNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getExtras() == null) return;

        //更新小红点
        SharedPreferences sp = SettingHelper.getPrefs();
        int alertNumTmp = sp.getInt("GCM_NUM", 0);
        alertNumTmp++;
        // Wraps back to 1 after one million: a stored 1000000 becomes 1000001 and is saved as 1,
        // so the count stays positive.
        if (alertNumTmp > 1000000) {
            alertNumTmp = 1;
        }
        NotificationUtils.alertNum = alertNumTmp;
        sp.edit().putInt("GCM_NUM", alertNumTmp).apply();

        // Posting to the main looper keeps the view work on the UI thread.
        new Handler(AppStateHelper.appContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView badgeView = NotificationUtils.mBadgeView;
                if (badgeView != null) {
                    badgeView.setText("" + NotificationUtils.alertNum);
                } else {
                    NotificationUtils.createTipView(NotificationUtils.alertNum, AppStateHelper.appContext, NotificationUtils.mAlertView);
                }

            }
        });
    }
}
