package app.tfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Instrumentation;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.account.AppConfig;
import app.account.LoginScreen;
import app.login.LoggedInStart;
import stubs.server.LoginServer;

/** From the start: a registered device approves a login made on another device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class LoginApprovalTest {

    @After
    public void logOut() {
        LoggedInStart.asGuest();
    }

    /**
     * demo1 registers this device, logs out and leaves the app; demo1 then logs in on another
     * device (a browser on a PC). Back in the app, the approval popup shows that login's system and
     * browser; Reject only closes it. The user leaves again and logs in from a phone's browser: the
     * popup shows that login, and Approve lets in that one, not the rejected one.
     */
    @Test
    public void registeredDeviceApprovesOtherLogin() throws Exception {
        LoginServer.accounts.get("demo1").deviceKey = null;
        MainActivity main = LoggedInStart.startAndTapLogin("demo1", "Passw0rd1");
        LoggedInStart.register(LoggedInStart.awaitRegistration(main).intent);
        LoggedInStart.asGuest();
        LoginScreen.loginDialog = null;

        LoginServer.Session rejected = otherLogin(main, "PC-BROWSER",
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36");
        Dialog popup = popup(main, null);
        assertEquals("Windows", ((TextView) popup.findViewById(R.id.tfa_authorize_userAgent_os)).getText().toString());
        assertEquals("Chrome", ((TextView) popup.findViewById(R.id.tfa_authorize_userAgent_device)).getText().toString());
        popup.findViewById(R.id.tfa_auth_external_reject_button).performClick();
        assertFalse(popup.isShowing());

        LoginServer.Session approved = otherLogin(main, "PHONE-BROWSER",
                "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1");
        Dialog second = popup(main, popup);
        assertEquals("IOS", ((TextView) second.findViewById(R.id.tfa_authorize_userAgent_os)).getText().toString());
        assertEquals("Safari", ((TextView) second.findViewById(R.id.tfa_authorize_userAgent_device)).getText().toString());
        second.findViewById(R.id.tfa_auth_external_auth_button).performClick();
        assertTrue(LoggedInStart.waitFor(() -> approved.tfaPassed));
        assertFalse(rejected.tfaPassed);
    }

    /**
     * The user leaves the app (the process goes to the background) and demo1 logs in from a browser
     * of the User-Agent on another device: the server's session of that login, held for this device's approval.
     */
    private static LoginServer.Session otherLogin(MainActivity main, String deviceId, String userAgent) throws Exception {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        // What onStop sets when no activity of the app is started any more (the activities this
        // JVM built before, Welcome and the registration screen, are never stopped here).
        DebugFlags.needCheckLogin = true;
        java.net.HttpURLConnection login = (java.net.HttpURLConnection) new java.net.URL(AppConfig.baseUrl + "login").openConnection();
        login.setRequestProperty("User-Agent", userAgent);
        login.setDoOutput(true);
        login.getOutputStream().write(("userId=demo1&password=Passw0rd1&deviceId=" + deviceId).getBytes(StandardCharsets.UTF_8));
        String answer = new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        LoginServer.Session waiting = null;
        for (LoginServer.Session s : LoginServer.sessions.values()) {
            if (deviceId.equals(s.deviceId)) waiting = s;
        }
        assertTrue(answer, waiting != null && !waiting.tfaPassed);
        return waiting;
    }

    /** Back in the app: the approval popup that shows (another than the one given). */
    private static Dialog popup(MainActivity main, Dialog before) throws Exception {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        Dialog[] popup = new Dialog[1];
        assertTrue(LoggedInStart.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d != before && d.isShowing() && d.findViewById(R.id.tfa_auth_external_auth_button) != null) popup[0] = d;
            return popup[0] != null;
        }));
        return popup[0];
    }
}
