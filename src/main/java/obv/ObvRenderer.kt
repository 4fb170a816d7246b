package obv

import android.graphics.Canvas
import app.chart.option.ObvTiOption
import app.chart3.ChartMapper
import app.indicator.data.ObvTiData
import app.indicator.data.TiData
import app.indicator.key.OBVKeys
import layout.LayoutModel
import series.BaseLineRenderer
import series.TiOptionStore

/** Draws the on-balance volume of a chart in the current theme's indicator colours. */
class ObvRenderer(option: ObvTiOption) : BaseLineRenderer(option) {
    override val seriesData: TiOptionStore = TiOptionStore(ObvTiData())

    override val data: TiData
        get() = seriesData.value as TiData

    override fun drawLines(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        val colors = palette()
        drawColoredLines(canvas, layoutModel, mappers) { if (it == OBVKeys.ObvLine) colors.volE else null }
    }
}
