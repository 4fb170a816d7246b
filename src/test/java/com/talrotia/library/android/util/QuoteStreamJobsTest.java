package com.talrotia.library.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.android.iq.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
/** J13 log in to the market-data service, J12 stream HK quotes, J06 session, J07 reconnect. */
public class QuoteStreamJobsTest {

    @Test
    public void quoteLoginGivesTheAccountsRights() throws Exception {
        LoggedInStart.toMain("demo2", "Passw0rd2");
        // demo2 holds modules 7092 (HK realtime snapshot) and 11092 (US realtime); the user count tells the HK feed
        assertTrue("logged in", LoggedInStart.await(() -> AppStateHelper.isLogin && "R".equals(AppStateHelper.priceType)));
        assertEquals(1, AccountState.hkLevel);
        assertEquals(1, AccountState.usLevel);
        assertEquals("demo2", AppStateHelper.sessionKey);
    }

    /**
     * J12 + J61 (partly): after the quote login the quote socket is logged in with the quote token,
     * and menu 30 opens the logged-in watchlist page for the saved code. (Its rows stay empty: the
     * snapshot request commonList.php?code=00700 gets no quote answer from the local server yet.)
     */
    @Test
    public void loggedInWatchlistOpensOnALoggedInQuoteSocket() throws Exception {
        LoggedInStart.toMain("demo2", "Passw0rd2");
        assertTrue("logged in", LoggedInStart.await(() -> AppStateHelper.isLogin));
        assertTrue("quote socket logged in", LoggedInStart.await(com.talrotia.library.network.wss.WssQuoteClient::isReady));
        // what the quote page's add-to-watchlist button does
        com.talrotia.library.mq.watchlist.WatchlistHelper.addCode("00700");
        com.talrotia.library.android.mq.ModuleManager.changeMainMenu(30);
        assertTrue("watchlist page", LoggedInStart.await(
                () -> AppStateHelper.activeFragment instanceof com.talrotia.library.mq.watchlist.LoggedInWatchlistFragment));
        assertEquals(java.util.Arrays.asList("00700"), com.talrotia.library.mq.watchlist.WatchlistHelper.getHkList());
    }
}
