package com.talrotia.library.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import app.login.SessionStore;
import app.portfolio3.TradeConnection;
import stubs.server.LoginServer;

/** J06's other branch: an absence shorter than the time-out keeps the login and only stops trading. */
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
        assertTrue("trade session", LoggedInStart.await(() -> SessionStore.values.get("sessionId") != null && TradeConnection.isConnected()));
        String sessionId = (String) SessionStore.values.get("sessionId");
        assertEquals(30, AuthenticationUtils.getSessionTimeout());
        LoggedInStart.leaveApp(main);
        Thread.sleep(1600);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        assertTrue("trade stop pending", LoggedInStart.await(() -> AuthenticationUtils.tradeEnabled));

        main.restart().resume();
        assertTrue("trade stopped", LoggedInStart.await(() -> !AuthenticationUtils.tradeEnabled && !TradeConnection.isConnected()));
        com.talrotia.android.iq.AppStart.idleFor(1000);
        assertTrue(AppStateHelper.isLogin);
        assertFalse("session kept", LoginServer.sessions.get(sessionId).loggedOut);
        assertNull("no restart", shadowOf(main.get()).getNextStartedActivity());
    }
}
