package app.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import app.chart.data.ChartDataContainer;
import app.chart.data.ChartDataSet;
import app.login.LoggedInStart;
import app.observer.ChartDataAdapter;
import app.res.IdRes;

import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ModuleManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import market.Market;
import quote.core.CoreConnectionManager;
import stubs.server.QuoteServer;

/** P4 US streaming (J11), the chart part: a user with US streaming rights, logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class UsChartJobsTest {

    /**
     * J11: a US code typed on the quote page (menu 10) opens its quote panel, which subscribes the
     * code and the US market's trade status over the US core; the status loads the panel's
     * intraday chart, subscribed over the core, whose bars come from the chart servlet and reach
     * the chart view: they run from the instrument's open to its last price. Leaving the page
     * unsubscribes the chart.
     */
    @Test
    public void usQuotePanelDrawsTheCoreChart() throws Exception {
        QuoteServer.rights.getJSONObject("demo2").put("11093", new JSONArray());
        LoggedInStart.startAndLogin("demo2", "Passw0rd2");
        assertTrue(LoggedInStart.waitFor(() -> {
            ModuleManager.changeMainMenu(10);
            return ModuleManager.getFragment(10) instanceof QuoteFragment && ModuleManager.getFragment(10).getView() != null;
        }));
        QuoteFragment quote = (QuoteFragment) ModuleManager.getFragment(10);
        quote.getView().findViewById(IdRes.search).performClick();
        AppStart.idleFor(200);
        for (String key : "U S . K O OK".split(" ")) {
            assertTrue(key, AppStart.press((ViewGroup) quote.keyboard.getContentView(), key));
        }
        QuotePanelFragment[] panel = new QuotePanelFragment[1];
        boolean drawn = LoggedInStart.waitFor(() -> {
            panel[0] = LoggedInStart.find(quote.getChildFragmentManager(), QuotePanelFragment.class);
            return bars(panel[0]) != null;
        });
        assertTrue("no chart bars on " + panel[0], drawn);
        ChartDataSet bars = bars(panel[0]);
        JSONObject ko = QuoteServer.quotes.get("US.KO");
        assertTrue(bars.size() > 1);
        assertEquals(Double.parseDouble(ko.getString("last")), bars.getLatestData().getClose(), 1e-9);
        assertEquals(Double.parseDouble(ko.getString("open")), bars.getDataAt(0).getOpen(), 1e-9);

        ModuleManager.changeMainMenu(0);
        assertTrue("chart still subscribed", LoggedInStart.waitFor(() -> CoreConnectionManager.getInstance()
                .getOrCreateCore().dataCore.findSession(Market.US_CORE).chartController.subscriptions.isEmpty()));
    }

    /** The bars the panel's chart view was given, or null. */
    private static ChartDataSet bars(QuotePanelFragment panel) {
        if (panel == null || panel.getView() == null) {
            return null;
        }
        Object view = panel.getView().findViewById(IdRes.chart_view);
        try {
            Field adapter = view.getClass().getSuperclass().getDeclaredField("dataAdapter");
            adapter.setAccessible(true);
            ChartDataContainer data = ((ChartDataAdapter) adapter.get(view)).getDataSource().getContainer();
            return data == null || data.getDefaultData() == null ? null : data.getDefaultData().getDataSet();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
