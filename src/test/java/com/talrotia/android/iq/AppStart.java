package com.talrotia.android.iq;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.firebase.FirebaseApp;
import com.talrotia.library.android.util.AppInitializer;
import com.talrotia.library.android.util.AppStateHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.LocalServer;
import stubs.server.LoginServer;
import stubs.server.MarketInfoServer;
import stubs.server.PortfolioServer;
import stubs.server.QuoteServer;
import stubs.server.ReferenceListServer;
import stubs.server.TradeServer;

/**
 * The start for tests, behind the integrity check: launches Welcome as Android would, then does
 * what a signature match does (AppStateHelper.updateOrientation, AppInitializer.initialize, on a
 * thread of its own as checkAppAndLaunch runs it), and follows Welcome's progress to MainActivity.
 * Tests that call it run with {@code @Config(application = TestMyApplication.class)}, which binds
 * MyApplication's two services as Android would.
 */
public final class AppStart {

    private AppStart() {
    }

    /** The started MainActivity, or a failure when Welcome does not open it within 30 s. */
    public static MainActivity toMain() throws Exception {
        LocalServer.start();
        ReferenceListServer.install();
        LoginServer.install();
        TradeServer.install();
        MarketInfoServer.install();
        PortfolioServer.install();
        QuoteServer.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        final Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        Thread match = new Thread(() -> {
            AppStateHelper.updateOrientation(welcome);
            AppInitializer.initialize(welcome, welcome.getApplicationContext());
        });
        match.start();
        long deadline = System.currentTimeMillis() + 30000;
        // One main-thread task at a time: the activity Welcome starts is created before the next
        // server answer is handled, as on a device.
        while (System.currentTimeMillis() < deadline) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            Intent next = shadowOf(welcome).getNextStartedActivity();
            if (next != null && next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                // Firebase (started on a device by its init provider, which Robolectric does not create)
                // hands the token it fetched to the app's messaging service once the start is through:
                // the service reads the app context and notice settings the start sets.
                FirebaseApp.initializeApp(welcome.getApplicationContext());
                return Robolectric.buildActivity(MainActivity.class, next).setup().get();
            }
        }
        assertNotNull("Welcome did not open MainActivity", null);
        return null;
    }

    /** Runs the main looper (and the answers other threads post to it) for ms milliseconds. */
    public static void idleFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Taps the keypad key with this label, found anywhere under group. */
    public static boolean press(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
                v.performClick();
                return true;
            }
            if (v instanceof ViewGroup && press((ViewGroup) v, label)) {
                return true;
            }
        }
        return false;
    }
}
