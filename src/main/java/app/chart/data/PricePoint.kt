package app.chart.data

/**
 * One bar of a price chart: its time (ms), open, high, low and close prices and volume. A point made
 * with the time alone has no prices (NaN) and is empty.
 */
class PricePoint @JvmOverloads constructor(
    var time: Long,
    var open: Double = Double.NaN,
    var high: Double = Double.NaN,
    var low: Double = Double.NaN,
    var close: Double = Double.NaN,
    var volume: Long = 0L,
) {
    /** Set on points that start a new session or period on the time axis. */
    var marked: Boolean = false

    val isEmpty: Boolean
        get() = close.isNaN()
}
