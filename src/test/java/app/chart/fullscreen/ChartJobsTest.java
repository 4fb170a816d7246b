package app.chart.fullscreen;

import static com.talrotia.android.iq.AppStart.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.chart.data.ChartDataContainer;
import app.chart.data.ChartDataSet;
import app.chart.data.PricePoint;
import app.chart.option.TiOptionBase;
import app.chart4.ChartViewModel;
import app.chart4.TiOptionStorage;
import app.quote5.QuoteUpdater;
import app.res.IdRes;

import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.chart.library.main.layer_chart.chart_view.SubChartView;
import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.util.AppStateHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import chart.ChartPeriod;
import chart.ChartPeriod2;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubs.server.QuoteServer;

/** Full-screen chart (ChartActivity / FullChartFragment), logged out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class ChartJobsTest {

    /**
     * On the quote page (menu 10) a code typed on the keypad, then the phone turned to
     * landscape: the rotate listener opens ChartActivity for that code, whose FullChartFragment
     * loads the reference lists and the 5-minute bars from the chart servlet; the bars run from
     * the instrument's open to its last price.
     */
    @Test
    public void turningThePhoneOnAQuoteOpensItsChart() throws Exception {
        FullChartFragment chart = chartFromQuotePage("700");
        ChartDataSet bars = loadedBars(chart);
        JSONObject tencent = QuoteServer.quotes.get("00700");
        assertTrue(bars.size() > 1);
        assertEquals(Double.parseDouble(tencent.getString("last")), bars.getLatestData().getClose(), 1e-9);
        assertEquals(Double.parseDouble(tencent.getString("open")), bars.getDataAt(0).getOpen(), 1e-9);
    }

    /**
     * The indicator button opens the indicator popup; tapping MACD in the sub-chart list and
     * closing adds a MACD sub chart under the price chart and keeps the choice in TI_OPTION.
     */
    @Test
    public void pickingMacdAddsItsSubChart() throws Exception {
        FullChartFragment chart = chartFromQuotePage("700");
        loadedBars(chart);
        // RSI (and VOL) are on from the start (TiChartConfig's defaults), so a tap on RSI turns it off.
        assertTrue("no RSI sub chart at start", subChartShown(chart, "RSI"));
        chart.getView().findViewById(IdRes.btn_indicator).performClick();
        idleFor(200);
        PopupWindow popup = (PopupWindow) field(chart, "settingsPopup");
        assertTrue(popup.isShowing());
        assertTrue(clickText(popup.getContentView(), "MACD"));
        assertTrue(clickText(popup.getContentView(), "Close"));
        idleFor(200);
        assertFalse(popup.isShowing());
        assertTrue("no MACD sub chart", subChartShown(chart, "MACD"));
        Context context = chart.requireContext();
        assertTrue(TiOptionStorage.SubChartStorage.getSubSelectedTiList(context).contains("MACD"));
    }

    /**
     * The chart's code button opens the symbol search; 5 and OK on its keypad switch the
     * chart to HSBC (00005), whose bars end at its last price. When the chart's view goes, the
     * popup's search thread ends with it.
     */
    @Test
    public void aCodeTypedInTheChartSearchSwitchesTheChart() throws Exception {
        FullChartFragment chart = chartFromQuotePage("700");
        ChartViewModel model = loadedModel(chart);
        loadedBars(chart);
        chart.getView().findViewById(IdRes.codeName).performClick();
        idleFor(200);
        PopupWindow popup = (PopupWindow) field(chart, "searchPopup");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(IdRes.key_5).performClick();
        popup.getContentView().findViewById(IdRes.key_enter).performClick();
        assertFalse(popup.isShowing());
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline && !"5".equals(codeOf(model))) {
            idleFor(20);
        }
        assertEquals("5", model.getSymbolLiveData().getValue());
        ChartDataSet bars = loadedBars(chart);
        assertEquals(Double.parseDouble(QuoteServer.quotes.get("00005").getString("last")), bars.getLatestData().getClose(), 1e-9);
        Thread search = (Thread) field(popup, "searchThread");
        assertTrue(search.isAlive());
        chart.getParentFragmentManager().beginTransaction().remove(chart).commitNow();
        search.join(5000);
        assertFalse("the search thread outlives the chart", search.isAlive());
    }

    /**
     * A streamed 5-minute entry that carries no price or volume yet (before the bar's next
     * trade) leaves the bar it falls in as it was.
     */
    @Test
    public void aStreamedEntryWithoutAPriceLeavesItsBar() throws Exception {
        ChartDataSet bars = new ChartDataSet();
        ChartDataContainer chart = new ChartDataContainer("00700", ChartPeriod.MIN_5, ChartPeriod2.HK);
        chart.putData(ChartDataContainer.CHART_DATA_SET_DEFAULT, bars);
        String times = "202501021000|202501021005";
        Map<String, Object> pushed = new HashMap<>();
        pushed.put("I5", Arrays.asList(Collections.singletonMap("00700", new String[]{"300.0", "100", "", "", times, ""}),
                Collections.singletonMap("00700", new String[]{"", "", "", "", times, ""})));
        QuoteUpdater.update(chart, ChartDataContainer.CHART_DATA_SET_DEFAULT, "00700", "I5", pushed, false);
        PricePoint bar = bars.getDataByTime(ChartPeriod.MIN_5.createFormat(ChartPeriod2.HK).parse("202501021000").getTime());
        assertEquals(300.0, bar.getLow(), 1e-9);
        assertEquals(300.0, bar.getClose(), 1e-9);
        assertEquals(100L, bar.getVolume());
    }

    /**
     * A chart started with loginState=true while the app still holds no login (a chart relaunched
     * after its process was ended) shows the connection warning the status channel posts.
     */
    @Test
    public void aChartStartedLoggedInShowsTheConnectionWarning() throws Exception {
        MainActivity main = AppStart.toMain();
        boolean firstRun = AppStateHelper.isFirstRun;
        Intent intent = new Intent(main, ChartActivity.class).putExtra("code", "700").putExtra("loginState", true);
        try {
            ChartActivity activity = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
            app.util.HashUtil.notifyNetworkChanged(2);
            idleFor(200);
            assertEquals(View.VISIBLE, activity.findViewById(IdRes.statusLayout).getVisibility());
        } finally {
            app.util.HashUtil.notifyNetworkChanged(0);
            idleFor(100);
            AppStateHelper.isLogin = false;
            AppStateHelper.isFirstRun = firstRun;
        }
    }

    // ------------------------------------------------------------------ path helpers

    /** Start, quote page (menu 10), the code on its keypad, then the phone turned: the chart opened. */
    private static FullChartFragment chartFromQuotePage(String code) throws Exception {
        MainActivity main = AppStart.toMain();
        app.login.LoggedInStart.typeOnQuotePage(code);
        idleFor(500);
        // A new process starts with these false; an earlier test's chart, never left, set them
        // (ChartActivity.exitChart clears them when the user leaves the chart).
        AppStateHelper.isLandscape = false;
        AppStateHelper.isCustomLayout = false;
        AppStateHelper.getOrientationListener().onOrientationChanged(90);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("no activity started on rotation", next);
        assertEquals(code, next.getStringExtra("code"));
        ChartActivity activity = Robolectric.buildActivity(ChartActivity.class, next).setup().get();
        return (FullChartFragment) activity.getSupportFragmentManager().findFragmentById(IdRes.chartContainer);
    }

    private static ChartViewModel loadedModel(FullChartFragment chart) {
        return new ViewModelProvider(chart).get(ChartViewModel.class);
    }

    /** The chart's bars once loaded (the current data of its view model). */
    private static ChartDataSet loadedBars(FullChartFragment chart) throws Exception {
        ChartViewModel model = loadedModel(chart);
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline && !loaded(model)) {
            idleFor(20);
        }
        assertTrue("no chart data for " + model.getSymbolLiveData().getValue(), loaded(model));
        return model.getChartDataLiveData().getValue().getDefaultData().getDataSet();
    }

    private static boolean loaded(ChartViewModel model) {
        ChartDataContainer data = model.getChartDataLiveData().getValue();
        return data != null && data.getCode().equals(model.getSymbolLiveData().getValue());
    }

    private static String codeOf(ChartViewModel model) {
        return model.getSymbolLiveData().getValue();
    }

    /** Taps the first text view showing this text. */
    static boolean subChartShown(FullChartFragment chart, String name) throws Exception {
        for (Map.Entry<?, ?> e : ((Map<?, ?>) field(chart, "subChartViews")).entrySet()) {
            if (name.equals(((TiOptionBase) e.getKey()).getName()) && e.getValue() instanceof SubChartView) return true;
        }
        return false;
    }

    static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
