/*
 * Holds a chart's named series, each a ChartDataSet wrapped in a SeriesWrapper under a string key.
 * It also keeps the chart code, interval and time-zone setting, plus the date and time patterns
 * used to format timestamps. Callers add series with putData and may narrow every series to a
 * shared time axis with applyDisplayTimeList. Reads mostly go through the series stored under
 * "default", which getDisplayValues and getDates prefer. copy builds a separate container whose
 * map holds each wrapper's own copy, so the source map and the copy's map are distinct objects.
 */
package app.chart.data

import chart.ChartPeriod
import chart.ChartPeriod2
import timeaxis.TimePoint

data class ChartDataContainer(
    val code: String,
    val interval: ChartPeriod,
    val timeZoneType: ChartPeriod2
) {
    /**
     * Keyed by series name; putData replaces any wrapper already stored under the same key.
     */
    val dataPairList: HashMap<String, SeriesWrapper> = HashMap()
    var dateFormat = DEFAULT_DATE_FORMAT
    var timeFormat = DEFAULT_TIME_FORMAT

    fun putData(key: String, data: ChartDataSet?) {
        dataPairList[key] = SeriesWrapper(data)
    }

    fun copy(): ChartDataContainer {
        return ChartDataContainer(code, interval, timeZoneType).also { result ->
            result.dateFormat = dateFormat
            result.timeFormat = timeFormat
            result.dataPairList.clear()
            for ((key, value) in dataPairList) {
                result.dataPairList[key] = value.copy()
            }
        }
    }

    /**
     * A null time gives an empty string, and so does any exception thrown while building or
     * applying the formatter, so callers never see a failure here; formatDate follows the same
     * rule with dateFormat.
     */
    fun formatTime(time: Long?): String {
        if (time == null) return ""

        return runCatching {
            timeZoneType.formatterFor(timeFormat).format(time)
        }.getOrNull() ?: ""
    }

    fun formatDate(time: Long?): String {
        if (time == null) return ""
        return runCatching {
            timeZoneType.formatterFor(dateFormat).format(time)
        }.getOrNull() ?: ""
    }

    fun getData(key: String): SeriesWrapper? = runCatching { dataPairList[key] }.getOrNull()

    // Equality compares the same fields that hashCode uses
    override fun equals(other: Any?): Boolean {
        // Data class equality would look only at the three constructor properties; this override
        // also compares the series map and both format strings, and hashCode mixes in the same six
        // fields.
        if (this === other) return true
        if (other !is ChartDataContainer) return false
        return dataPairList == other.dataPairList && code == other.code && interval == other.interval &&
            timeZoneType == other.timeZoneType && dateFormat == other.dateFormat && timeFormat == other.timeFormat
    }

    fun getDisplayValues(timeZoneType: ChartPeriod2 = this.timeZoneType): List<PricePoint> {
        // The default data set is used when present; otherwise HashMap order decides which wrapper
        // is used.
        return (getDefaultData() ?: dataPairList.values.firstOrNull())?.getDisplayValues(timeZoneType) ?: emptyList()
    }

    override fun hashCode(): Int {
        var result = dataPairList.hashCode()
        result = 31 * result + code.hashCode()
        result = 31 * result + interval.hashCode()
        result = 31 * result + timeZoneType.hashCode()
        result = 31 * result + dateFormat.hashCode()
        result = 31 * result + timeFormat.hashCode()
        return result
    }

    fun getDefaultData(): SeriesWrapper? { return getData(CHART_DATA_SET_DEFAULT) }

    fun applyDisplayTimeList(displayTimeList: List<TimePoint>) {
        dataPairList.values.forEach {
            it.applyDisplayTimes(displayTimeList)
        }
    }

    /** The times of the default data set in time order, as dates. */
    fun getDates(): List<java.util.Date>? = getDefaultData()?.dataSet?.getTimeKeys()?.map { java.util.Date(it) }

    companion object {
        const val CHART_DATA_SET_DEFAULT = "default"
        const val DEFAULT_DATE_FORMAT = "yyyyMMddHHmm"
        const val DEFAULT_TIME_FORMAT = "yyyyMMddHHmm"

    }
}
