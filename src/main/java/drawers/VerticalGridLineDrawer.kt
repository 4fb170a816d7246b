package drawers

import android.graphics.Canvas
import android.graphics.Paint
import app.chart3.ChartMapper
import app.chart3.PaintFactory
import indicator.IndicatorStyle
import layout.LayoutModel

/** Draws a vertical grid line at each bar that starts a new session or period (marked bars). */
class VerticalGridLineDrawer : ChartDrawer() {

    private val paint: Paint = PaintFactory.createScaledStrokePaint(IndicatorStyle.of(null).gridColor, true, null, true)

    override fun draw(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        val rect = layoutModel.contentRect
        bars().forEachIndexed { i, p ->
            if (!p.marked) return@forEachIndexed
            val x = mappers.xMapper.valueToPixel(i)
            if (x in rect.left..rect.right) canvas.drawLine(x, rect.top, x, rect.bottom, paint)
        }
    }
}
