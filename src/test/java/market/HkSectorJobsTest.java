package market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.index.IndexFragment;
import app.index.SectorRefreshFragment;
import app.login.LoggedInStart;
import app.res.IdRes;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.mq.basefragments.TabbedQuoteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.List;

import stubs.server.QuoteServer;

/** HK market page (menu 80) of a user with HK streaming rights, logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class HkSectorJobsTest {

    /**
     * Sectors: menu 80's sector tab lists the HK sectors the server holds (list 81, hottest
     * first), each header over its stocks with the prices the HK stream gives; a trade the quote
     * server then reports reaches its row. Sorted by price, the rows are re-sorted on the main
     * thread.
     */
    @Test
    public void sectorTabShowsStreamedPrices() throws Exception {
        LoggedInStart.startAndLoginWithQuoteRight("7093");
        MarketFragment market = LoggedInStart.openMenu(80, MarketFragment.class);
        // The local and China index tabs: the server's index values, and its quote time over them.
        for (String code : new String[] {"HSIS.HSI", "CSI.000001"}) {
            ((ViewGroup) ((ViewGroup) market.getView().findViewById(IdRes.tabStrip)).getChildAt(0)).getChildAt(code.startsWith("C") ? 1 : 0).performClick();
            String last = new BigDecimal(QuoteServer.quotes.get(code).getString("last")).toPlainString();
            assertTrue(code, LoggedInStart.waitFor(() -> indexPrice(market, code).equals(last)
                    && String.valueOf(TabbedQuoteFragment.headerTextA.getText()).matches(".*\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d")));
        }
        ((ViewGroup) ((ViewGroup) market.getView().findViewById(IdRes.tabStrip)).getChildAt(0)).getChildAt(4).performClick();
        List<String> expected = MarketJobsTest.expectedSectorRows();
        SectorRefreshFragment[] sectors = new SectorRefreshFragment[1];
        boolean listed = LoggedInStart.waitFor(() -> {
            for (Fragment f : market.getChildFragmentManager().getFragments()) {
                if (f instanceof SectorRefreshFragment && f.getView() != null) sectors[0] = (SectorRefreshFragment) f;
            }
            return sectors[0] != null && expected.equals(MarketJobsTest.sectorRows(sectors[0].getView()));
        }, 20000);
        assertTrue(sectors[0] == null ? "no sector tab" : MarketJobsTest.sectorRows(sectors[0].getView()).toString(), listed);

        QuoteServer.trade("00700", "402.4", 1000);
        expected.set(expected.indexOf("00700 386.2"), "00700 402.4");
        LoggedInStart.waitFor(() -> expected.equals(MarketJobsTest.sectorRows(sectors[0].getView())));
        assertEquals(expected, MarketJobsTest.sectorRows(sectors[0].getView()));

        // Sorted by price (the change header sorts by field 34), highest first: 09988 traded above
        // 00700 moves up; traded back, it stays up until the 15 s re-sort, which runs on the main
        // thread, so a busy main thread sees the rows as they were, then they go back in order.
        sectors[0].getView().findViewById(IdRes.header_change).performClick();
        QuoteServer.trade("09988", "500.5", 100);
        assertTrue(LoggedInStart.waitFor(() -> MarketJobsTest.sectorRows(sectors[0].getView()).indexOf("09988 500.5") == expected.indexOf("00700 402.4")));
        QuoteServer.trade("09988", "79.3", 100);
        assertTrue(LoggedInStart.waitFor(() -> MarketJobsTest.sectorRows(sectors[0].getView()).contains("09988 79.3")));
        List<String> shown = MarketJobsTest.sectorRows(sectors[0].getView());
        Thread.sleep(16000);
        assertEquals(shown, MarketJobsTest.sectorRows(sectors[0].getView()));
        assertTrue(LoggedInStart.waitFor(() -> expected.equals(MarketJobsTest.sectorRows(sectors[0].getView())), 20000));
    }

    /** The price an index tab's row shows for code, without its thousands separators ("" where none). */
    static String indexPrice(MarketFragment market, String code) {
        for (Fragment f : market.getChildFragmentManager().getFragments()) {
            ListView list = f instanceof IndexFragment && f.getView() != null ? f.getView().findViewById(IdRes.index_list) : null;
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (code.equals(MarketJobsTest.text(row, R.id.index_item_code))) return MarketJobsTest.text(row, R.id.index_item_price).replace(",", "");
            }
        }
        return "";
    }
}
