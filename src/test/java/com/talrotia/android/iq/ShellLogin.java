package com.talrotia.android.iq;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ettrade.ssplus.android.ffgwm.R;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import app.account.AppConfig;
import app.account.LoginScreen;

/** The start, then a login through the login dialog as a user does, for the logged-in shell jobs. */
final class ShellLogin {

    private ShellLogin() {
    }

    /** Runs the main looper (and the server threads' answers) until the condition holds or 15 s pass. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The main activity as the logged-in restart opens it. */
    static MainActivity startAndLogin(String user, String password) throws Exception {
        // The trade socket pins the broker's certificate unless debugMode is on; the local server's is not pinned.
        AppConfig.debugMode = true;
        MainActivity main = AppStart.toMain();
        if (com.talrotia.library.android.util.AppStateHelper.isLogin) {
            // an earlier test in this JVM left its session logged in (the app's statics outlive a test)
            return main;
        }
        LoginScreen.show(main);
        shadowOf(Looper.getMainLooper()).idle();
        View root = LoginScreen.loginDialog.findViewById(R.id.login).getRootView();
        ((EditText) root.findViewById(R.id.username)).setText(user);
        ((EditText) root.findViewById(R.id.password)).setText(password);
        ((Button) root.findViewById(R.id.login)).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> {
            next[0] = shadowOf(main).getNextStartedActivity();
            return next[0] != null;
        });
        if (next[0] == null || !next[0].getBooleanExtra("loginState", false)) {
            throw new AssertionError("login did not restart the main activity logged in: " + next[0]);
        }
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }
}
