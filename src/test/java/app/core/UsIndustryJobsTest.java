package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.login.LoggedInStart;
import app.res.IdRes;

import com.talrotia.android.iq.TestMyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import stubs.server.QuoteServer;

/** US market lists (menu 93) of a user with US streaming rights, logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class UsIndustryJobsTest {

    /**
     * Industries: the ranking menu's industry tab, once the US core has brought the 90_US list,
     * offers the server's US industries in its spinner, the first picked, and lists that industry's
     * stocks with their last prices; picking another industry lists its stocks.
     */
    @Test
    public void industryTabListsEachIndustrysStocks() throws Exception {
        LoggedInStart.startAndLoginWithQuoteRight("11093");
        MarketTabFragment market = LoggedInStart.openMenu(93, MarketTabFragment.class);
        MarketTabJobsTest.pick(market.getView().findViewById(IdRes.spinner), 1);
        assertTrue(LoggedInStart.waitFor(() -> market.childFM instanceof RankingFragment && market.childFM.getView() != null));
        ((ViewGroup) ((ViewGroup) market.getView().findViewById(IdRes.tabStrip)).getChildAt(0)).getChildAt(1).performClick();
        View[] industry = new View[1];
        boolean listed = LoggedInStart.waitFor(() -> market.childFM instanceof IndustryFragment
                && (industry[0] = market.childFM.getView()) != null && rows(industry[0]).equals(expected("SEC.3")), 20000);
        assertTrue(industry[0] == null ? "no industry tab" : rows(industry[0]).toString(), listed);
        View spinner = industry[0].findViewById(IdRes.industrySpinner);
        assertEquals("SEC.3", String.valueOf(((TextView) ((ViewGroup) spinner).getChildAt(0)).getText()));

        MarketTabJobsTest.pick(spinner, 2);
        assertTrue(rows(industry[0]).toString(), LoggedInStart.waitFor(() -> rows(industry[0]).equals(expected("SEC.5"))));
    }

    /** Code and last price of the US stocks the quote server holds in the industry. */
    static List<String> expected(String industry) {
        List<String> out = new ArrayList<>();
        for (JSONObject q : QuoteServer.quotes.values()) {
            if (industry.equals(q.optString("industry"))) {
                out.add(q.optString("code").substring(3) + " " + new BigDecimal(q.optString("last")).stripTrailingZeros().toPlainString());
            }
        }
        return out;
    }

    /** Code and price of the industry list's rows, as QuoteListAdapter draws them. */
    static List<String> rows(View root) {
        ListView list = (ListView) root.findViewById(IdRes.quoteList);
        List<String> shown = new ArrayList<>();
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            String price = String.valueOf(((TextView) row.findViewById(IdRes.priceTxt)).getText());
            shown.add(((TextView) row.findViewById(IdRes.stockCode)).getText() + " "
                    + (price.matches("[0-9.]+") ? new BigDecimal(price).stripTrailingZeros().toPlainString() : price));
        }
        return shown;
    }
}
