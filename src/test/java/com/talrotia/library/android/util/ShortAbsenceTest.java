package com.talrotia.library.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.portfolio3.TradeConnection;
import stubs.server.LoginServer;

/** AppStatusService's other branch: an absence shorter than the time-out keeps the login and only stops trading. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class, instrumentedPackages = "com.talrotia.library.external.AppStatusService")
public class ShortAbsenceTest {

    /**
     * demo2 leaves the app for 10 minutes (APP_TIMEOUT is 30): on return the trade link is closed, but
     * the login stands (no restart, the server's session not ended).
     */
    @Test
    public void awayWithinTimeoutKeepsLoginAndStopsTrading() throws Exception {
        ActivityController<MainActivity> main = LoggedInStart.toMainController("demo2", "Passw0rd2");
        String sessionId = LoggedInStart.awayFor(main, 10);

        main.restart().resume();
        assertTrue("trade stopped", LoggedInStart.await(() -> !AuthenticationUtils.tradeEnabled && !TradeConnection.isConnected()));
        com.talrotia.android.iq.AppStart.idleFor(1000);
        assertTrue(AppStateHelper.isLogin);
        assertFalse("session kept", LoginServer.sessions.get(sessionId).loggedOut);
        assertNull("no restart", shadowOf(main.get()).getNextStartedActivity());
    }
}
