package drawers

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import app.chart3.AxisScale
import app.chart3.ChartMapper
import app.chart3.PaintFactory
import com.talrotia.chart.library.main.layer_chart.layers.LayerDrawer
import indicator.IndicatorStyle
import layout.LayoutModel
import mapper.ShapeMapping

/** Draws the previous close as a dashed line across the chart; nothing when it is unknown. */
class PreviousCloseDrawer : LayerDrawer {

    private var previousClose = Double.NaN
    private val paint: Paint = PaintFactory.createScaledStrokePaint(
        IndicatorStyle.of(null).dashColor, true, DashPathEffect(floatArrayOf(6f, 4f), 0f), true
    )

    fun setPreviousClose(value: Double) {
        previousClose = value
    }

    /** The line has no shapes to map. */
    fun createShapeMapping(xMapper: AxisScale): ShapeMapping? = null

    override fun draw(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        if (previousClose.isNaN()) return
        val y = mappers.yMapper.valueToPixel(previousClose)
        val rect = layoutModel.contentRect
        if (y < rect.top || y > rect.bottom) return
        canvas.drawLine(rect.left, y, rect.right, y, paint)
    }
}
