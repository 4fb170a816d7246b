package contract

import datasource.ChartDataSource

/**
 * A chart layer that takes the chart's data when it changes; the callback hears of a new visible
 * index range.
 */
interface DataUpdater {
    fun updateData(data: ChartDataSource, callback: Callback?)

    interface Callback {
        fun onRangeChanged(startX: Double, endX: Double)
    }
}
