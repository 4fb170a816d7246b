package com.talrotia.library.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.server.LoginServer;

/**
 * MyApplication's AppStatusService (bound at start, its checks started by MainActivity) polls
 * whether an activity is started; the time spent away is measured on its clock (System.currentTimeMillis,
 * which Robolectric answers from SystemClock in the instrumented service class, so the test moves it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class, instrumentedPackages = "com.talrotia.library.external.AppStatusService")
public class SessionTimeoutJobsTest {

    /**
     * demo2 logs in, leaves the app (its screen paused and stopped), stays away longer than the
     * sysSettings APP_TIMEOUT (minutes) and comes back: the trade session is logged out and the
     * time-out toast shows.
     */
    @Test
    public void awayPastTimeoutLogsOutOnReturn() throws Exception {
        ActivityController<MainActivity> main = LoggedInStart.toMainController("demo2", "Passw0rd2");
        // Home: the app goes to the background, and stays there 31 minutes.
        String sessionId = LoggedInStart.awayFor(main, 31);

        main.restart().resume();
        // Back after the time-out (the service asks the trading-day lists again first): the login is ended at the server
        // and the main screen starts again logged out, with the time-out toast.
        Intent[] next = new Intent[1];
        assertTrue("restarted", LoggedInStart.await(() -> next[0] != null || (next[0] = shadowOf(main.get()).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(next[0].getBooleanExtra("loginState", true));
        assertTrue("session ended", LoginServer.sessions.get(sessionId).loggedOut);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(main.get().getString(R.string.toastMessageRes), ShadowToast.getTextOfLatestToast());
    }
}
