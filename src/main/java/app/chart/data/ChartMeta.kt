package app.chart.data

/**
 * What a ChartDataSet belongs to. It carries no values of its own yet, so all are equal.
 */
class ChartMeta {
    override fun equals(other: Any?): Boolean = other is ChartMeta

    override fun hashCode(): Int = 0
}
