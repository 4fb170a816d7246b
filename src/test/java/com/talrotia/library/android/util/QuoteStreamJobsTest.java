package com.talrotia.library.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.mq.watchlist.LoggedInWatchlistFragment;
import com.talrotia.library.mq.watchlist.WatchlistHelper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The market-data jobs after a login: the quote login, the watchlist (one login per JVM, see LoggedInStart). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class QuoteStreamJobsTest {

    /**
     * demo2 (modules 7092 HK realtime snapshot, 11092 US realtime) gets those rights and the HK feed the
     * user count tells; a code added as the quote page's add-to-watchlist button does shows up in menu
     * 30's logged-in watchlist page, its row with the price the quote server holds.
     */
    @Test
    public void loginGivesRightsAndWatchlist() throws Exception {
        LoggedInStart.toMain("demo2", "Passw0rd2");
        assertTrue("logged in", LoggedInStart.await(() -> AppStateHelper.isLogin && "R".equals(AppStateHelper.priceType)));
        assertEquals(1, AccountState.hkLevel);
        assertEquals(1, AccountState.usLevel);
        assertEquals("demo2", AppStateHelper.sessionKey);

        WatchlistHelper.addCode("00700");
        ModuleManager.changeMainMenu(30);
        assertTrue("watchlist page", LoggedInStart.await(() -> AppStateHelper.activeFragment instanceof LoggedInWatchlistFragment));
        assertTrue(WatchlistHelper.getHkList().toString(), WatchlistHelper.getHkList().contains("00700"));
        // The page's first load (commonList.php with the codes) brings each row's snapshot into the row the
        // list draws (the row's data is read here; WatchlistJobsTest checks the rows as laid out on screen).
        com.talrotia.library.external.BaseFragment page = (com.talrotia.library.external.BaseFragment) AppStateHelper.activeFragment;
        String last = stubs.server.QuoteServer.quotes.get("00700").getString("last");
        assertTrue("row of 00700 holds " + last, LoggedInStart.await(() -> page.childFM.resultMap.get("00700") != null
                && last.equals(((com.talrotia.library.external.struct.PorDataStruct) page.childFM.resultMap.get("00700")).getNominal())));
    }
}
