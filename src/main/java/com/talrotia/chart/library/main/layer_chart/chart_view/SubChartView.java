package com.talrotia.chart.library.main.layer_chart.chart_view;

import android.content.Context;
import android.util.AttributeSet;

import app.chart.option.TiOptionBase;
import app.indicator.data.TiData;
import app.indicator.line.TiLine;
import com.talrotia.chart.library.main.layer_chart.layers.VerticalGridLineLayer;
import com.talrotia.chart.library.main.layer_chart.layers.YAxisLayer;
import com.talrotia.chart.library.main.layer_chart.layers.ti.BaseTiLayer;
import series.BaseLineRenderer;

/**
 * A sub chart under the main chart: one indicator (MACD, RSI, KDJ, ...) on a value axis of its own,
 * over the same grid and visible range as the main chart.
 */
public class SubChartView extends BaseChartView {

    private final YAxisLayer yAxisLayer;
    private BaseTiLayer tiLayer;

    public SubChartView(Context context) {
        this(context, null);
    }

    public SubChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addLayer(new VerticalGridLineLayer(context));
        yAxisLayer = new YAxisLayer(context);
        yAxisLayer.setNumberFormat("0.00", false);
        yAxisLayer.setUseKBMFormat(true);
        addLayer(yAxisLayer);
    }

    /** The indicator this sub chart draws; one no layer draws leaves it empty. */
    public void setTiOption(TiOptionBase option) {
        if (tiLayer != null) {
            removeLayer(tiLayer);
        }
        tiLayer = createTiLayer(getContext(), option);
        if (tiLayer != null) {
            addLayer(tiLayer);
        }
        updateMappers();
    }

    @Override
    protected double[] valueRange(int first, int last) {
        if (tiLayer == null) {
            return null;
        }
        TiData data = ((BaseLineRenderer) tiLayer.getDrawer()).getData();
        double low = Double.NaN;
        double high = Double.NaN;
        for (TiLine line : data.getValues()) {
            if (line == null) {
                continue;
            }
            for (int i = first; i <= last && i < line.getPoints().size(); i++) {
                double v = line.getPoints().get(i).getValue();
                if (Double.isNaN(v) || Double.isInfinite(v)) {
                    continue;
                }
                low = Double.isNaN(low) ? v : Math.min(low, v);
                high = Double.isNaN(high) ? v : Math.max(high, v);
            }
        }
        if (Double.isNaN(low)) {
            return null;
        }
        if (high == low) {
            high = low + 1;
        }
        return new double[]{low, high};
    }
}
