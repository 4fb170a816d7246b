package app.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.chart.data.ChartDataContainer;
import app.chart.data.ChartDataSet;
import app.chart.fullscreen.FullChartFragment;
import app.chart4.ChartViewModel;
import app.login.LoggedInStart;
import app.observer.ChartDataAdapter;
import app.quote3.QuoteDataCore;
import app.quote4.SessionController;
import app.res.IdRes;
import app.ui.AppBridge;

import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.external.utils.SettingHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import market.Market;
import quote.core.CoreConnectionManager;
import quote.core.UsCacheKeys;
import stubs.server.QuoteServer;

/** US streaming, the chart part: a user with US streaming rights, logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class UsChartJobsTest {

    /**
     * A US code typed on the quote page (menu 10) after an HK one, quotes refreshed every 3 s, has
     * its quote polled over the US core. A US code typed on the quote page opens its quote panel,
     * which subscribes the code and the US market's trade status over the US core; the status
     * loads the panel's intraday chart, subscribed over the core, whose bars come from the chart
     * servlet and reach the chart view: they run from the instrument's open to its last price.
     * Turned, the phone opens the code's full chart, loaded over the core the same way. Leaving the
     * page unsubscribes the chart. The panel's dividends: KO has none (no data); HSBC's panel
     * (00005) lists its two.
     */
    @Test
    public void usQuotePanelDrawsTheCoreChart() throws Exception {
        LoggedInStart.startAndLoginWithQuoteRight("11093");
        // refreshed every 3 s (the setting), KO typed after HSBC: the page's own poll of its quote stands
        SettingHelper.updateType = SettingHelper.THREE_SEC;
        TextView price = LoggedInStart.typeOnQuotePage("5").quoteFragment.getView().findViewById(IdRes.price);
        assertTrue("no HSBC price", LoggedInStart.waitFor(() -> price.getText().length() > 0));
        LoggedInStart.typeOnQuotePage("US.KO");
        assertTrue("no KO price", LoggedInStart.waitFor(() -> "59.470".equals(String.valueOf(price.getText()))));
        assertTrue("KO's quote not polled", polled(UsCacheKeys.usQuoteSingleKey));
        SettingHelper.updateType = SettingHelper.SS;
        QuoteFragment quote = LoggedInStart.typeOnQuotePage("US.KO");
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
        // the panel's dividends (dividend_url, asked by the name the panel gives the code): none for KO
        assertTrue("KO's dividends not answered", LoggedInStart.waitFor(() ->
                panel[0].getView().findViewById(IdRes.dividend_layout).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, panel[0].getView().findViewById(IdRes.no_data_text).getVisibility());

        // turning the phone opens the full chart of the code, whose bars come over the core too
        AppStateHelper.isLandscape = false;
        AppStateHelper.isCustomLayout = false;
        AppStateHelper.getOrientationListener().onOrientationChanged(90);
        Intent next = shadowOf(AppBridge.getCurrentActivity()).getNextStartedActivity();
        ChartActivity full = Robolectric.buildActivity(ChartActivity.class, next).setup().get();
        ChartViewModel model = new ViewModelProvider((FullChartFragment) full.getSupportFragmentManager()
                .findFragmentById(IdRes.chartContainer)).get(ChartViewModel.class);
        assertTrue("no full chart", LoggedInStart.waitFor(() -> model.getChartDataLiveData().getValue() != null
                && model.getChartDataLiveData().getValue().getDefaultData() != null));
        assertEquals(Double.parseDouble(ko.getString("last")),
                model.getChartDataLiveData().getValue().getDefaultData().getDataSet().getLatestData().getClose(), 1e-9);

        ModuleManager.changeMainMenu(0);
        assertTrue("panel chart still subscribed", LoggedInStart.waitFor(() -> !panelChartSubscribed()));

        // HSBC's panel (00005) lists its two dividends, newest announcement first
        QuoteFragment hsbc = LoggedInStart.typeOnQuotePage("5");
        ViewGroup[] dividends = new ViewGroup[1];
        assertTrue("no dividends listed", LoggedInStart.waitFor(() -> {
            QuotePanelFragment p = LoggedInStart.find(hsbc.getChildFragmentManager(), QuotePanelFragment.class);
            dividends[0] = p == null || p.getView() == null ? null : (ViewGroup) p.getView().findViewById(IdRes.dividend_layout);
            return dividends[0] != null && dividends[0].getVisibility() == View.VISIBLE && dividends[0].getChildCount() == 2;
        }));
        assertEquals("Interim dividend USD 0.10",
                ((TextView) dividends[0].getChildAt(0).findViewById(IdRes.particulars_text)).getText().toString());
        assertEquals("Fourth interim dividend USD 0.36",
                ((TextView) dividends[0].getChildAt(1).findViewById(IdRes.particulars_text)).getText().toString());
    }

    /** Whether a US session (core or pre-market, as the trade status chose) holds the panel's chart subscription. */
    private static boolean panelChartSubscribed() {
        for (Market market : new Market[] {Market.US_CORE, Market.US_PRE}) {
            SessionController session = CoreConnectionManager.getInstance().getOrCreateCore().dataCore.findSession(market);
            for (Object name : session == null ? java.util.List.of() : session.chartController.subscriptions.keySet()) {
                if (String.valueOf(name).startsWith(UsCacheKeys.usQuoteChartPrefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the US core polls a quote for the subscriber (its snapshot timer stands). */
    private static boolean polled(String subscriber) throws ReflectiveOperationException {
        Field timers = QuoteDataCore.class.getDeclaredField("autoSnapshotTimers");
        timers.setAccessible(true);
        return ((java.util.Map) timers.get(CoreConnectionManager.getInstance().getOrCreateCore())).get(subscriber) != null;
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
