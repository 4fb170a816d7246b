package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.util.AppStateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.account.LoginScreen;
import app.login.LoggedInStart;

/** Home page jobs (home shortcuts, web pages), from the started MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class HomeJobsTest {

    static HomeFragment home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) return (HomeFragment) f;
        }
        return null;
    }

    /** A guest's start: the home page. */
    private static HomeFragment guestHome() throws Exception {
        LoggedInStart.asGuest();
        MainActivity main = AppStart.toMain();
        AppStart.idleFor(500);
        return home(main);
    }

    /** The home page's slideshow loads its page from the app's assets; the home grid shows the eight shortcuts inside the window; "online trading" asks a guest to log in and keeps trade (40) pending. The app's version is the server's latest: no update prompt. */
    @Test
    public void homeShortcutAsksGuestToLogInForTrading() throws Exception {
        HomeFragment home = guestHome();
        assertNotNull(home);
        String slides = shadowOf(LoggedInStart.view(home.getView(), WebView.class, null)).getLastLoadedUrl();
        assertTrue(slides, slides.startsWith("file:///android_asset/slideshow/"));
        try (java.io.InputStream page = home.getContext().getAssets().open(slides.substring("file:///android_asset/".length()))) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<body"));
        }
        RecyclerView grid = home.getView().findViewById(R.id.gridMenu);
        assertEquals(8, grid.getAdapter().getItemCount());
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        assertTrue("grid without height", grid.getHeight() > 0);
        assertTrue("grid below the window", at[1] + grid.getHeight() <= grid.getRootView().getHeight());
        Context app = home.getContext().getApplicationContext();
        assertTrue(LoggedInStart.waitFor(() -> !app.getSharedPreferences("VersionTokenTradeDay", Context.MODE_PRIVATE).getString("versionCode", "").isEmpty()));
        assertEquals("0", app.getSharedPreferences("VersionTokenTradeDay", Context.MODE_PRIVATE).getString("versionCode", ""));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("update prompt", prompt == null || !prompt.isShowing());
        View trading = LoggedInStart.gridItem(grid, home.getString(R.string.com_talrotia_home_onlineTrading));
        assertNotNull(trading);
        trading.performClick();
        AppStart.idleFor(300);
        assertNotNull(LoginScreen.loginDialog);
        assertTrue(LoginScreen.loginDialog.isShowing());
        assertEquals(40, AppStateHelper.getPendingMenuId());
    }

    /** A web shortcut opens WebPageFragment inside the home page, loading that page's address, which the broker's site answers. */
    @Test
    public void homeShortcutOpensItsWebPage() throws Exception {
        HomeFragment home = guestHome();
        RecyclerView grid = home.getView().findViewById(R.id.gridMenu);
        LoggedInStart.gridItem(grid, home.getString(R.string.com_talrotia_home_assetManagement)).performClick();
        AppStart.idleFor(500);
        Fragment content = home.getChildFragmentManager().findFragmentById(R.id.content_ly);
        assertTrue(content instanceof WebPageFragment);
        WebView web = content.getView().findViewById(R.id.webview);
        assertEquals(home.getString(R.string.com_talrotia_assetManagement), shadowOf(web).getLastLoadedUrl());
        assertTrue(LoggedInStart.webPage(shadowOf(web).getLastLoadedUrl()).contains("web site: assetManagement"));
    }
}
