package app.home2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.login.LoggedInStart.find;
import static app.login.LoggedInStart.waitFor;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ipo.ChildMenuFragment;
import app.news.NewsJobsTest;
import app.res.IdRes;

/** Market dashboard (menu 20). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class DashboardJobsTest {

    static TextView filledName(View v) {
        if (v instanceof TextView && v.getId() == IdRes.highlight_name && ((TextView) v).getText().length() > 0) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = filledName(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The text of the view of this id in the dashboard's page of the type, "" while there is none. */
    static String text(MainActivity main, Class<? extends Fragment> page, int id) {
        Fragment f = find(main.getSupportFragmentManager(), page);
        View v = f == null || f.getView() == null ? null : f.getView().findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    /** Shown, laid out with a height, its top and middle inside the window. */
    static boolean insideWindow(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        return v.isShown() && v.getHeight() > 0 && xy[1] >= 0 && xy[1] + v.getHeight() / 2 < v.getRootView().getHeight();
    }

    /** Row of a list as its adapter binds it. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter a = list.getAdapter();
        RecyclerView.ViewHolder holder = a.createViewHolder(list, a.getItemViewType(position));
        a.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Scrolled to the ranking, 00700's row shows its price and change (server: last 386.2, previous
     * close 382.4) beside its code, inside the window.
     */
    static void rankingRowShowsPrice(MainActivity main, RecyclerView ranking) {
        int[] list = new int[2], page = new int[2], code = new int[2], price = new int[2];
        View scroll = main.findViewById(IdRes.dashboardContent);
        ranking.getLocationInWindow(list);
        scroll.getLocationInWindow(page);
        scroll.scrollBy(0, list[1] - page[1]);
        shadowOf(Looper.getMainLooper()).idle();
        View row = ranking.getChildAt(0);
        TextView codeText = row.findViewById(IdRes.codeText);
        TextView nominal = row.findViewById(IdRes.nominalText);
        TextView chg = row.findViewById(IdRes.chgText);
        assertTrue("00700".equals(codeText.getText().toString()) && "386.20".equals(nominal.getText().toString())
                && "+3.80".equals(chg.getText().toString()));
        assertTrue("price or change without height or outside the window", insideWindow(codeText) && insideWindow(nominal) && insideWindow(chg));
        codeText.getLocationInWindow(code);
        nominal.getLocationInWindow(price);
        assertTrue("price not beside the code", price[0] >= code[0] + codeText.getWidth() && price[1] < code[1] + row.getHeight()
                && code[1] < price[1] + nominal.getHeight());
    }

    /**
     * A guest's dashboard shows the market status on its index tiles, the Stock Connect quotas' use, the
     * latest headlines and the HK turnover ranking from the server, and its IPO highlight an upcoming IPO;
     * tapping that card opens the IPO module (menu 90).
     */
    @Test
    public void dashboardShowsMarketFromServerAndOpensIpoModule() throws Exception {
        app.login.LoggedInStart.asGuest();
        MainActivity main = AppStart.toMain();
        ModuleManager.changeMainMenu(ModuleManager.DASH_BOARD);
        String today = java.time.ZonedDateTime.now(java.time.ZoneId.of("Asia/Hong_Kong")).format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        assertTrue("no market status", waitFor(() -> text(main, HomeFragment2.class, IdRes.statusDetailText).contains(today)
                && !text(main, HomeFragment2.class, IdRes.statusText).isEmpty()));
        shadowOf(Looper.getMainLooper()).idle();
        View pager = find(main.getSupportFragmentManager(), MainFragment.class).getView().findViewById(IdRes.view_pager);
        View status = find(main.getSupportFragmentManager(), HomeFragment2.class).getView().findViewById(IdRes.statusText);
        assertTrue("dashboard pager outside the window or its market tile without height",
                insideWindow(pager) && status.isShown() && status.getHeight() > 0);
        // Shanghai northbound: 41.86 of 52 billion left
        assertTrue("no quotas", waitFor(() -> "81%".equals(text(main, MarketStatsFragment.class, IdRes.sd_percent_text))));
        // the footer under the turnover bars: its label, then the quote time of the reply
        assertTrue("no quote time", waitFor(() -> text(main, MarketStatsFragment.class, IdRes.error_text)
                .matches("Real-time quotes, updated \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d")));
        GridView headlines = find(main.getSupportFragmentManager(), NewsFragment.class).getView().findViewById(IdRes.newsGrid);
        assertTrue("no headlines", waitFor(() -> NewsJobsTest.shows(headlines.getAdapter().getView(0, null, headlines), "港股半日成交額增至六百億")));
        RecyclerView ranking = find(main.getSupportFragmentManager(), PorTabFragment.class).getView().findViewById(IdRes.recyclerView);
        assertTrue("no ranking", waitFor(() -> ranking.getAdapter() != null && ranking.getAdapter().getItemCount() == 4));
        assertTrue(NewsJobsTest.shows(row(ranking, 0), "700") && NewsJobsTest.shows(row(ranking, 3), "941"));
        rankingRowShowsPrice(main, ranking);
        TextView name = null;
        long end = System.currentTimeMillis() + 15000;
        while (name == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            Fragment f = find(main.getSupportFragmentManager(), HomeHighlightFragment.class);
            if (f != null && f.getView() != null) name = filledName(f.getView());
        }
        assertNotNull("no IPO highlight shown", name);
        ((View) name.getParent()).performClick();
        end = System.currentTimeMillis() + 10000;
        Fragment ipo = null;
        while (ipo == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            ipo = find(main.getSupportFragmentManager(), ChildMenuFragment.class);
        }
        assertTrue(ipo != null && ipo.isVisible());
        assertTrue(ModuleManager.curMenuId == ModuleManager.MARKET_CALENDAR);
    }
}
