package app.futures.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.res.IdRes;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.QuoteServer;

/** Futures (menu 60), logged out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class FuturesJobsTest {

    /**
     * Menu 60 lists the HSI futures contracts, each day contract beside its night contract
     * with their last prices; the 15-minute interval tab then shows the first contract's 15-minute
     * intervals of the day (the night series' nearest month), the latest ending at its last price.
     */
    @Test
    public void menu60ListsTheContractsAndTheirIntervals() throws Exception {
        AppStart.toMain();
        // as the menu's "Futures Premium" (item 3 of 4) opens it: an item past the two tabs shows the list
        ModuleManager.changeMainMenuByChild(60, 3);
        waitFor(() -> ModuleManager.getFragment(60).getView() != null);
        View page = ModuleManager.getFragment(60).getView();
        ListView list = (ListView) page.findViewById(IdRes.list_view);
        // Row 0 holds the two side panels, then one row a contract month.
        waitFor(() -> list.getAdapter().getCount() == 3);
        ListAdapter rows = list.getAdapter();
        String[] months = {"2612", "2701"};
        for (int i = 0; i < months.length; i++) {
            ViewGroup row = (ViewGroup) rows.getView(i + 1, null, list);
            JSONObject day = QuoteServer.quotes.get("HSI." + months[i]);
            JSONObject night = QuoteServer.quotes.get("HS1." + months[i]);
            assertTrue(cell(row, 0), cell(row, 0).startsWith(months[i] + "  " + day.getString("last") + "  "));
            assertTrue(cell(row, 1), cell(row, 1).startsWith(months[i] + "  " + night.getString("last") + "  "));
        }

        // The symbols come in name order (HS1 before HSI), each with its nearest month first.
        ListView intervals = openIntervalTab(page);
        assertEquals("HS1(Dec)", String.valueOf(((TextView) page.findViewById(IdRes.interval_title)).getText()));
        assertEquals(last("HS1.2612"), latestLast(intervals));
    }

    /**
     * On the interval tab, the title opens the contract picker; HSI and Jan picked and
     * confirmed, the table shows that contract's intervals.
     */
    @Test
    public void theContractPickerSwitchesTheIntervalTable() throws Exception {
        AppStart.toMain();
        ModuleManager.changeMainMenu(60);
        waitFor(() -> ModuleManager.getFragment(60).getView() != null);
        View page = ModuleManager.getFragment(60).getView();
        ListView intervals = openIntervalTab(page);
        TextView title = (TextView) page.findViewById(IdRes.interval_title);
        title.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ListView groups = (ListView) picker.findViewById(IdRes.picker_group_list);
        ListView months = (ListView) picker.findViewById(IdRes.picker_item_list);
        groups.performItemClick(null, 1, 1);
        months.performItemClick(null, 1, 1);
        picker.findViewById(IdRes.picker_confirm).performClick();
        assertFalse(picker.isShowing());
        assertEquals("HSI(Jan)", String.valueOf(title.getText()));
        waitFor(() -> intervals.getAdapter().getCount() > 2 && last("HSI.2701").equals(latestLast(intervals)));
    }

    /** Taps the 15-minute interval tab; the table once its rows came. */
    private static ListView openIntervalTab(View page) throws Exception {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(IdRes.tab_pager_strip)).getChildAt(0);
        assertEquals(page.getContext().getString(R.string.interval_15min), String.valueOf(((TextView) tabs.getChildAt(1)).getText()));
        tabs.getChildAt(1).performClick();
        ListView intervals = (ListView) page.findViewById(IdRes.interval_list);
        // Two header rows (previous and current quote), then the intervals, latest first.
        waitFor(() -> intervals.getAdapter().getCount() > 2);
        return intervals;
    }

    /** The last price of the latest interval row. */
    private static String latestLast(ListView intervals) {
        View latest = intervals.getAdapter().getView(2, null, intervals);
        return String.valueOf(((TextView) latest.findViewById(IdRes.interval_last)).getText());
    }

    /** A contract's last price as the table shows it (whole points, grouped). */
    private static String last(String code) {
        try {
            return String.format("%,d", Long.parseLong(QuoteServer.quotes.get(code).getString("last")));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String cell(ViewGroup row, int i) {
        return String.valueOf(((TextView) row.getChildAt(i)).getText());
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline && !done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
