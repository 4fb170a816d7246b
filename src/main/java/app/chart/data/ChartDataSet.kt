/*
 * Stores one price series as a map from timestamp to PricePoint, kept in insertion order, plus
 * indicator results keyed by TiOption. Points arrive through putValue, and withDisplayTimes builds
 * a new set laid onto a given time axis. The list and lookup methods read the map in insertion
 * order, except getTimeKeys and getDataAt, which sort by time. Most readers and writers are
 * synchronized on the instance and wrap their work in runCatching, returning null, 0, -1 or an
 * empty list when something throws.
 */
package app.chart.data

import app.chart.option.TiOption
import app.indicator.data.TiData
import timeaxis.TimePoint

class ChartDataSet(
    _chartDataMap: LinkedHashMap<Long, PricePoint> = LinkedHashMap(),
    _tiDataMap: HashMap<TiOption, TiData> = hashMapOf(),
) {
    /**
     * Entries stay in insertion order, not time order: writing an existing time again replaces its
     * point but keeps its original position.
     */
    val chartDataMap: LinkedHashMap<Long, PricePoint> = _chartDataMap
    val tiDataMap: HashMap<TiOption, TiData> = _tiDataMap

    var container: ChartMeta = ChartMeta()

    var startTime: Long = 0
    var endTime: Long = 0
    var selectedTime: Long? = null

    /**
     * The same map instance is emptied and refilled, so anyone holding tiDataMap sees the new
     * contents; because clear runs first, map must not be this set's own tiDataMap.
     */
    fun setTiDataMap(map: HashMap<TiOption, TiData>) {
        this.tiDataMap.clear()
        this.tiDataMap.putAll(map)
    }

    @Synchronized
    fun putValue(
        time: Long,
        value: Long,
        altValue: Double,
        thirdValue: Double,
        fourthValue: Double,
        extraValue: Double,
        fifthValue: Long
    ) {
        runCatching {
            chartDataMap[time] = PricePoint(
                value,
                altValue,
                thirdValue,
                fourthValue,
                extraValue,
                fifthValue
            )
        }
    }

    fun copy(): ChartDataSet {
        // Both maps are new, but the PricePoint and TiData objects and container are the same
        // references as in this set.
        return ChartDataSet(LinkedHashMap(chartDataMap), LinkedHashMap(tiDataMap)).also { result ->
            result.container = container
            result.startTime = startTime
            result.endTime = endTime
            result.selectedTime = selectedTime
        }
    }

    @Synchronized
    fun withDisplayTimes(displayTimeList: List<TimePoint>): ChartDataSet? {
        // With no display times, the result shares this set's own maps rather than copies, and its
        // startTime, endTime and selectedTime start over at their defaults, as they also do in the
        // non-empty branch.
        if (displayTimeList.isEmpty()) {
            return ChartDataSet(chartDataMap, tiDataMap)
        }

        return runCatching {
            val displayChartDataMap = linkedMapOf<Long, PricePoint>()
            val displayTiDataMap = hashMapOf<TiOption, TiData>()
            // Result order follows displayTimeList; for example, times [300, 100, 300] give keys
            // [300, 100], with a repeated time kept once at its first place.
            val displayTimeKeys = displayTimeList.map { it.time }

            // Times without data get an empty point
            displayTimeKeys.forEach { time ->
                displayChartDataMap[time] = chartDataMap[time] ?: PricePoint(time)
            }

            tiDataMap.forEach { (option, tiData) ->
                displayTiDataMap[option] = tiData.withTimeList(displayTimeKeys)
            }

            ChartDataSet(displayChartDataMap, displayTiDataMap)
        }.getOrNull()
    }

    @Synchronized
    fun getValueList(): List<Long> = chartDataMap.values.map { it.time }

    @Synchronized
    fun getDataAt(index: Int): PricePoint? {
        return runCatching {
            // The index counts in sorted time order, unlike indexOfTime: after inserting times 300
            // then 100, getDataAt(0) returns the point at 100 while indexOfTime(300) is 0. A
            // negative or too-large index falls back to the last inserted point.
            val key = chartDataMap.keys.sorted().elementAtOrNull(index)
            key?.let { chartDataMap[it] } ?: getLatestData()
        }.getOrNull()
    }

    @Synchronized
    fun getDataByTime(time: Long): PricePoint? {
        return runCatching {
            chartDataMap[time]
        }.getOrNull()
    }

    @Synchronized
    fun getAltValueList(): List<Double?> = chartDataMap.values.map { it.open }

    @Synchronized
    fun countNonEmpty(): Int {
        return runCatching {
            chartDataMap.values.count { !it.isEmpty }
        }.getOrNull() ?: 0
    }

    @Synchronized
    fun getTimeKeys(): List<Long> {
        return runCatching { chartDataMap.keys.sorted() }.getOrNull() ?: emptyList()
    }

    @Synchronized
    fun getLatestData(): PricePoint? {
        return runCatching {
            // This is the last inserted key, which is the latest time only if times were added in
            // ascending order.
            val key: Long? = chartDataMap.keys.lastOrNull()
            key?.let { chartDataMap[it] }
        }.getOrNull()
    }

    @Synchronized
    fun getLastValidIndex(): Int {
        return runCatching {
            // Gives the insertion-order index of the last non-empty point, or -1 when every point
            // is empty or the map is empty; size() is returned only if the lookup throws.
            chartDataMap.values.indexOfLast { !it.isEmpty }
        }.getOrNull() ?: size()
    }

    @Synchronized
    fun getThirdValueList(): List<Double?> = chartDataMap.values.map { it.high }

    @Synchronized
    fun getFourthValueList(): List<Double?> = chartDataMap.values.map { it.low }

    fun size(): Int {
        return chartDataMap.size
    }

    @Synchronized
    fun getTiData(tiOption: TiOption): TiData? = runCatching { tiDataMap[tiOption] }.getOrNull()

    @Synchronized
    fun indexOfTime(time: Long): Int {
        return runCatching {
            chartDataMap.keys.indexOf(time)
        }.getOrNull() ?: -1
    }

    @Synchronized
    fun getTimeKeyList(): List<Long> = chartDataMap.keys.toList()

    @Synchronized
    fun getFifthValueList(): List<Long?> = chartDataMap.values.map { it.volume }

    // Equality compares the same fields as the hash code
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChartDataSet) return false
        return chartDataMap == other.chartDataMap &&
            tiDataMap == other.tiDataMap &&
            container == other.container &&
            startTime == other.startTime &&
            endTime == other.endTime &&
            selectedTime == other.selectedTime
    }

    override fun hashCode(): Int {
        var result = chartDataMap.hashCode()
        result = 31 * result + tiDataMap.hashCode()
        result = 31 * result + container.hashCode()
        result = 31 * result + startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + (selectedTime?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return StringBuilder().apply {
            chartDataMap.entries.forEach { value ->
                append("${value.key} ${value.value} ")
            }
        }.toString()
    }
}
