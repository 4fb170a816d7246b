package com.talrotia.library.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.mq.watchlist.WatchlistPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** AppStatusService, a guest's return: the trading days are asked again, and a new one brings a new quote token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class GuestReturnTest {

    /**
     * A guest leaves the app; the app had stored the trading day before the server's latest (as when it
     * is left overnight into a new trading day). On return AppStatusService asks the trading-day lists
     * again, stores the server's latest day, and takes a new quote token from the token server.
     */
    @Test
    public void returnOnNewTradingDayTakesNewToken() throws Exception {
        LoggedInStart.trackStarted();
        MainActivity main = AppStart.toMain();
        assertTrue("token", LoggedInStart.await(() -> !TextUtils.isEmpty(AppStateHelper.guestQuoteToken)
                && WatchlistPrefs.getPrefs().getInt("lastTradingDay", -1) != -1));
        String token = AppStateHelper.guestQuoteToken;
        int latest = WatchlistPrefs.getPrefs().getInt("lastTradingDay", -1);
        WatchlistPrefs.getPrefs().edit().putInt("lastTradingDay", latest - 1).commit();

        LoggedInStart.leaveApp(main);
        // The service looks every 1.5 s: its next look sees the app gone.
        Thread.sleep(1600);
        LoggedInStart.comeBack(main);
        assertTrue("new token", LoggedInStart.await(() -> !token.equals(AppStateHelper.guestQuoteToken)));
        assertEquals(latest, WatchlistPrefs.getPrefs().getInt("lastTradingDay", -1));
    }
}
