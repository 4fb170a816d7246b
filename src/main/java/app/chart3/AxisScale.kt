/*
 * Converts between data values and pixels along one axis. xRange holds the value range and yRange
 * the pixel range. scale is value units per pixel, and each setter recomputes it. Until a setter
 * has run, scale stays NaN.
 */
package app.chart3

abstract class AxisScale(
    private val inverted: Boolean = false
) {

    private var xRange = Dispatcher(0.0, 1.0)
    private var yRange = IpoStock()

    private var scale = Double.NaN

    private fun updateScale() {
        scale = runCatching {
            xRange.span() / yRange.span()
        }.getOrElse {
            Double.NaN
        }
    }

    fun getXRange(): Dispatcher {
        return xRange.copy()
    }

    fun getYRange(): IpoStock {
        return yRange.copy()
    }

    fun setYRange(
        min: Float,
        max: Float
    ) {
        yRange.setRange(
            min = min,
            max = max
        )
        updateScale()
    }

    fun setXRange(
        min: Double,
        max: Double
    ) {
        if (inverted) {
            xRange.setRange(max, min)
        } else {
            xRange.setRange(min, max)
        }
        updateScale()
    }

    /**
     * For example, a value range with min 0 and span 10, and a pixel range with min 0 and span
     * 200, give a scale of 0.05. Value 4 then maps to 0 + 4 / 0.05 = 80, and pixelToValue reverses
     * the calculation.
     */
    fun valueToPixel(value: Number): Float =
        runCatching {
            getYRange().min().toDouble() + (value.toDouble() - xRange.min().toDouble()) / scale
        }.getOrElse {
            0.0
        }.toFloat()

    fun pixelToValue(pixel: Number): Number =
        xRange.min().toDouble() + (pixel.toDouble() - getYRange().min().toDouble()) * scale

    override fun toString(): String =
        "${getXRange()}|${getYRange()}"

}
