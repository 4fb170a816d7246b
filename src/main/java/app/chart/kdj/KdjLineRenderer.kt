package app.chart.kdj

import android.graphics.Canvas
import android.graphics.Color

import app.chart3.ChartMapper
import app.chart3.ChartRenderer
import app.chart3.PaintFactory
import app.chart.option.KdjTiOption
import indicators.KdjData
import layout.LayoutModel

import keys.KDJKeys

import style.KdjColors

import series.BaseLineRenderer
import series.TiOptionStore

class KdjLineRenderer(option: KdjTiOption) : BaseLineRenderer(option) {
    override val seriesData: TiOptionStore = TiOptionStore(KdjData())
    /**
     * One paint is shared by all three lines; its color is reset before each draw.
     */
    private val linePaint =
        PaintFactory.createScaledStrokePaint(
            Color.BLACK,
            antiAlias = true,
            pathEffect = null,
            cachePaint = true,
        )

    /**
     * Throws ClassCastException if the store holds anything other than KdjData.
     */
    override val data: KdjData get() = seriesData.value as KdjData

    override fun drawLines(
        canvas: Canvas,
        layoutModel: LayoutModel,
        mappers: ChartMapper,
    ) {
        // Nothing is drawn when the theme or KDJ palette is missing.
        val providerStyle = themeProvider()?.chartStyle ?: return
        val styles = providerStyle.kdjColors ?: return
        drawInLayout(canvas, layoutModel) { drawLine(canvas, mappers, styles) }
    }

    private fun drawLine(
        canvas: Canvas,
        mappers: ChartMapper,
        styles: KdjColors,
    ) {
        // Null entries, hidden lines and non-KDJ keys are skipped.
        data.values.filterNotNull().forEach {
            val color = when (it.key as? KDJKeys) {
                KDJKeys.K -> if ((option() as KdjTiOption).setting.showK) styles.kColor else null
                KDJKeys.D -> if ((option() as KdjTiOption).setting.showD) styles.dColor else null
                KDJKeys.J -> if ((option() as KdjTiOption).setting.showJ) styles.jColor else null
                null -> null
            }
            if (color != null) {
                val vectors = it.points.map { it.value }
                linePaint.color = color
                ChartRenderer.drawLineSeries(canvas, mappers, vectors, linePaint)
            }
        }
    }
}
