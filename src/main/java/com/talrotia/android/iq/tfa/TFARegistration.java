package com.talrotia.android.iq.tfa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;

import app.account.AppConfig;
import app.login.SessionStore;
import app.login.VersionChecker;
import app.tfa.AesCrypto;
import app.tfa.DebugFlags;
import app.tfa.TfaRequests;
import app.trade.ReturnCodeMessages;
import network.ResponseError;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device for two-factor login. The server sends an activation code; the user types
 * it in, and the reply's security key is kept encrypted in the TFA preferences (under a device
 * password, itself stored under the user id, with the user id encrypted by the device id and
 * domain). It ends with result 1235: extra "tfaStatus" is "Re_register" once registered, else the
 * status it was started with.
 */
public class TFARegistration extends Activity {
    public static final int RESULT_TFA = 1235;

    private String tfaStatus;
    private TextView messageView;
    private EditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tfaStatus = getIntent().getStringExtra("tfaStatus");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        messageView = new TextView(this);
        codeInput = new EditText(this);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setHint(R.string.tfa_registration_code_hint);
        Button register = new Button(this);
        register.setText(R.string.tfa_auth_dialog_register);
        Button resend = new Button(this);
        resend.setText(R.string.tfa_auth_dialog_resend);
        Button cancel = new Button(this);
        cancel.setText(R.string.com_talrotia_cancel);
        root.addView(messageView);
        root.addView(codeInput);
        root.addView(register);
        root.addView(resend);
        root.addView(cancel);
        setContentView(root);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode(false);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(tfaStatus);
            }
        });
        requestCode(true);
    }

    private String sessionParams() {
        return "sessionId=" + SessionStore.values.get("sessionId")
                + "&deviceId=" + DebugFlags.encodeDeviceId(VersionChecker.getDeviceIdentifier());
    }

    private void requestCode(boolean first) {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    String returnCode = json.getString("returnCode");
                    if (returnCode.equals("0")) {
                        messageView.setText(getString(R.string.tfa_registration_code_sent, json.optString("mobile")));
                    } else {
                        messageView.setText(ReturnCodeMessages.getReturnMessage(returnCode, getResources(), json.optString("returnMsg")));
                    }
                } catch (JSONException e) {
                    messageView.setText(R.string.com_talrotia_net_error);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                messageView.setText(R.string.com_talrotia_net_error);
            }
        };
        if (first) {
            TfaRequests.requestTotpStartRegistration(listener, errorListener, sessionParams());
        } else {
            TfaRequests.requestTotpResend(listener, errorListener, sessionParams());
        }
    }

    private void register() {
        String params = sessionParams() + "&activationCode=" + codeInput.getText().toString()
                + "&deviceToken=" + DebugFlags.getDeviceToken();
        TfaRequests.requestTotpRegister(new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    String returnCode = json.getString("returnCode");
                    if (!returnCode.equals("0")) {
                        codeInput.setError(ReturnCodeMessages.getReturnMessage(returnCode, getResources(), json.optString("returnMsg")));
                        return;
                    }
                    storeKey(TFARegistration.this, json.getString("userId"), json.getString("mobileSecurityKey"),
                            (String) SessionStore.values.get("clientName"));
                    finishWith("Re_register");
                } catch (JSONException | GeneralSecurityException e) {
                    codeInput.setError(getString(R.string.com_talrotia_net_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                codeInput.setError(getString(R.string.com_talrotia_net_error));
            }
        }, params);
    }

    /**
     * Keeps the registration where DebugFlags and the TOTP screens read it: "userID" encrypted with
     * the device id and domain, a fresh device password under the user id, and the security key
     * encrypted with that password as "AfterEncryptMobileSecurityKey".
     */
    static void storeKey(Context context, String userId, String securityKey, String userName) throws GeneralSecurityException {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder password = new StringBuilder();
        for (byte b : bytes) password.append(String.format("%02x", b & 0xff));
        context.getSharedPreferences(DebugFlags.PREFS, Context.MODE_PRIVATE).edit()
                .putString("userID", AesCrypto.encrypt(VersionChecker.getDeviceIdentifier() + "|" + AppConfig.domain, userId))
                .putString(userId, password.toString())
                .putString("AfterEncryptMobileSecurityKey", AesCrypto.encrypt(password.toString(), securityKey))
                .putString("userName", userName == null ? "" : userName)
                .apply();
    }

    private void finishWith(String status) {
        setResult(RESULT_TFA, new Intent().putExtra("tfaStatus", status));
        finish();
    }
}
