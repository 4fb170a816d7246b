package contract

import app.chart3.AxisScale
import mapper.ShapeMapping

/** A layer the chart asks where its shapes stand on the x axis; null when it has none. */
interface ChartLayer {
    fun createShapeMapping(xMapper: AxisScale): ShapeMapping? = null
}
