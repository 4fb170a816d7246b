package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.util.AuthenticationUtils;
import com.talrotia.library.external.utils.MainHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.account.LoginScreen;
import app.login.SessionStore;

/** The trade part's jobs from the start: login, disclaimer, trade session and the trade hub (menu 40). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class TradeTest {

    @Rule
    public final TestRule trade = TradeLogin.freshServerNoLogin();

    /** The login dialog logs in (restart logged in); the logout popup's confirm logs out. */
    @Test
    public void loginThenLogout() throws Exception {
        MainActivity main = TradeLogin.startAndLogin("demo2", "Passw0rd2");
        assertTrue(MainHelper.isLoggedIn());
        assertEquals("demo2", SessionStore.values.get("loginId"));
        LoginScreen.show(main);
        PopupWindow popup = (PopupWindow) (Object) LoginScreen.popup;
        assertTrue(popup.isShowing());
        TextView sure = popup.getContentView().findViewById(R.id.sure);
        assertEquals(main.getString(R.string.logoutText), sure.getText().toString());
        assertEquals(main.getString(R.string.cancel), ((TextView) popup.getContentView().findViewById(R.id.back)).getText().toString());
        sure.performClick();
        // The logout restarts the main activity with loginState=false, as Android would start it.
        Intent[] next = new Intent[1];
        assertTrue(TradeLogin.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && next[0].getComponent() != null && MainActivity.class.getName().equals(next[0].getComponent().getClassName())));
        assertFalse(next[0].getBooleanExtra("loginState", true));
        Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        assertFalse(MainHelper.isLoggedIn());
        assertNull(SessionStore.values.get("sessionId"));
        // The quote server login ends with the logout too.
        assertFalse(AuthenticationUtils.isReady());
    }

    /** A return code the server sends without a message reads its own text: RTN00221's, not RTN00209's. */
    @Test
    public void returnCodeWithoutServerMessageReadsItsOwnText() {
        android.content.res.Resources res = org.robolectric.RuntimeEnvironment.getApplication().getResources();
        assertEquals("Rtn00221", ReturnCodeMessages.getReturnMessage("RTN00221", res, ""));
    }
}
