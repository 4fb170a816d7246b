/*
 * Draws the K, D and J lines of a KDJ indicator on a Canvas. drawLines builds a KdjColors from the
 * theme palette and runs drawLine inside the layout. drawLine walks the stored KdjTiData values
 * and draws each recognised line with one shared stroke paint.
 */
package app.chart.kdj

import android.graphics.Canvas
import android.graphics.Color

import app.chart3.ChartMapper
import app.chart3.ChartRenderer
import app.chart3.PaintFactory
import app.chart.option.KdjTiOption
import app.indicator.data.KdjTiData
import layout.LayoutModel

import app.indicator.key.KDJKeys

import style.KdjColors

import series.BaseLineRenderer
import series.TiOptionStore

class KdjLineRenderer(option: KdjTiOption) : BaseLineRenderer(option) {
    override val seriesData: TiOptionStore = TiOptionStore(KdjTiData())
    /**
     * One paint is reused for every line. Its colour is overwritten before each draw and keeps the
     * last drawn line's colour afterwards.
     */
    private val linePaint =
        PaintFactory.createScaledStrokePaint(
            Color.BLACK,
            true,
            null,
            true,
        )

    /**
     * Throws ClassCastException if the store holds anything other than KdjTiData.
     */
    override val data: KdjTiData get() = seriesData.value as KdjTiData

    override fun drawLines(
        canvas: Canvas,
        layoutModel: LayoutModel,
        mappers: ChartMapper,
    ) {
        // The K, D and J lines take the theme palette's three indicator colours.
        val styles = palette().let { KdjColors(it.indicatorA, it.indicatorB, it.indicatorC) }
        drawInLayout(canvas, layoutModel) { drawLine(canvas, mappers, styles) }
    }

    private fun drawLine(
        canvas: Canvas,
        mappers: ChartMapper,
        styles: KdjColors,
    ) {
        // Null entries and non-KDJ keys are skipped.
        data.values.filterNotNull().forEach {
            // This when has no else branch, so adding a new KDJKeys value stops this from
            // compiling until a branch is added here.
            val color = when (it.key as? KDJKeys) {
                KDJKeys.KLine -> styles.kColor
                KDJKeys.DLine -> styles.dColor
                KDJKeys.JLine -> styles.jColor
                null -> null
            }
            if (color != null) {
                // Each point contributes its value field, in list order, as a vertex passed to
                // drawLineSeries.
                val vectors = it.points.map { it.value }
                linePaint.color = color
                ChartRenderer.drawLineSeries(canvas, mappers, vectors, linePaint)
            }
        }
    }
}
