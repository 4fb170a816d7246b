package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.IdRes;

import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** P4 US market lists (menu 93), logged out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class MarketTabJobsTest {

    /**
     * J57 (partly): menu 93 opens the US market host with its exchange tabs, and the first tab's
     * stock list is laid out with its sort choice (top gainers by change %). The rows themselves
     * come from the US core's HTTP sort (SortServlet), which the local server does not answer yet.
     */
    @Test
    public void menu93ShowsTheExchangeTabsAndTheSortedList() throws Exception {
        AppStart.toMain();
        ModuleManager.changeMainMenu(93);
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        MarketTabFragment market = (MarketTabFragment) ModuleManager.getFragment(93);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) market.getView().findViewById(IdRes.tabStrip)).getChildAt(0);
        assertEquals("All", String.valueOf(((TextView) tabs.getChildAt(0)).getText()));
        assertEquals("NASDAQ", String.valueOf(((TextView) tabs.getChildAt(1)).getText()));
        assertEquals("NYSE", String.valueOf(((TextView) tabs.getChildAt(2)).getText()));
        View list = market.getView().findViewById(IdRes.listView);
        assertNotNull(list);
        assertEquals("Top Gainers", String.valueOf(((TextView) market.getView().findViewById(IdRes.sortOptionTxt)).getText()));
    }
}
