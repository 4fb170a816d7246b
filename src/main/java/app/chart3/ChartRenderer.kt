/*
 * Draws number series onto an Android Canvas through a ChartMapper. xMapper turns each list index
 * into an x pixel, and yMapper turns each value into a y pixel. The path-building branches walk
 * only indices near the visible x range and skip indices outside the list as well as Double NaN
 * values. When a series has exactly one non-NaN value, drawLineSeries and drawSeries draw a
 * vertical line instead. drawFilled delegates to drawSeries, which builds a line path and a closed
 * fill path together and hands the fill to a caller-supplied strategy.
 */
package app.chart3

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

object ChartRenderer {

    /**
     * Returns a rectangular linear gradient that runs from the first color at the top to the last
     * at the bottom.
     */
    @JvmStatic
    fun createGradient(colors: IntArray): GradientDrawable {
        return GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            colors
        ).apply {
            gradientType = GradientDrawable.LINEAR_GRADIENT
            shape = GradientDrawable.RECTANGLE
        }
    }

    @JvmStatic
    fun calcBarWidth(
        xMapper: AxisScale,
        widthRatio: Float = 0.4f,
        minWidth: Float = 2f
    ): Float {
        // spacing is the pixel distance between indices 0 and 1, less 1 and floored at 0. For
        // example, indices 10 px apart give spacing 9, so the bar width is 9 × 0.4 = 3.6; anything
        // below minWidth becomes 2.
        val spacing = (xMapper.valueToPixel(1) - xMapper.valueToPixel(0) - 1)
            .coerceAtLeast(0f)
        return (spacing * widthRatio).coerceAtLeast(minWidth)
    }

    @JvmStatic
    fun drawDots(
        canvas: Canvas,
        mapper: ChartMapper,
        data: List<Number>,
        radius: Float,
        dotPaint: Paint
    ) {
        // Nothing is drawn when the visible index range is empty or reversed, that is, when max is
        // not greater than min.
        val xRange = mapper.xMapper.getXRange().takeIf { range ->
            range.max().toDouble() > range.min().toDouble()
        } ?: return

        // The range is padded by 1.5 on each side and truncated toward zero. For example,
        // 10.2..20.7 gives startIdx 8 and endIdx 22, and the loop runs from 8 to 23. Negative or
        // too-large indices fall out through getOrNull.
        val startIdx = (xRange.min().toDouble() - 1.5f).toInt()
        val endIdx = (xRange.max().toDouble() + 1.5f).toInt()

        val fillPath = Path()
        var firstPoint = true

        for (i in startIdx..endIdx + 1) {
            val value = data.getOrNull(i) ?: continue
            // This check catches only Double NaNs; other Number types pass through unchanged.
            if ((value as? Double)?.isNaN() == true) continue

            val x = mapper.xMapper.valueToPixel(i)
            val y = mapper.yMapper.valueToPixel(value)

            if (firstPoint) {
                fillPath.moveTo(x, y)
                firstPoint = false
            } else {
                fillPath.lineTo(x, y)
            }

            // One circle is drawn for each kept point, centred on its mapped pixel position.
            canvas.drawCircle(
                x,
                y,
                radius,
                dotPaint
            )
        }
    }

    @JvmStatic
    fun drawFilled(
        canvas: Canvas,
        mapper: ChartMapper,
        data: List<Number>,
        color: Int,
        paint: Paint?,
        fillDrawable: Drawable
    ) {
        // The strategy clips the canvas to the fill path and draws fillDrawable inside it. save
        // and restoreToCount keep the clip from affecting later drawing. The drawable paints
        // within its own bounds, which the caller must set.
        drawSeries(canvas, mapper, data, color, paint) { c, fillPath ->
            val save = c.save()
            c.clipPath(fillPath)
            fillDrawable.draw(c)
            c.restoreToCount(save)
        }
    }

    @JvmStatic
    fun drawLineSeries(
        canvas: Canvas,
        mapper: ChartMapper,
        data: List<Number>,
        linePaint: Paint
    ) {
        val validValues = data.filterNot { it.toDouble().isNaN() }
        val singleValueIndex = data.indexOfFirst { !it.toDouble().isNaN() }

        when {
            // With exactly one valid value, a one-point path would show no line. The point is
            // therefore drawn as a vertical line down to the pixel max of the value axis, whatever
            // the visible x range.
            validValues.size == 1 && singleValueIndex != -1 -> {
                val value = data.getOrNull(singleValueIndex) ?: return
                val x = mapper.xMapper.valueToPixel(singleValueIndex)
                val y = mapper.yMapper.valueToPixel(value)

                canvas.drawLine(
                    x,
                    y,
                    x,
                    mapper.yMapper.getYRange().max().toFloat(),
                    linePaint
                )
            }

            else -> {
                val xRange = mapper.xMapper.getXRange().takeIf {
                    it.max().toDouble() > it.min().toDouble()
                } ?: return

                val startIdx = (xRange.min().toDouble() - 1.5f).toInt()
                val endIdx = (xRange.max().toDouble() + 1.5f).toInt()

                val linePath = Path()
                var firstPoint = true

                // A skipped NaN does not break the path: the next kept point is joined by lineTo
                // to the previous one.
                for (i in startIdx..endIdx + 1) {
                    val value = data.getOrNull(i) ?: continue
                    if ((value as? Double)?.isNaN() == true) continue

                    val x = mapper.xMapper.valueToPixel(i)
                    val y = mapper.yMapper.valueToPixel(value)

                    if (firstPoint) {
                        linePath.moveTo(x, y)
                        firstPoint = false
                    } else {
                        linePath.lineTo(x, y)
                    }
                }

                canvas.drawPath(
                    linePath,
                    linePaint
                )
            }
        }
    }

    @JvmStatic
    private fun drawSeries(
        canvas: Canvas,
        mapper: ChartMapper,
        data: List<Number>,
        color: Int,
        paint: Paint?,
        drawFill: (Canvas, Path) -> Unit
    ) {
        val validValues = data.filterNot { it.toDouble().isNaN() }
        val singleValueIndex = data.indexOfFirst { !it.toDouble().isNaN() }

        when {
            validValues.size == 1 && singleValueIndex != -1 -> {
                val value = data.getOrNull(singleValueIndex) ?: return
                val x = mapper.xMapper.valueToPixel(singleValueIndex)
                val y = mapper.yMapper.valueToPixel(value)

                canvas.drawLine(
                    x,
                    y,
                    x, mapper.yMapper.getYRange().max().toFloat(),
                    PaintFactory.createScaledStrokePaint(color, true, null, true)
                )
            }

            else -> {
                val xRange = mapper.xMapper.getXRange().takeIf { range ->
                    range.max().toDouble() > range.min().toDouble()
                } ?: return

                val startIdx = (xRange.min().toDouble() - 1.5f).toInt()
                val endIdx = (xRange.max().toDouble() + 1.5f).toInt()

                val linePath = Path()
                val fillPath = Path()
                // lastX keeps the x pixel of the most recent kept point and stays 0 if none has
                // been kept.
                var lastX = 0f
                var firstPoint = true

                for (i in startIdx..endIdx + 1) {
                    val value = data.getOrNull(i)?.takeUnless { (it as? Double)?.isNaN() == true }

                    if (value != null) {
                        val x = mapper.xMapper.valueToPixel(i)
                        lastX = x
                        val y = mapper.yMapper.valueToPixel(value)

                        if (firstPoint) {
                            linePath.moveTo(x, y)
                            // The fill starts on the value axis's pixel max below the first point
                            // and then follows the points. At endIdx it drops back to that
                            // baseline, so it encloses the area between the line and the baseline.
                            fillPath.moveTo(
                                x,
                                mapper.yMapper.getYRange().max().toFloat()
                            )
                            fillPath.lineTo(x, y)
                            firstPoint = false
                        } else {
                            linePath.lineTo(x, y)
                            fillPath.lineTo(x, y)
                        }
                    }

                    // The fill area is closed at the last visible index, whether or not it holds a point
                    if (i == endIdx) {
                        // If no point has been kept by endIdx, lastX is still 0, so the edge runs
                        // to x = 0.
                        fillPath.lineTo(
                            lastX,
                            mapper.yMapper.getYRange().max().toFloat()
                        )
                        fillPath.close()
                    }
                }

                // Draw fill using provided strategy
                drawFill(
                    canvas,
                    fillPath
                )

                // Draw line if paint available
                paint?.let {
                    // The line is stroked after the fill so that it stays on top; with a null
                    // paint, only the fill appears.
                    canvas.drawPath(
                        linePath,
                        it
                    )
                }
            }
        }
    }
}
