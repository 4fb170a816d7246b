package macd

import android.graphics.Canvas
import android.graphics.Paint
import app.chart.option.MacdTiOption
import app.chart3.ChartMapper
import app.chart3.ChartRenderer
import app.chart3.PaintFactory
import app.indicator.data.MacdTiData
import app.indicator.data.TiData
import app.indicator.key.MACDKeys
import layout.LayoutModel
import series.BaseLineRenderer
import series.TiOptionStore

/**
 * Draws MACD: the DIF and DEA lines, and the DIF - DEA bars from zero, rising bars in the up colour
 * and falling ones in the down colour.
 */
class MacdRenderer(option: MacdTiOption) : BaseLineRenderer(option) {
    override val seriesData: TiOptionStore = TiOptionStore(MacdTiData())

    override val data: TiData
        get() = seriesData.value as TiData

    private val barPaint: Paint = PaintFactory.createFillPaint(0, true)

    override fun drawLines(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        val colors = palette()
        drawInLayout(canvas, layoutModel) {
            val bars = data.getLine(MACDKeys.DiffLine)
            if (bars != null) {
                val half = ChartRenderer.calcBarWidth(mappers.xMapper) / 2
                val zero = mappers.yMapper.valueToPixel(0)
                bars.points.forEachIndexed { i, p ->
                    if (p.value.isNaN()) return@forEachIndexed
                    val x = mappers.xMapper.valueToPixel(i)
                    val y = mappers.yMapper.valueToPixel(p.value)
                    barPaint.color = if (p.value >= 0) colors.volA else colors.volB
                    canvas.drawRect(x - half, minOf(y, zero), x + half, maxOf(y, zero), barPaint)
                }
            }
        }
        drawColoredLines(canvas, layoutModel, mappers) {
            when (it) {
                MACDKeys.MacdLine1 -> colors.boxA
                MACDKeys.MacdLine2 -> colors.boxB
                else -> null
            }
        }
    }
}
