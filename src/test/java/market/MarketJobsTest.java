package market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.index.HotSectorListFragment;
import app.index.IndexFragment;
import app.quote.QuoteFragment2;
import app.res.IdRes;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.mq.basefragments.TabbedQuoteFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.QuoteServer;

/** HK market page (menu 80), logged out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class MarketJobsTest {

    /**
     * Menu 80's first tab (local indexes) lists the HK indexes the quote server holds, each with
     * its delayed last price and change, under the HK market state the server gives (here opened
     * after the US market page, menu 93).
     */
    @Test
    public void localIndexTabListsTheHkIndexes() throws Exception {
        MarketFragment market = openMarket(93);
        IndexFragment[] local = new IndexFragment[1];
        assertTrue(waitFor(() -> {
            for (Fragment f : market.getChildFragmentManager().getFragments()) {
                if (f instanceof IndexFragment && f.getView() != null && local[0] == null) {
                    local[0] = (IndexFragment) f;
                }
            }
            return local[0] != null;
        }));
        ListView list = local[0].getView().findViewById(IdRes.index_list);
        List<String> held = new ArrayList<>();
        for (JSONObject q : QuoteServer.quotes.values()) {
            if ("index".equals(q.optString("category")) && "HK".equals(q.optString("market"))) {
                held.add(q.getString("code"));
            }
        }
        assertTrue(waitFor(() -> list.getAdapter().getCount() == held.size()
                && text(list.getAdapter().getView(held.size() - 1, null, list), R.id.index_item_price).length() > 0));
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < held.size(); i++) {
            View row = rows.getView(i, null, list);
            JSONObject q = QuoteServer.quotes.get(held.get(i));
            assertEquals(held.get(i), text(row, R.id.index_item_code));
            assertEquals(0, new BigDecimal(q.getString("last")).compareTo(new BigDecimal(text(row, R.id.index_item_price).replace(",", ""))));
            BigDecimal change = new BigDecimal(q.getString("last")).subtract(new BigDecimal(q.getString("prevClose")));
            assertEquals(0, change.compareTo(new BigDecimal(text(row, R.id.index_item_change).replace(",", "").replace("+", ""))));
        }
        String state = String.valueOf(TabbedQuoteFragment.headerTextA.getText());
        assertTrue(state, List.of("收市", "開市前時段", "午休", "開市", "开市前时段", "开市", "Closed", "Pre-opening", "Lunch break", "Open").contains(state));
    }

    /**
     * The hot-sector tab lists the HK sectors the server holds (list 81, hottest first), each
     * header over its stocks with their delayed last prices; a tap on a stock opens its quote (menu 10).
     */
    @Test
    public void hotSectorTabListsEachSectorsStocks() throws Exception {
        MarketFragment market = openMarket();
        assertTrue(waitFor(() -> market.getView() != null));
        ((ViewGroup) ((ViewGroup) market.getView().findViewById(IdRes.tabStrip)).getChildAt(0)).getChildAt(3).performClick();
        List<String> expected = expectedSectorRows();
        HotSectorListFragment[] hot = new HotSectorListFragment[1];
        assertTrue(waitFor(() -> {
            for (Fragment f : market.getChildFragmentManager().getFragments()) {
                if (f instanceof HotSectorListFragment && f.getView() != null) hot[0] = (HotSectorListFragment) f;
            }
            return hot[0] != null && expected.equals(sectorRows(hot[0].getView()));
        }));
        ListView list = hot[0].getView().findViewById(IdRes.pinned_list);
        list.getAdapter().getView(expected.indexOf("00700 386.2"), null, list).performClick();
        assertTrue(waitFor(() -> ModuleManager.getFragment(10) instanceof app.quote.QuoteFragment && "00700".equals(QuoteFragment2.currentCode)));
    }

    /**
     * In the navigation menu, a tap on Market's "China Indexes" opens menu 80 on the China index
     * tab (its list shows CSI.000001); with the page shown, a tap on "Global Indexes" turns it to that tab.
     */
    @Test
    public void navigationMenuItemOpensItsTab() throws Exception {
        AppStateHelper.isLogin = false;
        AccountState.reset();
        com.talrotia.android.iq.MainActivity main = AppStart.toMain();
        tapNavigationItem(main, R.string.menu80SecondItem);
        assertTrue(waitFor(() -> ModuleManager.curMenuId == 80 && ModuleManager.getFragment(80).getView() != null));
        MarketFragment market = (MarketFragment) ModuleManager.getFragment(80);
        assertTrue("China tab", waitFor(() -> market.viewPager.getCurrentItem() == 1
                && HkSectorJobsTest.indexPrice(market, "CSI.000001").length() > 0));
        assertSame(market.childFragments.get(1), market.childFM);
        tapNavigationItem(main, R.string.menu80ThirdItem);
        assertEquals(2, market.viewPager.getCurrentItem());
        assertSame(market.childFragments.get(2), market.childFM);
    }

    /** Opens the navigation menu and taps the grid cell named by the string. */
    static void tapNavigationItem(android.app.Activity main, int name) throws Exception {
        main.findViewById(IdRes.menuToggleIcon).performClick();
        AppStart.idleFor(100);
        assertTrue(main.getString(name), tap(com.talrotia.library.mq.MenuNavigation.navigationPop.getContentView(), main.getString(name)));
        AppStart.idleFor(200);
    }

    /** Taps the cell reading text in a grid under view; false where no cell does. */
    static boolean tap(View view, String text) {
        for (int i = 0; view instanceof GridView && i < ((GridView) view).getCount(); i++) {
            View cell = ((GridView) view).getAdapter().getView(i, null, (ViewGroup) view);
            if (text.contentEquals(((TextView) cell).getText())) return cell.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The server's HK sectors, hottest first, each name over its stocks' codes and last prices, as sectorRows reads them. */
    static List<String> expectedSectorRows() throws Exception {
        List<String> expected = new ArrayList<>();
        for (String sector : new String[] {"HS03", "HS02", "HS01"}) { // mean % change: +0.91, -0.22, -0.87
            expected.add(QuoteServer.hkSectors.getString(sector));
            for (JSONObject q : QuoteServer.quotes.values()) {
                if (sector.equals(q.optString("sector"))) expected.add(q.getString("code") + " " + q.getString("last").replaceAll("0+$", ""));
            }
        }
        return expected;
    }

    /** The pinned list's rows as PinnedStockAdapter draws them: a sector's name, or a stock's code and price. */
    static List<String> sectorRows(View root) {
        ListView list = root.findViewById(IdRes.pinned_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView header = row.findViewById(IdRes.headerTitle);
            rows.add(header != null ? String.valueOf(header.getText())
                    : text(row, IdRes.idCode) + " " + text(row, IdRes.idPrice).replaceAll("0+$", ""));
        }
        return rows;
    }

    static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    /** A logged-out start, on menu 80 (the market module), after the menus given, each shown first. */
    static MarketFragment openMarket(int... menusBefore) throws Exception {
        AppStateHelper.isLogin = false;
        AccountState.reset();
        AppStart.toMain();
        for (int menu : menusBefore) {
            ModuleManager.changeMainMenu(menu);
            assertTrue("menu " + menu, waitFor(() -> ModuleManager.getFragment(menu).getView() != null));
        }
        ModuleManager.changeMainMenu(80);
        return (MarketFragment) ModuleManager.getFragment(80);
    }

    static boolean waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        return app.login.LoggedInStart.waitFor(condition);
    }
}
