package com.talrotia.mq.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.account.LoginScreen;
import app.login.LoggedInStart;
import app.res.IdRes;
import app.tfa.DebugFlags;
import stubs.server.LoginServer;

/** Unregister this device from two-factor authentication, from settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class UnregisterTfaTest {

    @After
    public void logOut() {
        LoggedInStart.asGuest();
    }

    /**
     * demo1 registers this device at its first login and is logged in; the settings' unregister
     * row, confirmed, drops the registration on the server and on the device, and logs out.
     */
    @Test
    public void unregisterRowRevokesDevice() throws Exception {
        LoginServer.Account demo1 = LoginServer.accounts.get("demo1");
        demo1.deviceKey = null;
        app.account.AppConfig.debugMode = true;
        LoggedInStart.asGuest();
        MainActivity main = AppStart.toMain();
        LoggedInStart.tapLogin(main, "demo1", "Passw0rd1");
        LoggedInStart.register(LoggedInStart.awaitRegistration(main).intent);
        // Registered, the user logs in again: the device answers the two-factor challenge itself.
        LoggedInStart.asGuest();
        LoginScreen.loginDialog = null;
        LoggedInStart.tapLogin(main, "demo1", "Passw0rd1");
        MainActivity loggedIn = LoggedInStart.awaitLoggedIn(main);
        assertNotNull(demo1.deviceKey);
        assertTrue(DebugFlags.hasDeviceKey(loggedIn));

        ModuleManager.changeMainMenu(ModuleManager.SETTING);
        assertTrue(LoggedInStart.waitFor(() -> SettingMainFragment.getInstance() != null
                && SettingMainFragment.getInstance().isResumed()));
        SettingMainFragment settings = SettingMainFragment.getInstance();
        View row = settings.getView().findViewById(R.id.setting_unregister_tfa_layout);
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.setting_tfa).getVisibility());
        row.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(IdRes.confirm).performClick();
        AlertDialog[] done = new AlertDialog[1];
        assertTrue("no completion alert", LoggedInStart.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && d.isShowing()
                    && loggedIn.getString(R.string.tfa_unreg_alert_complete).contentEquals(shadowOf((AlertDialog) d).getMessage())) {
                done[0] = (AlertDialog) d;
            }
            return done[0] != null;
        }));
        assertNull(demo1.deviceKey);
        done[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DebugFlags.hasDeviceKey(loggedIn));
        // logged out: the main screen starts again logged out
        Intent[] restart = new Intent[1];
        assertTrue("no restart logged out", LoggedInStart.waitFor(() -> {
            Intent i;
            while ((i = shadowOf(loggedIn).getNextStartedActivity()) != null) {
                if (i.hasExtra("loginState")) restart[0] = i;
            }
            return restart[0] != null;
        }));
        assertFalse(restart[0].getBooleanExtra("loginState", true));
    }
}
