package com.talrotia.library.android.mq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.Welcome;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.NotificationUtils;

/**
 * Opened by a notification tap. With the app running, the push is recorded and acted on in MainActivity,
 * which comes to the front; otherwise the app starts at Welcome with the push extras.
 */
public class TransferActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Intent next;
        if (AppStateHelper.hostActivity != null && !AppStateHelper.hostActivity.isFinishing()) {
            NotificationUtils.handleFCMBundle(extras);
            next = new Intent(this, MainActivity.class);
            next.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            AppStateHelper.handlePushAction();
        } else {
            next = new Intent(this, Welcome.class);
            if (extras != null) {
                next.putExtras(extras);
            }
        }
        startActivity(next);
        finish();
    }
}
