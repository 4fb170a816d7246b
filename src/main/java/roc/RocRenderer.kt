package roc

import android.graphics.Canvas
import app.chart.option.RocTiOption
import app.chart3.ChartMapper
import app.indicator.data.RocTiData
import app.indicator.data.TiData
import app.indicator.key.ROCKeys
import layout.LayoutModel
import series.BaseLineRenderer
import series.TiOptionStore

/** Draws the rate of change of a chart in the current theme's indicator colours. */
class RocRenderer(option: RocTiOption) : BaseLineRenderer(option) {
    override val seriesData: TiOptionStore = TiOptionStore(RocTiData())

    override val data: TiData
        get() = seriesData.value as TiData

    override fun drawLines(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        val colors = palette()
        drawColoredLines(canvas, layoutModel, mappers) { if (it == ROCKeys.RocLine) colors.volE else null }
    }
}
