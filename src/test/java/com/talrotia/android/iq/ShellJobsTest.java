package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.talrotia.android.iq.gcm.MyFirebaseMessagingService;
import com.talrotia.library.android.mq.TransferActivity;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;
import android.webkit.WebView;

import com.talrotia.android.iq.hybrid.eStatement.EStatementFragment;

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

    /** A tap on the bottom menu's quote icon shows the quote module in the main content. */
    @Test
    public void bottomMenuTapShowsModule() throws Exception {
        MainActivity main = AppStart.toMain();
        View quote = MenuFragment.mRadiogroup.findViewById(ModuleManager.QUOTE);
        assertNotNull("bottom menu has the quote icon", quote);
        quote.performClick();
        AppStart.idleFor(200);
        assertEquals(ModuleManager.QUOTE, ModuleManager.curMenuId);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertSame(ModuleManager.getFragment(ModuleManager.QUOTE), shown);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_content).getVisibility());
    }

    /** The menu icon opens the navigation menu; its settings icon opens settings. */
    @Test
    public void navigationMenuOpensSettings() throws Exception {
        MainActivity main = AppStart.toMain();
        main.findViewById(IdRes.menuToggleIcon).performClick();
        AppStart.idleFor(100);
        assertTrue(MenuNavigation.isShowing());
        // Every grid item names its page; none reads as its key ("Menu30 first item")
        String items = texts(MenuNavigation.navigationPop.getContentView());
        assertTrue(items, items.contains("|" + main.getString(R.string.menu92SecondItem) + "|")
                && !items.matches("(?s).*Menu\\d+ [^|]*item.*"));
        View profile = MenuNavigation.navigationPop.getContentView().findViewById(IdRes.nav_profile_icon);
        ViewGroup icons = (ViewGroup) profile.getParent();
        icons.getChildAt(1).performClick();
        AppStart.idleFor(200);
        assertFalse(MenuNavigation.isShowing());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(shown instanceof SettingMainFragment);
        assertEquals(0, ModuleManager.beforeSetting);
    }

    /** The texts under view, each followed by "|"; a grid's cells through its adapter. */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder("|");
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter cells = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < cells.getCount(); i++) {
                all.append(texts(cells.getView(i, null, (ViewGroup) view)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** Back on the home screen asks to exit; confirm ends the main screen and marks the exit. */
    @Test
    public void backThenConfirmExits() throws Exception {
        MainActivity main = AppStart.toMain();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppStart.idleFor(100);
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
        AppStart.idleFor(50);
        try {
            assertTrue(main.isFinishing());
            assertTrue(MyApplication.exitOnDestroy);
        } finally {
            // the activity is not destroyed here: exitApp would end the test JVM
            MyApplication.exitOnDestroy = false;
        }
    }

    /**
     * FCM hands the app its token at the start (the app keeps it and subscribes to its topics); a
     * price alert push shows a system notification, whose tap opens TransferActivity, which brings the
     * main screen to the front with the alert's stock in the quote module.
     */
    @Test
    public void pushTokenNotificationAndTap() throws Exception {
        MainActivity main = AppStart.toMain();
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), MainHelper.getRegId());
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        String lang = SettingHelper.getLanTopicCode();
        if (SettingHelper.mkt_notice) {
            assertTrue(FirebaseMessaging.getInstance().getTopics().contains("001_" + lang));
        }

        Map<String, String> data = new HashMap<>();
        data.put("message", "00700 reached 400.0");
        data.put("typeId", "101");
        data.put("code", "00700");
        fcm.onMessageReceived(new RemoteMessage("/topics/101", data, null));
        AppStart.idleFor(100);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("00700 reached 400.0", shadowOf(n).getContentText().toString());

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TransferActivity.class.getName(), tap.getComponent().getClassName());
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class, tap).setup().get();
        AppStart.idleFor(100);
        Intent next = shadowOf(transfer).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // the alert's stock is opened in the quote module
        assertEquals(ModuleManager.QUOTE, ModuleManager.curMenuId);
        assertSame(ModuleManager.getFragment(ModuleManager.QUOTE), main.getSupportFragmentManager().findFragmentById(R.id.main_content));
        assertEquals("00700", com.talrotia.library.android.util.AppStateHelper.getActiveCode());
    }

    /** Logged in, the settings' e-statement row opens the broker's statement web page for the session, naming the client. */
    @Test
    public void eStatementFromSettings() throws Exception {
        MainActivity main = ShellLogin.startAndLogin("demo2", "Passw0rd2");
        ModuleManager.changeMainMenu(ModuleManager.SETTING);
        AppStart.idleFor(100);
        SettingMainFragment settings = SettingMainFragment.getInstance();
        settings.getView().findViewById(R.id.setting_statement_layout).performClick();
        AppStart.idleFor(100);
        Fragment page = settings.getChildFragmentManager().findFragmentByTag("CURRENT");
        assertTrue(page instanceof EStatementFragment);
        String url = shadowOf((WebView) page.getView()).getLastLoadedUrl();
        // the page of the trade login's session, which names the client (an empty or unknown session is refused)
        assertTrue(url, url.startsWith(app.account.AppConfig.estmtUrl + "?sessionId=" + app.login.SessionStore.values.get("sessionId") + "&"));
        assertTrue(url, app.login.LoggedInStart.webPage(url).contains("e-Statements: main</h1><p>Lee Siu Ming (C1000002)"));
    }
}
