package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.mq.MenuFragment;
import com.talrotia.library.mq.MenuNavigation;
import com.talrotia.mq.setting.SettingMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.res.IdRes;

/** The app shell: bottom menu, navigation menu, exit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class ShellJobsTest {

    static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** J03: a tap on the bottom menu's quote icon shows the quote module in the main content. */
    @Test
    public void bottomMenuTapShowsModule() throws Exception {
        MainActivity main = AppStart.toMain();
        View quote = MenuFragment.mRadiogroup.findViewById(ModuleManager.QUOTE);
        assertNotNull("bottom menu has the quote icon", quote);
        quote.performClick();
        idle(200);
        assertEquals(ModuleManager.QUOTE, ModuleManager.curMenuId);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertSame(ModuleManager.getFragment(ModuleManager.QUOTE), shown);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_content).getVisibility());
    }

    /** J04: the menu icon opens the navigation menu; its settings icon opens settings. */
    @Test
    public void navigationMenuOpensSettings() throws Exception {
        MainActivity main = AppStart.toMain();
        main.findViewById(IdRes.menuToggleIcon).performClick();
        idle(100);
        assertTrue(MenuNavigation.isShowing());
        View profile = MenuNavigation.navigationPop.getContentView().findViewById(IdRes.nav_profile_icon);
        ViewGroup icons = (ViewGroup) profile.getParent();
        icons.getChildAt(1).performClick();
        idle(200);
        assertFalse(MenuNavigation.isShowing());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(shown instanceof SettingMainFragment);
        assertEquals(0, ModuleManager.beforeSetting);
    }

    /** J05: back on the home screen asks to exit; confirm ends the main screen and marks the exit. */
    @Test
    public void backThenConfirmExits() throws Exception {
        MainActivity main = AppStart.toMain();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(100);
        String exitText = main.getString(R.string.com_talrotia_exit_the_system);
        AlertDialog dialog = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && exitText.contentEquals(shadowOf((AlertDialog) shown).getMessage())) {
                dialog = (AlertDialog) shown;
            }
        }
        assertNotNull("exit dialog", dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        try {
            assertTrue(main.isFinishing());
            assertTrue(MyApplication.exitOnDestroy);
        } finally {
            // the activity is not destroyed here: exitApp would end the test JVM
            MyApplication.exitOnDestroy = false;
        }
    }
}
