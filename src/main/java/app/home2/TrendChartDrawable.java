/*
 * Plots an intraday value series as a filled trend line over a trading-session time axis, with a
 * dashed grid, a frame and an optional horizontal marker at a given value. setRange turns session
 * open, break and close times into a tick calculator, grid positions and the horizontal index
 * range. setDataSet only flags new data, which the next draw converts into time indices and
 * values. Each draw recomputes the plot geometry if the bounds changed, fits the vertical range to
 * the values and the mark, then draws grid, trend band and marker in that order.
 */
package app.home2;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import app.chartdata.CompInfoData;
import app.futures.ui.IntervalDataCache;
import market.PriceDepthItem;
import app.res.AttrRes;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.StringUtil;

import indicator.settings.ChartUtils;

import java.util.ArrayList;
import java.util.List;

public class TrendChartDrawable extends Drawable {
    private PriceDepthItem range;
    /**
     * Horizontal positions as time indices, one per data point, rebuilt by loadLabels from the
     * data set's time strings.
     */
    private List labels;
    private List points;
    private int textColor = Color.LTGRAY;
    private int axisColor = Color.GRAY;

    private Paint gridPaint;
    private Paint linePaint;
    private Paint fillPaint;
    private Paint dashPaint;
    private Paint markerPaint;
    /**
     * NaN means no marker line is drawn.
     */
    private double markValue = Double.NaN;

    public ChartUtils.ChartAxis xAxis;
    /**
     * Maps a time index to a horizontal pixel: setRange gives it 0 to the total tick count, and
     * drawChart maps that onto the plot's left to right.
     */
    public ChartUtils.ValueRange yScale;
    /**
     * Vertical value scale for the single plot row, refitted to the data on every draw.
     */
    public ChartUtils.ValueRange[] yScales;

    private GradientDrawable fillDrawable;

    private int padding = 10;

    double[] tmpRange = new double[4];

    private ChartUtils.TickCalculator tickCalc;
    private List gridLevels;
    private boolean dataChanged;
    private CompInfoData dataSet;

    public TrendChartDrawable() {
        xAxis = new ChartUtils.ChartAxis(1);
        xAxis.setRowCount(1);
        yScale = new ChartUtils.ValueRange();
        yScales = new ChartUtils.ValueRange[1];
        yScales[0] = new ChartUtils.ValueRange();

        // The attribute order sets the indexes read below: 0 grid and text, 1 dash and frame, 2
        // line, 3 marker, 4 fill.
        TypedArray theme = AppStateHelper.hostActivity.obtainStyledAttributes(new int[] {
                AttrRes.chartGridColor, AttrRes.chartDashColor, AttrRes.chartLineColor, AttrRes.chartMarkerColor,
                AttrRes.chartAreaColor});
        textColor = theme.getColor(0, Color.WHITE);
        axisColor = textColor;
        gridPaint = ChartUtils.createPaint(textColor, false);
        linePaint = ChartUtils.createStrokePaint(theme.getColor(2, Color.WHITE), true, null, false);
        linePaint.setStrokeWidth(4);
        dashPaint = ChartUtils.createStrokePaint(theme.getColor(1, Color.WHITE), false, new DashPathEffect(new float[] {5, 2}, 1), false);
        dashPaint.setStrokeWidth(3);

        markerPaint = ChartUtils.createStrokePaint(theme.getColor(3, Color.WHITE), true, null, false);
        markerPaint.setStrokeWidth(4);

        int[] gradColors = new int[2];
        gradColors[0] = theme.getColor(4, Color.WHITE);
        // Both gradient stops get the same colour, so the fill is uniform; it is drawn at alpha
        // 100 of 255.
        gradColors[1] = theme.getColor(4, Color.WHITE);

        fillDrawable = ChartUtils.createGradient(gradColors);
        fillDrawable.setAlpha(100);

        fillPaint = ChartUtils.createStrokePaint(theme.getColor(1, Color.WHITE), false, null, false);
        fillPaint.setStrokeWidth(3);
        tickCalc = new ChartUtils.TickCalculator();

        // Must run after tickCalc, xAxis and yScale exist, since it configures them with the
        // default sessions.
        setRange(null);
        labels = new ArrayList(75);
        theme.recycle();
    }

    public void setMark(String strMark) {
        markValue = Double.NaN;
        if (!TextUtils.isEmpty(strMark)) {
            // Thousands separators are stripped first, so "1,234.5" parses as 1234.5.
            if (strMark.contains(",")) {
                strMark = strMark.replace(",", "");
            }
            // Text with "|" counts only when "|" plus the part after the first "|" equals
            // zeroDpSuffix; the part before it is then parsed, otherwise the mark stays NaN.
            if (strMark.contains("|")) {
                String offset = "|" + strMark.split("\\|", -1)[1];
                if (AppStateHelper.zeroDpSuffix.equals(offset)) {
                    markValue = StringUtil.toDouble(strMark.split("\\|")[0]);
                }
            } else if (!strMark.equals("")) {
                markValue = StringUtil.toDouble(strMark);
            } else {
                markValue = 0;
            }
        }
    }

    public CompInfoData getDataSet() {
        return dataSet;
    }

    private void drawSeries(Canvas chart, int[] win) {
        // Nothing is drawn here. It takes the min and max of the points in the window, widens them
        // to include the mark, pads the result and stores it as the vertical scale.
        double[] valueRange = ChartUtils.computeValueRange(win[0], win[1], points, null);
        if (!Double.isNaN(markValue)) {
            ChartUtils.includeValue(valueRange, markValue);
        }

        if (ChartUtils.isValidRange(valueRange)) {
            // Widen the range by 10% of its span on each side
            double span = valueRange[1] - valueRange[0];
            // Values 10 to 20 give span 10, a new minimum of 9 and a maximum of 9 + 12 = 21, the
            // old maximum plus 10%.
            valueRange[0] = valueRange[0] - 0.1 * span;
            valueRange[1] = valueRange[0] + span * 1.2;
        }
        yScales[0].setRange(valueRange[0], valueRange[1]);
    }

    private void drawGrid(Canvas chart) {
        xAxis.getBottom(0);
        for(int i = 0 ; i < xAxis.getRowCount(); i++) {
            chart.drawRect(xAxis.getLeft(i), xAxis.getTop(i), xAxis.getRight(i), xAxis.getBottom(i), fillPaint);
        }

        // vertical
        for (int i = 0; i < gridLevels.size(); i++) {
            int level = (Integer) gridLevels.get(i);
            // Each level is multiplied by 100 and turned into a time index; yScale makes that an x
            // pixel, so each level draws a vertical dashed line across the plot height.
            float horLineY = yScale.toPixel(tickCalc.toIndex(level * 100));

            for(int j = 0 ; j < xAxis.getRowCount(); j++) {
                chart.drawLine(horLineY, xAxis.getTop(j),
                        horLineY, xAxis.getBottom(j), dashPaint);
            }
        }

        // horizontal
        float colSpace = (xAxis.getBottom(0) - xAxis.getTop(0)) / 3f;

        for (int i = 0; i < 2; i++) {
            chart.drawLine(xAxis.getLeft(0), xAxis.getTop(0) + colSpace * (i + 1),
                    xAxis.getRight(0), xAxis.getTop(0) + colSpace * (i + 1), dashPaint);
        }
    }

    private void drawMarker(Canvas chart) {
        if (!Double.isNaN(markValue)) {
            // Uses the vertical scale fitted in drawSeries, so it must follow that call in the
            // same pass.
            float markYPos = yScales[0].toPixel(markValue);
            chart.drawLine(xAxis.getLeft(0), markYPos,
                    xAxis.getRight(0), markYPos, markerPaint);
        }
    }

    private void drawBand(Canvas chart, int[] win) {
        if (points != null) {
            int bottomY = xAxis.getBottom(0);
            // The fill is sized to the plot frame, and bottomY is handed to drawTrendLine as the
            // bottom edge.
            fillDrawable.setBounds(xAxis.getLeft(0), xAxis.getTop(0), xAxis.getRight(0), xAxis.getBottom(0));
            ChartUtils.drawTrendLine(chart, yScale, labels, yScales[0], points,
                    win, linePaint, fillDrawable, bottomY);
        }
    }

    boolean boundsChanged;
    Rect bounds;
    protected void drawChart(Canvas chart) {
        // Geometry is recomputed only after setBounds reported a different rectangle; the copy
        // stored here is what the next setBounds compares against.
        if (boundsChanged) {
            bounds = copyBounds();
            xAxis.setRowCount(1);
            xAxis.setLeft(bounds.left + padding);
            xAxis.setRight(bounds.right - padding);

            // With padding 10 the top inset is 3, the bottom inset 12, and the left and right
            // insets 10 each.
            xAxis.setTop(0, (int) (bounds.top + padding / 3f));
            xAxis.setBottom(0, (int) (bounds.bottom - padding * 1.2f));


            float chartHeight = xAxis.getBottom(0) - xAxis.getTop(0);

            // Values keep a margin of one twentieth of the plot height at top and bottom; the
            // range starts at the bottom pixel, so larger values map to smaller y.
            yScales[0].setPixelRange(xAxis.getBottom(0) - chartHeight / 20,
                    xAxis.getTop(0) + chartHeight / 20);



            yScale.setPixelRange(xAxis.getLeft(0), xAxis.getRight(0));

        }
        if (bounds.width() <= 0 || bounds.height() <= 0)
            return;

        // New data is converted only at draw time, so several setDataSet calls before one draw
        // cost a single conversion.
        if (dataChanged) {
            loadLabels();
        }
        int[] win = new int[2];
        double[] minMax = yScale.getRange();

        // Without points the window extends one tick past the index range, so 0 to 330 becomes -1
        // to 331; with points it becomes 0 to size-1.
        win[0] = (int) (minMax[0] - 1);
        win[1] = (int) (minMax[1] + 1.5);

        if (points != null) {
            win[0] = 0;
            win[1] = points.size() - 1;
        }

        // Fitting uses the window clamped to the index range, while drawBand gets the unclamped
        // window. This call comes first because the band and the marker need the fitted vertical
        // scale.
        drawSeries(chart, new int[]{Math.max(win[0], (int)Math.round(minMax[0])), Math.min(win[1], (int)Math.round(minMax[1]))});
        drawGrid(chart);

        drawBand(chart, win);
        drawMarker(chart);

    }

    @Override
    public void draw(Canvas canvas) {
        drawChart(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Comparing against the copy from the last recompute means that setting identical bounds
        // again does not trigger another recompute.
        boundsChanged = !getBounds().equals(bounds);
    }


    public void setDataSet(CompInfoData dataSet) {
        this.dataSet = dataSet;
        dataChanged = true;
    }

    private void loadLabels() {
        labels.clear();
        points = null;
        if (dataSet != null && dataSet.getCount() > 0) {
            List dates = dataSet.getTimeList();
            int count = dataSet.getCount();
            for (int i = 0; i < count; i++) {
                String date = (String) dates.get(i);
                // The last four characters of each time string are read as a number in the same
                // form as the session times, so a string ending in 1030 gives toIndex(1030);
                // non-digits make parseInt throw.
                labels.add(tickCalc.toIndex(Integer.parseInt(date.substring(date.length() - 4))));
            }

            points = dataSet.getValueList();
        }
    }

    public double getMarkValue() {
        return markValue;
    }

    public void setRange(PriceDepthItem range) {
        this.range = range;
        int preStart, preEnd, midStart, midEnd;

        if (range != null) {
            preStart = IntervalDataCache.parseTime(range.getOpenTime());
            preEnd = IntervalDataCache.parseTime(range.getBreakStart());
            midStart = IntervalDataCache.parseTime(range.getBreakEnd());
            midEnd = IntervalDataCache.parseTime(range.getCloseTime());
        } else {
            // Without a range the default sessions are 930 to 1200 and 1300 to 1600.
            preStart = 930;
            preEnd = 1200;
            midStart = 1300;
            midEnd = 1600;
        }

        tickCalc.setSessions(5, preStart, preEnd, midStart, midEnd);

        // When the first session ends where the second starts, there is no break, and grid levels
        // come from a single span from open to close.
        if (preEnd == midStart) {
            gridLevels = ChartUtils.TickCalculator.buildGridLevels(
                    new int[][] {
                            {preStart, midEnd}
                    });
        } else {
            gridLevels = ChartUtils.TickCalculator.buildGridLevels(
                    new int[][] {
                            {preStart, preEnd},
                            {midStart, midEnd}
                    });
        }
        // The horizontal index range runs from 0 to the calculator's total tick count for the
        // sessions just set.
        yScale.setRange(0, tickCalc.getTotalCount());
    }
}
