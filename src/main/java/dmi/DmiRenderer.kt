package dmi

import android.graphics.Canvas
import app.chart.option.DmiTiOption
import app.chart3.ChartMapper
import app.indicator.data.DmiTiData
import app.indicator.data.TiData
import app.indicator.key.DMIKeys
import layout.LayoutModel
import series.BaseLineRenderer
import series.TiOptionStore

/** Draws the DMI lines of a chart in the current theme's indicator colours. */
class DmiRenderer(option: DmiTiOption) : BaseLineRenderer(option) {
    override val seriesData: TiOptionStore = TiOptionStore(DmiTiData())

    override val data: TiData
        get() = seriesData.value as TiData

    override fun drawLines(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        val colors = palette()
        drawColoredLines(canvas, layoutModel, mappers) {
            when (it) {
                DMIKeys.PositiveDiLine -> colors.dmiPlus
                DMIKeys.NegativeDiLine -> colors.dmiMinus
                DMIKeys.AdxLine -> colors.dmiExtra
                DMIKeys.AdxrLine -> colors.dmiExtra2
                else -> null
            }
        }
    }
}
