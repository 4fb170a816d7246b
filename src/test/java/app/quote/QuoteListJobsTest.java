package app.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import app.res.IdRes;
import app.login.LoggedInStart;
import app.trade.TradeLogin;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.TestMyApplication;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.QuoteServer;

/** Quote page (menu 10) of a logged-in user with US realtime rights: a US stock's related lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class QuoteListJobsTest {

    @After
    public void leaveNoLogin() {
        TradeLogin.logoutState();
    }

    /**
     * The related-list tabs stand on a US stock's page only (QuoteFragment2.buildTabs: market
     * 104; an HK stock's page has quote, news and company tabs, logged in or not). A US stock typed
     * on the keypad shows the list tab and the three category tabs, and the stock's industry (field
     * 320) comes from the quote server. The list tab, once the US industry list (90_US) is loaded,
     * lists the stocks of that industry the server holds, by turnover, with their last prices; a
     * category tab those of its category, and a tap on a row opens that stock's quote.
     */
    @Test
    public void usStockListAndCategoryTabsOpenTheirStocks() throws Exception {
        // demo2 with the US streaming right (module 11093)
        LoggedInStart.startAndLoginWithQuoteRight("11093");
        QuoteFragment quote = LoggedInStart.typeOnQuotePage("US.AAPL");
        // The page of the code typed with the US tabs, once its header shows the server's price: the header's reset for
        // the new code (message 101, which also clears the industry) has run by then, and the industry was set after it.
        assertTrue(TradeLogin.waitFor(() -> "US.AAPL".equals(QuoteFragment2.currentCode) && quote.quoteFragment.getView() != null
                && tabs(quote).getChildCount() == 5 && QuoteFragment2.announcement != null
                && ((TextView) quote.quoteFragment.getView().findViewById(IdRes.price)).getText().length() > 0, 30000));
        ViewGroup tabs = tabs(quote);
        int[] titles = {R.string.tabQuote, R.string.tabList, R.string.tabCategory4, R.string.tabCategory3, R.string.tabCategory2};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(quote.getString(titles[i]), String.valueOf(((TextView) tabs.getChildAt(i)).getText()));
        }
        assertEquals("Category 4", String.valueOf(((TextView) tabs.getChildAt(2)).getText()));
        assertEquals(QuoteServer.quotes.get("US.AAPL").getString("industry"), QuoteFragment2.announcement);
        // the quote tab's footer: the US market entry's server time (New York, with its zone), then the status
        assertTrue(TradeLogin.waitFor(() -> String.valueOf(((TextView) quote.quoteFragment.getView().findViewById(IdRes.status_text))
                .getText()).matches("(?s).*: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d E[SD]T\\(.+\\)")));

        tabs.getChildAt(1).performClick();
        List<JSONObject> peers = new ArrayList<>();
        for (JSONObject q : QuoteServer.quotes.values()) {
            if (QuoteFragment2.announcement.equals(q.optString("industry"))) peers.add(q);
        }
        peers.sort((a, b) -> Long.compare(b.optLong("turnover"), a.optLong("turnover")));
        List<String> expected = new ArrayList<>();
        for (JSONObject q : peers) expected.add(q.getString("code").substring(3) + " " + q.getString("last").replaceAll("0+$", ""));
        // QuoteListAdapter's rows on the list tab: code and last price
        boolean listed = TradeLogin.waitFor(() -> quote.quoteFragment.child instanceof QuoteListFragment
                && expected.equals(rows(quote.quoteFragment.child.getView())));
        assertTrue(quote.quoteFragment.child + " " + rows(quote.quoteFragment.child.getView()), listed);

        // The first category tab ("4") lists the US stocks the server holds in that category, by turnover; a tap on a
        // row opens that stock's quote.
        tabs.getChildAt(2).performClick();
        List<JSONObject> members = new ArrayList<>();
        for (JSONObject q : QuoteServer.quotes.values()) {
            if (("|" + q.optString("categories") + "|").contains("|4|")) members.add(q);
        }
        members.sort((a, b) -> Long.compare(b.optLong("turnover"), a.optLong("turnover")));
        List<String> inCategory = new ArrayList<>();
        for (JSONObject q : members) inCategory.add(q.getString("code").substring(3) + " " + q.getString("last").replaceAll("0+$", ""));
        assertTrue(TradeLogin.waitFor(() -> quote.quoteFragment.child instanceof app.core.CategoryListFragment
                && inCategory.equals(rows(quote.quoteFragment.child.getView()))));
        String other = members.get(0).getString("code").equals("US.AAPL") ? members.get(1).getString("code") : members.get(0).getString("code");
        ListView list = (ListView) quote.quoteFragment.child.getView().findViewById(IdRes.listView);
        list.getAdapter().getView(members.indexOf(QuoteServer.quotes.get(other)), null, list).performClick();
        assertTrue(TradeLogin.waitFor(() -> other.equals(QuoteFragment2.currentCode)));
    }

    static ViewGroup tabs(QuoteFragment quote) {
        return (ViewGroup) ((ViewGroup) quote.quoteFragment.getView().findViewById(IdRes.tabStrip)).getChildAt(0);
    }

    /** Each row's code and price as the list's adapter draws them. */
    static List<String> rows(View root) {
        ListView list = root == null ? null : (ListView) root.findViewById(IdRes.listView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.add(((TextView) row.findViewById(IdRes.stockCode)).getText() + " " + String.valueOf(((TextView) row.findViewById(IdRes.priceTxt)).getText()).replaceAll("0+$", ""));
        }
        return shown;
    }
}
