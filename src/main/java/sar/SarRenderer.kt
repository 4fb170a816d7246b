package sar

import android.graphics.Canvas
import app.chart.option.ParabolicSarOption
import app.chart3.ChartMapper
import app.indicator.data.SARTiData
import app.indicator.data.TiData
import android.graphics.Paint
import app.chart3.ChartRenderer
import app.chart3.PaintFactory
import app.indicator.key.SarLineKey
import layout.LayoutModel
import series.BaseLineRenderer
import series.TiOptionStore

/** Draws the parabolic SAR as dots of a chart in the current theme's indicator colours. */
class SarRenderer(option: ParabolicSarOption) : BaseLineRenderer(option) {
    override val seriesData: TiOptionStore = TiOptionStore(SARTiData())

    override val data: TiData
        get() = seriesData.value as TiData

    private val dotPaint: Paint = PaintFactory.createFillPaint(0, true).apply {
        strokeWidth = strokePaint.strokeWidth
    }

    override fun drawLines(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        val colors = palette()
        drawInLayout(canvas, layoutModel) {
            val line = data.getLine(SarLineKey) ?: return@drawInLayout
            dotPaint.color = colors.sarA
            ChartRenderer.drawDots(canvas, mappers, line.points.map { it.value }, 2f * dotPaint.strokeWidth, dotPaint)
        }
    }
}
