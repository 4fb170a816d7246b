package app.chart.data

/**
 * What a ChartDataSet belongs to: the latest streamed quote values that QuoteUpdater merges into
 * the set's last bar. All compare equal.
 */
class ChartMeta {
    var time: Long = 0L
    var open: Double = 0.0
    var high: Double = 0.0
    var low: Double = 0.0
    var close: Double = 0.0
    var volume: Long = 0L

    override fun equals(other: Any?): Boolean = other is ChartMeta

    override fun hashCode(): Int = 0
}
