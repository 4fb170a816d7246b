package market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.index.SectorRefreshFragment;
import app.login.LoggedInStart;
import app.res.IdRes;

import com.talrotia.android.iq.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.server.QuoteServer;

/** P4 HK market page (menu 80) of a user with HK streaming rights, logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class HkSectorJobsTest {

    /**
     * J58 sectors: menu 80's sector tab lists the HK sectors the server holds (list 81, hottest
     * first), each header over its stocks with the prices the HK stream gives; a trade the quote
     * server then reports reaches its row.
     */
    @Test
    public void sectorTabShowsStreamedPrices() throws Exception {
        LoggedInStart.startAndLoginWithQuoteRight("7093");
        MarketFragment market = LoggedInStart.openMenu(80, MarketFragment.class);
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
    }
}
