package drawers

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import app.chart3.ChartMapper
import app.chart3.PaintFactory
import indicator.IndicatorStyle
import layout.LayoutModel

/**
 * Draws where the visible bars lie among all bars: a track along the bottom of the chart, the
 * visible part highlighted, with a handle at each end that a touch can grab.
 */
class ScrollingIndicatorDrawer : ChartDrawer() {

    var isDrawScrollingIndicator: Boolean = true
    private val trackPaint: Paint = PaintFactory.createFillPaint(IndicatorStyle.of(null).gridColor, true)
    private val thumbPaint: Paint = PaintFactory.createFillPaint(IndicatorStyle.of(null).accentColor, true)
    private val radius = 6f * android.content.res.Resources.getSystem().displayMetrics.density

    /** The x of the visible range's first and last bar on the track, or null with no bars. */
    private fun ends(layoutModel: LayoutModel, mappers: ChartMapper): FloatArray? {
        val size = bars().size
        if (size == 0) return null
        val rect = layoutModel.contentRect
        val range = mappers.xMapper.getXRange()
        val start = (range.min() / size).coerceIn(0.0, 1.0)
        val end = (range.max() / size).coerceIn(0.0, 1.0)
        return floatArrayOf(
            rect.left + (rect.width() * start).toFloat(),
            rect.left + (rect.width() * end).toFloat()
        )
    }

    fun hitTestStart(layoutModel: LayoutModel, mappers: ChartMapper, touch: PointF): Boolean =
        hit(layoutModel, mappers, touch, 0)

    fun hitTestEnd(layoutModel: LayoutModel, mappers: ChartMapper, touch: PointF): Boolean =
        hit(layoutModel, mappers, touch, 1)

    private fun hit(layoutModel: LayoutModel, mappers: ChartMapper, touch: PointF, which: Int): Boolean {
        if (!isDrawScrollingIndicator) return false
        val x = ends(layoutModel, mappers)?.get(which) ?: return false
        val y = layoutModel.contentRect.bottom - radius
        val dx = touch.x - x
        val dy = touch.y - y
        return dx * dx + dy * dy <= 4 * radius * radius
    }

    override fun draw(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        if (!isDrawScrollingIndicator) return
        val ends = ends(layoutModel, mappers) ?: return
        val rect = layoutModel.contentRect
        val y = rect.bottom - radius
        canvas.drawRect(rect.left, y - radius / 3, rect.right, y + radius / 3, trackPaint)
        canvas.drawRect(ends[0], y - radius / 3, ends[1], y + radius / 3, thumbPaint)
        canvas.drawCircle(ends[0], y, radius, thumbPaint)
        canvas.drawCircle(ends[1], y, radius, thumbPaint)
    }
}
