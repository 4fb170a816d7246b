package rsi

import android.graphics.Canvas
import app.chart.option.RsiTiOption
import app.chart3.ChartMapper
import app.indicator.data.RSITiData
import app.indicator.data.TiData
import app.indicator.key.RsiLineKey
import app.indicator.key.RsiSmaLineKey
import layout.LayoutModel
import series.BaseLineRenderer
import series.TiOptionStore

/** Draws the RSI and its average of a chart in the current theme's indicator colours. */
class RsiRenderer(option: RsiTiOption) : BaseLineRenderer(option) {
    override val seriesData: TiOptionStore = TiOptionStore(RSITiData())

    override val data: TiData
        get() = seriesData.value as TiData

    override fun drawLines(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        val colors = palette()
        drawColoredLines(canvas, layoutModel, mappers) {
            when (it) {
                RsiLineKey -> colors.rsiA
                RsiSmaLineKey -> colors.rsiB
                else -> null
            }
        }
    }
}
