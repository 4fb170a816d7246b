package app.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.res.IdRes;
import app.login.LoggedInStart;
import app.trade.TradeLogin;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;


import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.QuoteServer;

/** P4 quote page (menu 10) of a logged-in user with US realtime rights: a US stock's related lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class QuoteListJobsTest {

    @After
    public void leaveNoLogin() {
        TradeLogin.logoutState();
    }

    /**
     * J49 (partly): the related-list tabs stand on a US stock's page only (QuoteFragment2.buildTabs:
     * market 104; an HK stock's page has quote, news and company tabs, logged in or not). A US stock
     * typed on the keypad shows the list tab and the three category tabs, and the stock's industry
     * (field 320, which the list tab sorts by) comes from the quote server. The list tab's rows are
     * not reached: it waits for the US reference list 90_US, which the US core's common-list answer
     * does not yet load (and while it waits, a run takes minutes).
     */
    @Test
    public void usStockPageHasTheRelatedListTabs() throws Exception {
        // demo2 gets the US streaming right (module 11093) on the server before logging in, as UsStreamJobsTest does
        QuoteServer.rights.getJSONObject("demo2").put("11093", new JSONArray());
        LoggedInStart.startAndLogin("demo2", "Passw0rd2");
        // the menu tap (the restarted main activity's first pages may still be opening the home)
        assertTrue(LoggedInStart.waitFor(() -> {
            Fragment shown = ModuleManager.getFragment(10);
            if (!(shown instanceof TradeFragment) || shown.getView() == null) ModuleManager.changeMainMenu(10);
            return shown instanceof TradeFragment && shown.getView() != null;
        }));
        AppStart.idleFor(500);
        QuoteFragment quote = (QuoteFragment) ModuleManager.getFragment(10);
        quote.getView().findViewById(IdRes.search).performClick();
        AppStart.idleFor(200);
        for (char c : "US.AAPL".toCharArray()) {
            assertTrue(AppStart.press((ViewGroup) quote.keyboard.getContentView(), String.valueOf(c)));
        }
        assertTrue(AppStart.press((ViewGroup) quote.keyboard.getContentView(), "OK"));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) quote.quoteFragment.getView().findViewById(IdRes.tabStrip)).getChildAt(0);
        assertTrue(TradeLogin.waitFor(() -> tabs.getChildCount() == 5 && QuoteFragment2.announcement != null));
        int[] titles = {R.string.tabQuote, R.string.tabList, R.string.tabCategory4, R.string.tabCategory3, R.string.tabCategory2};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(quote.getString(titles[i]), String.valueOf(((TextView) tabs.getChildAt(i)).getText()));
        }
        assertEquals(QuoteServer.quotes.get("US.AAPL").getString("industry"), QuoteFragment2.announcement);
    }
}
