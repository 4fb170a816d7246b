package sma

import android.graphics.Canvas
import app.chart.option.SmaOption
import app.chart3.ChartMapper
import app.indicator.data.SMATiData
import app.indicator.data.TiData
import app.indicator.key.SmaLine1Key
import app.indicator.key.SmaLine2Key
import app.indicator.key.SmaLine3Key
import app.indicator.key.SmaLine4Key
import layout.LayoutModel
import series.BaseLineRenderer
import series.TiOptionStore

/** Draws the simple moving averages of a chart in the current theme's indicator colours. */
class SmaRenderer(option: SmaOption) : BaseLineRenderer(option) {
    override val seriesData: TiOptionStore = TiOptionStore(SMATiData())

    override val data: TiData
        get() = seriesData.value as TiData

    override fun drawLines(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        val colors = palette()
        drawColoredLines(canvas, layoutModel, mappers) {
            when (it) {
                SmaLine1Key -> colors.maA
                SmaLine2Key -> colors.maB
                SmaLine3Key -> colors.indicatorB
                SmaLine4Key -> colors.indicatorC
                else -> null
            }
        }
    }
}
