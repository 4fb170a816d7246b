package ema

import android.graphics.Canvas
import app.chart.option.EmaTiOption
import app.chart3.ChartMapper
import app.indicator.data.EmaTiData
import app.indicator.data.TiData
import app.indicator.key.EMAKeys
import layout.LayoutModel
import series.BaseLineRenderer
import series.TiOptionStore

/** Draws the exponential moving averages of a chart in the current theme's indicator colours. */
class EmaRenderer(option: EmaTiOption) : BaseLineRenderer(option) {
    override val seriesData: TiOptionStore = TiOptionStore(EmaTiData())

    override val data: TiData
        get() = seriesData.value as TiData

    override fun drawLines(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        val colors = palette()
        drawColoredLines(canvas, layoutModel, mappers) {
            when (it) {
                EMAKeys.Line1 -> colors.maA
                EMAKeys.Line2 -> colors.maB
                EMAKeys.Line3 -> colors.indicatorB
                EMAKeys.Line4 -> colors.indicatorC
                else -> null
            }
        }
    }
}
