package com.talrotia.library.android.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** Start, then the login a user makes: the menu's login, demo2's id and password, Login. */
final class LoggedInStart {

    private LoggedInStart() {
    }

    /** Runs the main looper until the condition holds or 20 s pass; the condition's last value. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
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
    static org.robolectric.android.controller.ActivityController<MainActivity> toMainController(String user, String password) throws Exception {
        org.junit.Assume.assumeFalse("an earlier test in this JVM logged in", AppStateHelper.isLogin);
        // The trade socket pins the broker's certificate unless debugMode is on; the local server's is not pinned.
        app.account.AppConfig.debugMode = true;
        MainActivity main = AppStart.toMain();
        AppStateHelper.getActionHandler().requestLogin(main);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        // A login that went through restarts the main activity with loginState=true, as Android would start it.
        android.content.Intent[] next = new android.content.Intent[1];
        await(() -> {
            if (next[0] == null || !next[0].getBooleanExtra("loginState", false)) {
                android.content.Intent started = shadowOf(main).getNextStartedActivity();
                next[0] = started != null ? started : next[0];
            }
            return next[0] != null && next[0].getBooleanExtra("loginState", false);
        });
        if (next[0] == null || !next[0].getBooleanExtra("loginState", false)) {
            throw new AssertionError("login did not restart the main activity logged in: " + next[0] + (next[0] == null ? "" : " " + next[0].getExtras()));
        }
        return org.robolectric.Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }
}
