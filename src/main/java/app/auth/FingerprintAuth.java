package app.auth;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog that waits for a fingerprint. The callback hears onResult(0) when a finger matched,
 * onResult(-1) when one did not (the dialog stays up for another try) and onResult(-2) when the sensor
 * locked after too many tries; onError gets any other error code of the sensor.
 */
public class FingerprintAuth extends Dialog {

    public interface ResultCallback {
        void onResult(int result);

        void onError(int errorCode);
    }

    private ResultCallback callback;
    private CancellationSignal cancellation;
    private final TextView message;

    public FingerprintAuth(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        layout.addView(message);
        setContentView(layout);
        setOnDismissListener(dialog -> stopListening());
    }

    public void setResultCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the dialog and listens for a finger.
     *
     * @param purpose why the finger is asked for; callers pass 1 (identify the user)
     */
    public void authenticate(int purpose) {
        FingerprintManager manager = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);
        show();
        if (manager == null) {
            deliverError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE);
            return;
        }
        cancellation = new CancellationSignal();
        manager.authenticate(null, cancellation, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                deliverResult(0);
            }

            @Override
            public void onAuthenticationFailed() {
                deliverResult(-1);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                message.setText(helpString);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                message.setText(errString);
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                    deliverResult(-2);
                } else if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    deliverError(errorCode);
                }
            }
        }, null);
    }

    private void deliverResult(int result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    private void deliverError(int errorCode) {
        if (callback != null) {
            callback.onError(errorCode);
        }
    }

    private void stopListening() {
        if (cancellation != null) {
            cancellation.cancel();
            cancellation = null;
        }
    }
}
