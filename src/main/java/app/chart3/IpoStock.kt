package app.chart3

/**
 * A range of pixels from [min] to [max]; empty (0 to 0) until set.
 */
class IpoStock {
    private var start = 0f
    private var end = 0f

    fun setRange(min: Float, max: Float) {
        start = min
        end = max
    }

    fun min(): Float = start

    fun max(): Float = end

    fun span(): Float = end - start

    fun copy(): IpoStock = IpoStock().also { it.setRange(start, end) }

    override fun toString(): String = "[$start, $end]"
}
