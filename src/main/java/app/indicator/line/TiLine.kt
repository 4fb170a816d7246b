package app.indicator.line

import app.indicator.key.LineKey

/**
 * One computed indicator line: its key and one point per time, in time order. A NaN value means
 * the indicator has no value at that time.
 */
data class TiLine(val key: LineKey, val points: List<Point>) {

    data class Point(val time: Long, val value: Double)

    /**
     * The same line laid on the given times: each time keeps its value from this line, and a time
     * this line has no point for gets NaN.
     */
    fun withTimeList(timeList: List<Long>): TiLine {
        val byTime = HashMap<Long, Double>(points.size * 2)
        for (p in points) byTime[p.time] = p.value
        return TiLine(key, timeList.map { Point(it, byTime[it] ?: Double.NaN) })
    }
}
