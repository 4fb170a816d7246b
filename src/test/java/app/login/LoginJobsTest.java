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
import com.talrotia.library.external.utils.MainHelper;

import app.account.LoginScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.LoginServer;

/** Login-side jobs from the started app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class LoginJobsTest {

    private final String minimum = LoginServer.minimumVersion;

    @After
    public void restore() {
        LoginServer.minimumVersion = minimum;
        LoggedInStart.asGuest();
    }

    /** When the server's minimum version is above the app's, the start ends in the forced-update dialog. */
    @Test
    public void versionBelowMinimumForcesAnUpdate() throws Exception {
        LoginServer.minimumVersion = "99.0.0";
        // The update prompt is only for guests.
        LoggedInStart.asGuest();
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

    /**
     * A server region that is none of the three (here empty) shows Hong Kong in the login
     * dialog, as the server list is set up, and leaves the region on Hong Kong, not Shanghai.
     */
    @Test
    public void unknownSavedRegionShowsHongKong() throws Exception {
        MainActivity main = AppStart.toMain();
        MainHelper.setServerRegion("");
        try {
            LoginScreen.show(main);
            shadowOf(Looper.getMainLooper()).idle();
            android.widget.Spinner servers = LoginScreen.loginDialog.findViewById(R.id.server_spinner);
            assertEquals(0, servers.getSelectedItemPosition());
            LoggedInStart.waitFor(() -> !"".equals(MainHelper.getServerRegion()), 2000);
            assertEquals("HK", MainHelper.getServerRegion());
        } finally {
            MainHelper.setServerRegion("HK");
        }
    }

    /** demo3's password expires in 5 days and may be extended: login offers the extension; "continue" extends it on the server and the login goes on. */
    @Test
    public void expiringPasswordIsExtendedAtLogin() throws Exception {
        MainActivity main = LoggedInStart.startAndTapLogin("demo3", "Passw0rd3");
        android.app.Dialog[] shown = new android.app.Dialog[1];
        assertTrue("no extension dialog", LoggedInStart.waitFor(() -> {
            shown[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return shown[0] instanceof com.talrotia.library.external.PasswordExtensionDialog && shown[0].isShowing();
        }));
        android.widget.Button cont = LoggedInStart.view(shown[0].getWindow().getDecorView(), android.widget.Button.class, main.getString(R.string.login_pwd_extension_continue));
        assertNotNull(cont);
        cont.performClick();
        LoggedInStart.awaitLoggedIn(main);
        assertEquals(90, LoginServer.accounts.get("demo3").pwdExpDays);
    }
}
