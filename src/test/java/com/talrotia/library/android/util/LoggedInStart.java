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

    /** The texts of the TextViews under the view, depth first. */
    static java.util.List<String> texts(android.view.View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (view instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The started MainActivity after demo2 logged in through the login dialog. */
    static MainActivity toMain(String user, String password) throws Exception {
        // The trade socket pins the broker's certificate unless debugMode is on; the local server's is not pinned.
        app.account.AppConfig.debugMode = true;
        MainActivity main = AppStart.toMain();
        if (AppStateHelper.isLogin) {
            // an earlier test in this JVM logged in, and the login state is process-wide
            return main;
        }
        AppStateHelper.getActionHandler().requestLogin(main);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return main;
    }
}
