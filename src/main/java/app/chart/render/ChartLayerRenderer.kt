/*
 * Draws the K and D lines of a slow STC indicator onto a canvas, mapping each line's point values
 * through the given ChartMapper and coloring each line from the current theme.
 */
package app.chart.render

import android.graphics.Canvas
import android.graphics.Color
import app.chart.option.StcSlowOption
import app.chart3.ChartMapper
import app.chart3.ChartRenderer
import app.chart3.PaintFactory
import app.indicator.data.StcSlowTiData
import model.LayoutModel
import linekey.StcLine
import renderer.BaseLayerRenderer
import renderer.ValueHolder

class ChartLayerRenderer(option: StcSlowOption) : BaseLayerRenderer<StcSlowTiData, StcLine>(option) {

    override val container = ValueHolder(StcSlowTiData())

    /**
     * One paint is shared by all lines, and its color is set before each line is drawn.
     */
    private val paint = PaintFactory.createScaledStrokePaint(Color.BLACK, true, null, true)

    override val data: StcSlowTiData
        get() = container.value

    override fun drawLayer(
        canvas: Canvas,
        layoutModel: LayoutModel,
        mappers: ChartMapper,
    ) {
        // Without theme colors the method returns before drawContent is called, so nothing is
        // drawn.
        val colors = theme?.style?.colors ?: return
        drawContent(canvas, layoutModel) {
            // toList takes a snapshot, so the loop does not iterate data.values directly.
            for (line in data.values.toList()) {
                // Lines without an STC key are not drawn
                val lineColor = when (line.key as? StcLine ?: continue) {
                    StcLine.K -> colors.kColor
                    StcLine.D -> colors.dColor
                }
                val values = line.points.map { it.value }
                paint.color = lineColor
                ChartRenderer.drawLineSeries(canvas, mappers, values, paint)
            }
        }
    }
}
