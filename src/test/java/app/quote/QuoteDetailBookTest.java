package app.quote;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import app.res.IdRes;
import app.trade.TradeLogin;

import com.talrotia.android.iq.TestMyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.QuoteServer;

/** The quote page (menu 10) of a logged-in account without US rights: its detail tab and the book OrderBookAdapter draws. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class QuoteDetailBookTest {

    /** demo2's quote rights (module to items) on the quote server; 11092 is its US quote module. */
    private final JSONObject rights = QuoteServer.rights.optJSONObject("demo2");

    @After
    public void giveBackUs() throws Exception {
        TradeLogin.logoutState();
        rights.put("11092", new JSONArray());
    }

    /**
     * demo2 without US logs in, opens the quote page and types 00700 on the code keypad: the detail
     * tab's five book rows show the quote server's levels for 00700 (price, bid and ask quantity), and
     * its dividend row the server's newest dividend of 00700.
     */
    @Test
    public void detailTabShowsTheServersBook() throws Exception {
        rights.remove("11092");
        TradeLogin.startAndLogin("demo2", "Passw0rd2");
        QuoteFragment quote = app.login.LoggedInStart.typeOnQuotePage("00700");
        List<String> expected = new ArrayList<>();
        for (String line : QuoteServer.bookLines("00700")) {
            String[] f = line.split(",");
            expected.add(f[1] + " " + String.format("%,d", Long.parseLong(f[2])) + " " + String.format("%,d", Long.parseLong(f[3])));
        }
        List<String> shown = new ArrayList<>();
        TradeLogin.waitFor(() -> {
            shown.clear();
            QuoteDetailFragment detail = app.login.LoggedInStart.find(quote.quoteFragment.getChildFragmentManager(), QuoteDetailFragment.class);
            if (detail == null || detail.getView() == null) {
                return false;
            }
            ListView list = (ListView) detail.getView().findViewById(IdRes.trade_list);
            for (int i = 0; i < list.getChildCount(); i++) {
                shown.add(text(list.getChildAt(i), IdRes.bookPrice) + " " + text(list.getChildAt(i), IdRes.bookVolume1)
                        + " " + text(list.getChildAt(i), IdRes.bookVolume2));
            }
            return shown.equals(expected);
        });
        assertEquals(5, expected.size());
        assertEquals(expected, shown);
        // Its dividend row: the server's newest announcement of 00700.
        TextView dividend = (TextView) app.login.LoggedInStart.find(quote.quoteFragment.getChildFragmentManager(), QuoteDetailFragment.class).getView().findViewById(IdRes.dividend_particulars);
        TradeLogin.waitFor(() -> "Final dividend HKD 4.50".equals(String.valueOf(dividend.getText())));
        assertEquals("Final dividend HKD 4.50", String.valueOf(dividend.getText()));
    }

    private static String text(android.view.View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }
}
