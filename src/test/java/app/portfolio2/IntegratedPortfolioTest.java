package app.portfolio2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.home.HomeFragment;
import app.login.LoggedInStart;
import app.login.SysSettings;
import app.trade.TradeLogin;
import stubs.server.LoginServer;

/**
 * From the start: the home page's "integrated portfolio" shortcut (an account with module 10006)
 * opens the portfolio overlay, which signs on with the trade session and loads the portfolio page (of that client).
 * (Menu 130's portfolio.IntegratedPortfolioFragment is registered only in the B build, MainHelper.getBFlag.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class IntegratedPortfolioTest {

    @After
    public void leaveNoLogin() {
        LoginServer.accounts.get("demo2").modules.remove("10006");
        TradeLogin.logoutState();
    }

    @Test
    public void homeShortcutOpensPortfolioPage() throws Exception {
        LoginServer.accounts.get("demo2").modules.add("10006");
        MainActivity main = TradeLogin.startAndLogin("demo2", "Passw0rd2");
        RecyclerView grid = shown(main, HomeFragment.class).getView().findViewById(R.id.gridMenu);
        View shortcut = LoggedInStart.gridItem(grid, main.getString(R.string.com_talrotia_home_integrated_portfolio));
        assertNotNull(shortcut);
        shortcut.performClick();

        WebView web = shown(main, IntegratedPortfolioFragment.class).getView().findViewById(R.id.webview);
        String base = SysSettings.getSetting(SysSettings.SettingKey.OFTP_URL);
        assertTrue(TradeLogin.waitFor(() -> {
            String url = shadowOf(web).getLastLoadedUrl();
            return url != null && url.startsWith(base + "?TOKEN=") && !url.startsWith(base + "?TOKEN=&");
        }));
        assertTrue(LoggedInStart.webPage(shadowOf(web).getLastLoadedUrl()).contains("<h1>Integrated portfolio</h1><p>Lee Siu Ming (C1000002)"));
    }

    /** Waits for a fragment of the type on the main activity with its view up (the last such, as the screen shows it). */
    private static <T extends Fragment> T shown(MainActivity main, Class<T> type) throws Exception {
        Fragment[] found = new Fragment[1];
        assertTrue(TradeLogin.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        }));
        return type.cast(found[0]);
    }
}
