package drawers

import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue
import app.chart3.ChartMapper
import app.chart3.PaintFactory
import indicator.IndicatorStyle
import layout.LayoutModel

/**
 * Draws the time axis: the date of each bar that starts a new session or period (marked bars),
 * centred under it along the bottom, leaving out labels that would overlap the previous one.
 */
class XAxisDrawer : ChartDrawer() {

    private val paint: Paint = PaintFactory.createTextPaint(
        IndicatorStyle.of(null).textColor, true,
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, android.content.res.Resources.getSystem().displayMetrics)
    )

    override fun draw(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        val data = container ?: return
        val rect = layoutModel.contentRect
        val y = rect.bottom - paint.descent()
        var lastRight = Float.NEGATIVE_INFINITY
        bars().forEachIndexed { i, p ->
            if (!p.marked) return@forEachIndexed
            val text = data.formatDate(p.time)
            if (text.isEmpty()) return@forEachIndexed
            val x = mappers.xMapper.valueToPixel(i)
            val half = paint.measureText(text) / 2
            if (x - half < rect.left || x + half > rect.right || x - half < lastRight) return@forEachIndexed
            canvas.drawText(text, x, y, paint)
            lastRight = x + half + half / 2
        }
    }
}
