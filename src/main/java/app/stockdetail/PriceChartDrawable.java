/*
 * Draws a bar chart of one price series against date labels, with a five-step value grid on the
 * left and a centered colored strip with a caption underneath. setData stores reversed copies of
 * the price and date lists and marks the data dirty; the next draw parses the prices into a series
 * and sets the horizontal scale. Each draw lays out the axes again only after setBounds has
 * reported a bounds change, then fits the vertical scale from zero to the series maximum, draws
 * grid and labels, and finally the bars. The state passed to the constructor picks the bar and
 * value-label color.
 */
package app.stockdetail;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.res.AttrRes;
import app.res.StringRes;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;

import indicator.settings.ChartUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PriceChartDrawable extends Drawable {
  /**
   * Raw price strings and date labels, kept in the reverse of the order given to setData; entry i
   * of each belongs to bar i.
   */
  private List prices = new ArrayList();
  private List times = new ArrayList();

  /**
   * Codes accepted by the constructor's state argument; each selects one theme color for the bars
   * and value labels.
   */
  private final int stateZero = 0;
  private final int stateOne = 1;
  private final int stateTwo = 2;
  private final int stateThree = 3;

  /**
   * Set by setData and cleared by drawChart once loadData has rebuilt the series from the raw
   * lists.
   */
  private boolean dataDirty;
  public ChartUtils.ChartAxis axis;
  Rect bounds;
  public ChartUtils.ValueRange xScale;
  /**
   * Only the first scale is used for drawing; both get the same pixel range in layoutAxes.
   */
  public ChartUtils.ValueRange[] yScales;

  /**
   * True when setBounds receives bounds that differ from the copy in bounds; while that copy is
   * null the comparison fails, so the first setBounds always triggers a layout.
   */
  boolean boundsChanged;
  private List[] values;
  private Paint gridPaint;
  private Paint labelPaint;
  private Paint footerPaint;
  private DecimalFormat valueFormat;
  private List indexes;

  double[] ranges = new double[6];
  private Paint axisPaint;
  private Paint accentPaint;
  private String labelText;
  private String hintText;

  public PriceChartDrawable(int state) {
    // The seven theme colors are read by position, so the indexes below must follow the order of
    // this attribute array; an attribute missing from the theme falls back to white.
    TypedArray array = AppStateHelper.hostActivity.obtainStyledAttributes(new int[]{
            AttrRes.Y0, AttrRes.V0, AttrRes.W0, AttrRes.b1,
            AttrRes.X0, AttrRes.Z0, AttrRes.a1
    });
    int axisTextColor = array.getColor(0, Color.WHITE);
    int upBlue = array.getColor(1, Color.WHITE);
    int downRed = array.getColor(2, Color.WHITE);
    int upRed = array.getColor(3, Color.WHITE);
    int accentColor = array.getColor(4, Color.WHITE);
    int footerTextColor = array.getColor(5, Color.WHITE);
    int gridColor = array.getColor(6, Color.WHITE);
    array.recycle();

    axis = new ChartUtils.ChartAxis(1);
    axis.setRowCount(1);
    xScale = new ChartUtils.ValueRange();
    yScales = new ChartUtils.ValueRange[2];
    yScales[0] = new ChartUtils.ValueRange();
    yScales[1] = new ChartUtils.ValueRange();

    values = new ArrayList[1];

    gridPaint = ChartUtils.createPaint(gridColor, false);

    // Text sizes are scaled by the device density and the app's density multiplier, the same two
    // factors used for the footer margins below.
    labelPaint = ChartUtils.createTextPaint(axisTextColor, true, 11.5f * AppStateHelper.getDensityScale() * AppStateHelper.densityMultiplier);
    footerPaint = ChartUtils.createTextPaint(footerTextColor, true, 14.0f * AppStateHelper.getDensityScale() * AppStateHelper.densityMultiplier);
    valueFormat = new DecimalFormat("0.000");

    indexes = new ArrayList(75);

    axisPaint = new Paint();
    axisPaint.setAntiAlias(true);
    axisPaint.setTextSize(11.5f * AppStateHelper.getDensityScale() * AppStateHelper.densityMultiplier);

    // Any state outside 0 to 3 leaves the paint at its default color.
    if (state == stateZero) {
      axisPaint.setColor(upBlue);
    } else if (state == stateTwo) {
      axisPaint.setColor(downRed);
    } else if (state == stateOne || state == stateThree) {
      axisPaint.setColor(upRed);
    }

    accentPaint = new Paint();
    accentPaint.setAntiAlias(true);
    accentPaint.setTextSize(11.5f * AppStateHelper.getDensityScale() * AppStateHelper.densityMultiplier);
    accentPaint.setColor(accentColor);

    labelText = AppStateHelper.getString(StringRes.G);
    hintText = AppStateHelper.getString(StringRes.s);
  }

  private void updateYScale(Canvas canvas, int[] range) {
    // Only the maximum over bars start to end is used; the axis always starts at zero so bar
    // heights stay proportional to their values.
    double[] minMax = ChartUtils.computeValueRange(range[0], range[1], values[0], null);
    yScales[0].setRange(0.0, minMax[1]);
  }

  private void drawGridAndLabels(Canvas canvas) {
    // Sample text for measuring date-label height; layoutAxes measures the same text, so the
    // labels land in the space it reserved.
    int labelHeight = ChartUtils.getTextHeight(labelPaint, "27/01");
    float labelBaseline = axis.getBottom(0) + labelHeight + 2;
    String indexText;

    // Date labels on every third bar
    for (int i = 0; i < times.size(); i++) {
      // Labels every third bar starting at index 0; x is clamped at zero so the first label is not
      // cut off at the left edge.
      if (i % 3 == 0) {
        indexText = (String) times.get(i);
        float labelX = xScale.toPixel(Integer.valueOf(i));
        canvas.drawText(indexText, Math.max(0, labelX - ChartUtils.getTextWidth(labelPaint, indexText) / 2), labelBaseline, labelPaint);
      }
    }

    int footerHeight = ChartUtils.getTextHeight(footerPaint, labelText);
    int footerTextWidth = ChartUtils.getTextWidth(footerPaint, labelText);
    float footerBaseline = labelBaseline + footerHeight + 3.3f * AppStateHelper.getDensityScale() * AppStateHelper.densityMultiplier;
    float footerStripWidth = 10 * AppStateHelper.getDensityScale() * AppStateHelper.densityMultiplier;
    float footerStripHeight = 4.0f * AppStateHelper.getDensityScale() * AppStateHelper.densityMultiplier;
    // Centers the strip, a gap of 10 density units and the caption as one block, though the
    // caption is drawn only 2 px after the strip.
    float footerStripLeft = bounds.left + (bounds.width() - footerTextWidth - footerStripWidth - 10 * AppStateHelper.getDensityScale() * AppStateHelper.densityMultiplier) / 2;
    canvas.drawRect(footerStripLeft, footerBaseline - footerStripHeight - 4.0f * AppStateHelper.getDensityScale() * AppStateHelper.densityMultiplier,
            footerStripLeft + footerStripWidth, footerBaseline - 3.0f * AppStateHelper.getDensityScale() * AppStateHelper.densityMultiplier, axisPaint);
    canvas.drawText(labelText, footerStripLeft + (footerStripWidth + 2), footerBaseline, footerPaint);

    float[] pixelRange = yScales[0].getPixelRange();
    double[] valueRange = yScales[0].getRange();
    // Splits plot height and value range into five equal steps, so six grid lines run from the
    // bottom of the scale to its top; for a 0 to 50 range each line adds 10.
    float rowGap = (pixelRange[0] - pixelRange[1]) / (float) 5;
    double valueGap = (valueRange[1] - valueRange[0]) / (double) 5;

    for (int i = 0; i < 6; i++) {
      float row = pixelRange[0] - i * rowGap;
      canvas.drawLine(axis.getLeft(0), row, axis.getRight(0), row, gridPaint);
      double value = i * valueGap;

      if (prices.size() > 0) {
        if (SettingHelper.checkLan(2)) {
          indexText = StringUtil.formatEnglishUnits(StringUtil.parsePrice(valueFormat.format(value)), 2);
        } else {
          indexText = StringUtil.formatChineseUnits(StringUtil.parsePrice(valueFormat.format(value)), 2);
        }
        // Values pass through the three-decimal format, are parsed back and shortened by the
        // English or Chinese unit formatter per SettingHelper.checkLan(2); the baseline is held at
        // or above the axis bottom so the lowest label stays inside the plot.
        canvas.drawText(indexText, axis.getLeft(0) - 5 - ChartUtils.getTextWidth(axisPaint, indexText),
                Math.min(axis.getBottom(0), row + labelHeight / 2), axisPaint);
      }
    }
  }

  private void drawBars(Canvas canvas, int[] range) {
    if (values[0] != null) {
      int axisBottom = axis.getBottom(0);
      for (int i = 0; i < values[0].size(); i++) {
        float x = xScale.toPixel(i);
        float ySize = yScales[0].toPixel((Number) values[0].get(i));
        // Each bar is 0.4 of the slot width minus one pixel: with slots 30 px apart, half is 0.2 ×
        // 29 = 5.8 px, giving an 11.6 px bar from its value down to the axis bottom.
        float halfBarSize = 0.2f * Math.max(0, xScale.toPixel(Integer.valueOf(1)) - xScale.toPixel(Integer.valueOf(0)) - 1);
        canvas.drawRect(x - halfBarSize, ySize, x + halfBarSize, axisBottom, axisPaint);
      }
    }
  }

  private void loadData() {
    indexes.clear();
    values[0] = null;
    // With no dates the scale falls back to 0 to 1 and the series stays null, so drawBars draws
    // nothing.
    xScale.setRange(0.0, 1.0);

    if (times != null && times.size() > 0) {
      // Keeps one empty slot on each side: 5 dates give a range of -1 to 5, placing bars at 0
      // through 4 clear of the edges.
      xScale.setRange(-1d, times.size());
      for (int i = 0; i < times.size(); i++) {
        indexes.add(i);
      }

      values[0] = new ArrayList();
      Double value;
      // The series length follows prices, not times, so the two lists are expected to be parallel.
      for (String pr : (List<String>) prices) {
        value = StringUtil.parsePrice(pr);
        values[0].add(value);
      }
    }
  }

  private void layoutAxes(Canvas canvas) {
    bounds = copyBounds();
    int labelHeight, footerHeight;
    axis.setRowCount(1);
    // Reserves room on the left for value labels as wide as "0000.000" plus 4 px, and on the right
    // the width of "0000".
    axis.setLeft(bounds.left + 4 + ChartUtils.getTextWidth(axisPaint, "0000.000"));
    axis.setRight(bounds.right - ChartUtils.getTextWidth(axisPaint, "0000"));
    axis.setTop(0, bounds.top + 4);

    labelHeight = ChartUtils.getTextHeight(labelPaint, "27/01");
    footerHeight = ChartUtils.getTextHeight(footerPaint, labelText);

    // Leaves space under the plot for one row of date labels and the footer line, each with a 10
    // px gap.
    axis.setBottom(0, bounds.bottom - labelHeight - 10 - (footerHeight + 10));
    int yRange = axis.getBottom(0) - axis.getTop(0);

    // Lowers the top by a twentieth of the plot height so the tallest bar stops short of the top
    // edge; a 200 px plot loses 10 px.
    yScales[0].setPixelRange(axis.getBottom(0), (axis.getTop(0) + yRange / 20.0f));
    yScales[1].setPixelRange(axis.getBottom(0), (axis.getTop(0) + yRange / 20.0f));
    xScale.setPixelRange(axis.getLeft(0), axis.getRight(0));
  }

  protected void drawChart(Canvas canvas) {
    int[] range = new int[2];
    if (boundsChanged) {
      layoutAxes(canvas);
    }
    if ((bounds.width() <= 0) || (bounds.height() <= 0)) {
      return;
    }

    if (dataDirty) {
      loadData();
      dataDirty = false;
    }

    double[] xRange = xScale.getRange();
    // Default index window one slot wider than the scale on each side; it is replaced by 0 to size
    // - 1 whenever a series exists.
    range[0] = (int) (xRange[0] - 1);
    range[1] = (int) (xRange[1] + 1.5);

    List closeSeries = values[0];
    if (closeSeries != null) {
      range[0] = 0;
      range[1] = closeSeries.size() - 1;
    }

    // With 5 prices the scale is -1 to 5, so start is max(0, -1) = 0 and end is min(4, 5) = 4,
    // covering every bar.
    int start = Math.max(range[0], (int) Math.round(xRange[0]));
    int end = Math.min(range[1], (int) Math.round(xRange[1]));

    // The y range must be set before the grid is drawn, because the grid reads its values and
    // pixels from the same scale.
    updateYScale(canvas, new int[]{start, end});

    drawGridAndLabels(canvas);
    drawBars(canvas, range);
  }

  @Override
  public void draw(Canvas canvas) {
    drawChart(canvas);
  }

  public void setData(List pr, List tm) {
    prices.clear();
    times.clear();
    prices.addAll(pr);
    times.addAll(tm);
    // Both lists are reversed together so prices and dates stay paired; the chart then runs in the
    // opposite order to the input.
    Collections.reverse(prices);
    Collections.reverse(times);
    dataDirty = true;
  }

  @Override
  public int getOpacity() {
    return PixelFormat.UNKNOWN;
  }

  @Override
  public void setAlpha(int i) {
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
  }

  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    super.setBounds(left, top, right, bottom);
    // Compares with the rectangle layoutAxes last copied, so bounds equal to that copy do not
    // force another layout.
    boundsChanged = !getBounds().equals(bounds);
  }
}
