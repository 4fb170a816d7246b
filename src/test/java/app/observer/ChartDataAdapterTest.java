package app.observer;

import static org.junit.Assert.assertEquals;

import app.chart.data.ChartDataContainer;
import app.chart.data.ChartDataSet;
import app.chart.option.SmaOption;
import app.chart.option.states.SMAState;
import app.indicator.key.SmaLine1Key;

import chart.ChartPeriod;
import chart.ChartPeriod2;

import com.talrotia.chart.library.main.layer_chart.layers.ti.SimpleMovingAverageTiLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sma.SmaRenderer;

/** New chart data reaches each registered layer, and a layer registers once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until MyApplication is in the build
public class ChartDataAdapterTest {

    @Test
    public void chartDataReachesRegisteredLayersOnce() {
        ChartDataSet bars = new ChartDataSet();
        for (int i = 0; i < 4; i++) {
            long t = 60_000L * (i + 1);
            bars.putValue(t, t, 10.0 + i, 10.0 + i, 10.0 + i, 10.0 + i, 100L);
        }
        ChartDataContainer container = new ChartDataContainer("HSIS.HSI", ChartPeriod.MIN_5, ChartPeriod2.HK);
        container.putData(ChartDataContainer.CHART_DATA_SET_DEFAULT, bars);

        SimpleMovingAverageTiLayer layer = new SimpleMovingAverageTiLayer(RuntimeEnvironment.getApplication());
        SMAState state = SMAState.create(true);
        state.setMa1(2);
        layer.setTiOption(new SmaOption(state));

        ChartDataAdapter adapter = new ChartDataAdapter();
        adapter.addObserver(layer);
        adapter.addObserver(layer);
        assertEquals(1, adapter.getListeners().size());

        adapter.setChartData(container, true, true);
        double last = ((SmaRenderer) layer.getDrawer()).getData().getLine(SmaLine1Key.INSTANCE)
                .getPoints().get(3).getValue();
        assertEquals(12.5, last, 1e-9);
    }
}
