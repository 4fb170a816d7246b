package com.talrotia.android.iq.gcm;

import android.content.SharedPreferences;
import android.text.TextUtils;

import prefs.PrefKeys;
import app.ui.AppBridge;
import app.ui.AppLog;
import com.talrotia.library.external.utils.MainHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    private void log(String msg) {
        MainHelper.registerAlert4Server(msg);
    }

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        AppLog.debug(TAG, "Refreshed token: " + refreshedToken);

        SharedPreferences sharedpreferences;
        String lastID = "";
        // When no preferences or no saved user id exist, lastID stays empty and no user id update
        // is sent.
        sharedpreferences = AppBridge.getAppContext().getSharedPreferences("PrefAll", MODE_PRIVATE);
        if (sharedpreferences != null) {
            lastID = sharedpreferences.getString(PrefKeys.USER_ID, "");
        }

        // Pass the last saved user id on before handing over the new token
        if (!TextUtils.isEmpty(lastID))
            MainHelper.updateDeviceUserId(lastID);
        // Forwards the token to MainHelper.registerAlert4Server rather than to a logger; this runs
        // whether or not a user id was found.
        log(refreshedToken);
    }


}
