package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.res.IdRes;

import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** US market lists (menu 93), logged out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class MarketTabJobsTest {

    /**
     * Menu 93 opens the US market host with its exchange tabs; the first tab (all US stocks)
     * lists the rows of the US core's HTTP sort (QuoteServer's SortServlet) in the order the sort
     * option asks for: top gainers by % change, then, picked from the sort spinner, top losers, which
     * the sort label then names; the NASDAQ tab lists that exchange's stocks only.
     */
    @Test
    public void menu93ListsUsStocksInTheSortPicked() throws Exception {
        AppStart.toMain();
        ModuleManager.changeMainMenu(93);
        MarketTabFragment[] market = new MarketTabFragment[1];
        assertTrue("no rows", waitFor(() -> {
            market[0] = (MarketTabFragment) ModuleManager.getFragment(93);
            return market[0].getView() != null && rows(market[0].getView()).size() == 3;
        }));
        View view = market[0].getView();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) view.findViewById(IdRes.tabStrip)).getChildAt(0);
        assertEquals("All", String.valueOf(((TextView) tabs.getChildAt(0)).getText()));
        assertEquals("NASDAQ", String.valueOf(((TextView) tabs.getChildAt(1)).getText()));
        assertEquals("Top Gainers", String.valueOf(((TextView) view.findViewById(IdRes.sortOptionTxt)).getText()));
        // % change: AAPL +0.91, KO +0.59, MSFT -0.90
        assertEquals(List.of("AAPL", "KO", "MSFT"), rows(view));

        pick(view.findViewById(IdRes.sortOption), 1);
        assertTrue("not re-sorted: " + rows(view), waitFor(() -> List.of("MSFT", "KO", "AAPL").equals(rows(view))));
        String[] sorts = view.getResources().getStringArray(com.ettrade.ssplus.android.ffgwm.R.array.us_stocks_sorting_option);
        assertEquals(sorts[1], String.valueOf(((TextView) view.findViewById(IdRes.sortOptionTxt)).getText()));

        // The NASDAQ tab (its own list, top gainers) lists only NASDAQ's rising stock, not NYSE's KO.
        tabs.getChildAt(1).performClick();
        boolean nasdaq = waitFor(() -> market[0].childFM instanceof USStockListFragment && market[0].childFM.getView() != null
                && List.of("AAPL").equals(rows(market[0].childFM.getView())));
        assertTrue("NASDAQ rows: " + (market[0].childFM.getView() == null ? null : rows(market[0].childFM.getView())), nasdaq);
    }

    /**
     * Rankings: "Ranking" picked from the market spinner opens the ranking tab, which lists the
     * US industries the quote server ranks by their stocks' mean % change, with that change: rising
     * ones highest first (SEC.3: AAPL +0.91, SEC.4: KO +0.59), falling ones lowest first (SEC.5:
     * MSFT -0.90).
     */
    @Test
    public void rankingTabListsRisingAndFallingIndustries() throws Exception {
        AppStart.toMain();
        ModuleManager.changeMainMenu(93);
        MarketTabFragment[] market = new MarketTabFragment[1];
        assertTrue(waitFor(() -> {
            market[0] = (MarketTabFragment) ModuleManager.getFragment(93);
            return market[0].getView() != null;
        }));
        pick(market[0].getView().findViewById(IdRes.spinner), 1);
        assertTrue(waitFor(() -> market[0].childFM instanceof RankingFragment && market[0].childFM.getView() != null));
        View ranking = market[0].childFM.getView();
        assertTrue("up " + changes(ranking, IdRes.up_list) + ", down " + changes(ranking, IdRes.down_list), waitFor(() ->
                List.of("SEC.3", "SEC.4").equals(items(ranking, IdRes.up_list)) && List.of("SEC.5").equals(items(ranking, IdRes.down_list))
                && List.of("+0.91%", "+0.59%").equals(changes(ranking, IdRes.up_list)) && List.of("-0.90%").equals(changes(ranking, IdRes.down_list))));
    }

    /** Rankings: an industry up exactly 10% (KO, alone in SEC.4, at 65.032 over 59.12) shows "+10.00%", highest first. */
    @Test
    public void rankingTabShowsAChangeOfTenPercent() throws Exception {
        org.json.JSONObject ko = stubs.server.QuoteServer.quotes.get("US.KO");
        String last = ko.getString("last");
        ko.put("last", "65.032");
        try {
            AppStart.toMain();
            ModuleManager.changeMainMenu(93);
            MarketTabFragment[] market = new MarketTabFragment[1];
            assertTrue(waitFor(() -> (market[0] = (MarketTabFragment) ModuleManager.getFragment(93)).getView() != null));
            pick(market[0].getView().findViewById(IdRes.spinner), 1);
            assertTrue(waitFor(() -> market[0].childFM instanceof RankingFragment && market[0].childFM.getView() != null));
            View ranking = market[0].childFM.getView();
            assertTrue("up " + changes(ranking, IdRes.up_list), waitFor(() ->
                    List.of("SEC.4", "SEC.3").equals(items(ranking, IdRes.up_list))
                    && List.of("+10.00%", "+0.91%").equals(changes(ranking, IdRes.up_list))));
        } finally {
            ko.put("last", last);
        }
    }

    /** The % change a ranking list's rows show, top down. */
    static List<String> changes(View root, int listId) {
        ListView list = (ListView) root.findViewById(listId);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(String.valueOf(((TextView) list.getAdapter().getView(i, null, list).findViewById(IdRes.industry_change)).getText()));
        }
        return shown;
    }

    /**
     * Index constituents: the US dashboard's constituent shortcut (menu 93, child menu 5) opens
     * the index tabs; the first (NASDAQ) lists the stocks the quote server holds in that index by
     * code, and tapping the Dow Jones 30 tab lists that index's.
     */
    @Test
    public void constituentTabsListEachIndexsStocks() throws Exception {
        AppStart.toMain();
        ModuleManager.changeMainMenu(0);
        ModuleManager.changeMainMenuByChild(93, 5);
        MarketTabFragment[] market = new MarketTabFragment[1];
        assertTrue("no rows", waitFor(() -> {
            market[0] = (MarketTabFragment) ModuleManager.getFragment(93);
            return market[0].getView() != null && market[0].childFM instanceof ConstituentFragment
                    && List.of("AAPL", "MSFT").equals(rows(market[0].childFM.getView()));
        }));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) market[0].getView().findViewById(IdRes.tabStrip)).getChildAt(0);
        assertEquals("Dow Jones 30", String.valueOf(((TextView) tabs.getChildAt(1)).getText()));
        tabs.getChildAt(1).performClick();
        assertTrue("Dow Jones 30 rows", waitFor(() -> market[0].childFM instanceof ConstituentFragment && market[0].childFM.getView() != null
                && List.of("AAPL", "KO", "MSFT").equals(rows(market[0].childFM.getView()))));
    }

    /** Taps a spinner and the option at position in the list its tap opened. */
    static void pick(View spinner, int position) throws Exception {
        spinner.performClick();
        java.lang.reflect.Field shown = spinner.getClass().getDeclaredField("popup");
        shown.setAccessible(true);
        ListView options = (ListView) ((PopupWindow) shown.get(spinner)).getContentView();
        options.performItemClick(null, position, position);
    }

    /** The items (codes) of a list's adapter, top down. */
    static List<Object> items(View root, int listId) {
        ListAdapter adapter = ((ListView) root.findViewById(listId)).getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    /** The codes the list's rows show, top down. */
    static List<String> rows(View root) {
        ListView list = (ListView) root.findViewById(root.findViewById(IdRes.listView) != null ? IdRes.listView : IdRes.constituent_list);
        List<String> codes = new ArrayList<>();
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            View code = row.findViewById(IdRes.stockCode);
            if (code instanceof TextView && ((TextView) code).getText().length() > 0) {
                codes.add(String.valueOf(((TextView) code).getText()));
            }
        }
        return codes;
    }

    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return app.login.LoggedInStart.waitFor(condition, 30000);
    }
}
