package app.portfolio2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.login.LoggedInStart;
import app.res.IdRes;

import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.mq.watchlist.LoggedInWatchlistFragment;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.QuoteServer;

/** J52 then J61 logged in (one login per JVM, so a class of its own). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class WatchlistDataJobsTest {

    /** demo2 types 941 on the quote page and taps its add icon; menu 30's block of 00941 shows its name and price. */
    @Test
    public void stockAddedOnQuotePageShowsInItsBlock() throws Exception {
        LoggedInStart.startAndLogin("demo2", "Passw0rd2");
        app.quote.QuoteFragment quote = LoggedInStart.typeOnQuotePage("941");
        TextView price = (TextView) quote.quoteFragment.getView().findViewById(IdRes.price);
        assertTrue(LoggedInStart.waitFor(() -> price.getText().length() > 0));
        quote.getView().findViewById(IdRes.toolbar_icon).performClick();
        LoggedInWatchlistFragment page = LoggedInStart.openMenu(30, LoggedInWatchlistFragment.class);
        JSONObject q = QuoteServer.quotes.get("00941");
        assertTrue(LoggedInStart.waitFor(() -> shows(page.getView(), q.optString("tcName")) && shows(page.getView(), q.optString("last"))));
        assertFalse(shows(page.getView(), "null"));
    }

    /** Whether a text view under v shows s (a number: of the same value), or contains "null" when s is "null". */
    static boolean shows(View v, String s) {
        if (v instanceof TextView) {
            String t = String.valueOf(((TextView) v).getText());
            if (s.equals("null") ? t.contains(s) : t.equals(s) || t.matches("[\\d.]+") && s.matches("[\\d.]+") && new BigDecimal(t).compareTo(new BigDecimal(s)) == 0) return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), s)) return true;
        }
        return false;
    }
}
