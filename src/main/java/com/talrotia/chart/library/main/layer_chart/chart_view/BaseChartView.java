package com.talrotia.chart.library.main.layer_chart.chart_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.chart.option.BollingerBandsTiOption;
import app.chart.option.DmiTiOption;
import app.chart.option.EmaTiOption;
import app.chart.option.KdjTiOption;
import app.chart.option.MacdTiOption;
import app.chart.option.ObvTiOption;
import app.chart.option.ParabolicSarOption;
import app.chart.option.RocTiOption;
import app.chart.option.RsiTiOption;
import app.chart.option.SmaOption;
import app.chart.option.TiOption;
import app.chart3.ChartMapper;
import app.chart3.FilledChartStyle;
import app.chart3.StandardChartStyle;
import app.indicator.Observer2;
import app.observer.ChartDataAdapter;
import app.observer.ChartLayoutManager;
import app.observer.ChartTouchAdapter;
import com.talrotia.chart.library.main.layer_chart.layers.DrawerLayer;
import com.talrotia.chart.library.main.layer_chart.layers.ti.BaseTiLayer;
import com.talrotia.chart.library.main.layer_chart.layers.ti.BollingerBandsTiLayer;
import com.talrotia.chart.library.main.layer_chart.layers.ti.DirectionalMovementTiLayer;
import com.talrotia.chart.library.main.layer_chart.layers.ti.ExponentialMovingAverageTiLayer;
import com.talrotia.chart.library.main.layer_chart.layers.ti.KDJTiLayer;
import com.talrotia.chart.library.main.layer_chart.layers.ti.MACDTiLayer;
import com.talrotia.chart.library.main.layer_chart.layers.ti.OnBalanceVolumeTiLayer;
import com.talrotia.chart.library.main.layer_chart.layers.ti.ParabolicSarTiLayer;
import com.talrotia.chart.library.main.layer_chart.layers.ti.RateOfChangeTiLayer;
import com.talrotia.chart.library.main.layer_chart.layers.ti.RelativeStrengthIndexTiLayer;
import com.talrotia.chart.library.main.layer_chart.layers.ti.SimpleMovingAverageTiLayer;
import contract.DataUpdater;
import datasource.ChartDataSource;
import model.ChartLayoutConfig;
import series.BaseLineRenderer;

/**
 * What the main and sub chart views share: a stack of layers drawn on one index (x) axis and one
 * value (y) axis, the data adapter that feeds them, the touch adapter whose visible range they show,
 * and the layout manager's theme.
 */
abstract class BaseChartView extends FrameLayout implements DataUpdater, Observer2, ChartTouchAdapter.RangeListener {

    protected final ChartMapper mappers = new ChartMapper(new StandardChartStyle(), new FilledChartStyle());
    protected final List<DrawerLayer> layers = new ArrayList<>();
    protected ChartDataAdapter dataAdapter;
    protected ChartTouchAdapter touchAdapter;
    protected ChartLayoutManager layoutManager;
    protected ChartLayoutConfig layoutConfig = new ChartLayoutConfig.Builder().build();
    protected double startX = -1;
    protected double endX = 50;
    /** The width kept at the right for the value labels. */
    protected final float axisWidth;

    /** A new default range after new data: shared through the touch adapter when there is one. */
    private final DataUpdater.Callback dataRangeCallback = new DataUpdater.Callback() {
        @Override
        public void onRangeChanged(double start, double end) {
            if (touchAdapter != null) {
                touchAdapter.setRange(start, end);
            } else {
                BaseChartView.this.onRangeChanged(start, end);
            }
        }
    };

    BaseChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        axisWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
    }

    protected void addLayer(DrawerLayer layer) {
        addView(layer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layers.add(layer);
        layer.setMappers(mappers);
        if (layer instanceof BaseTiLayer && layoutManager != null) {
            ((BaseLineRenderer) layer.getDrawer()).setTheme(layoutManager.getTheme());
        }
        if (dataAdapter != null && layer instanceof DataUpdater) {
            ((DataUpdater) layer).updateData(dataAdapter.getDataSource(), dataRangeCallback);
        }
    }

    protected void removeLayer(DrawerLayer layer) {
        removeView(layer);
        layers.remove(layer);
    }

    public void setChartDataAdapter(ChartDataAdapter adapter) {
        if (dataAdapter != null) {
            dataAdapter.removeObserver(this);
        }
        dataAdapter = adapter;
        adapter.addObserver(this);
        updateData(adapter.getDataSource(), null);
    }

    public void setChartTouchAdapter(ChartTouchAdapter adapter) {
        if (touchAdapter != null) {
            touchAdapter.removeRangeListener(this);
        }
        touchAdapter = adapter;
        adapter.addRangeListener(this);
    }

    public void setChartLayoutManager(ChartLayoutManager manager) {
        layoutManager = manager;
        for (DrawerLayer layer : layers) {
            if (layer instanceof BaseTiLayer) {
                ((BaseLineRenderer) layer.getDrawer()).setTheme(manager.getTheme());
            }
        }
        invalidateLayers();
    }

    public void setChartLayoutConfig(ChartLayoutConfig config) {
        layoutConfig = config;
        updateMappers();
    }

    /** The data changed: every layer takes it, then the value axis is fitted again. */
    @Override
    public void updateData(ChartDataSource data, DataUpdater.Callback callback) {
        for (DrawerLayer layer : new ArrayList<>(layers)) {
            if (layer instanceof DataUpdater) {
                ((DataUpdater) layer).updateData(data, dataRangeCallback);
            }
        }
        updateMappers();
    }

    /** The visible index range (from the touch adapter or the data). */
    @Override
    public void onRangeChanged(double start, double end) {
        startX = start;
        endX = end;
        updateMappers();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMappers();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchAdapter != null) {
            return touchAdapter.onTouchEvent(event, mappers.getXMapper());
        }
        return super.onTouchEvent(event);
    }

    /** The lowest and highest value shown in the visible range, or null when there is none. */
    protected abstract double[] valueRange(int first, int last);

    /** The bottom pixel of the value area. */
    protected float valueBottom() {
        return getHeight() - getPaddingBottom();
    }

    /** Sets both axes for the visible range and the view's size, and redraws the layers. */
    protected void updateMappers() {
        float left = getPaddingLeft();
        float right = Math.max(left + 1, getWidth() - getPaddingRight() - axisWidth);
        mappers.getXMapper().setXRange(startX, endX);
        mappers.getXMapper().setYRange(left, right);
        double[] range = valueRange((int) Math.max(0, Math.ceil(startX)), (int) Math.floor(endX));
        if (range != null) {
            double pad = (range[1] - range[0]) * 0.05;
            mappers.getYMapper().setXRange(range[0] - pad, range[1] + pad);
        }
        float top = getPaddingTop();
        mappers.getYMapper().setYRange(top, Math.max(top + 1, valueBottom()));
        for (DrawerLayer layer : layers) {
            layer.setMappers(mappers);
        }
        postInvalidate();
    }

    protected void invalidateLayers() {
        for (DrawerLayer layer : layers) {
            layer.invalidateLayer();
        }
        postInvalidate();
    }

    /** The layer that draws an indicator option, or null for one no layer draws. */
    static BaseTiLayer createTiLayer(Context context, TiOption option) {
        BaseTiLayer layer;
        if (option instanceof SmaOption) {
            layer = new SimpleMovingAverageTiLayer(context);
        } else if (option instanceof EmaTiOption) {
            layer = new ExponentialMovingAverageTiLayer(context);
        } else if (option instanceof BollingerBandsTiOption) {
            layer = new BollingerBandsTiLayer(context);
        } else if (option instanceof ParabolicSarOption) {
            layer = new ParabolicSarTiLayer(context);
        } else if (option instanceof MacdTiOption) {
            layer = new MACDTiLayer(context);
        } else if (option instanceof RsiTiOption) {
            layer = new RelativeStrengthIndexTiLayer(context);
        } else if (option instanceof KdjTiOption) {
            layer = new KDJTiLayer(context);
        } else if (option instanceof DmiTiOption) {
            layer = new DirectionalMovementTiLayer(context);
        } else if (option instanceof ObvTiOption) {
            layer = new OnBalanceVolumeTiLayer(context);
        } else if (option instanceof RocTiOption) {
            layer = new RateOfChangeTiLayer(context);
        } else {
            return null;
        }
        layer.setTiOption(option);
        return layer;
    }
}
