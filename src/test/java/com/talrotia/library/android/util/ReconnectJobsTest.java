package com.talrotia.library.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.Reconnect;
import com.talrotia.library.network.wss.WssQuoteClient;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.server.QuoteServer;

/** After a login: the quote socket's link is lost, the Reconnect screen shows, streaming resumes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the repeated launch runs before the login case leaves its screen registered
public class ReconnectJobsTest {

    /**
     * demo2 trades through Stock Connect (GM), so its quote login opens the quote socket. When the
     * link drops, the app starts the Reconnect screen (WebSocket kind); the socket reconnects and logs
     * in again by itself, and the screen closes.
     */
    @Test
    public void lostLinkShowsReconnectUntilStreamingResumes() throws Exception {
        MainActivity main = LoggedInStart.toMain("demo2", "Passw0rd2");
        assertTrue("quote socket logged in", LoggedInStart.await(WssQuoteClient::isReady));

        QuoteServer.dropStreams();
        Intent[] started = new Intent[1];
        onAppClock(() -> {
            Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (next != null && started[0] == null) {
                if (Reconnect.class.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
                next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return started[0] != null;
        });
        assertNotNull("Reconnect screen started", started[0]);
        assertEquals("WEBSOCKET", started[0].getStringExtra("reconnect_type"));
        ActivityController<Reconnect> screen = Robolectric.buildActivity(Reconnect.class, started[0]).setup();
        assertTrue(AppStateHelper.isPushEnabled);

        assertTrue("streaming resumed", onAppClock(WssQuoteClient::isReady));
        Activity reconnect = screen.get();
        assertTrue("Reconnect screen closed", onAppClock(reconnect::isFinishing));
        assertTrue(!AppStateHelper.isPushEnabled);
    }

    /** A second launch while the screen runs closes only itself: the running screen still closes when streaming resumes. */
    @Test
    public void aRepeatedLaunchClosesOnlyItself() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Reconnect.class).putExtra("reconnect_type", "WEBSOCKET");
        ActivityController<Reconnect> screen = Robolectric.buildActivity(Reconnect.class, intent).setup();
        Robolectric.buildActivity(Reconnect.class, intent).create().destroy();
        Reconnect.finishRunning();
        assertTrue("Reconnect screen closed", onAppClock(screen.get()::isFinishing));
        screen.pause().stop().destroy();
    }

    /** As LoggedInStart.await, with the app's clock moving too: the socket's heartbeat check and retry wait on a worker looper. */
    static boolean onAppClock(java.util.function.BooleanSupplier condition) throws InterruptedException {
        return LoggedInStart.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }
}
