/*
 * Merges live quote updates into the cached chart bars of a ChartDataContainer. update picks a
 * path from the interval key. Intraday keys go to mergeIntervalBars, which folds tick rows into
 * bars keyed by start time. Other keys go to updateDailyBars, which folds QuoteSnapshot lists into
 * the bar of the current day, week or month. Both paths read their list from map under the
 * interval key, work on the data set stored under key and write it back with putData; the set's
 * startTime, endTime and selectedTime fields carry baselines and marks between calls, and the
 * object-wide cutoffTime steers fillZero merges.
 */
package app.quote5

import app.chart.data.ChartDataContainer
import compinfo.CompInfoUtil
import app.ui.AppLog
import chart.ChartPeriod
import chart.ChartPeriod2
import quote.QuoteSnapshot
import java.text.ParsePosition
import java.util.Calendar

object QuoteUpdater {

    /**
     * A key that ChartPeriod.fromKey does not recognise gives null, which is not true, so it takes
     * the daily path; both paths return the same container that was passed in.
     */
    @JvmStatic
    fun update(data: ChartDataContainer, key: String, code: String, intervalField: String, map: MutableMap<String, Any?>, fillZero: Boolean): ChartDataContainer {
        // The field is an interval key ("I5", "D"); an unknown key counts as 5 minutes.
        return when (ChartPeriod.fromKey(intervalField)?.isIntraday() == true) {
            true -> mergeIntervalBars(data, key, code, intervalField, map, fillZero)
            false -> updateDailyBars(data, key, code, intervalField, map)
        }
    }

    /**
     * Works only when a data set exists under key; snapshot fields are first folded into the set's
     * container, then the container becomes one bar at the parsed quote date.
     */
    private fun updateDailyBars(data: ChartDataContainer, key: String, code: String, intervalField: String, map: MutableMap<String, Any?>): ChartDataContainer {
        val period = ChartPeriod.fromKey(intervalField)
        data.getData(key)?.dataSet?.apply {
            kotlin.runCatching {
                // A missing list, another code or another interval only re-stores the current set
                // unchanged.
                val kda = (map[intervalField] as? List<QuoteSnapshot>)?.takeIf { data.code == code && data.interval == period } ?: run {
                    // No matching snapshots - just persist existing data
                    data.putData(key, this@apply)
                    return@runCatching
                }
                val ti = ChartPeriod2.fromCode(code)
                // An empty or missing time text ends the update before the container is touched.
                val dateString = CompInfoUtil.getTimeText(code)?.takeIf { it.isNotEmpty() } ?: return@runCatching
                with(container) {
                    // Later snapshots win for each nonzero field, so zeros never erase a known
                    // price; volume only grows, e.g. 300 then 250 leaves 300.
                    kda.forEach { snap ->
                        if (snap.time != 0L) time = snap.time
                        if (snap.close != 0.0) close = snap.close
                        if (snap.high != 0.0) high = snap.high
                        if (snap.low != 0.0) low = snap.low
                        if (snap.open != 0.0) open = snap.open
                        if (snap.volume.toLong() > volume.toLong()) volume = snap.volume
                    }
                }
                // Only the yyyyMMdd date sets the bar time; an unparseable date stops here, after
                // the container was already updated.
                val kdate = ti.formatterFor("yyyyMMdd").parse(dateString, ParsePosition(0)) ?: return@runCatching
                val series = period?.buildSeries(ti)
                val latestData = getLatestData()

                // Both times are truncated to their day, week or month; if period is null both
                // sides are null and compare equal, so the same-period branch runs.
                if (latestData?.time != null && series?.align(kdate.time) == series?.align(latestData.time)) {
                    // Same logical period - update the latest data
                    if ((container.volume.toLong() > 0 && container.volume.toLong() <= startTime).not()) {
                        // startTime holds a cumulative volume baseline here, not a time; the block
                        // runs unless the container volume is positive and not above it, and a
                        // zero baseline is seeded from the current volume.
                        if (startTime == 0L) startTime = container.volume.toLong()
                        val open = container.open.toDouble()
                        val high = container.high.toDouble()
                        val low = container.low.toDouble()
                        val close = container.close.toDouble()
                        if (open != 0.0 || high != 0.0 || low != 0.0 || close != 0.0) {
                            // The stored open is kept unless zero and high and low are widened; a
                            // zero container low makes the minimum zero, so the all-nonzero check
                            // below skips the write.
                            val open = if (latestData.open != 0.0) latestData.open else open
                            val high = maxOf(latestData.high, high)
                            val low = minOf(latestData.low, low)
                            val close = if (close > 0.0) close else latestData.close
                            if (open != 0.0 && high != 0.0 && low != 0.0 && close != 0.0) {
                                // Adds only volume traded since the baseline: stored 1000,
                                // baseline 5000 and container 5300 give 1300.
                                val volume = latestData.volume + container.volume.toLong() - startTime
                                // The last bar is removed first only when its key equals the quote
                                // date.
                                getTimeKeyList().lastOrNull()?.takeIf { it == kdate.time }?.let { chartDataMap.remove(it) }
                                AppLog.debug("devTest_update_ss", "$dateString, $kdate, $open, $high, $low, $close, $volume")
                                putValue(kdate.time, kdate.time, open, high, low, close, volume)
                                // Raising the baseline keeps the next call from adding the same
                                // volume twice.
                                startTime = container.volume.toLong()
                                selectedTime = kdate.time
                            }
                            // endTime records the container time even when no bar was written.
                            endTime = container.time
                            data.putData(key, this@apply)
                        }
                    }
                } else {
                    // New period - add a new bar
                    val open = container.open.toDouble()
                    val high = container.high.toDouble()
                    val low = container.low.toDouble()
                    val close = container.close.toDouble()
                    // A new period starts from the container values with its whole volume, and
                    // that volume becomes the next baseline.
                    val volume = container.volume.toLong()
                    if (open != 0.0 && high != 0.0 && low != 0.0 && close != 0.0) {
                        AppLog.debug("devTest_update_ss", "$dateString, $kdate, $open, $high, $low, $close, $volume")
                        putValue(kdate.time, kdate.time, open, high, low, close, volume)
                        startTime = container.volume.toLong()
                        selectedTime = kdate.time
                    }
                    endTime = container.time
                    data.putData(key, this@apply)
                }
            }.onFailure { AppLog.debug("QuoteUpdater", "daily update error: $it") }
        }
        return data
    }

    /**
     * Shared by every merge call; with fillZero, ticks ending at or before it add no volume to an
     * existing bar.
     */
    private var cutoffTime = 0L

    fun setCutoffTime(time: Long) {
        cutoffTime = time
    }

    /**
     * Each value array is read by position: 0 price, 1 volume, 4 start|end times, 5 a volume mark;
     * the running open, high, low, close and volume carry over from one entry to the next.
     */
    private fun mergeIntervalBars(data: ChartDataContainer, key: String, code: String, intervalField: String, map: MutableMap<String, Any?>, fillZero: Boolean): ChartDataContainer {
        val period = ChartPeriod.fromKey(intervalField)
        when (val kho = data.getData(key)?.dataSet) {
            null -> Unit
            else -> kotlin.runCatching {
                (map[intervalField] as? List<Map<String, Array<String>>>)?.let { kda ->
                    if (kda.isNotEmpty() && data.interval == period) {
                        val dateFormat = period.createFormat(data.timeZoneType)
                        var open = 0.0
                        var high = 0.0
                        var low = 0.0
                        var close = 0.0
                        var volume = 0L
                        kda.forEach {
                            it.entries.forEach { ite ->
                                ite.value[4].split(Regex("\\|")).let { pt ->
                                    if (pt.size == 2) {
                                        // A time that fails to parse becomes 0, and the entry is
                                        // then ignored.
                                        val startTime = dateFormat.parse(pt[0], ParsePosition(0))?.time ?: 0L
                                        val endTime = dateFormat.parse(pt[1], ParsePosition(0))?.time ?: 0L

                                        if (startTime != 0L && endTime != 0L) {//時間正確
                                            // The first valid entry seeds selectedTime, and
                                            // entries ending before it are skipped.
                                            if (kho.selectedTime == null) kho.selectedTime = endTime

                                            if (endTime >= kho.selectedTime!!) {//endTime大於等於selectedTime
                                                // An empty or non-numeric mark becomes -1, which
                                                // never triggers the skip; a mark below the stored
                                                // endTime does.
                                                val volumeMark = if (ite.value[5].isNotEmpty()) ite.value[5].toLongOrNull() ?: -1L else -1L

                                                // skip entries older than the last processed one
                                                if (!(volumeMark >= 0 && volumeMark < kho.endTime)) {
                                                    // A non-numeric price or volume skips just this
                                                    // entry.
                                                    val curPrice = ite.value[0].toDoubleOrNull() ?: return@forEach
                                                    var curVolume = ite.value[1].toLongOrNull() ?: return@forEach

                                                    with(kho) {
                                                        // E.g. a stored bar with high 10.5, low 10.1, volume
                                                        // 200 and a tick at 10.7 with volume 15 gives high
                                                        // 10.7, volume 215, or 200 under fillZero at or
                                                        // before cutoffTime; a listed bar that cannot be
                                                        // fetched reuses the previous entry's values.
                                                        val barOpen = if (getTimeKeyList().contains(startTime)) getDataByTime(startTime)?.let {
                                                            val barOpen = it.open
                                                            high = maxOf(it.high, curPrice)
                                                            low = minOf(it.low, curPrice)
                                                            if (fillZero && (endTime <= cutoffTime)) curVolume = 0L
                                                            close = curPrice
                                                            volume = it.volume + curVolume
                                                            barOpen
                                                        } ?: open
                                                        else {
                                                            // An unseen start time opens a bar at the tick price
                                                            // with the tick's volume.
                                                            low = curPrice
                                                            high = curPrice
                                                            close = curPrice
                                                            volume = curVolume
                                                            curPrice
                                                        }

                                                        // For periods other than one minute, the last bar's
                                                        // time is reset to its start before putValue.
                                                        if (period != ChartPeriod.MIN_1) getTimeKeyList().lastOrNull()?.takeIf { it == startTime }?.let { time -> getDataByTime(time)?.time = time }
                                                        putValue(startTime, endTime, barOpen, high, low, close, volume)
                                                        selectedTime = endTime
                                                        // endTime is reused to hold the last volume mark,
                                                        // which the skip test above compares against.
                                                        this.endTime = volumeMark
                                                        open = barOpen
                                                    }
                                                }
                                            }

                                        }

                                    }
                                }
                            }
                        }
                        // The set is stored once after all entries, even when none were applied.
                        data.putData(key, kho)
                    }
                }
            }.onFailure { AppLog.debug("QuoteUpdater", "interval merge error: $it") }
        }
        return data
    }

    /**
     * Aligns times to the start of this period's bar in the market's zone: the day, the week
     * (from Monday) or the month a time falls in.
     */
    private fun ChartPeriod.buildSeries(zone: ChartPeriod2) = object {
        fun align(time: Long): Long = zone.calendar.apply {
            // Monday is made the first day before any field changes, so a Sunday aligns to the
            // Monday six days earlier.
            firstDayOfWeek = Calendar.MONDAY
            timeInMillis = time
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            if (this@buildSeries == ChartPeriod.WEEK) set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            // Periods other than WEEK and MONTH only lose the time of day.
            if (this@buildSeries == ChartPeriod.MONTH) set(Calendar.DAY_OF_MONTH, 1)
        }.timeInMillis
    }


}
