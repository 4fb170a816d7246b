package app.chart.data

import chart.ChartPeriod2
import timeaxis.TimePoint

/**
 * One named data set of a ChartDataContainer, and the same set laid on the chart's display times
 * (every slot of the time axis, empty where there is no bar).
 */
class SeriesWrapper(val dataSet: ChartDataSet?) {

    private var displaySet: ChartDataSet? = null

    /** A wrapper around a copy of the data set; the display times are not carried over. */
    fun copy(): SeriesWrapper = SeriesWrapper(dataSet?.copy())

    fun applyDisplayTimes(displayTimeList: List<TimePoint>) {
        displaySet = dataSet?.withDisplayTimes(displayTimeList)
    }

    /**
     * The points to draw, in display order: the display-time set once applied, else the data set in
     * time order. The time zone the times are shown in does not change the points.
     */
    fun getDisplayValues(timeZoneType: ChartPeriod2): List<PricePoint> {
        val set = displaySet ?: dataSet ?: return emptyList()
        return set.getTimeKeys().mapNotNull { set.getDataByTime(it) }
    }

    override fun equals(other: Any?): Boolean = other is SeriesWrapper && other.dataSet == dataSet

    override fun hashCode(): Int = dataSet?.hashCode() ?: 0
}
