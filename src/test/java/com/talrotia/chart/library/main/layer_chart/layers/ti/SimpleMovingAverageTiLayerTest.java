package com.talrotia.chart.library.main.layer_chart.layers.ti;

import static org.junit.Assert.assertEquals;

import app.chart.data.ChartDataContainer;
import app.chart.data.ChartDataSet;
import app.chart.option.SmaOption;
import app.chart.option.states.SMAState;
import app.indicator.key.SmaLine1Key;
import app.indicator.line.TiLine;

import chart.ChartPeriod;
import chart.ChartPeriod2;

import datasource.ChartDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sma.SmaRenderer;

/** An indicator layer draws the indicator of the chart's bars, and follows a tuned option. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until MyApplication is in the build
public class SimpleMovingAverageTiLayerTest {

    @Test
    public void layerComputesItsLineFromTheChartDataAndRecomputesOnANewOption() {
        ChartDataSet bars = new ChartDataSet();
        double[] closes = {10, 12, 14, 16, 18};
        for (int i = 0; i < closes.length; i++) {
            long t = 60_000L * (i + 1);
            bars.putValue(t, t, closes[i], closes[i], closes[i], closes[i], 100L);
        }
        ChartDataContainer container = new ChartDataContainer("HSIS.HSI", ChartPeriod.DAY, ChartPeriod2.HK);
        container.putData(ChartDataContainer.CHART_DATA_SET_DEFAULT, bars);
        ChartDataSource source = new ChartDataSource();
        source.setContainer(container);

        SimpleMovingAverageTiLayer layer = new SimpleMovingAverageTiLayer(RuntimeEnvironment.getApplication());
        SMAState state = SMAState.create(true);
        state.setMa1(2);
        layer.setTiOption(new SmaOption(state));
        layer.updateData(source, null);

        TiLine line = ((SmaRenderer) layer.getDrawer()).getData().getLine(SmaLine1Key.INSTANCE);
        assertEquals(17.0, line.getPoints().get(4).getValue(), 1e-9);

        SMAState wider = SMAState.create(true);
        wider.setMa1(4);
        layer.setTiOption(new SmaOption(wider));
        line = ((SmaRenderer) layer.getDrawer()).getData().getLine(SmaLine1Key.INSTANCE);
        assertEquals(15.0, line.getPoints().get(4).getValue(), 1e-9);
    }
}
