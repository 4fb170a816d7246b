package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.LoginServer;

/** P5 login-side jobs from the started app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class LoginJobsTest {

    private final String minimum = LoginServer.minimumVersion;

    @After
    public void restore() {
        LoginServer.minimumVersion = minimum;
    }

    /** J02: when the server's minimum version is above the app's, the start ends in the forced-update dialog. */
    @Test
    public void versionBelowMinimumForcesAnUpdate() throws Exception {
        LoginServer.minimumVersion = "99.0.0";
        MainActivity main = AppStart.toMain();
        AlertDialog dialog = null;
        long end = System.currentTimeMillis() + 10000;
        while (dialog == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull("no update dialog", dialog);
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.com_talrotia_checkversion_N), shadowOf(dialog).getMessage().toString());
        assertEquals("7", main.getSharedPreferences("VersionTokenTradeDay", Context.MODE_PRIVATE).getString("versionCode", ""));
    }
}
