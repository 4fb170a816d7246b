package drawers

import android.graphics.Canvas
import android.graphics.Paint
import app.chart.data.PricePoint
import app.chart3.AxisScale
import app.chart3.ChartMapper
import app.chart3.ChartRenderer
import app.chart3.PaintFactory
import chart.core.ChartShape
import indicator.IndicatorStyle
import layout.LayoutModel
import mapper.ShapeMapping
import shape.Shape

/**
 * Draws the bars of a price chart in its shape: OHLC bars (a line from low to high, the open to the
 * left and the close to the right), candles, or a line or area of the closes. Bars and candles take
 * the up colour when the close is not below the open. Added shapes are drawn over the bars.
 */
class BarDrawer : ChartDrawer() {

    private var points: List<PricePoint> = emptyList()
    private val shapes = mutableListOf<Shape>()
    private val paint: Paint = PaintFactory.createScaledStrokePaint(0, true, null, true)
    var palette: IndicatorStyle = IndicatorStyle.of(null)
    var shape: ChartShape = ChartShape.BAR

    fun setData(points: List<PricePoint>) {
        this.points = points
    }

    fun addShape(shape: Shape) {
        shapes.add(shape)
    }

    override fun mapXAxis(xMapper: AxisScale): ShapeMapping = ShapeMapping(xMapper, points.size)

    override fun draw(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        val count = canvas.save()
        canvas.clipRect(layoutModel.contentRect)
        val tick = ChartRenderer.calcBarWidth(mappers.xMapper) / 2
        if (shape == ChartShape.LINE || shape == ChartShape.AREA) {
            val closes: List<Number> = points.map { it.close }
            paint.color = palette.accentColor
            if (shape == ChartShape.AREA) {
                val r = layoutModel.contentRect
                val fill = ChartRenderer.createGradient(intArrayOf(palette.accentColor and 0x66FFFFFF, palette.accentColor and 0x00FFFFFF))
                fill.setBounds(r.left.toInt(), r.top.toInt(), r.right.toInt(), r.bottom.toInt())
                ChartRenderer.drawFilled(canvas, mappers, closes, palette.accentColor, paint, fill)
            } else {
                ChartRenderer.drawLineSeries(canvas, mappers, closes, paint)
            }
        } else points.forEachIndexed { i, p ->
            if (p.isEmpty || p.high.isNaN() || p.low.isNaN()) return@forEachIndexed
            val x = mappers.xMapper.valueToPixel(i)
            paint.color = if (p.open.isNaN() || p.close >= p.open) palette.candleUp else palette.candleDown
            if (shape == ChartShape.CANDLE_STICK && !p.open.isNaN()) {
                canvas.drawLine(x, mappers.yMapper.valueToPixel(p.high), x, mappers.yMapper.valueToPixel(p.low), paint)
                val top = mappers.yMapper.valueToPixel(maxOf(p.open, p.close))
                val bottom = mappers.yMapper.valueToPixel(minOf(p.open, p.close))
                canvas.drawRect(x - tick, top, x + tick, maxOf(bottom, top + 1f), paint)
                return@forEachIndexed
            }
            canvas.drawLine(x, mappers.yMapper.valueToPixel(p.high), x, mappers.yMapper.valueToPixel(p.low), paint)
            if (!p.open.isNaN()) {
                val y = mappers.yMapper.valueToPixel(p.open)
                canvas.drawLine(x - tick, y, x, y, paint)
            }
            val y = mappers.yMapper.valueToPixel(p.close)
            canvas.drawLine(x, y, x + tick, y, paint)
        }
        shapes.forEach { it.draw(canvas, mappers) }
        canvas.restoreToCount(count)
    }
}
