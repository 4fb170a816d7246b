package app.alarm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.TabPagerStrip;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.login.LoggedInStart;
import app.order.OrderInfo;
import app.res.IdRes;
import stubs.server.MarketInfoServer;

/** Price alerts (menu 95, logged-in set). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class AlertJobsTest {

    @After
    public void logOut() {
        app.login.LoggedInStart.asGuest();
    }

    /**
     * After login, menu 95's first tab lists the user's triggered alerts: the alert server triggers
     * an alert when its price in the server's data reaches it (0700 at 380.4 reaches "at or above 380";
     * 0005 at 68.6 does not reach "at or below 60"), and another user's triggered alert is not listed.
     * The set alerts are deleted and modified from the monitor tab's expanded view.
     */
    @Test
    public void alertMenuListsMyTriggeredAlerts() throws Exception {
        MainActivity main = LoggedInStart.startAndLogin("demo2", "Passw0rd2");
        MarketInfoServer.alerts.clear();
        MarketInfoServer.setAlert(AppStateHelper.userId, "", "0700", "36", "380");
        MarketInfoServer.setAlert(AppStateHelper.userId, "", "0005", "38", "60");
        MarketInfoServer.setAlert(AppStateHelper.userId, "", "0005", "36", "100");
        MarketInfoServer.setAlert("someone-else", "", "0001", "36", "40");
        ModuleManager.changeMainMenu(ModuleManager.PRICE_ALERT);
        SectionedQuoteAdapter[] adapter = new SectionedQuoteAdapter[1];
        assertTrue("no alerts listed", LoggedInStart.waitFor(() -> {
            PinnedQuoteFragment f = LoggedInStart.find(main.getSupportFragmentManager(), PinnedQuoteFragment.class);
            ListView list = f == null || f.getView() == null ? null : f.getView().findViewById(IdRes.pinned_list);
            adapter[0] = list != null && list.getAdapter() instanceof SectionedQuoteAdapter ? (SectionedQuoteAdapter) list.getAdapter() : null;
            if (adapter[0] == null) return false;
            int n = 0;
            for (int s = 0; s < adapter[0].getSectionCount(); s++) n += adapter[0].getCountForSection(s);
            return n > 0;
        }));
        int n = 0;
        for (int s = 0; s < adapter[0].getSectionCount(); s++) n += adapter[0].getCountForSection(s);
        assertEquals(1, n);
        // The triggered alert's row shows its day in the date column and its time of day in the time column.
        View row = adapter[0].getItemView(0, 0, null, null);
        assertTrue(((TextView) row.findViewById(IdRes.date_text)).getText().toString().matches("\\d\\d/\\d\\d"));
        assertTrue(((TextView) row.findViewById(IdRes.time_text)).getText().toString().matches("\\d\\d:\\d\\d"));
        // The lists' pager lies inside the window with a height, and the selected tab's title reads on the page.
        TabbedChartFragment tabs = LoggedInStart.find(main.getSupportFragmentManager(), TabbedChartFragment.class);
        View pager = tabs.getView().findViewById(IdRes.view_pager);
        int[] at = new int[2];
        assertTrue("alert lists outside the window", LoggedInStart.waitFor(() -> {
            pager.getLocationInWindow(at);
            return pager.getHeight() > 0 && at[1] >= 0 && at[1] + pager.getHeight() <= main.getWindow().getDecorView().getHeight();
        }));
        TabPagerStrip strip = tabs.getView().findViewById(IdRes.tab_strip);
        TextView selected = (TextView) ((ViewGroup) strip.getChildAt(0)).getChildAt(strip.getCurrentItem());
        TypedValue page = new TypedValue();
        main.getTheme().resolveAttribute(android.R.attr.windowBackground, page, true);
        assertTrue("selected tab unreadable", ColorUtils.calculateContrast(selected.getCurrentTextColor(), page.data) >= 3);

        // Managing the set alerts: the monitor tab's expanded view lists them; a row's delete removes its alert on the
        // server and from the list, a tap on a row opens the alert keypad on that alert and its confirm saves the new value.
        tabs.changeMenu(1);
        tabs.getView().findViewById(IdRes.expand_button).performClick();
        ListView manage = tabs.chartFragment.getView().findViewById(IdRes.list_view);
        assertTrue(LoggedInStart.waitFor(() -> manage.getAdapter().getCount() == 2));
        String deleted = ((OrderInfo) manage.getAdapter().getItem(0)).getAlertId();
        manage.getAdapter().getView(0, null, manage).findViewById(IdRes.iv_delete).performClick();
        assertTrue(LoggedInStart.waitFor(() -> !MarketInfoServer.alerts.containsKey(deleted) && manage.getAdapter().getCount() == 1));
        OrderInfo kept = (OrderInfo) manage.getAdapter().getItem(0);
        manage.performItemClick(manage.getAdapter().getView(0, null, manage), 0, 0);
        PopupWindow keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(keypad.isShowing());
        ((EditText) keypad.getContentView().findViewById(IdRes.modify_price)).setText("55");
        keypad.getContentView().findViewById(IdRes.btn_order).performClick();
        // the keypad keeps three decimals
        assertTrue(LoggedInStart.waitFor(() -> "55.000".equals(MarketInfoServer.alerts.get(kept.getAlertId()).value)));
    }
}
