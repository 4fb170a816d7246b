package com.talrotia.library.mq.watchlist;

import static org.junit.Assert.assertTrue;

import app.login.LoggedInStart;

import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.external.struct.PorDataStruct;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.QuoteServer;

/** The watchlist with HK streaming rights (7093), logged in (one login per JVM, so a class of its own). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class WatchlistStreamJobsTest {

    /**
     * Menu 30's rows of a streaming login show the prices the quote server holds, and once
     * loaded their codes are on the HK stream: a trade the server then reports reaches its row.
     */
    @Test
    public void watchlistRowsFollowTheHkStream() throws Exception {
        LoggedInStart.startAndLoginWithQuoteRight("7093");
        WatchlistHelper.addCode("00005");
        WatchlistHelper.addCode("00941");
        LoggedInWatchlistFragment page = LoggedInStart.openMenu(30, LoggedInWatchlistFragment.class);
        for (String code : new String[] {"00005", "00941"}) {
            String last = QuoteServer.quotes.get(code).getString("last");
            assertTrue("row of " + code + " holds " + last, LoggedInStart.waitFor(() -> shows(page, code, last)));
        }
        QuoteServer.trade("00005", "70.5", 1000);
        assertTrue("traded price of 00005: " + nominal(page, "00005"), LoggedInStart.waitFor(() -> shows(page, "00005", "70.5")));
    }

    static String nominal(LoggedInWatchlistFragment page, String code) {
        PorDataStruct row = page.childFM == null ? null : (PorDataStruct) page.childFM.resultMap.get(code);
        return row == null ? null : row.getNominal();
    }

    static boolean shows(LoggedInWatchlistFragment page, String code, String price) {
        String shown = nominal(page, code);
        return shown != null && shown.matches("[\\d.]+") && new BigDecimal(shown).compareTo(new BigDecimal(price)) == 0;
    }
}
