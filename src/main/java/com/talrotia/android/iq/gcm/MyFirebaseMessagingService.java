/*
 * Receives push messages and token changes from Firebase Cloud Messaging. Data pairs from an
 * incoming message are copied into a Bundle, completed with message text, an icon and an app name,
 * and handed to MainHelper.handleMessage. A new token first unregisters alerts under the token
 * stored in preferences, then registers with the new one.
 */
package com.talrotia.android.iq.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.ffgwm.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.ui.AppBridge;
import app.ui.AppLog;
import prefs.PrefKeys;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private void saveToken(String token) {
        MainHelper.registerAlert4Server(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        AppLog.debug("MyFirebaseMsgService", "From: " + message.getFrom());

        // Each data entry becomes a string extra under its own key; the notification part only
        // fills in the message text.
        Bundle bundle = new Bundle();
        Map<String, String> data = message.getData();
        if (data.size() > 0) {
            AppLog.debug("MyFirebaseMsgService", "Message data payload: " + message.getData());
            for (Map.Entry<String, String> entry : data.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
                AppLog.debug("MyFirebaseMsgService", "Message data  " + entry.getKey() + ":" + entry.getValue());
            }
        }

        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            AppLog.debug("MyFirebaseMsgService", "Message Notification payload: " +
                    notification.getTitle() + "," +
                    notification.getBody() + "," +
                    notification.getIcon() + "," +
                    notification.getSound());
            // The notification body is used only when the data gave no message or an empty one, so
            // data takes precedence.
            if (TextUtils.isEmpty(bundle.getString("message"))) {
                bundle.putString("message", notification.getBody());
            }
        }
        bundle.putInt("my_fcm_icon", R.drawable.my_fcm_icon);
        // A title in the data is reused as app_name; otherwise the app's own name string is used.
        if (bundle.containsKey("title")) {
            bundle.putString("app_name", bundle.getString("title"));
        } else {
            bundle.putString("app_name", getResources().getString(R.string.app_name));
        }
        MainHelper.handleMessage(this, bundle);
    }

    @Override
    public void onNewToken(String token) {
        AppLog.debug("MyFirebaseMsgService", "Refreshed token");
        // The previous token is read from the PrefAll preferences; when none is stored, the empty
        // default skips unregistering.
        SharedPreferences prefs = AppBridge.getAppContext().getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
        String t = "";
        if (prefs != null) {
            t = prefs.getString(PrefKeys.TOKEN, "");
        }
        if (!TextUtils.isEmpty(t)) {
            MainHelper.unregisterAllAlerts(t);
        }
        saveToken(token);
    }
}
