package app.tfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.android.iq.components.Stopwatch;
import com.talrotia.android.iq.tfa.TFARegistration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.account.LoginScreen;
import app.login.LoggedInStart;
import stubs.server.LoginServer;

/** P5 one-time password shown on a registered device (J17). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TotpJobsTest {

    @After
    public void logOut() {
        LoggedInStart.asGuest();
    }

    public static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((android.widget.TextView) v).getText().toString()))) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T c = find(((ViewGroup) v).getChildAt(i), type, text);
                if (c != null) return c;
            }
        }
        return null;
    }

    /** J17: on a device registered for demo1, the login dialog's "generate TOTP" shows the code the server expects now (RFC 6238, the device's key). */
    @Test
    public void registeredDeviceShowsTheCurrentTotp() throws Exception {
        LoginServer.accounts.get("demo1").deviceKey = null;
        MainActivity main = LoggedInStart.startAndTapLogin("demo1", "Passw0rd1");
        // The device is registered first, as a user does on the first login (J15).
        android.content.Intent[] next = new android.content.Intent[1];
        assertTrue(LoggedInStart.waitFor(() -> {
            ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
            if (r != null && r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(TFARegistration.class.getName())) next[0] = r.intent;
            return next[0] != null;
        }));
        TFARegistration reg = Robolectric.buildActivity(TFARegistration.class, next[0]).setup().get();
        String[] sms = new String[1];
        assertTrue(LoggedInStart.waitFor(() -> {
            for (LoginServer.Session s : LoginServer.sessions.values()) {
                if (s.account.userId.equals("demo1") && s.activationCode != null) sms[0] = s.activationCode;
            }
            return sms[0] != null;
        }));
        find(reg.getWindow().getDecorView(), EditText.class, null).setText(sms[0]);
        find(reg.getWindow().getDecorView(), Button.class, reg.getString(R.string.tfa_auth_dialog_register)).performClick();
        assertTrue(LoggedInStart.waitFor(reg::isFinishing));

        LoggedInStart.asGuest();
        LoginScreen.loginDialog = null;
        LoginScreen.show(main);
        shadowOf(Looper.getMainLooper()).idle();
        LoginScreen.loginDialog.findViewById(R.id.generateTOTPView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog totp = ShadowDialog.getLatestDialog();
        assertTrue(totp != null && totp.isShowing() && totp != LoginScreen.loginDialog);
        Stopwatch watch = find(totp.getWindow().getDecorView(), Stopwatch.class, null);
        assertNotNull(watch);
        java.lang.reflect.Field shown = Stopwatch.class.getDeclaredField("otp");
        shown.setAccessible(true);
        String code = (String) shown.get(watch);
        long now = System.currentTimeMillis();
        String key = LoginServer.accounts.get("demo1").deviceKey;
        assertEquals(6, code.length());
        assertTrue(code, code.equals(LoginServer.totp(key, now)) || code.equals(LoginServer.totp(key, now - 60000)));
    }
}
