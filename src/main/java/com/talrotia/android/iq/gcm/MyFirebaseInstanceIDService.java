package com.talrotia.android.iq.gcm;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talrotia.library.external.constants.PrefKeys;
import com.talrotia.library.external.utils.ContextHelper;
import com.talrotia.library.external.utils.LogHelper;
import com.talrotia.library.external.utils.MainHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    private void log(String msg) {
        MainHelper.onTokenRefreshed(msg);
    }

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        LogHelper.debug(TAG, "Refreshed token: " + refreshedToken);

        SharedPreferences sharedpreferences;
        String lastID = "";
        // When no preferences or no saved user id exist, lastID stays empty and no user id update
        // is sent.
        sharedpreferences = ContextHelper.getContext().getSharedPreferences("PrefAll", MODE_PRIVATE);
        if (sharedpreferences != null) {
            lastID = sharedpreferences.getString(PrefKeys.USER_ID, "");
        }

        // Pass the last saved user id on before handing over the new token
        if (!TextUtils.isEmpty(lastID))
            MainHelper.updateDeviceUserId(lastID);
        // Forwards the token to MainHelper.onTokenRefreshed rather than to a logger; this runs
        // whether or not a user id was found.
        log(refreshedToken);
    }


}
