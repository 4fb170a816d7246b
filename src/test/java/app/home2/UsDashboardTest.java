package app.home2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.login.LoggedInStart;
import app.res.IdRes;

/** US dashboard (menu 20's second tab, for a user with US quotes). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsDashboardTest {

    @After
    public void logOut() {
        LoggedInStart.asGuest();
    }

    /** The codes the ranking list shows, its rows laid out as on a screen. */
    static List<String> shownCodes(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView code = list.getChildAt(i).findViewById(IdRes.codeText);
            codes.add(code == null ? "?" : code.getText().toString());
        }
        return codes;
    }

    /** The all-market ranking card of the US tab, once its list shows rows. */
    static UsRankingFragment allRanking(MainFragment dash) {
        USStockDashboardFragment us = LoggedInStart.find(dash.getChildFragmentManager(), USStockDashboardFragment.class);
        if (us == null) return null;
        for (androidx.fragment.app.Fragment f : us.getChildFragmentManager().getFragments()) {
            if (f instanceof UsRankingFragment && ((UsRankingFragment) f).type == 0 && f.getView() != null) return (UsRankingFragment) f;
        }
        return null;
    }

    /**
     * demo2 (US real-time snapshot) sees menu 20's US tab; its all-market ranking first lists the
     * server's US stocks by % change, highest first (AAPL +0.91%, KO +0.59%, MSFT -0.90%); picking
     * the second ranking tab (losers) lists them lowest first.
     */
    @Test
    public void usTabRanksUsStocks() throws Exception {
        MainActivity main = LoggedInStart.startAndLogin("demo2", "Passw0rd2");
        ModuleManager.changeMainMenu(ModuleManager.DASH_BOARD);
        // the home tab's market status: its label, then the quote time of the reply
        assertTrue("no market status time", LoggedInStart.waitFor(() -> DashboardJobsTest.text(main, HomeFragment2.class, IdRes.statusText)
                .matches("Market status: \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d")));
        // the Shanghai tile's turnover reads on one or two lines, not squeezed beside the day's range
        TextView turnover = LoggedInStart.find(main.getSupportFragmentManager(), HomeFragment2.class).getView().findViewById(IdRes.csiVolume);
        assertTrue("turnover squeezed", LoggedInStart.waitFor(() -> turnover.getText().toString().startsWith("Turnover ")
                && !turnover.isLayoutRequested() && turnover.getLineCount() > 0 && turnover.getLineCount() <= 2));
        MainFragment[] dash = new MainFragment[1];
        assertTrue(LoggedInStart.waitFor(() -> {
            dash[0] = LoggedInStart.find(main.getSupportFragmentManager(), MainFragment.class);
            return dash[0] != null && dash[0].getView() != null;
        }));
        ViewPager tabs = dash[0].getView().findViewById(IdRes.view_pager);
        assertEquals(2, tabs.getAdapter().getCount());
        // the movers' Hong Kong tab, shown first: the server's HK stocks' turnover (105.29億) and breadth (2 up, 2 down)
        assertTrue("no HK market", LoggedInStart.waitFor(() -> DashboardJobsTest.text(main, MarketTabFragment.class, R.id.home_home2_mk_hk_name)
                .equals("105.29億") && DashboardJobsTest.text(main, MarketTabFragment.class, R.id.bar_content3).equals("2")));
        // the movers' Shanghai tab, tapped, shows the top gainer of the server's Shanghai A shares (SH.600519,
        // 1541.50 against 1528.00) and its status line: label, then the quote time
        View movers = LoggedInStart.find(dash[0].getChildFragmentManager(), MarketTabFragment.class).getView();
        LoggedInStart.view(movers, TextView.class, "Shanghai").performClick();
        assertTrue("no Shanghai gainer", LoggedInStart.waitFor(() -> LoggedInStart.view(movers, TextView.class, "KWEICHOW MOUTAI") != null
                && LoggedInStart.view(movers, TextView.class, "+0.88%") != null
                && DashboardJobsTest.text(main, MarketTabFragment.class, R.id.status_txt).matches("By date: \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d")));
        tabs.setCurrentItem(1);
        List<String> codes = new ArrayList<>();
        assertTrue("no US ranking", LoggedInStart.waitFor(() -> {
            UsRankingFragment all = allRanking(dash[0]);
            RecyclerView list = all == null ? null : (RecyclerView) ((ViewPager) all.getView().findViewById(IdRes.rankingPager)).getChildAt(0).findViewById(IdRes.rankingList);
            if (list == null || list.getAdapter().getItemCount() == 0) return false;
            codes.clear();
            codes.addAll(shownCodes(list));
            return true;
        }));
        assertEquals(List.of("AAPL", "KO", "MSFT"), codes);
        UsRankingFragment all = allRanking(dash[0]);
        ViewPager pages = all.getView().findViewById(IdRes.rankingPager);
        pages.setCurrentItem(1);
        assertTrue("losers not listed", LoggedInStart.waitFor(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                RecyclerView list = pages.getChildAt(i).findViewById(IdRes.rankingList);
                if (shownCodes(list).equals(List.of("MSFT", "KO", "AAPL"))) return true;
            }
            return false;
        }));
    }
}
