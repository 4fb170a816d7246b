package app.alarm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.util.AppStateHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.login.LoggedInStart;
import app.res.IdRes;
import stubs.server.MarketInfoServer;

/** Setting a price alert from the quote page (menu 10, logged in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class AlertEntryTest {

    @After
    public void logOut() {
        LoggedInStart.asGuest();
    }

    /**
     * Logged in (with the push token FCM hands the app), the quote page of 700 shows the alert
     * button; in its keypad the user types 390 under "at or above" (36) and 300 under "at or below"
     * (38) and confirms: the alert server holds both alerts for this user and stock.
     */
    @Test
    public void quotePageAlertButtonSetsAlerts() throws Exception {
        MainActivity main = LoggedInStart.startAndLogin("demo2", "Passw0rd2");
        MarketInfoServer.alerts.clear();
        View pad = QuoteAlertKeypad.open(main, "700").getContentView();
        ((EditText) pad.findViewById(IdRes.lot)).setText("390");
        ((EditText) pad.findViewById(IdRes.tv_amt)).setText("300");
        pad.findViewById(IdRes.order_mode).performClick();
        List<String> held = new ArrayList<>();
        assertTrue("no alerts on the server", LoggedInStart.waitFor(() -> {
            held.clear();
            for (MarketInfoServer.PriceAlert a : MarketInfoServer.alerts.values()) {
                if (a.uid.equals(AppStateHelper.userId)) held.add(a.stock + " " + a.alertType + " " + a.value);
            }
            return held.size() == 2;
        }));
        held.sort(null);
        assertEquals(List.of("700 36 390", "700 38 300"), held);
    }
}
