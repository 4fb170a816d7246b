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
        return app.login.LoggedInStart.waitFor(condition, 20000);
    }

    /**
     * The started MainActivity with the user logged in through the login dialog. The JVM holds one app for
     * all tests, and a login needs a fresh one: a second trade login in one process does not get past the
     * login answer, and a second start resets the quote rights. So when an earlier test in this JVM logged
     * in, the calling test is skipped (it runs alone: mvn -Dtest=QuoteStreamJobsTest).
     */
    static MainActivity toMain(String user, String password) throws Exception {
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
        return app.login.LoggedInStart.awaitLoggedIn(main);
    }
}
