package app.tfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.android.iq.components.Stopwatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.account.LoginScreen;
import app.login.LoggedInStart;
import stubs.server.LoginServer;

/** One-time password shown on a registered device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TotpJobsTest {

    @After
    public void logOut() {
        LoggedInStart.asGuest();
    }

    /** On a device registered for demo1, the login dialog's "generate TOTP" shows the code the server expects now (RFC 6238, the device's key). */
    @Test
    public void registeredDeviceShowsTheCurrentTotp() throws Exception {
        LoginServer.accounts.get("demo1").deviceKey = null;
        MainActivity main = LoggedInStart.startAndTapLogin("demo1", "Passw0rd1");
        // The device is registered first, as a user does on the first login.
        LoggedInStart.register(LoggedInStart.awaitRegistration(main).intent);

        LoggedInStart.asGuest();
        LoginScreen.loginDialog = null;
        LoginScreen.show(main);
        shadowOf(Looper.getMainLooper()).idle();
        LoginScreen.loginDialog.findViewById(R.id.generateTOTPView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog totp = ShadowDialog.getLatestDialog();
        assertTrue(totp != null && totp.isShowing() && totp != LoginScreen.loginDialog);
        Stopwatch watch = LoggedInStart.view(totp.getWindow().getDecorView(), Stopwatch.class, null);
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
