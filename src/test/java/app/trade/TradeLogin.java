package app.trade;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import app.account.AppConfig;
import app.account.LoginScreen;
import app.login.SessionStore;
import app.portfolio3.TradeConnection;
import com.talrotia.library.android.util.AppStateHelper;

/** Shared steps of the trade tests: start the app and log in through the login dialog as a user does. */
final class TradeLogin {

    private TradeLogin() {
    }

    /** Runs the main looper (and the server threads' answers) until the condition holds or 15 s pass. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, 15000);
    }

    static boolean waitFor(BooleanSupplier condition, long timeout) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeout;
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

    /** Starts the app and fills the login dialog with the user's id and password, then taps login. */
    static MainActivity startAndLogin(String user, String password) throws Exception {
        // The trade socket pins the broker's certificate unless debugMode is on; the local server's is not pinned.
        AppConfig.debugMode = true;
        // A previous test in this JVM may have left its login in the app's static state.
        if (TradeConnection.isConnected()) {
            TradeConnection.disconnect();
        }
        AppStateHelper.setLogin(false);
        SessionStore.values.clear();
        LoginScreen.loginDialog = null;
        MainActivity main = AppStart.toMain();
        LoginScreen.show(main);
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View root = LoginScreen.loginDialog.findViewById(R.id.login).getRootView();
        ((EditText) root.findViewById(R.id.username)).setText(user);
        ((EditText) root.findViewById(R.id.password)).setText(password);
        ((Button) root.findViewById(R.id.login)).performClick();
        // A login that went through restarts the main activity with loginState=true, as Android would start it.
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
