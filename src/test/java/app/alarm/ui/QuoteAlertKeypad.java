package app.alarm.ui;

import static com.talrotia.android.iq.AppStart.press;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.library.android.mq.ModuleManager;

import app.login.LoggedInStart;
import app.quote.TradeFragment;
import app.res.IdRes;

/**
 * Shared steps of the alert tests: as a logged-in user whose device FCM has handed a push token,
 * open the quote page of a code (search, digits, OK on the code keypad) and tap its alert button.
 */
final class QuoteAlertKeypad {

    private QuoteAlertKeypad() {
    }

    /** The alert keypad the quote page's alert button opens for the code typed. */
    static OrderKeypadWindow open(MainActivity main, String code) throws Exception {
        ModuleManager.changeMainMenu(ModuleManager.QUOTE);
        TradeFragment[] quote = new TradeFragment[1];
        assertTrue(LoggedInStart.waitFor(() -> {
            quote[0] = LoggedInStart.find(main.getSupportFragmentManager(), TradeFragment.class);
            return quote[0] != null && quote[0].getView() != null && quote[0].quoteFragment != null;
        }));
        quote[0].getView().findViewById(IdRes.search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (char c : code.toCharArray()) {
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
        return (OrderKeypadWindow) keypad[0];
    }
}
