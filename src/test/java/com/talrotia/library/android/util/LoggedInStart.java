package com.talrotia.library.android.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** Start, then the login a user makes: the menu's login, demo2's id and password, Login. */
final class LoggedInStart {

    private LoggedInStart() {
    }

    /** The activities between onStart and onStop (toMainController starts counting). */
    static final List<Activity> started = new ArrayList<>();

    /** Keeps {@link #started} from here on (call before the start). */
    static void trackStarted() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityStarted(Activity a) { started.add(a); }
            @Override public void onActivityStopped(Activity a) { started.remove(a); }
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
    }

    /** Runs the main looper until the condition holds or 20 s pass; the condition's last value. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        return app.login.LoggedInStart.waitFor(condition, 20000);
    }

    /**
     * The started MainActivity with the user logged in through the login dialog. The JVM holds one app for
     * all tests, and a login needs a fresh one: a second trade login in one process does not get past the
     * login answer, and a second start resets the quote rights. So when an earlier test in this JVM logged
     * in, the calling test is skipped (it runs alone: mvn -Dtest=QuoteStreamJobsTest).
     */
    static MainActivity toMain(String user, String password) throws Exception {
        return toMainController(user, password).get();
    }

    /** As toMain, with the controller of the logged-in MainActivity (for tests that move it through its lifecycle). */
    static ActivityController<MainActivity> toMainController(String user, String password) throws Exception {
        org.junit.Assume.assumeFalse("an earlier test in this JVM logged in", AppStateHelper.isLogin);
        trackStarted();
        // The trade socket pins the broker's certificate unless debugMode is on; the local server's is not pinned.
        app.account.AppConfig.debugMode = true;
        MainActivity main = AppStart.toMain();
        AppStateHelper.getActionHandler().requestLogin(main);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return app.login.LoggedInStart.awaitLoggedInController(main);
    }

    /**
     * Waits for the logged-in user's trade session, leaves the app and stays away the minutes given (the
     * service's clock moved past its next look); the trade session's id.
     */
    static String awayFor(ActivityController<MainActivity> main, long minutes) throws InterruptedException {
        org.junit.Assert.assertTrue("trade session", await(() -> app.login.SessionStore.values.get("sessionId") != null
                && app.portfolio3.TradeConnection.isConnected()));
        String sessionId = (String) app.login.SessionStore.values.get("sessionId");
        org.junit.Assert.assertEquals(30, AuthenticationUtils.getSessionTimeout());
        leaveApp(main);
        // The service looks every 1.5 s: its next look stamps the time the app left.
        Thread.sleep(1600);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(minutes));
        org.junit.Assert.assertTrue("trade stop pending", await(() -> AuthenticationUtils.tradeEnabled));
        return sessionId;
    }

    /**
     * Home: the app leaves the screen. Welcome and the main screen before the login, which finished when
     * they started the next one, are first stopped and destroyed, as Android did once the new screen
     * showed; then main is paused and stopped.
     */
    static void leaveApp(ActivityController<MainActivity> main) {
        stopCovered(main.get());
        main.pause().stop();
        org.junit.Assert.assertTrue("in the background", started.isEmpty());
    }

    /**
     * As leaveApp for the main screen AppStart built (no controller is handed out): its pause and stop
     * are called as Android's instrumentation calls them.
     */
    static void leaveApp(MainActivity main) {
        stopCovered(main);
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        org.junit.Assert.assertTrue("in the background", started.isEmpty());
    }

    /** Back to the main screen AppStart built: restart, start and resume, as Android's instrumentation calls them. */
    static void comeBack(MainActivity main) {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
    }

    private static void stopCovered(Activity main) {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        for (Activity covered : new ArrayList<>(started)) {
            if (covered != main) {
                instrumentation.callActivityOnPause(covered);
                instrumentation.callActivityOnStop(covered);
                if (covered.isFinishing()) {
                    instrumentation.callActivityOnDestroy(covered);
                }
            }
        }
    }
}
