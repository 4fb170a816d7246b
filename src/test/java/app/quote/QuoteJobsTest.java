package app.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.res.IdRes;

import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.QuoteServer;

/** P4 quote page (menu 10), logged out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class QuoteJobsTest {

    /**
     * J48: on the quote page a code typed on the code keypad (search, 7 0 0, OK) brings the
     * stock's header from the quote server's snapshot: code, name, last price and change.
     */
    @Test
    public void typedCodeShowsTheStocksQuote() throws Exception {
        AppStart.toMain();
        ModuleManager.changeMainMenu(10);
        idleFor(1000);
        QuoteFragment quote = (QuoteFragment) ModuleManager.getFragment(10);
        quote.getView().findViewById(IdRes.search).performClick();
        idleFor(200);
        for (String key : new String[]{"7", "0", "0", "OK"}) {
            assertTrue(key, press((ViewGroup) quote.keyboard.getContentView(), key));
        }
        JSONObject tencent = QuoteServer.quotes.get("00700");
        View page = quote.quoteFragment.getView();
        TextView price = (TextView) page.findViewById(IdRes.price);
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline && !tencent.getString("last").equals(String.valueOf(price.getText()))) {
            idleFor(50);
        }
        assertEquals(tencent.getString("last"), String.valueOf(price.getText()));
        assertEquals("00700", String.valueOf(((TextView) page.findViewById(IdRes.stockCode)).getText()));
        assertEquals(tencent.getString("tcName"), String.valueOf(((TextView) page.findViewById(IdRes.stockName)).getText()));
        assertEquals("+3.800", String.valueOf(((TextView) page.findViewById(IdRes.change)).getText()));
    }

    static void idleFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Taps the keypad key with this label. */
    static boolean press(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
                v.performClick();
                return true;
            }
            if (v instanceof ViewGroup && press((ViewGroup) v, label)) {
                return true;
            }
        }
        return false;
    }
}
