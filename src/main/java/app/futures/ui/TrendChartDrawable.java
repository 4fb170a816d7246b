/*
 * Draws a two-panel intraday comparison chart: the upper panel plots a primary and a secondary
 * value series against time, and the lower panel shows bars for their difference at each time
 * position. setRanges builds the session time axis, grid marks and comparison windows. setData
 * then maps the time strings onto that axis and computes the differences, so it must follow
 * setRanges. setLatestMode must come before both, because both read it. draw lays out the panels
 * only after setBounds reports a size change, sets the value scales, then paints the frame, grid
 * and series.
 */
package app.futures.ui;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.res.AttrRes;
import app.res.StringRes;
import com.talrotia.library.android.util.AppStateHelper;
import indicator.settings.ChartUtils;
import indicator.settings.ChartUtils.ChartAxis;
import indicator.settings.ChartUtils.TickCalculator;
import indicator.settings.ChartUtils.ValueRange;
import market.PriceDepthItem;
import app.chartdata.CompInfoData;

public class TrendChartDrawable extends Drawable {
	/**
	 * Maps time-axis positions (0 to the session count set in setRanges) onto x pixels; it is
	 * shared by both panels.
	 */
	public ValueRange timeScale;
	/**
	 * Element 0 scales the upper panel's values and element 1 the difference panel; both map onto
	 * inverted pixel ranges so that larger values sit higher.
	 */
	public ValueRange[] valueScales;

	/* app data */
	private PriceDepthItem primaryRange, secondaryRange;
	private String title;
	/**
	 * Whole-hour grid marks; they are multiplied by 100 to get HHmm times, and values of 24 or
	 * more stand for hours past midnight.
	 */
	private List<Integer> sessionMarks;
	private String latestValue;
	/**
	 * When set, the secondary series is replaced by a flat line at latestValue, and early-morning
	 * times are folded onto the previous day.
	 */
	private boolean latestMode = false;

	int upColor, downColor, textColor, gridColor;

	private DecimalFormat valueFormat;

	protected ChartAxis plotArea;
	private TickCalculator timeAxis;
	private Paint textPaint, gridPaint, axisPaint, primaryPaint, secondaryPaint, barPaint;

	/**
	 * changeIndices and diffValues are filled in step by setData, so element i of one belongs to
	 * element i of the other.
	 */
	private List<Integer> primaryTimes, secondaryTimes, changeIndices;
	private List<Double> primaryValues, secondaryValues, diffValues;

	/**
	 * Ranges of time positions (exclusive start, inclusive end) in which values are compared
	 */
	private int[][] validRanges;

	// plot and scale indices
	private final int firstIndex = 0, secondIndex = 1, thirdIndex = 2, fourthIndex = 2;

	/**
	 * Copy of the bounds used for the last layout; setBounds compares against it to decide whether
	 * draw must lay out again.
	 */
	Rect bounds;
	int gridLines = 2;
	boolean ready = false, boundsChanged;

	/**
	 * Relies on AppStateHelper.appContext for the title and, through initPaints, on
	 * AppStateHelper.hostActivity for theme colours.
	 */
	public TrendChartDrawable() {
		title = AppStateHelper.appContext.getResources().getString(StringRes.diffTitle);
		initPaints();
	}

	/**
	 * Uses the exclusive-start, inclusive-end rule of validRanges; with {0, 50}, x = 0 is rejected
	 * and x = 1 to 50 are accepted.
	 */
	private boolean inRange(int x) {
		if (validRanges != null) {
			for (int i = 0; i < validRanges.length; i++)
				if (x > validRanges[i][0] && x <= validRanges[i][1])
					return true;
		}
		return false;
	}

	/**
	 * Chooses a time (in format 800, 1230, 1550) from either value
	 *
	 * @param min
	 *            true to choose the higher value, false to choose the lower value
	 * @return The time, or -1 if either is invalid
	 */
	private int pickTime(String time1, String time2, boolean min) {
		// A result of -1 is treated as invalid and returned at once, so a merged range can carry
		// -1 into the time axis.
		int index1 = IntervalDataCache.parseTime(time1), index2 = IntervalDataCache.parseTime(time2);
		if (index1 == -1)
			return index1;
		if (index2 == -1)
			return index2;
		// With parsed values 930 and 900, min = false returns 900 and min = true returns 930.
		if (min)
			return index1 <= index2 ? index2 : index1;
		else
			return index1 >= index2 ? index2 : index1;
	}

	private void drawFrame(Canvas canvas) {
		// draw the frames
		canvas.drawRect(plotArea.getLeft(0), plotArea.getTop(0), plotArea.getRight(0), plotArea.getBottom(0), gridPaint);
		canvas.drawRect(plotArea.getLeft(1), plotArea.getTop(1), plotArea.getRight(1), plotArea.getBottom(1), gridPaint);
		// draw titles
		canvas.drawText(title, plotArea.getLeft(1), plotArea.getTop(1) - 2, textPaint);
	}

	/**
	 * The indexes arrays are the start and end list positions from computeAxisBounds that limit
	 * which points drawTrendLine uses.
	 */
	private void drawSeries(Canvas canvas, int[] primaryIndexes, int[] secondaryIndexes) {
		if (latestMode) {
			// The latest line is placed with the upper panel's value scale but spans the width
			// given for the second plot area.
			float latestY = valueScales[firstIndex].toPixel((Number) getLatestValue());
			canvas.drawLine(plotArea.getLeft(secondIndex), latestY, plotArea.getRight(secondIndex), latestY, secondaryPaint);
		} else if (secondaryTimes != null && secondaryValues != null) {
			ChartUtils.drawTrendLine(canvas, timeScale, secondaryTimes, valueScales[firstIndex], secondaryValues, secondaryIndexes, secondaryPaint, null, 0);
		}
		if (primaryTimes != null && primaryValues != null)
			ChartUtils.drawTrendLine(canvas, timeScale, primaryTimes, valueScales[firstIndex], primaryValues, primaryIndexes, primaryPaint, null, 0);
		// difference bars
		int centerY = (int) (plotArea.getBottom(secondIndex) - (plotArea.getBottom(secondIndex) - plotArea.getTop(secondIndex)) / 2f);
		int centerX, halfWidth = 0;
		Rect newRect;
		// Symmetric default so the axis labels still read -1, 0 and 1 when there are no
		// differences.
		double[] axisRange = { -1, 1 };
		int[] values;
		if (changeIndices != null && diffValues != null) {
			int cnt = changeIndices.size();
			// Passing the list makes computeAxisBounds return 0 to size - 1, clipped to the time
			// scale's range.
			values = computeAxisBounds(diffValues);
			axisRange = ChartUtils.computeValueRange(values[0], values[1], diffValues, null);
			if (axisRange == null) {
				axisRange = new double[] { -1, 1 };
			} else if (Double.isNaN(axisRange[0]) && Double.isNaN(axisRange[1])) {
				axisRange[0] = -1;
				axisRange[1] = 1;
			} else if (Double.isNaN(axisRange[0])) {
				axisRange[0] = -(axisRange[1] = Math.abs((axisRange[1])));
			} else if (Double.isNaN(axisRange[1])) {
				axisRange[0] = -(axisRange[1] = Math.abs((axisRange[0])));
			} else if (Math.abs(axisRange[0]) > Math.abs(axisRange[1])) {
				axisRange[0] = -(axisRange[1] = Math.abs((axisRange[0])));
			} else {
				axisRange[0] = -(axisRange[1] = Math.abs((axisRange[1])));
			}
			// Bar half-width is one 24th of the pixel gap between the first two grid marks; a gap
			// of 240 px gives a half-width of 10 and bars 20 px wide. With fewer than two marks
			// the width stays 0.
			if (sessionMarks != null && sessionMarks.size() >= 2) {
				halfWidth = (int) (Math.abs(timeScale.toPixel(timeAxis.toIndex(sessionMarks.get(0) * 100))
						- timeScale.toPixel(timeAxis.toIndex(sessionMarks.get(1) * 100))) / 24f);
			}
			// Set here, after the symmetric range is known, because the loop below converts each
			// difference to pixels with this scale.
			valueScales[secondIndex].setRange(axisRange[0], axisRange[1]);
			for (int i = 0; i < cnt; i++) {
				// changeIndices holds time-axis positions, so timeScale gives the bar's centre x.
				centerX = (int) timeScale.toPixel((Number) changeIndices.get(i));
				double diffValue = diffValues.get(i);
				int scaled = (int) valueScales[secondIndex].toPixel(diffValue);
				newRect = new Rect();
				// A difference of exactly 0 leaves the Rect empty, so the filled draw paints
				// nothing.
				if (diffValue > 0) {
					barPaint.setColor(upColor);
					newRect.set(centerX - halfWidth, scaled, centerX + halfWidth, centerY);
				} else if (diffValue < 0) {
					barPaint.setColor(downColor);
					newRect.set(centerX - halfWidth, centerY, centerX + halfWidth, scaled);
				}
				canvas.drawRect(newRect, barPaint);
			}
		}
		// Labels for the maximum, zero and minimum are drawn just right of the difference panel.
		canvas.drawText(formatValue(axisRange[1]), plotArea.getRight(secondIndex) + 4, plotArea.getTop(secondIndex), textPaint);
		canvas.drawText(formatValue(0), plotArea.getRight(secondIndex) + 4, centerY, textPaint);
		canvas.drawText(formatValue(axisRange[0]), plotArea.getRight(secondIndex) + 4, plotArea.getBottom(secondIndex), textPaint);
	}

	private void drawGrid(Canvas canvas) {
		// draw grid lines and axis labels for the first series
		float gridSpacing = gridLines + 1;
		// With gridLines = 2, the spacing divides the panel height into thirds, giving lines at
		// 1/3 and 2/3.
		float vLineSpace = (plotArea.getBottom(firstIndex) - plotArea.getTop(firstIndex)) / gridSpacing;
		float textHeight = ChartUtils.getTextHeight(textPaint, "234.900");
		float left, right, vpos, labelX = 0;
		Number val = 0;
		for (int i = 0; i < gridLines; i++) {
			left = plotArea.getLeft(firstIndex);
			// Each label comes from inverting the value scale at the line's y, so draw must set
			// valueScales[0] first.
			vpos = plotArea.getTop(firstIndex) + vLineSpace * (i + 1);
			right = plotArea.getRight(firstIndex);
			Path path = new Path();
			path.moveTo(left, vpos);
			path.lineTo(right, vpos);
			canvas.drawPath(path, gridPaint);
			// A null or NaN scale value is shown as 0.
			val = (Number) valueScales[firstIndex].toValue(vpos);
			if (val == null || (val != null && Double.isNaN(val.doubleValue())))
				val = 0;
			labelX = right + 4;
			canvas.drawText(formatValue(val), labelX, vpos + textHeight / 2f, textPaint);
		}
		val = valueScales[firstIndex].toValue(plotArea.getTop(firstIndex));
		if (val == null || (val != null && Double.isNaN(val.doubleValue())))
			val = 0;
		// The top label is pushed down by one text height so that it stays inside the panel;
		// labelX reuses the last grid line's x.
		canvas.drawText(formatValue(val), labelX, plotArea.getTop(firstIndex) + textHeight, textPaint);
		val = valueScales[firstIndex].toValue(plotArea.getBottom(firstIndex));
		if (val == null || (val != null && Double.isNaN(val.doubleValue())))
			val = 0;
		canvas.drawText(formatValue(val), labelX, plotArea.getBottom(firstIndex), textPaint);

		// zero line in the middle of the second plot
		float secondLineSpace = plotArea.getBottom(secondIndex) - (plotArea.getBottom(secondIndex) - plotArea.getTop(secondIndex)) / 2;
		left = plotArea.getLeft(secondIndex);
		right = plotArea.getRight(secondIndex);
		canvas.drawLine(left, secondLineSpace, right, secondLineSpace, axisPaint);

		if (sessionMarks == null)
			return;

		// session marks
		int i = 0, cnt;
		float x0, x1, y0, y1, x0AxisText, x0Text, y0Text;
		String cntStr;
		for (i = 0, cnt = sessionMarks.size(); i < cnt; i++) {
			int mark = sessionMarks.get(i);
			// A mark of 10 becomes the time 1000 before it is converted to an axis position.
			int time = timeAxis.toIndex(mark * 100);
			x0 = timeScale.toPixel(time);
			x0AxisText = x0;
			y0 = plotArea.getTop(firstIndex);
			y0Text = plotArea.getBottom(firstIndex);
			x1 = x0;
			y1 = y0Text;
			// vertical lines through both plots
			Path path = new Path();
			path.moveTo(x0, y0);
			path.lineTo(x1, y1);
			x0 = timeScale.toPixel(time);
			y0 = plotArea.getTop(secondIndex);
			x1 = x0;
			y1 = plotArea.getBottom(secondIndex);
			path.moveTo(x0, y0);
			path.lineTo(x1, y1);
			canvas.drawPath(path, gridPaint);
			// Hours past midnight wrap for display: mark 25 gives "1", which is padded to "01".
			cntStr = (mark >= 24 ? mark - 24 : mark) + "";
			if (cntStr.length() == 1)
				cntStr = "0" + cntStr;
			float textWidth = ChartUtils.getTextWidth(textPaint, cntStr);
			// centre the text, except at the left and right edges
			if (x0AxisText != plotArea.getLeft(0)) {
				if (x0AxisText != plotArea.getRight(0))
					textWidth /= 2;
				x0Text = x0AxisText - textWidth;
			} else
				x0Text = x0AxisText;
			canvas.drawText(cntStr, x0Text, y0Text + ChartUtils.getTextHeight(textPaint, cntStr) + 4, textPaint);
		}
	}

	/**
	 * Without a DecimalFormat, the number's own toString is used, and null gives an empty string.
	 */
	private String formatValue(Number value) {
		String valueString;
		if (valueFormat != null) {
			Double fVal = (value == null) ? null : value.doubleValue();
			valueString = valueFormat.format(fVal);
		} else
			valueString = (value == null) ? "" : value.toString();
		return valueString;
	}

	/**
	 * Creates a new range from the earliest starts and the latest ends of both ranges
	 */
	private PriceDepthItem mergeRange(PriceDepthItem primary, PriceDepthItem secondary) {
		if (primary == null)
			return secondary;
		if (secondary == null)
			return primary;
		// Each merged boundary is stored as the decimal string of the picked int, so -1 from
		// pickTime is stored as "-1".
		PriceDepthItem d = new PriceDepthItem();
		// get the leftmost value for start A
		int startA = pickTime(primary.getStartA(), secondary.getStartA(), false);
		// get the rightmost value for end A
		int endA = pickTime(primary.getEndA(), secondary.getEndA(), true);
		// get the leftmost value for start B
		int startB = pickTime(primary.getStartB(), secondary.getStartB(), false);
		// get the rightmost value for end B
		int endB = pickTime(primary.getEndB(), secondary.getEndB(), true);
		d.setStartA(new StringBuilder().append(startA).toString());
		d.setEndA(new StringBuilder().append(endA).toString());
		d.setStartB(new StringBuilder().append(startB).toString());
		d.setEndB(new StringBuilder().append(endB).toString());
		return d;
	}

	/**
	 * Takes two ranges and returns a range list based on them
	 */
	private int[][] buildRanges(PriceDepthItem primary, PriceDepthItem secondary) {
		if (primary == null)
			return null;
		// Only the primary sessions are used when there is no secondary range or the primary range
		// starts after the secondary one ends.
		if (secondary == null || IntervalDataCache.parseTime(primary.getStartA()) > IntervalDataCache.parseTime(secondary.getEndB())) {
			int[] first, second;
			int primaryStart = IntervalDataCache.parseTime(primary.getStartA()), primaryEnd = IntervalDataCache.parseTime(primary.getEndB());
			// Sessions that meet (end A equals start B as text) collapse into one continuous
			// range.
			if (TextUtils.equals(primary.getEndA(), primary.getStartB()))
				return new int[][] { { primaryStart, primaryEnd } };
			first = new int[] { primaryStart, IntervalDataCache.parseTime(primary.getEndA()) };
			second = new int[] { IntervalDataCache.parseTime(primary.getStartB()), primaryEnd };
			return new int[][] { first, second };
		} else {
			// determine lowest and highest values
			int startA = pickTime(primary.getStartA(), secondary.getStartA(), false);
			int endA = pickTime(primary.getEndA(), secondary.getEndA(), true);
			int startB = pickTime(primary.getStartB(), secondary.getStartB(), false);
			int endB = pickTime(primary.getEndB(), secondary.getEndB(), true);
			int[][] ret;
			if (endA == startB)
				ret = new int[][] { { startA, endB } };
			else
				ret = new int[][] { { startA, endA }, { startB, endB } };
			return ret;
		}
	}

	/**
	 * Returns the index range to use, limited to the range of the time scale
	 *
	 * @param times
	 *            if present, its indices are used
	 * @return The start and end indices
	 */
	private int[] computeAxisBounds(List<?> times) {
		// Without a list, the range is widened by 1 below and 1.5 above and then clipped back: for
		// {0, 330} it gives {-1, 331} and then {0, 330}.
		double[] rangeResult = this.timeScale.getRange();
		int[] ret = new int[2];
		ret[0] = (int) (rangeResult[0] - 1.0);
		ret[1] = (int) (rangeResult[1] + 1.5);
		// With a list, the positions are 0 to size - 1, clipped: size 100 with range {0, 330}
		// gives {0, 99}, and an empty list gives {0, -1}.
		if (times != null) {
			ret[0] = 0;
			ret[1] = times.size() - 1;
		}
		// constrain return values to the time scale
		ret[0] = Math.max(ret[0], (int) Math.round(rangeResult[0]));
		ret[1] = Math.min(ret[1], (int) Math.round(rangeResult[1]));
		return ret;
	}

	private void initPaints() {
		plotArea = new ChartAxis(2);
		timeAxis = new TickCalculator();
		timeScale = new ValueRange();
		valueScales = new ValueRange[] { new ValueRange(), new ValueRange() };
		primaryTimes = new ArrayList<Integer>();
		secondaryTimes = new ArrayList<Integer>();
		changeIndices = new ArrayList<Integer>();
		// Theme colours are read from the host activity; blue, red, black and grey are used where
		// an attribute is missing.
		TypedArray attrArray = AppStateHelper.hostActivity.obtainStyledAttributes(new int[] { AttrRes.upColor, AttrRes.downColor, AttrRes.textColor, AttrRes.gridColor });
		upColor = attrArray.getColor(0, Color.BLUE);
		downColor = attrArray.getColor(1, Color.RED);
		textColor = attrArray.getColor(2, Color.BLACK);
		gridColor = attrArray.getColor(3, Color.GRAY);
		attrArray.recycle();
		textPaint = ChartUtils.createTextPaint(textColor, true, AppStateHelper.getDensityScale() * 11.5F * AppStateHelper.densityMultiplier);
		textPaint.setStrokeWidth(AppStateHelper.getDensityScale() * 1.7F * AppStateHelper.densityMultiplier);
		// Dashed stroke with 8-unit dashes and gaps for grid lines and frames.
		gridPaint = ChartUtils.createStrokePaint(gridColor, false, new DashPathEffect(new float[] { 8, 8, 8, 8 }, 1), false);
		gridPaint.setStrokeWidth(AppStateHelper.getDensityScale() * 1.0F * AppStateHelper.densityMultiplier);
		axisPaint = ChartUtils.createStrokePaint(textColor, true, null, false);
		// The primary line uses the down colour and the secondary line the up colour.
		primaryPaint = ChartUtils.createStrokePaint(downColor, true, null, false);
		primaryPaint.setStrokeWidth(AppStateHelper.getDensityScale() * 1.5f * AppStateHelper.densityMultiplier);
		secondaryPaint = ChartUtils.createStrokePaint(upColor, true, null, false);
		secondaryPaint.setStrokeWidth(AppStateHelper.getDensityScale() * 1.5f * AppStateHelper.densityMultiplier);
		barPaint = new Paint();
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Returns true if the list contains a value greater than xValue
	 */
	private boolean hasValueAfter(List<Integer> list, int xValue) {
		for (int i = 0, cnt = list.size(); i < cnt; i++) {
			if (list.get(i) > xValue)
				return true;
		}
		return false;
	}

	private void layoutPlot() {
		// layout the plot area
		bounds = copyBounds();
		// Top 2 px, left 2 px; the right edge leaves room for value labels using
		// IntervalDataCache's margin.
		plotArea.setTop(firstIndex, 2);
		plotArea.setLeft(2);
		plotArea.setRight((int) (bounds.width() - IntervalDataCache.getMargin()));
		// Two text lines of vertical space are kept between the panels; drawFrame draws the title
		// in this gap.
		int textHeight = ChartUtils.getTextHeight(textPaint, title) + 2, textSpace = textHeight * 2;
		int availableHeight = bounds.height() - textSpace - 4;
		// The upper panel gets two thirds of the remaining height. For a height of 304 and a title
		// height of 18: textSpace is 40, availableHeight is 260, the upper bottom is 173, the
		// lower top is 213 and the lower bottom is 302.
		plotArea.setBottom(0, (int) (availableHeight / 3f * 2));
		// next series
		plotArea.setTop(secondIndex, plotArea.getBottom(firstIndex) + textSpace);
		plotArea.setBottom(1, bounds.height() - 2);
		// store scales
		timeScale.setPixelRange(plotArea.getLeft(firstIndex), plotArea.getRight(firstIndex));
		// The pixel range runs from bottom to top, so the larger value maps to the smaller y.
		valueScales[firstIndex].setPixelRange(plotArea.getBottom(firstIndex), plotArea.getTop(firstIndex));
		valueScales[secondIndex].setPixelRange(plotArea.getBottom(secondIndex), plotArea.getTop(secondIndex));
	}

	@Override
	public void draw(Canvas canvas) {
		// The layout is refreshed only after setBounds reports a change, so setBounds must run
		// before the first draw to give bounds a value.
		if (boundsChanged)
			layoutPlot();
		// Nothing is drawn for an empty area.
		if (bounds.width() <= 0 || bounds.height() <= 0)
			return;
		drawFrame(canvas);

		// axis values
		int[] primaryIndexes = computeAxisBounds(primaryValues);
		int[] secondaryIndexes = computeAxisBounds(secondaryValues);
		double[] primaryRange = ChartUtils.computeValueRange(primaryIndexes[0], primaryIndexes[1], primaryValues, null);
		// The primary range is passed in so that the secondary range can be combined with it; the
		// result scales both lines.
		double[] secondaryRange = ChartUtils.computeValueRange(secondaryIndexes[0], secondaryIndexes[1], secondaryValues, primaryRange);
		// pad the value range
		double padScale = 0.1;
		if (secondaryRange != null) {
			if (Double.isNaN(secondaryRange[0]) && Double.isNaN(secondaryRange[1])) {
				secondaryRange[0] = 0;
				secondaryRange[1] = 1;
			} else if (Double.isNaN(secondaryRange[0])) {
				secondaryRange[0] = secondaryRange[1] - padScale * Math.abs(secondaryRange[1]);
			} else if (Double.isNaN(secondaryRange[1])) {
				secondaryRange[1] = secondaryRange[0] + padScale * Math.abs(secondaryRange[0]);
			} else {
				// Both ends known: pad by 5% of the span, so {100, 120} becomes {99, 121}. One end
				// NaN: the missing end is 10% of the known end's magnitude away from it.
				double range = Math.abs(secondaryRange[1] - secondaryRange[0]) * 0.05;
				secondaryRange[0] -= range;
				secondaryRange[1] += range;
			}
		} else
			secondaryRange = new double[] { 0, 1 };
		// Must be set before drawGrid and drawSeries, which both convert with this scale.
		valueScales[firstIndex].setRange(secondaryRange[0], secondaryRange[1]);

		drawGrid(canvas);
		drawSeries(canvas, primaryIndexes, secondaryIndexes);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		// setAlpha and setColorFilter do nothing, so the drawable reports unknown opacity.
		return PixelFormat.UNKNOWN;
	}

	public double getLatestValue() {
		// Returns NaN for an empty string or the text "null"; any other non-numeric text makes
		// Double.valueOf throw NumberFormatException.
		if (TextUtils.isEmpty(latestValue) || latestValue.equals("null"))
			return Double.NaN;
		else
			return Double.valueOf(latestValue);
	}

	public void setData(CompInfoData primaryStockInfoData, CompInfoData secondaryStockInfoData) {
		primaryTimes.clear();
		secondaryTimes.clear();
		changeIndices.clear();
		primaryValues = null;
		secondaryValues = null;
		CompInfoData primary = null;
		CompInfoData secondary = null;
		// The inputs are cloned, and the time edits and removal below are made on the clones.
		try {
			if (primaryStockInfoData != null)
				primary = primaryStockInfoData.clone();
			if (secondaryStockInfoData != null)
				secondary = secondaryStockInfoData.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		// primary values
		if (primary != null && primary.size() > 0) {
			List<String> priList = primary.getTimes();
			if (latestMode) {
				DateFormat format2 = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
				for (int i = 0; i < priList.size(); i++) {
					String dateStr = priList.get(i);
					// Times are yyyyMMddHHmm. Those whose HHmm is 0600 or earlier are moved back 6
					// hours and then 600 is added, so 0030 becomes 2430 on the previous day's date
					// and 0600 stays 0600.
					if (dateStr.length() > 4 && TextUtils.isDigitsOnly(dateStr) && Integer.valueOf(dateStr.substring(dateStr.length() - 4, dateStr.length())) <= 600) {
						try {
							SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
							Date date = format.parse(dateStr);
							// The 600 is added to the whole yyyyMMddHHmm number, which adds 6 to
							// the hour digits.
							priList.set(i, String.valueOf(Long.valueOf(format2.format(new Date(date.getTime() - 6 * 3600 * 1000))) + 600));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
				primary.setTimes(priList);
				if (priList.size() > 1) {
					// If the last point's date prefix (first 8 characters) differs from the one
					// before it, the last point is dropped.
					String secondLastValue = priList.get(priList.size() - 2);
					String lastValue = priList.get(priList.size() - 1);
					if (lastValue.length() > 8 && secondLastValue.length() > 8) {
						if (!secondLastValue.substring(0, 8).equals(lastValue.substring(0, 8))) {
							primary.removeAt(priList.size() - 1);
						}
					}
				}
			}
			for (int i = 0, cnt = primary.size(); i < cnt; i++) {
				String origTime = priList.get(i);
				// Only the last four characters (HHmm) are used; non-digits there throw
				// NumberFormatException.
				int time = Integer.parseInt(origTime.substring(origTime.length() - 4));
				int x = timeAxis.toIndex(time);
				primaryTimes.add(x);
			}
			primaryValues = primary.getValues();
		}

		// axis range
		double[] axisRange = timeScale.getRange();

		// In latest mode, the secondary series is the latest value repeated at each primary time;
		// if that value is NaN, the secondary series stays empty.
		if (latestMode) {
			double value = getLatestValue();
			if (!Double.isNaN(value)) {
				List<Double> valueList = new ArrayList<Double>();
				for (int i = 0; i < primaryTimes.size(); i++) {
					valueList.add(value);
				}
				secondaryTimes.addAll(primaryTimes);
				secondaryValues = valueList;
			}
		} else if (secondary != null && secondary.size() > 0) {
			// secondary values
			List<String> secList = secondary.getTimes();
			for (int i = 0, cnt = secondary.size(); i < cnt; i++) {
				String origTime = secList.get(i);
				int time = Integer.parseInt(origTime.substring(origTime.length() - 4));
				int x = timeAxis.toIndex(time);
				secondaryTimes.add(x);
			}
			secondaryValues = secondary.getValues();
		}

		// diff values
		int primaryIndex, secondaryIndex, index;
		List<Double> diffList = new ArrayList<Double>();
		boolean primaryValid = false, secondaryValid = false;
		double primaryCurrent = -3, secondaryCurrent = -3, diffCurrent = 0;
		if (timeScale != null) {
			// time positions 1 to the length of the time scale
			int cnt = (int) (axisRange[1] - axisRange[0]);
			index = 0;
			while (index < cnt) {
				index++;
				int x = index;
				if (!inRange(x))
					continue;
				// Position and difference are added together for each accepted x, which keeps
				// changeIndices and diffList aligned.
				if (!changeIndices.contains(x))
					changeIndices.add(x);
				// index of the date corresponding to x
				primaryIndex = primaryTimes.indexOf(x);
				secondaryIndex = secondaryTimes.indexOf(x);
				primaryValid = primaryIndex >= 0;
				secondaryValid = secondaryIndex >= 0;

				// -3 marks "no value seen yet", and 0 is also treated as unusable. Missing values
				// are carried forward: primary 10 and secondary 8 at x = 3 give 2, and if only
				// secondary 9 exists at x = 4, the result is 10 - 9 = 1.
				if (primaryValid && secondaryValid) {
					// has data
					primaryCurrent = primaryValues.get(primaryIndex);
					secondaryCurrent = secondaryValues.get(secondaryIndex);
					diffCurrent = primaryCurrent - secondaryCurrent;
				} else if (!primaryValid && secondaryValid) {
					// missing primary data
					secondaryCurrent = secondaryValues.get(secondaryIndex);
					// 0 if there is no usable previous primary value
					if (primaryCurrent == -3 || primaryCurrent == 0)
						diffCurrent = 0;
					else
						// use previous primary value
						diffCurrent = primaryCurrent - secondaryCurrent;
				} else if (primaryValid && !secondaryValid) {
					// missing secondary data
					primaryCurrent = primaryValues.get(primaryIndex);
					// Outside latest mode, a primary point with no earlier secondary value is
					// compared with the latest value.
					if (secondaryCurrent == -3) {
						if (latestMode) {
							// no previous secondary value
							diffCurrent = 0;
						} else {
							secondaryCurrent = getLatestValue();
							diffCurrent = primaryCurrent - secondaryCurrent;
						}
					} else if (secondaryCurrent == 0) {
						// use 0
						diffCurrent = 0;
					} else
						// use its previous value
						diffCurrent = primaryCurrent - secondaryCurrent;
				} else if ((primaryCurrent != -3 && secondaryCurrent != -3) && (hasValueAfter(primaryTimes, x) || hasValueAfter(secondaryTimes, x)) && primaryCurrent != 0
						&& secondaryCurrent != 0) {
					// no data
					// use previous values
					diffCurrent = primaryCurrent - secondaryCurrent;
				} else {
					// after time boundary
					diffCurrent = 0;
				}
				// The gap case carries both previous values forward only while either series still
				// has a later point; past the last data it records 0.
				diffList.add(diffCurrent);
			}
			diffValues = diffList;
		}
		ready = true;
	}

	public void setValueFormat(DecimalFormat format) {
		valueFormat = format;
	}

	public void setLatestMode(boolean latestMode) {
		this.latestMode = latestMode;
	}

	public void setLatestValue(String latestValue) {
		this.latestValue = latestValue;
	}

	/**
	 * Sets the session ranges that define the time axis and the ranges in which values are compared.
	 * Without usable ranges the sessions 930-1200 and 1300-1600 are used.
	 */
	public void setRanges(PriceDepthItem primaryRng, PriceDepthItem secondaryRng) {
		// Defaults are used when no usable ranges are given.
		int amStart = 930, pmStart = 1300;
		int amEnd = 1200, pmEnd = 1600;
		primaryRange = primaryRng;
		secondaryRange = secondaryRng;
		// merge both ranges unless in latest mode or the primary range starts after the secondary one ends
		if (!latestMode && (primaryRng == null || secondaryRng == null || IntervalDataCache.parseTime(primaryRng.getStartA()) <= IntervalDataCache.parseTime(secondaryRng.getEndB()))) {
			PriceDepthItem mergedRange = mergeRange(primaryRng, secondaryRng);
			if (mergedRange != null) {
				amStart = IntervalDataCache.parseTime(mergedRange.getStartA());
				amEnd = IntervalDataCache.parseTime(mergedRange.getEndA());
				pmStart = IntervalDataCache.parseTime(mergedRange.getStartB());
				pmEnd = IntervalDataCache.parseTime(mergedRange.getEndB());
			}
		} else if (primaryRng != null) {
			amStart = IntervalDataCache.parseTime(primaryRng.getStartA());
			amEnd = IntervalDataCache.parseTime(primaryRng.getEndA());
			pmStart = IntervalDataCache.parseTime(primaryRng.getStartB());
			pmEnd = IntervalDataCache.parseTime(primaryRng.getEndB());
		}

		// initialize time axis
		timeAxis.setSessions(5, amStart, amEnd, pmStart, pmEnd);
		int[][] ranges;
		if (amEnd == pmStart) {
			ranges = new int[][] { { amStart, pmEnd } };
		} else
			ranges = new int[][] { { amStart, amEnd }, { pmStart, pmEnd } };
		sessionMarks = TickCalculator.buildGridLevels(ranges);
		// The time scale spans every axis position; setData reads this range to size the
		// difference loop.
		timeScale.setRange(0, timeAxis.getTotalCount());

		// valid ranges
		validRanges = buildRanges(primaryRng, secondaryRng);
		if (validRanges != null) {
			for (int[] range : validRanges) {
				for (int i = 0; i < range.length; i++)
					range[i] = timeAxis.toIndex(range[i]);
			}
		}
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		// Compared with the bounds from the last layout; before the first layout, bounds is null,
		// so the result is true.
		boundsChanged = !getBounds().equals(bounds);
	}
}
