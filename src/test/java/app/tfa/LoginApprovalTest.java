package app.tfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Instrumentation;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.account.LoginScreen;
import app.login.LoggedInStart;
import stubs.server.LoginServer;

/** J16 from the start: a registered device approves a login made on another device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class LoginApprovalTest {

    @After
    public void logOut() {
        LoggedInStart.asGuest();
    }

    /**
     * demo1 registers this device (J15), logs out and leaves the app; demo1 then logs in on another
     * device. Back in the app, the approval popup shows that login and Approve lets it through.
     */
    @Test
    public void registeredDeviceApprovesOtherLogin() throws Exception {
        LoginServer.accounts.get("demo1").deviceKey = null;
        // The push token a device has from Firebase (the stand-in hands none); the device names
        // itself by it when it registers and when it approves.
        com.talrotia.library.android.util.NotificationUtils.regId = "push-token-of-this-device";
        MainActivity main = LoggedInStart.startAndTapLogin("demo1", "Passw0rd1");
        LoggedInStart.register(LoggedInStart.awaitRegistration(main).intent);
        LoggedInStart.asGuest();
        LoginScreen.loginDialog = null;

        // The user leaves the app (the process goes to the background).
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        // What onStop sets when no activity of the app is started any more (the activities this
        // JVM built before, Welcome and the registration screen, are never stopped here).
        DebugFlags.needCheckLogin = true;

        // demo1 logs in on another device: the server holds that login for this device's approval.
        String[] other = new String[1];
        TfaRequests.login(r -> other[0] = String.valueOf(r), e -> other[0] = "error",
                "userId=demo1&password=Passw0rd1&deviceId=OTHER-DEVICE");
        assertTrue(LoggedInStart.waitFor(() -> other[0] != null));
        LoginServer.Session waiting = null;
        for (LoginServer.Session s : LoginServer.sessions.values()) {
            if ("OTHER-DEVICE".equals(s.deviceId)) waiting = s;
        }
        assertTrue(other[0], waiting != null && !waiting.tfaPassed);

        // Back in the app: the approval popup shows the other login; Approve lets it through.
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        Dialog[] popup = new Dialog[1];
        assertTrue(LoggedInStart.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(R.id.tfa_auth_external_auth_button) != null) popup[0] = d;
            return popup[0] != null;
        }));
        assertEquals("Android", ((TextView) popup[0].findViewById(R.id.tfa_authorize_userAgent_os)).getText().toString());
        popup[0].findViewById(R.id.tfa_auth_external_auth_button).performClick();
        LoginServer.Session login = waiting;
        assertTrue(LoggedInStart.waitFor(() -> login.tfaPassed));
    }
}
