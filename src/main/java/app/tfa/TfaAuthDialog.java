package app.tfa;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;

import app.login.SessionStore;
import network.ResponseError;
import app.trade.ReturnCodeMessages;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TFA challenge after a password login. Built plain, it waits until the login is approved
 * on the registered device: the trade connection's totpAuth reply reaches it as message 651 with
 * the return code. Built with a prefix, it asks for the code sent under that prefix and posts it
 * to tfaLogin. Either way the countdown ends it as a timeout.
 */
public class TfaAuthDialog extends Dialog {
    /** Message carrying the return code of the other device's approval. */
    public static final int MSG_AUTH_RESULT = 651;

    public interface Callback {
        void onSuccess();

        void onFailure(boolean isTimeOut);

        void onRegister();
    }

    /** Holds the handler that the trade connection's reply is posted to. */
    public class Helper {
        public Handler getHandler() {
            return handler;
        }
    }

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public TfaAuthDialog build() {
            return new TfaAuthDialog(activity, null, null);
        }

        public TfaAuthDialog buildWithPrefix(String prefix, String authType) {
            return new TfaAuthDialog(activity, prefix, authType);
        }
    }

    private final String prefix;
    private final Helper helper = new Helper();
    private Callback callback;
    private long timeoutSeconds = TfaRequests.defaultTimeout;
    private TextView countdownView;
    private EditText codeInput;
    private boolean finished;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_AUTH_RESULT) {
                if ("0".equals(msg.obj)) finishSuccess();
                else finishFailure(false);
            }
        }
    };
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (finished) return;
            if (timeoutSeconds <= 0) {
                finishFailure(true);
                return;
            }
            countdownView.setText(String.valueOf(timeoutSeconds));
            timeoutSeconds--;
            handler.postDelayed(this, 1000);
        }
    };

    private TfaAuthDialog(Activity activity, String prefix, String authType) {
        super(activity, R.style.MyDialog);
        this.prefix = prefix;
        setCancelable(false);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        TextView message = new TextView(activity);
        countdownView = new TextView(activity);
        root.addView(message);
        root.addView(countdownView);
        if (prefix == null) {
            message.setText(R.string.tfa_auth_dialog_approve_message);
            Button register = new Button(activity);
            register.setText(R.string.tfa_auth_dialog_register);
            register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finished = true;
                    if (callback != null) callback.onRegister();
                }
            });
            root.addView(register);
        } else {
            message.setText(activity.getString(R.string.tfa_auth_dialog_code_message, authType == null ? "" : authType));
            LinearLayout row = new LinearLayout(activity);
            TextView prefixView = new TextView(activity);
            prefixView.setText(prefix + "-");
            codeInput = new EditText(activity);
            codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            row.addView(prefixView);
            row.addView(codeInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            root.addView(row);
            Button submit = new Button(activity);
            submit.setText(R.string.tfa_auth_dialog_submit);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitCode();
                }
            });
            root.addView(submit);
            Button resend = new Button(activity);
            resend.setText(R.string.tfa_auth_dialog_resend);
            resend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TfaRequests.requestTotpResend(new Response.Listener<String>() {
                        @Override
                        public void onResponse(String data) {
                        }
                    }, null, "sessionId=" + SessionStore.values.get("sessionId"));
                }
            });
            root.addView(resend);
        }
        Button cancel = new Button(activity);
        cancel.setText(R.string.com_talrotia_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFailure(false);
            }
        });
        root.addView(cancel);
        setContentView(root);
    }

    public Helper getHelper() {
        return helper;
    }

    public void setTimeout(long seconds) {
        timeoutSeconds = seconds;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void startCountdown() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(tick);
        super.dismiss();
    }

    private void submitCode() {
        String params = "sessionId=" + SessionStore.values.get("sessionId")
                + "&totpPrefix=" + prefix + "&totp=" + codeInput.getText().toString();
        TfaRequests.requestTfaLogin(new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    String returnCode = json.getString("returnCode");
                    if (returnCode.equals("0")) {
                        finishSuccess();
                    } else {
                        codeInput.setError(ReturnCodeMessages.getReturnMessage(returnCode,
                                getContext().getResources(), json.optString("returnMsg")));
                    }
                } catch (JSONException e) {
                    codeInput.setError(getContext().getString(R.string.com_talrotia_net_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                codeInput.setError(getContext().getString(R.string.com_talrotia_net_error));
            }
        }, params);
    }

    private void finishSuccess() {
        if (finished) return;
        finished = true;
        handler.removeCallbacks(tick);
        if (callback != null) callback.onSuccess();
    }

    private void finishFailure(boolean isTimeOut) {
        if (finished) return;
        finished = true;
        handler.removeCallbacks(tick);
        if (callback != null) callback.onFailure(isTimeOut);
    }
}
