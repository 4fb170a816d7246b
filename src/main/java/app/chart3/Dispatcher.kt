package app.chart3

/**
 * A range of data values from [min] to [max]. The ends are kept as given, so a range set as
 * (10, 0) runs downwards and has a negative span.
 */
class Dispatcher(private var start: Double, private var end: Double) {

    fun setRange(min: Double, max: Double) {
        start = min
        end = max
    }

    fun min(): Double = start

    fun max(): Double = end

    fun span(): Double = end - start

    fun copy(): Dispatcher = Dispatcher(start, end)

    override fun toString(): String = "[$start, $end]"
}
