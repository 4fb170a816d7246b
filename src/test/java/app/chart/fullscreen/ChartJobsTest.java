package app.chart.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.lifecycle.ViewModelProvider;

import app.chart.data.ChartDataContainer;
import app.chart.data.ChartDataSet;
import app.chart4.ChartViewModel;
import app.quote.QuoteFragment;
import app.res.IdRes;

import com.talrotia.android.iq.AppStart;
import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.TestMyApplication;
import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppStateHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.QuoteServer;

/** P6 full-screen chart (ChartActivity / FullChartFragment), logged out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class ChartJobsTest {

    /**
     * J54: on the quote page (menu 10) a code typed on the keypad, then the phone turned to
     * landscape: the rotate listener opens ChartActivity for that code, whose FullChartFragment
     * loads the reference lists and the 5-minute bars from the chart servlet; the last bar closes
     * at the instrument's last price.
     */
    @Test
    public void turningThePhoneOnAQuoteOpensItsChart() throws Exception {
        MainActivity main = AppStart.toMain();
        ModuleManager.changeMainMenu(10);
        idleFor(1000);
        QuoteFragment quote = (QuoteFragment) ModuleManager.getFragment(10);
        quote.getView().findViewById(IdRes.search).performClick();
        idleFor(200);
        for (String key : new String[]{"7", "0", "0", "OK"}) {
            assertTrue(key, press((ViewGroup) quote.keyboard.getContentView(), key));
        }
        idleFor(500);
        AppStateHelper.getOrientationListener().onOrientationChanged(90);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("no activity started on rotation", next);
        assertEquals("700", next.getStringExtra("code"));
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, next).setup().get();
        FullChartFragment fragment = (FullChartFragment) chart.getSupportFragmentManager().findFragmentById(IdRes.chartContainer);
        ChartViewModel model = new ViewModelProvider(fragment).get(ChartViewModel.class);
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline && model.getChartDataLiveData().getValue() == null) {
            idleFor(20);
        }
        ChartDataContainer data = model.getChartDataLiveData().getValue();
        assertNotNull("no chart data", data);
        ChartDataSet bars = data.getDefaultData().getDataSet();
        JSONObject tencent = QuoteServer.quotes.get("00700");
        assertTrue(bars.size() > 1);
        assertEquals(Double.parseDouble(tencent.getString("last")), bars.getLatestData().getClose(), 1e-9);
        assertEquals(Double.parseDouble(tencent.getString("open")), bars.getDataAt(0).getOpen(), 1e-9);
    }

    static void idleFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Taps the keypad key with this label. */
    static boolean press(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
                v.performClick();
                return true;
            }
            if (v instanceof ViewGroup && press((ViewGroup) v, label)) {
                return true;
            }
        }
        return false;
    }
}
