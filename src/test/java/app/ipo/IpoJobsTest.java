package app.ipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.login.LoggedInStart.find;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import app.res.IdRes;

/** IPO module jobs (menu 90). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class IpoJobsTest {

    /** Waits up to 15 s for rows in the list (by id) of the shown fragment of the type; the list, or null. */
    private static ListView listWithRows(MainActivity main, Class<? extends Fragment> type, int listId) throws Exception {
        ListView[] list = new ListView[1];
        app.login.LoggedInStart.waitFor(() -> {
            Fragment f = find(main.getSupportFragmentManager(), type);
            if (f != null && f.getView() != null) {
                list[0] = f.getView().findViewById(listId);
            }
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0;
        });
        return list[0];
    }

    /**
     * Menu 90 opens the IPO module whose first tab lists the upcoming IPOs the server holds; its
     * listed tab lists the listed ones, each with its offer price range, under the server's remark.
     */
    @Test
    public void ipoMenuListsUpcomingIpos() throws Exception {
        app.login.LoggedInStart.asGuest();
        MainActivity main = AppStart.toMain();
        ModuleManager.changeMainMenu(ModuleManager.MARKET_CALENDAR);
        ListView list = listWithRows(main, IpoListingFragment.class, IdRes.list_view);
        assertTrue("no IPO rows", list != null && list.getAdapter().getCount() > 0);
        Map row = (Map) list.getAdapter().getItem(0);
        assertTrue(String.valueOf(row.get("code")).length() > 0);
        ChildMenuFragment module = find(main.getSupportFragmentManager(), ChildMenuFragment.class);
        assertEquals(ChildMenuFragment.class, module.getClass());

        ((androidx.viewpager.widget.ViewPager) module.getView().findViewById(IdRes.viewPager)).setCurrentItem(1);
        ListView listed = listWithRows(main, IpoListedFragment.class, IdRes.list_view);
        assertTrue("no listed IPO rows", listed != null && listed.getAdapter().getCount() == 2);
        Map first = (Map) listed.getAdapter().getItem(0);
        assertEquals("5.20-5.80", first.get("offerprice"));
        android.view.View shown = listed.getAdapter().getView(0, null, listed);
        assertEquals(first.get("code"), ((android.widget.TextView) shown.findViewById(IdRes.codeText)).getText().toString());
        String label = main.getString(com.ettrade.ssplus.android.ffgwm.R.string.remark_label);
        String header = ChildMenuFragment.headerTextB.getText().toString();
        assertTrue(header, header.startsWith(label) && header.length() > label.length());
    }

    /** A listed IPO sold at one offer price (no range) still draws its row in the listed tab's list. */
    @Test
    public void listedIpoAtOneOfferPriceDrawsItsRow() throws Exception {
        app.login.LoggedInStart.asGuest();
        MainActivity main = AppStart.toMain();
        java.util.HashMap<String, String> ipo = new java.util.HashMap<>();
        String[] fields = {"code", "2488", "nameeng", "Lantau Logistics", "namechi", "Lantau Logistics", "offerprice", "5.60",
                "listprice", "6.10", "nominal", "6.45", "openlistdate", "6.10", "listdate", "2026-01-02", "changepct", "8.93", "accchg", "15.18"};
        for (int i = 0; i < fields.length; i += 2) ipo.put(fields[i], fields[i + 1]);
        View row = new IpoMapAdapter(java.util.Collections.singletonList(ipo)).getView(0, null, new ListView(main));
        assertEquals("2488", ((TextView) row.findViewById(IdRes.codeText)).getText().toString());
    }

    /** The IPO module's spinner switches menu 90 from the IPOs to the dividend menu, which lists the market's dividend announcements. */
    @Test
    public void dividendMenuListsAnnouncements() throws Exception {
        app.login.LoggedInStart.asGuest();
        MainActivity main = AppStart.toMain();
        ModuleManager.changeMainMenu(ModuleManager.MARKET_CALENDAR);
        listWithRows(main, IpoListingFragment.class, IdRes.list_view);
        ChildMenuFragment module = find(main.getSupportFragmentManager(), ChildMenuFragment.class);
        module.getView().findViewById(IdRes.spinner).performClick();
        ListView items = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        View dividends = items.getAdapter().getView(1, null, items);
        assertEquals(main.getString(R.string.menu_dividend), ((TextView) dividends.findViewById(IdRes.itemText)).getText().toString());
        items.performItemClick(dividends, 1, 1);
        ListView list = listWithRows(main, DividendFragment.class, IdRes.dividend_list);
        assertTrue("no dividend rows", list != null && list.getAdapter().getCount() > 0);
    }

    /** The IPO module's calendar tab lists the server's IPO-calendar news (category _Z12_ only), latest date first. */
    @Test
    public void calendarTabListsIpoEvents() throws Exception {
        app.login.LoggedInStart.asGuest();
        MainActivity main = AppStart.toMain();
        ModuleManager.changeMainMenu(ModuleManager.MARKET_CALENDAR);
        ChildMenuFragment[] module = new ChildMenuFragment[1];
        assertTrue(app.login.LoggedInStart.waitFor(() -> {
            module[0] = find(main.getSupportFragmentManager(), ChildMenuFragment.class);
            return module[0] != null && module[0].getView() != null;
        }));
        ((androidx.viewpager.widget.ViewPager) module[0].getView().findViewById(IdRes.viewPager)).setCurrentItem(2);
        java.util.List<String> headlines = new java.util.ArrayList<>();
        assertTrue("no calendar rows", app.login.LoggedInStart.waitFor(() -> {
            IpoCalendarFragment f = find(module[0].getChildFragmentManager(), IpoCalendarFragment.class);
            if (f == null || f.getView() == null) return false;
            ListView list = f.getView().findViewById(IdRes.pinnedListView);
            if (!(list.getAdapter() instanceof app.adapters.PinnedIpoAdapter)) return false;
            headlines.clear();
            for (Object o : ((app.adapters.PinnedIpoAdapter) list.getAdapter()).itemList) {
                Map item = (Map) o;
                if (item.get("newsid") != null) headlines.add(String.valueOf(item.get("headline")));
            }
            return !headlines.isEmpty();
        }));
        assertEquals(2, headlines.size());
        assertTrue(headlines.get(0), headlines.get(0).contains("2479"));
    }

    /**
     * In the dividend menu's stock tab, tapping the code and typing 5 on the code keypad lists that
     * stock's dividends from the server (both of HSBC's, with their announcement dates and book-close range), under its name.
     */
    @Test
    public void stockDividendTabListsTypedStocksDividends() throws Exception {
        app.login.LoggedInStart.asGuest();
        MainActivity main = AppStart.toMain();
        ModuleManager.changeMainMenuByChild(ModuleManager.MARKET_CALENDAR, 1);
        ChildMenuFragment[] module = new ChildMenuFragment[1];
        assertTrue(app.login.LoggedInStart.waitFor(() -> {
            module[0] = find(main.getSupportFragmentManager(), ChildMenuFragment.class);
            return module[0] != null && module[0].getView() != null;
        }));
        ((androidx.viewpager.widget.ViewPager) module[0].getView().findViewById(IdRes.viewPager)).setCurrentItem(1);
        DividendFragment2[] tab = new DividendFragment2[1];
        assertTrue(app.login.LoggedInStart.waitFor(() -> {
            tab[0] = find(module[0].getChildFragmentManager(), DividendFragment2.class);
            return tab[0] != null && tab[0].getView() != null && tab[0].isVisible();
        }));
        tab[0].getView().findViewById(IdRes.code_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.PopupWindow keypad = shadowOf(main.getApplication()).getLatestPopupWindow();
        app.login.LoggedInStart.view(keypad.getContentView(), android.widget.Button.class, "5").performClick();
        app.login.LoggedInStart.view(keypad.getContentView(), android.widget.Button.class, "OK").performClick();
        ListView[] list = new ListView[1];
        assertTrue("no dividend history", app.login.LoggedInStart.waitFor(() -> {
            list[0] = tab[0].getView().findViewById(IdRes.list_view);
            return list[0].getAdapter().getCount() == 2 && "5".equals(tab[0].stockCode);
        }));
        Map first = (Map) list[0].getAdapter().getItem(0);
        assertEquals("Interim dividend USD 0.10", first.get("particulars"));
        assertTrue(String.valueOf(first.get("releasedate")).matches("\\d{4}-\\d{2}-\\d{2}"));
        android.view.View row = list[0].getAdapter().getView(0, null, list[0]);
        assertTrue(((android.widget.TextView) row.findViewById(IdRes.book_close_text)).getText().toString().matches("\\S+ - \\S+"));
        android.widget.TextView notice = tab[0].getView().findViewById(IdRes.notice_text);
        assertTrue(notice.getText().toString(), notice.getText().toString().contains("HSBC") || notice.getText().toString().contains("滙豐"));
    }
}
