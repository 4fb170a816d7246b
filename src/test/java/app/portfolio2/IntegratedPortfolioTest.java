package app.portfolio2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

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
import app.login.SysSettings;
import app.trade.TradeLogin;
import stubs.server.LoginServer;

/**
 * J38 from the start: the home page's "integrated portfolio" shortcut (an account with module 10006)
 * opens the portfolio overlay, which signs on with the trade session and loads the portfolio page.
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
        HomeFragment[] home = new HomeFragment[1];
        assertTrue(TradeLogin.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof HomeFragment && f.getView() != null) home[0] = (HomeFragment) f;
            }
            return home[0] != null;
        }));
        RecyclerView grid = home[0].getView().findViewById(R.id.gridMenu);
        View shortcut = item(grid, main.getString(R.string.com_talrotia_home_integrated_portfolio));
        assertNotNull(shortcut);
        shortcut.performClick();

        IntegratedPortfolioFragment[] page = new IntegratedPortfolioFragment[1];
        assertTrue(TradeLogin.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof IntegratedPortfolioFragment && f.getView() != null) page[0] = (IntegratedPortfolioFragment) f;
            }
            return page[0] != null;
        }));
        WebView web = page[0].getView().findViewById(R.id.webview);
        String base = SysSettings.getSetting(SysSettings.SettingKey.OFTP_URL);
        assertTrue(TradeLogin.waitFor(() -> {
            String url = shadowOf(web).getLastLoadedUrl();
            return url != null && url.startsWith(base + "?TOKEN=") && !url.startsWith(base + "?TOKEN=&");
        }));
    }

    /** The grid cell showing title, scrolled into view and laid out as the screen would. */
    private static View item(RecyclerView grid, String title) {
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
}
