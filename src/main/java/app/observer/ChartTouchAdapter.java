package app.observer;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.ArrayList;
import java.util.List;

import app.chart.data.ChartDataContainer;
import app.chart.data.ChartDataSet;
import app.chart.data.PricePoint;
import app.chart.data.SeriesWrapper;
import app.chart3.AxisScale;
import com.talrotia.chart.library.main.layer_chart.chart_view.ChartDataListener;

/**
 * The touch handling a chart screen's main and sub chart views share: the visible index range they
 * all show, moved by drags and pinches, and the bar under a long press (or a drag after it), which
 * the layout manager's listener is told of.
 */
public class ChartTouchAdapter {

    /** A chart view that shows the shared range. */
    public interface RangeListener {
        void onRangeChanged(double startX, double endX);
    }

    /** The fewest bars a pinch can zoom in to. */
    private static final double MIN_SPAN = 10;

    private final ChartDataAdapter dataAdapter;
    private final ChartLayoutManager layoutManager;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final List<RangeListener> listeners = new ArrayList<>();
    private double startX = -1;
    private double endX = 50;
    /** The index axis of the view being touched. */
    private AxisScale xMapper;
    private boolean tracking;

    public ChartTouchAdapter(Context context, ChartDataAdapter dataAdapter, ChartLayoutManager layoutManager) {
        this.dataAdapter = dataAdapter;
        this.layoutManager = layoutManager;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (tracking) {
                    notifyBar(e2.getX());
                } else {
                    double shift = indexSpan(dx);
                    setRange(startX + shift, endX + shift);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                tracking = true;
                notifyBar(e.getX());
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                double span = (endX - startX) / detector.getScaleFactor();
                span = Math.max(MIN_SPAN, Math.min(span, Math.max(MIN_SPAN, size() + 1)));
                // Zooms about the right edge, so the latest bars stay in view.
                setRange(endX - span, endX);
                return true;
            }
        });
    }

    /** Adds the view and shows it the current range. */
    public void addRangeListener(RangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        listener.onRangeChanged(startX, endX);
    }

    public void removeRangeListener(RangeListener listener) {
        listeners.remove(listener);
    }

    /** Shows the index range in every view, kept within the data (one slot of margin at each end). */
    public void setRange(double start, double end) {
        double span = end - start;
        double last = Math.max(size(), span - 1);
        if (end > last) {
            start -= end - last;
            end = last;
        }
        if (start < -1) {
            end += -1 - start;
            start = -1;
        }
        startX = start;
        endX = end;
        for (RangeListener listener : new ArrayList<>(listeners)) {
            listener.onRangeChanged(startX, endX);
        }
    }

    public double getStartX() {
        return startX;
    }

    public double getEndX() {
        return endX;
    }

    /** Handles a touch on a chart view whose index axis is xMapper. */
    public boolean onTouchEvent(MotionEvent event, AxisScale xMapper) {
        this.xMapper = xMapper;
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
        }
        return true;
    }

    /** The index distance a pixel distance stands for on the touched view. */
    private double indexSpan(float pixels) {
        if (xMapper == null) {
            return 0;
        }
        return xMapper.pixelToValue(pixels).doubleValue() - xMapper.pixelToValue(0).doubleValue();
    }

    private ChartDataSet dataSet() {
        ChartDataContainer container = dataAdapter.getDataSource().getContainer();
        SeriesWrapper wrapper = container == null ? null : container.getDefaultData();
        return wrapper == null ? null : wrapper.getDataSet();
    }

    private int size() {
        ChartDataSet set = dataSet();
        return set == null ? 0 : set.size();
    }

    /** Tells the layout manager's listener of the bar at the x pixel. */
    private void notifyBar(float x) {
        ChartDataListener listener = layoutManager == null ? null : layoutManager.getChartDataListener();
        ChartDataSet set = dataSet();
        ChartDataContainer container = dataAdapter.getDataSource().getContainer();
        if (listener == null || set == null || xMapper == null) {
            return;
        }
        int index = (int) Math.round(xMapper.pixelToValue(x).doubleValue());
        PricePoint point = set.getDataAt(Math.max(0, Math.min(index, set.size() - 1)));
        if (point != null) {
            listener.notifyData(container.getCode(), container.getInterval(), index, point,
                    container.getTimeZoneType());
        }
    }
}
