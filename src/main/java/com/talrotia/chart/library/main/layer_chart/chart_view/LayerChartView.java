package com.talrotia.chart.library.main.layer_chart.chart_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.chart.data.ChartDataContainer;
import app.chart.data.ChartDataSet;
import app.chart.data.PricePoint;
import app.chart.data.SeriesWrapper;
import app.chart.option.TiOption;
import app.chart3.PaintFactory;
import chart.core.ChartShape;
import com.talrotia.chart.library.main.layer_chart.layers.PreviousCloseLayer;
import com.talrotia.chart.library.main.layer_chart.layers.ScrollingIndicatorLayer;
import com.talrotia.chart.library.main.layer_chart.layers.VerticalGridLineLayer;
import com.talrotia.chart.library.main.layer_chart.layers.XAxisLayer;
import com.talrotia.chart.library.main.layer_chart.layers.YAxisLayer;
import com.talrotia.chart.library.main.layer_chart.layers.data_layer.BarLayer;
import com.talrotia.chart.library.main.layer_chart.layers.ti.BaseTiLayer;
import app.observer.ChartLayoutManager;
import drawers.BarDrawer;
import indicator.IndicatorStyle;
import model.ChartLayoutConfig;

/**
 * The main price chart: the grid, the bars in the chosen shape, the previous close line, the
 * indicators drawn over the prices, the value and time axes and the scrolling indicator, one layer
 * each. The value axis fits the visible bars (and the previous close unless fitted to the data
 * alone); with a main chart ratio below 1 and volume on, the volume bars fill the strip below the
 * prices. The highest high and lowest low in view can be labelled.
 */
public class LayerChartView extends BaseChartView {

    private final VerticalGridLineLayer gridLayer;
    private final BarLayer barLayer;
    private final PreviousCloseLayer previousCloseLayer;
    private final YAxisLayer yAxisLayer;
    private final XAxisLayer xAxisLayer;
    private final ScrollingIndicatorLayer scrollingLayer;
    private final List<BaseTiLayer> tiLayers = new ArrayList<>();
    private final Paint labelPaint;
    private final Paint volumePaint = PaintFactory.createFillPaint(0, true);
    private boolean drawHighLowValues;
    private boolean fitToData = true;
    private boolean autoPrecision = true;
    private double minPriceStep = 0.001;
    private double changeValue = Double.NaN;
    private double prevClose = Double.NaN;
    private String decimalPattern = "0.000";
    private String autoPattern = "0.000";

    public LayerChartView(Context context) {
        this(context, null);
    }

    public LayerChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridLayer = new VerticalGridLineLayer(context);
        barLayer = new BarLayer(context);
        previousCloseLayer = new PreviousCloseLayer(context);
        yAxisLayer = new YAxisLayer(context);
        xAxisLayer = new XAxisLayer(context);
        scrollingLayer = new ScrollingIndicatorLayer(context);
        addLayer(gridLayer);
        addLayer(barLayer);
        addLayer(previousCloseLayer);
        addLayer(yAxisLayer);
        addLayer(xAxisLayer);
        addLayer(scrollingLayer);
        labelPaint = PaintFactory.createTextPaint(IndicatorStyle.of(null).getTextColor(), true,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        yAxisLayer.setNumberFormat(decimalPattern, false);
    }

    @Override
    public void setChartLayoutManager(ChartLayoutManager manager) {
        super.setChartLayoutManager(manager);
        IndicatorStyle palette = IndicatorStyle.of(manager.getTheme() == null ? null : manager.getTheme().getStyleName());
        ((BarDrawer) barLayer.getDrawer()).setPalette(palette);
        labelPaint.setColor(palette.getTextColor());
    }

    @Override
    public void setChartLayoutConfig(ChartLayoutConfig config) {
        xAxisLayer.setVisibility(config.isShowTimeAxis() ? View.VISIBLE : View.GONE);
        super.setChartLayoutConfig(config);
    }

    public void setShape(ChartShape shape) {
        ((BarDrawer) barLayer.getDrawer()).setShape(shape);
        barLayer.invalidateLayer();
    }

    /** The indicators drawn over the prices; options no overlay layer draws are left out. */
    public void setTiOptions(List options) {
        for (BaseTiLayer layer : tiLayers) {
            removeLayer(layer);
        }
        tiLayers.clear();
        for (Object option : options) {
            BaseTiLayer layer = createTiLayer(getContext(), (TiOption) option);
            if (layer != null) {
                tiLayers.add(layer);
                addLayer(layer);
            }
        }
        updateMappers();
    }

    public void setDrawHighLowValues(boolean draw) {
        drawHighLowValues = draw;
        invalidate();
    }

    public void setDrawScrollingIndicator(boolean draw) {
        scrollingLayer.setDrawScrollingIndicator(draw);
    }

    /** The price change (spread) of the instrument: the value axis spans at least ten of them. */
    public void setChangeValue(Double change, boolean refresh) {
        changeValue = change == null ? Double.NaN : change;
        if (refresh) {
            updateMappers();
        }
    }

    /** The smallest price step: the value axis spans at least ten of them. */
    public void setMinPriceStep(double step, boolean refresh) {
        minPriceStep = step;
        if (refresh) {
            updateMappers();
        }
    }

    /** With auto precision the value labels take their decimals from the prices shown. */
    public void setAutoPrecision(boolean auto, boolean refresh) {
        autoPrecision = auto;
        if (refresh) {
            updateMappers();
        }
    }

    public void setDecimalPattern(String pattern, boolean refresh) {
        decimalPattern = pattern;
        yAxisLayer.setNumberFormat(pattern, refresh);
    }

    /** Same as setDecimalPattern. */
    public void setValueFormat(String pattern, boolean refresh) {
        setDecimalPattern(pattern, refresh);
    }

    public void setDecimalPlaces(int places, boolean refresh) {
        StringBuilder pattern = new StringBuilder(places > 0 ? "0." : "0");
        for (int i = 0; i < places; i++) {
            pattern.append('0');
        }
        setDecimalPattern(pattern.toString(), refresh);
    }

    /** True fits the value axis to the bars alone; false keeps the previous close in view too. */
    public void setFitToData(boolean fit, boolean refresh) {
        fitToData = fit;
        if (refresh) {
            updateMappers();
        }
    }

    public void setPrevClose(double value, boolean refresh) {
        prevClose = value;
        if (dataAdapter != null) {
            dataAdapter.getDataSource().setPreviousClose(value);
            if (refresh) {
                updateData(dataAdapter.getDataSource(), null);
            }
        }
    }

    private List<PricePoint> bars() {
        ChartDataContainer container = dataAdapter == null ? null : dataAdapter.getDataSource().getContainer();
        SeriesWrapper wrapper = container == null ? null : container.getDefaultData();
        ChartDataSet set = wrapper == null ? null : wrapper.getDataSet();
        List<PricePoint> bars = new ArrayList<>();
        if (set != null) {
            for (Object time : set.getTimeKeys()) {
                bars.add(set.getDataByTime((Long) time));
            }
        }
        return bars;
    }

    private boolean showsVolume() {
        return layoutConfig.isShowVolume() && layoutConfig.getMainChartRatio() < 1f;
    }

    @Override
    protected float valueBottom() {
        float bottom = super.valueBottom();
        return showsVolume() ? getPaddingTop() + (bottom - getPaddingTop()) * layoutConfig.getMainChartRatio() : bottom;
    }

    @Override
    protected double[] valueRange(int first, int last) {
        List<PricePoint> bars = bars();
        double low = Double.NaN;
        double high = Double.NaN;
        for (int i = first; i <= last && i < bars.size(); i++) {
            PricePoint p = bars.get(i);
            if (p == null || p.isEmpty()) {
                continue;
            }
            double pLow = Double.isNaN(p.getLow()) ? p.getClose() : p.getLow();
            double pHigh = Double.isNaN(p.getHigh()) ? p.getClose() : p.getHigh();
            low = Double.isNaN(low) ? pLow : Math.min(low, pLow);
            high = Double.isNaN(high) ? pHigh : Math.max(high, pHigh);
        }
        if (!fitToData && !Double.isNaN(prevClose)) {
            low = Double.isNaN(low) ? prevClose : Math.min(low, prevClose);
            high = Double.isNaN(high) ? prevClose : Math.max(high, prevClose);
        }
        if (Double.isNaN(low)) {
            return null;
        }
        double step = Double.isNaN(changeValue) || changeValue <= 0 ? minPriceStep : Math.max(minPriceStep, changeValue);
        if (high - low < step * 10) {
            double mid = (high + low) / 2;
            low = mid - step * 5;
            high = mid + step * 5;
        }
        if (autoPrecision) {
            String pattern = high < 1 ? "0.0000" : high < 100 ? "0.000" : high < 10000 ? "0.00" : "0";
            autoPattern = pattern;
            yAxisLayer.setNumberFormat(pattern, false);
        } else {
            yAxisLayer.setNumberFormat(decimalPattern, false);
        }
        return new double[]{low, high};
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        List<PricePoint> bars = bars();
        int first = (int) Math.max(0, Math.ceil(startX));
        int last = (int) Math.min(bars.size() - 1, Math.floor(endX));
        if (showsVolume()) {
            drawVolume(canvas, bars, first, last);
        }
        if (drawHighLowValues && first <= last) {
            int highIndex = -1;
            int lowIndex = -1;
            for (int i = first; i <= last; i++) {
                PricePoint p = bars.get(i);
                if (p == null || p.isEmpty() || Double.isNaN(p.getHigh()) || Double.isNaN(p.getLow())) {
                    continue;
                }
                if (highIndex < 0 || p.getHigh() > bars.get(highIndex).getHigh()) {
                    highIndex = i;
                }
                if (lowIndex < 0 || p.getLow() < bars.get(lowIndex).getLow()) {
                    lowIndex = i;
                }
            }
            if (highIndex >= 0) {
                DecimalFormat format = new DecimalFormat(autoPrecision ? autoPattern : decimalPattern);
                drawLabel(canvas, highIndex, bars.get(highIndex).getHigh(), format, -labelPaint.descent());
                drawLabel(canvas, lowIndex, bars.get(lowIndex).getLow(), format, -labelPaint.ascent());
            }
        }
    }

    private void drawLabel(Canvas canvas, int index, double value, DecimalFormat format, float dy) {
        String text = "\u2190 " + format.format(value);
        float x = mappers.getXMapper().valueToPixel(index);
        float width = labelPaint.measureText(text);
        if (x + width > getWidth() - axisWidth) {
            text = format.format(value) + " \u2192";
            x -= labelPaint.measureText(text);
        }
        canvas.drawText(text, x, mappers.getYMapper().valueToPixel(value) + dy, labelPaint);
    }

    /** Volume bars in the strip under the prices, scaled to the largest volume in view. */
    private void drawVolume(Canvas canvas, List<PricePoint> bars, int first, int last) {
        long max = 0;
        for (int i = first; i <= last; i++) {
            if (bars.get(i) != null) {
                max = Math.max(max, bars.get(i).getVolume());
            }
        }
        if (max <= 0) {
            return;
        }
        IndicatorStyle palette = ((BarDrawer) barLayer.getDrawer()).getPalette();
        float top = valueBottom() + labelPaint.getTextSize();
        float bottom = getHeight() - getPaddingBottom() - (layoutConfig.isShowTimeAxis() ? labelPaint.getTextSize() : 0);
        float half = Math.max(1f, (mappers.getXMapper().valueToPixel(1) - mappers.getXMapper().valueToPixel(0)) * 0.4f);
        for (int i = first; i <= last; i++) {
            PricePoint p = bars.get(i);
            if (p == null || p.getVolume() <= 0) {
                continue;
            }
            float x = mappers.getXMapper().valueToPixel(i);
            float y = bottom - (bottom - top) * p.getVolume() / max;
            volumePaint.setColor(p.isEmpty() || Double.isNaN(p.getOpen()) || p.getClose() >= p.getOpen()
                    ? palette.getVolumeUp() : palette.getVolumeDown());
            canvas.drawRect(x - half, y, x + half, bottom, volumePaint);
        }
    }
}
