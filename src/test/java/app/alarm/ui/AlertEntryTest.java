package app.alarm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.firebase.messaging.FirebaseMessaging;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.android.iq.gcm.MyFirebaseMessagingService;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppStateHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.login.LoggedInStart;
import app.quote.TradeFragment;
import app.res.IdRes;
import stubs.server.MarketInfoServer;

/** P5 setting a price alert from the quote page (menu 10, logged in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class AlertEntryTest {

    @After
    public void logOut() {
        LoggedInStart.asGuest();
    }

    /** Taps the keypad key with this label. */
    static boolean press(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
                v.performClick();
                return true;
            }
            if (v instanceof ViewGroup && press((ViewGroup) v, label)) return true;
        }
        return false;
    }

    /**
     * J74: logged in (with the push token FCM hands the app), the quote page of 700 shows the alert
     * button; in its keypad the user types 390 under "at or above" (36) and 300 under "at or below"
     * (38) and confirms: the alert server holds both alerts for this user and stock.
     */
    @Test
    public void quotePageAlertButtonSetsAlerts() throws Exception {
        MainActivity main = LoggedInStart.startAndLogin("demo2", "Passw0rd2");
        MarketInfoServer.alerts.clear();
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        fcm.onNewToken(FirebaseMessaging.getInstance().getToken().getResult());
        ModuleManager.changeMainMenu(ModuleManager.QUOTE);
        TradeFragment[] quote = new TradeFragment[1];
        assertTrue(LoggedInStart.waitFor(() -> {
            quote[0] = LoggedInStart.find(main.getSupportFragmentManager(), TradeFragment.class);
            return quote[0] != null && quote[0].getView() != null && quote[0].quoteFragment != null;
        }));
        quote[0].getView().findViewById(IdRes.search).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (char c : "700".toCharArray()) {
            assertTrue(press((ViewGroup) quote[0].keyboard.getContentView(), String.valueOf(c)));
        }
        assertTrue(press((ViewGroup) quote[0].keyboard.getContentView(), "OK"));
        assertTrue("no alert button", LoggedInStart.waitFor(() -> quote[0].optionsButton != null
                && quote[0].optionsButton.getVisibility() == View.VISIBLE && quote[0].optionsButton.hasOnClickListeners()));
        quote[0].optionsButton.performClick();
        PopupWindow[] keypad = new PopupWindow[1];
        assertTrue("no alert keypad", LoggedInStart.waitFor(() -> {
            keypad[0] = shadowOf(main.getApplication()).getLatestPopupWindow();
            return keypad[0] instanceof OrderKeypadWindow && keypad[0].isShowing();
        }));
        View pad = keypad[0].getContentView();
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
