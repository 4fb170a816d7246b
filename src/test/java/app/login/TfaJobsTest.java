package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    /**
     * J15: demo1 must register this device: login opens the registration screen, the activation code sent to the phone
     * registers it, the server then holds the device's TOTP key, and the login that started it goes through.
     */
    @Test
    public void firstLoginRegistersTheDevice() throws Exception {
        LoginServer.accounts.get("demo1").deviceKey = null;
        MainActivity main = LoggedInStart.startAndTapLogin("demo1", "Passw0rd1");
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = LoggedInStart.awaitRegistration(main);
        assertEquals(1234, asked.requestCode);
        com.talrotia.android.iq.tfa.TFARegistration reg = LoggedInStart.register(asked.intent);
        assertEquals(com.talrotia.android.iq.tfa.TFARegistration.RESULT_TFA, shadowOf(reg).getResultCode());
        assertEquals("Re_register", shadowOf(reg).getResultIntent().getStringExtra("tfaStatus"));
        assertNotNull(LoginServer.accounts.get("demo1").deviceKey);
        // The finished screen's result reaches the main activity, as Android delivers it: demo1 is logged in.
        shadowOf(main).receiveResult(asked.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        LoggedInStart.awaitLoggedIn(main);
        assertTrue(com.talrotia.library.android.util.AppStateHelper.isLogin);
    }
}
