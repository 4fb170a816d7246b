/*
 * Builds the time-axis points a chart draws and flags which points start a new label period. It
 * works either from an intraday grid laid out by a TimeModel's segments or from the data's own
 * timestamps over a look-back range. createPoints anchors the grid to the last data date, appends
 * data times past the model start through collectPoints, sorts, then marks hour changes with
 * markBoundaries. createRangePoints keeps data times inside the chosen window, marks month or year
 * changes, and pads short lists to ten points. Both set the container's timeFormat as a side
 * effect and return an empty list when the container is null or any step throws.
 */
package app.model.field

import app.chart.data.ChartDataContainer
import app.chart.data.ChartDataSet
import app.chart.data.PricePoint
import app.model.field.ChartPointUtil.RangeBuilder.RangeType
import app.model.field.ChartPointUtil.RangeBuilder.RangeType.FIVE_YEARS
import app.model.field.ChartPointUtil.RangeBuilder.RangeType.ONE_YEAR
import app.model.field.ChartPointUtil.RangeBuilder.RangeType.THREE_MONTHS
import chart.ChartPeriod
import chart.ChartPeriod2
import java.util.Calendar
import java.util.Date
import model.TimeModel
import timeaxis.TimePoint

object ChartPointUtil {

    /**
     * Returns only the extra points to append: every data key strictly later than the calendar's
     * instant plus timeModel.startTime. The caller's calendar is cloned, so it is not moved.
     */
    private fun collectPoints(
        dataSet: ChartDataSet,
        points: List<TimePoint>,
        calendar: Calendar,
        timeModel: TimeModel
    ): List<TimePoint> {
        val result = mutableListOf<TimePoint>()

        val calendar2 = calendar.clone() as Calendar
        val timestamp = offsetMillis(calendar2, timeModel.startTime)

        var hasTimestamp = false
        points.forEach {
            if (it.time >= timestamp) {
                hasTimestamp = true
            }
        }
        dataSet.chartDataMap.keys.forEach { dataTime ->
            if (dataTime > timestamp) {
                result.add(TimePoint(dataTime))
            }
        }
        // A data key equal to the threshold is not added above because the test is strict; a
        // single point at the threshold is added only when no data key passed and no existing
        // point is at or after it.
        if (result.isEmpty() && !hasTimestamp) {
            result.add(TimePoint(timestamp))
        }
        return result
    }

    /**
     * Sets marked on points where a new hour begins and returns a copy of the list holding the
     * same TimePoint objects, so the marks also show through the caller's list. When checker is
     * passed, only its first array is used, and a point qualifies only if its hour is in it.
     * Example: 9:00, 9:30, 10:00 and 10:30 with no checker marks 9:00 and 10:00; with checker [10]
     * only 10:00 is marked.
     */
    private fun markBoundaries(
        calendar: Calendar,
        points: MutableList<TimePoint>,
        vararg checker: IntArray
    ): List<TimePoint> {
        val pts = points.toList()
        val calendar2 = calendar.clone() as Calendar
        var last: TimePoint? = null
        // HOUR_OF_DAY is 0 to 23, so -1 holds only before the first point.
        var lastHour = -1
        pts.forEach { point ->
            calendar2.timeInMillis = point.time
            val hour = calendar2.get(Calendar.HOUR_OF_DAY)
            // && binds tighter than ||: the first point is marked only at minute 0, and a later
            // point only when its hour differs from the previous point's and that point is
            // unmarked, so a point right after a marked one is never marked.
            if (lastHour == -1 && calendar2.get(Calendar.MINUTE) == 0 || lastHour > -1 && !(last?.marked
                    ?: false) && lastHour != hour) {
                if (checker.isNotEmpty()) {
                    if (hour in checker[0]) point.marked = true
                } else {
                    point.marked = true
                }
            }
            last = point
            lastHour = hour
        }
        return pts
    }

    /**
     * Adds the offset to the calendar's current instant without moving the calendar.
     */
    private fun offsetMillis(calendar: Calendar, offset: Long): Long {
        return calendar.timeInMillis + offset
    }

    /**
     * Reports whether two consecutive entries, in the map's iteration order, fall in different
     * months, or different years for FIVE_YEARS. Because forEach is inline, the return exits the
     * whole function at the first change. A map with fewer than two entries gives false.
     */
    private fun hasPeriodChange(map: Map<Long, PricePoint>, type: RangeType, period: ChartPeriod2): Boolean {
        if (type == RangeType.THREE_MONTHS || type == RangeType.ONE_YEAR || type == RangeType.FIVE_YEARS) {
            val field = if (type == RangeType.FIVE_YEARS) Calendar.YEAR else Calendar.MONTH
            var previous: Long? = null
            val current = period.calendar
            current.set(Calendar.HOUR_OF_DAY, 0)
            current.set(Calendar.MINUTE, 0)
            current.set(Calendar.SECOND, 0)
            current.set(Calendar.MILLISECOND, 0)
            map.forEach { (_, value) ->
                if (previous != null) {
                    current.timeInMillis = value.time
                    val currentMonth = current.get(field)
                    // previous is non-null here; the elvis is needed because a var captured by the
                    // lambda cannot be smart-cast.
                    current.timeInMillis = previous ?: 0L
                    if (currentMonth != current.get(field)) {
                        return true
                    }
                }
                previous = value.time
            }
        }
        return false
    }

    /**
     * Moves the calendar to midnight of its current day in its own time zone.
     */
    private fun clearTime(calendar: Calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }

    object RangeBuilder {
        /**
         * Builds the same grid as createPoints with no hour filter, so every detected hour change
         * can be marked.
         */
        fun createDefaultPoints(
            dataContainer: ChartDataContainer?,
            interval: ChartPeriod,
            timeModel: TimeModel
        ): List<TimePoint> {
            return createPoints(dataContainer, interval, timeModel, null)
        }

        fun createPoints(
            dataContainer: ChartDataContainer?,
            interval: ChartPeriod,
            timeModel: TimeModel,
            hourChk: IntArray?
        ): List<TimePoint> {
            return runCatching {
                dataContainer?.let {
                    // The grid is anchored to the last date in the container; with no dates it
                    // falls back to today's midnight in the container's time zone.
                    val calendar = it.timeZoneType.calendar
                    val date = it.getDates()?.lastOrNull()
                    if (date == null) {
                        calendar.time = Date()
                        calendar.set(Calendar.HOUR_OF_DAY, 0)
                        calendar.set(Calendar.MINUTE, 0)
                        calendar.set(Calendar.SECOND, 0)
                        calendar.set(Calendar.MILLISECOND, 0)
                    } else {
                        calendar.time = date
                    }
                    val points = mutableListOf<TimePoint>()

                    // Seeds the grid with the start of the first segment. An empty segment list
                    // throws here, and runCatching turns that into an empty result.
                    points.add(TimePoint(offsetMillis(calendar, timeModel.segments[0].startTime)))
                    timeModel.segments.forEach { segment ->
                        val stepCount = segment.stepCount(interval.minutes)
                        for (i in 0L until stepCount) {
                            // one-minute bars start at the segment start, others one step after it
                            val step = segment.stepMillis(interval.minutes * (if (interval == ChartPeriod.MIN_1) i else i + 1))
                            val newPoint = TimePoint(offsetMillis(calendar, step))
                            // A step whose point equals one already present is not added twice.
                            newPoint.takeIf { it !in points }?.let { points.add(it) }
                        }
                    }
                    // From here the calendar sits at midnight, so collectPoints measures
                    // timeModel.startTime from midnight rather than from the last date's time of
                    // day.
                    clearTime(calendar)
                    it.getDefaultData()?.dataSet?.let { chartDataSet ->
                        points.addAll(collectPoints(chartDataSet, points, calendar, timeModel))
                    }
                    // Data points are appended after the grid, so sorting is needed before
                    // markBoundaries, which compares each point with the one before it.
                    points.sortWith { p0, p1 ->
                        p0.time.compareTo(p1.time)
                    }
                    it.timeFormat = "HH"

                    clearTime(calendar)
                    // A null container gives null, and the elvis below turns that, or any
                    // exception caught by runCatching, into an empty list.
                    if (hourChk != null) {
                        markBoundaries(calendar, points, hourChk)
                    } else {
                        markBoundaries(calendar, points)
                    }
                }
            }.getOrNull() ?: mutableListOf()
        }

        /**
         * Builds one point per data key inside a look-back window that ends at the latest data
         * time. If the data shows no month change at all (no year change for FIVE_YEARS), only the
         * first point is marked. Otherwise each point whose month or year differs from the
         * previous point's is marked.
         */
        fun createRangePoints(
            dataContainer: ChartDataContainer?,
            type: RangeType
        ): List<TimePoint> {
            return runCatching {
                val chartDataSet = dataContainer?.getDefaultData()?.dataSet
                if (dataContainer != null && chartDataSet != null) {
                    val points = mutableListOf<TimePoint>()
                    chartDataSet.getLatestData()?.time?.apply {
                        val fromCal = dataContainer.timeZoneType.calendar
                        fromCal.timeInMillis = this
                        when (type) {
                            // fromCal keeps the latest point's time of day, so a key on the cutoff
                            // day but earlier in that day is dropped.
                            THREE_MONTHS -> fromCal.add(Calendar.MONTH, -3)
                            ONE_YEAR -> fromCal.add(Calendar.YEAR, -1)
                            FIVE_YEARS -> fromCal.add(Calendar.YEAR, -5)
                        }
                        val dateCal = dataContainer.timeZoneType.calendar
                        dateCal.timeInMillis = this
                        clearTime(dateCal)
                        for (dataTime in chartDataSet.chartDataMap.keys) {
                            dateCal.timeInMillis = dataTime
                            if (!dateCal.before(fromCal)) {
                                points.add(TimePoint(dataTime))
                            }
                        }
                        clearTime(dateCal)
                        // The change test runs over the whole data map, not only the points kept
                        // above.
                        val hasChange = hasPeriodChange(chartDataSet.chartDataMap, type, dataContainer.timeZoneType)
                        if (!hasChange) {
                            points.firstOrNull()?.marked = true
                        } else {
                            val last = points.lastOrNull()
                            val mod = last?.let {
                                dateCal.timeInMillis = it.time
                                // Calendar.MONTH is zero-based, so for ONE_YEAR only changes into
                                // months in the same phase modulo 3 as the last point are marked.
                                // Example: a last point in November (index 10) gives mod 1, so
                                // changes into February, May, August and November are marked.
                                dateCal.get(Calendar.MONTH).rem(3)
                            } ?: 0
                            val field = if (type == FIVE_YEARS) Calendar.YEAR else Calendar.MONTH
                            var previous: Long? = null
                            points.forEach {
                                val time = it.time
                                if (previous != null) {
                                    dateCal.timeInMillis = time
                                    val currentMonth = dateCal.get(field)
                                    dateCal.timeInMillis = previous ?: 0L
                                    if (currentMonth != dateCal.get(field)) {
                                        it.marked = when(type) {
                                            THREE_MONTHS -> true
                                            FIVE_YEARS -> true
                                            ONE_YEAR -> {
                                                currentMonth.rem(3) == mod
                                            }
                                        }
                                    }
                                }
                                previous = time
                            }
                        }
                        // Pads a short window to ten points by stepping one day, week or month at
                        // a time from the last point. The range end is computed once, so seven
                        // points get three more. An empty list stays empty.
                        if (points.size < 10) {
                            val calendar = points.lastOrNull()
                            calendar?.let { point ->
                                dateCal.timeInMillis = point.time
                                for (i in 0 until 10 - points.size) {
                                    dateCal.add(when(type) {
                                        THREE_MONTHS -> Calendar.DAY_OF_MONTH
                                        FIVE_YEARS -> Calendar.MONTH
                                        ONE_YEAR -> Calendar.WEEK_OF_YEAR
                                    }, 1)
                                    points.add(TimePoint(dateCal.time.time))
                                }
                            }
                        }
                        // The final list is ordered by time whatever the map's key order.
                        points.sortWith { p0, p1 ->
                            p0.time.compareTo(p1.time)
                        }
                    }

                    // The format is set even when there is no latest data and the list stays
                    // empty.
                    dataContainer.timeFormat = if (type == FIVE_YEARS) "yyyy" else "yyyy-MM"
                    points
                } else {
                    null
                }
            }.getOrNull() ?: mutableListOf()
        }
        /**
         * The when expressions above are exhaustive over these values, so each new value needs a
         * branch in every one of them.
         */
        enum class RangeType {
            THREE_MONTHS, ONE_YEAR, FIVE_YEARS
        }
    }
}
