package drawers

import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue
import app.chart3.ChartMapper
import app.chart3.CompactNumberFormatter
import app.chart3.PaintFactory
import indicator.IndicatorStyle
import layout.LayoutModel
import java.text.DecimalFormat

/**
 * Draws the value axis: five evenly spaced values of the visible range, right-aligned at the
 * chart's right edge, in the number pattern given (or with K/M/B suffixes).
 */
class YAxisDrawer : ChartDrawer() {

    private var numberFormat = DecimalFormat("#,##0.000")
    private var useKBMFormat = false
    private val paint: Paint = PaintFactory.createTextPaint(
        IndicatorStyle.of(null).textColor, true,
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, android.content.res.Resources.getSystem().displayMetrics)
    ).apply { textAlign = Paint.Align.RIGHT }

    /** The height of one label line. */
    val maximumLabelHeight: Float
        get() = paint.descent() - paint.ascent()

    fun setNumberFormat(pattern: String) {
        numberFormat = DecimalFormat(pattern)
    }

    fun setUseKBMFormat(useKBMFormat: Boolean) {
        this.useKBMFormat = useKBMFormat
    }

    private fun format(value: Double): String =
        if (useKBMFormat) CompactNumberFormatter.formatCompact(value, numberFormat.maximumFractionDigits)
        else numberFormat.format(value)

    /** The labels of the values, null or NaN ones left empty. */
    fun calculateYAxisLabels(layoutModel: LayoutModel, yAxisValues: MutableList<Double?>): List<String> =
        yAxisValues.map { v -> if (v == null || v.isNaN()) "" else format(v) }

    override fun draw(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        val range = mappers.yMapper.getXRange()
        val low = minOf(range.min(), range.max())
        val high = maxOf(range.min(), range.max())
        if (low.isNaN() || high.isNaN() || high <= low) return
        val rect = layoutModel.contentRect
        val values = (0..4).map { low + (high - low) * it / 4 }.toMutableList<Double?>()
        val labels = calculateYAxisLabels(layoutModel, values)
        values.forEachIndexed { i, v ->
            val y = mappers.yMapper.valueToPixel(v!!)
            val baseline = (y - paint.ascent() / 2).coerceIn(rect.top - paint.ascent(), rect.bottom - paint.descent())
            canvas.drawText(labels[i], rect.right, baseline, paint)
        }
    }
}
