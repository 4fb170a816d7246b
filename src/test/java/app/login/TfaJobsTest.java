package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowDialog;

import stubs.server.LoginServer;

/** Two-factor jobs: demo1 needs a registered device (TOTP, RFC 6238). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TfaJobsTest {

    @After
    public void logOut() {
        LoggedInStart.asGuest();
    }

    /**
     * demo1 must register this device: login opens the registration screen, the activation code sent to the phone
     * registers it, the server then holds the device's TOTP key, and the login that started it goes through. Logged out
     * with the logout popup, demo1 logs in again on the device without being asked for more (the device answers by the
     * push token FCM handed it at the start); a wrong password is still refused.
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
        MainActivity in = LoggedInStart.awaitLoggedIn(main);
        assertTrue(com.talrotia.library.android.util.AppStateHelper.isLogin);

        app.account.LoginScreen.show(in);
        ((android.widget.PopupWindow) (Object) app.account.LoginScreen.popup).getContentView().findViewById(R.id.sure).performClick();
        android.content.Intent[] next = new android.content.Intent[1];
        assertTrue(LoggedInStart.waitFor(() -> (next[0] = shadowOf(in).getNextStartedActivity()) != null
                && next[0].hasExtra("loginState") && !next[0].getBooleanExtra("loginState", true)));
        MainActivity out = org.robolectric.Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        app.account.LoginScreen.loginDialog = null;
        LoggedInStart.tapLogin(out, "demo1", "Passw0rd0");
        android.app.Dialog[] refused = new android.app.Dialog[1];
        assertTrue("wrong password not refused", LoggedInStart.waitFor(() -> (refused[0] = ShadowDialog.getLatestDialog()) instanceof android.app.AlertDialog
                && refused[0].isShowing() && shadowOf((android.app.AlertDialog) refused[0]).getMessage().toString().contains("Invalid login ID or password")));
        ((android.app.AlertDialog) refused[0]).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(com.talrotia.library.android.util.AppStateHelper.isLogin);
        LoggedInStart.tapLogin(out, "demo1", "Passw0rd1");
        LoggedInStart.awaitLoggedIn(out);
        assertTrue(com.talrotia.library.android.util.AppStateHelper.isLogin);
    }
}
