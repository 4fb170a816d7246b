package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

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

import app.account.LoginScreen;

/** P5 home page jobs (J42 home shortcuts, J43 web pages), from the started MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class HomeJobsTest {

    static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static HomeFragment home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) return (HomeFragment) f;
        }
        return null;
    }

    /** The grid cell showing title: scrolled into view and laid out as the screen would. */
    static View item(RecyclerView grid, String title) {
        for (int pos = 0; pos < grid.getAdapter().getItemCount(); pos++) {
            grid.scrollToPosition(pos);
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(pos);
            TextView t = holder == null ? null : holder.itemView.findViewById(R.id.menu_title);
            if (t != null && title.equals(t.getText().toString())) return holder.itemView;
        }
        return null;
    }

    /** J42: the home grid shows the eight shortcuts; "online trading" asks a guest to log in and keeps trade (40) pending. */
    @Test
    public void homeShortcutAsksGuestToLogInForTrading() throws Exception {
        app.login.LoggedInStart.asGuest();
        MainActivity main = AppStart.toMain();
        settle(500);
        HomeFragment home = home(main);
        assertNotNull(home);
        RecyclerView grid = home.getView().findViewById(R.id.gridMenu);
        assertEquals(8, grid.getAdapter().getItemCount());
        View trading = item(grid, main.getString(R.string.com_talrotia_home_onlineTrading));
        assertNotNull(trading);
        trading.performClick();
        settle(300);
        assertNotNull(LoginScreen.loginDialog);
        assertTrue(LoginScreen.loginDialog.isShowing());
        assertEquals(40, AppStateHelper.getPendingMenuId());
    }

    /** J43: a web shortcut opens WebPageFragment inside the home page, loading that page's address. */
    @Test
    public void homeShortcutOpensItsWebPage() throws Exception {
        app.login.LoggedInStart.asGuest();
        MainActivity main = AppStart.toMain();
        settle(500);
        HomeFragment home = home(main);
        RecyclerView grid = home.getView().findViewById(R.id.gridMenu);
        item(grid, main.getString(R.string.com_talrotia_home_assetManagement)).performClick();
        settle(500);
        Fragment content = home.getChildFragmentManager().findFragmentById(R.id.content_ly);
        assertTrue(content instanceof WebPageFragment);
        WebView web = content.getView().findViewById(R.id.webview);
        assertEquals(main.getString(R.string.com_talrotia_assetManagement), shadowOf(web).getLastLoadedUrl());
    }
}
