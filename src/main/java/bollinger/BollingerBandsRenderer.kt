package bollinger

import android.graphics.Canvas
import app.chart.option.BollingerBandsTiOption
import app.chart3.ChartMapper
import app.indicator.data.BBTiData
import app.indicator.data.TiData
import app.indicator.key.BBKeys
import layout.LayoutModel
import series.BaseLineRenderer
import series.TiOptionStore

/** Draws the Bollinger Bands of a chart in the current theme's indicator colours. */
class BollingerBandsRenderer(option: BollingerBandsTiOption) : BaseLineRenderer(option) {
    override val seriesData: TiOptionStore = TiOptionStore(BBTiData())

    override val data: TiData
        get() = seriesData.value as TiData

    override fun drawLines(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        val colors = palette()
        drawColoredLines(canvas, layoutModel, mappers) {
            when (it) {
                BBKeys.UpperLine -> colors.indicatorA
                BBKeys.MiddleLine -> colors.indicatorB
                BBKeys.LowerLine -> colors.indicatorC
                else -> null
            }
        }
    }
}
