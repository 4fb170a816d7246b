package mapper

import app.chart3.AxisScale

/**
 * Where a layer's shapes stand on the x axis: data index i is drawn at xOf(i), and a touch at x
 * hits the shape indexAt(x).
 */
class ShapeMapping(private val xMapper: AxisScale, val count: Int) {

    fun xOf(index: Int): Float = xMapper.valueToPixel(index)

    /** The index nearest to x, or null when it is outside the data. */
    fun indexAt(x: Float): Int? {
        val index = Math.round(xMapper.pixelToValue(x).toDouble()).toInt()
        return if (index in 0 until count) index else null
    }
}
