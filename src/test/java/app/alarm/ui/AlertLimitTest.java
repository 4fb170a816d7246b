package app.alarm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.util.AppStateHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.login.LoggedInStart;
import app.res.IdRes;
import stubs.server.MarketInfoServer;

/** The price-alert limit of the alert keypad (menu 10, logged in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class AlertLimitTest {

    @After
    public void logOut() {
        LoggedInStart.asGuest();
    }

    static long held() {
        return MarketInfoServer.alerts.values().stream().filter(a -> a.uid.equals(AppStateHelper.userId)).count();
    }

    /**
     * A user may hold 20 set alerts: with 19 on the server, two more are refused in the keypad
     * (nothing is sent), and one more is set.
     */
    @Test
    public void keypadKeepsTheTwentyAlertLimit() throws Exception {
        MainActivity main = LoggedInStart.startAndLogin("demo2", "Passw0rd2");
        MarketInfoServer.alerts.clear();
        for (int i = 1; i <= 19; i++) {
            MarketInfoServer.setAlert(AppStateHelper.userId, "", String.valueOf(i), "36", "999");
        }
        OrderKeypadWindow keypad = QuoteAlertKeypad.open(main, "700");
        View pad = keypad.getContentView();
        ((EditText) pad.findViewById(IdRes.lot)).setText("390");
        ((EditText) pad.findViewById(IdRes.tv_amt)).setText("300");
        pad.findViewById(IdRes.order_mode).performClick();
        TextView message = pad.findViewById(IdRes.tv_warning);
        assertTrue(keypad.isShowing());
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(main.getString(com.ettrade.ssplus.android.ffgwm.R.string.msg_alert_limit, 19, 20), message.getText().toString());
        // no request goes out: the server still holds 19 a moment later
        Thread.sleep(500);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(19, held());
        ((EditText) pad.findViewById(IdRes.tv_amt)).setText("");
        pad.findViewById(IdRes.order_mode).performClick();
        assertTrue("the twentieth alert was not set", LoggedInStart.waitFor(() -> held() == 20));
    }
}
