package com.talrotia.android.iq.components;

import android.app.Activity;
import android.app.AlertDialog;

import com.ettrade.ssplus.android.ffgwm.R;

import app.login.TfaLoginHelper;
import app.tfa.TfaState;
import app.ui.AppBridge;

/**
 * Asks the user to register this device for two-factor login; registering opens the registration
 * screen, whose result comes back to MainActivity under request code 1234.
 */
public class TfaPrompt {

    /**
     * @param cancelable whether the user may close the prompt without registering
     */
    public static void show(Activity activity, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setMessage(AppBridge.getFormattedString(R.string.tfa_auth_dialog_register))
                .setCancelable(cancelable)
                .setPositiveButton(activity.getString(R.string.com_talrotia_confirm),
                        (dialog, which) -> TfaLoginHelper.startTfaRegistration(TfaState.status));
        if (cancelable) {
            builder.setNegativeButton(activity.getString(R.string.com_talrotia_cancel), null);
        }
        builder.create().show();
    }
}
