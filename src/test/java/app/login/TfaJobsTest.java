package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.LoginServer;

/** P5 two-factor jobs: demo1 needs a registered device (TOTP, RFC 6238). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TfaJobsTest {

    @After
    public void logOut() {
        LoggedInStart.asGuest();
    }

    /** J15: demo1 must register this device: login opens the registration screen, the activation code sent to the phone registers it, and the server then holds the device's TOTP key. */
    @Test
    public void firstLoginRegistersTheDevice() throws Exception {
        LoginServer.accounts.get("demo1").deviceKey = null;
        MainActivity main = LoggedInStart.startAndTapLogin("demo1", "Passw0rd1");
        android.content.Intent[] next = new android.content.Intent[1];
        assertTrue("no registration screen", LoggedInStart.waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
            if (r != null && r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(com.talrotia.android.iq.tfa.TFARegistration.class.getName())) {
                next[0] = r.intent;
                assertEquals(1234, r.requestCode);
            }
            return next[0] != null;
        }));
        com.talrotia.android.iq.tfa.TFARegistration reg = org.robolectric.Robolectric.buildActivity(com.talrotia.android.iq.tfa.TFARegistration.class, next[0]).setup().get();
        String[] sms = new String[1];
        assertTrue("no activation code sent", LoggedInStart.waitFor(() -> {
            for (LoginServer.Session s : LoginServer.sessions.values()) {
                if (s.account.userId.equals("demo1") && s.activationCode != null) sms[0] = s.activationCode;
            }
            return sms[0] != null;
        }));
        android.view.View root = reg.getWindow().getDecorView();
        ((android.widget.EditText) find(root, android.widget.EditText.class)).setText(sms[0]);
        button(root, reg.getString(R.string.tfa_auth_dialog_register)).performClick();
        assertTrue("registration did not finish", LoggedInStart.waitFor(reg::isFinishing));
        assertEquals(com.talrotia.android.iq.tfa.TFARegistration.RESULT_TFA, shadowOf(reg).getResultCode());
        assertEquals("Re_register", shadowOf(reg).getResultIntent().getStringExtra("tfaStatus"));
        assertNotNull(LoginServer.accounts.get("demo1").deviceKey);
    }

    static android.view.View find(android.view.View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View c = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (c != null) return c;
            }
        }
        return null;
    }

    static android.widget.Button button(android.view.View v, String text) {
        return LoginJobsTest.button(v, text);
    }
}
