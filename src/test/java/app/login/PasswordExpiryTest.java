package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.external.TradeMsgDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.LoginServer;

/** Password expiry from the login (a class of its own: a test class logs in at most once, and LoginJobsTest's expiry test extends). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class PasswordExpiryTest {

    /** demo3's password expires in 5 days and may not be extended: the expiry dialog's "change now" opens the change-password dialog, which changes it on the server, and the login goes on. */
    @Test
    public void expiringPasswordIsChangedAtLogin() throws Exception {
        LoginServer.accounts.get("demo3").passwordExt = false;
        MainActivity main = LoggedInStart.startAndTapLogin("demo3", "Passw0rd3");
        String changeNow = main.getString(R.string.login_pwdexpiry_changenow);
        TextView[] button = new TextView[1];
        assertTrue("no expiry dialog", LoggedInStart.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            button[0] = d instanceof TradeMsgDialog && d.isShowing() ? LoggedInStart.view(d.getWindow().getDecorView(), TextView.class, changeNow) : null;
            return button[0] != null;
        }));
        button[0].performClick();
        Dialog[] change = new Dialog[1];
        assertTrue("no change-password dialog", LoggedInStart.waitFor(() -> {
            change[0] = ShadowDialog.getLatestDialog();
            return change[0] != null && change[0].isShowing() && change[0].findViewById(R.id.old_pwd) != null;
        }));
        ((EditText) change[0].findViewById(R.id.old_pwd)).setText("Passw0rd3");
        ((EditText) change[0].findViewById(R.id.new_pwd)).setText("Newpass33");
        ((EditText) change[0].findViewById(R.id.confirm_new_pwd)).setText("Newpass33");
        change[0].findViewById(R.id.confirm).performClick();
        LoggedInStart.awaitLoggedIn(main);
        assertEquals("Newpass33", LoginServer.accounts.get("demo3").password);
        assertEquals(-1, LoginServer.accounts.get("demo3").pwdExpDays);
    }
}
