package com.talrotia.chart.library.main.layer_chart.layers.data_layer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import app.chart.data.ChartDataContainer;
import app.chart.data.ChartDataSet;

import chart.ChartPeriod;
import chart.ChartPeriod2;

import contract.DataUpdater;
import datasource.ChartDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A new data set shows its last 50 bars. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until MyApplication is in the build
public class BarLayerTest {

    @Test
    public void newDataShowsTheLastFiftyBarsOnce() {
        ChartDataSet bars = new ChartDataSet();
        for (int i = 0; i < 120; i++) {
            long t = 60_000L * (i + 1);
            bars.putValue(t, t, 10.0, 11.0, 9.0, 10.5, 100L);
        }
        ChartDataContainer container = new ChartDataContainer("SH.600000", ChartPeriod.MIN_5, ChartPeriod2.HK);
        container.putData(ChartDataContainer.CHART_DATA_SET_DEFAULT, bars);
        ChartDataSource source = new ChartDataSource();
        source.setContainer(container);
        final double[] range = new double[2];
        DataUpdater.Callback callback = new DataUpdater.Callback() {
            @Override
            public void onRangeChanged(double startX, double endX) {
                range[0] = startX;
                range[1] = endX;
            }
        };

        new BarLayer(RuntimeEnvironment.getApplication()).updateData(source, callback);

        assertArrayEquals(new double[]{69.5, 120.0}, range, 1e-9);
        assertFalse(source.isDirty());
    }
}
