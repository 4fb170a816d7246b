/*
 * Turns comma-separated history lines into chart price data. parseHistory passes the lines to
 * buildHistory, which sorts them by leading timestamp with DateRangeComparator and may shift each
 * time. buildHistory then reads the requested price and volume columns and merges lines that land
 * on the same time into one PricePoint. The resulting ordered map becomes a ChartDataSet, which
 * parseHistory stores under the "default" key of a new ChartDataContainer; a null line list gives
 * null rather than an empty container.
 */
package app.model.field

import app.chart.data.ChartDataContainer
import app.chart.data.ChartDataSet
import app.chart.data.PricePoint
import chart.ChartPeriod
import chart.ChartPeriod2
import com.talrotia.library.android.util.AppStateHelper
import compinfo.CompInfoUtil
import java.text.ParsePosition
import java.util.Date
import java.util.regex.Pattern

object HistoryParser {
    fun parseHistory(code: String, interval: ChartPeriod, list: List<String>?, columns: List<OhlcField>): ChartDataContainer? {
        return buildHistory(code, interval, list, columns)?.let {
            ChartDataContainer(code, interval, ChartPeriod2.fromCode(code)).apply {
                dateFormat = interval.dateFormat
                putData("default", it)
            }
        }
    }

    /**
     * Exposes compareDates as a Kotlin function type so it can be wrapped as a
     * java.util.Comparator when sorting.
     */
    class DateRangeComparator : (String, String) -> Int {
        /**
         * Lines without a comma are keyed by the whole line, and an unparseable leading number
         * counts as 0.
         */
        fun compareDates(s1: String, s2: String): Int {
			val t1 = s1.substringBefore(",").toLongOrNull() ?: 0L
			val t2 = s2.substringBefore(",").toLongOrNull() ?: 0L
            return t1.compareTo(t2)
        }

        override fun invoke(data1: String, data2: String): Int {
            return compareDates(data1, data2)
        }

        companion object {
            /**
             * Each access returns a new instance; the class holds no state.
             */
            val instance: DateRangeComparator
                get() = DateRangeComparator()
        }
    }

    /**
     * Each accepted line assigns every price and volume var, so values never carry over from one
     * line to the next.
     */
    private fun buildHistory(code: String, interval: ChartPeriod, list: List<String>?, columns: List<OhlcField>): ChartDataSet? {
        return list?.let {
            val formatPattern = CompInfoUtil.getFormatPattern(code, interval)
            val pipeSplitter = Pattern.compile(",")
            var openPrice: Double
            var highPrice: Double
            var lowPrice: Double
            var closePrice: Double
            var lotSize: Long
            var timeLong = 0L
            var lastDate = 0L
            val tempMap = linkedMapOf<Long, PricePoint>()
            val period = ChartPeriod2.fromCode(code)
            val calendar = interval.createBuilder(period)
            val dateSdf = interval.createFormat(period)
            openPrice = Double.NaN
            highPrice = Double.NaN
            lowPrice = Double.NaN
            closePrice = Double.NaN
            lotSize = 0L
            list.sortedWith(Comparator<String>(DateRangeComparator.instance)).forEachIndexed { i, dateLine ->
                val tokens = pipeSplitter.split(dateLine).takeIf { it.isNotEmpty() }
                if (tokens != null) {
                    // The index is into the sorted list, so isLast picks the line with the
                    // greatest leading time.
                    val isLast = i == list.size - 1
                    // A missing or non-numeric time falls back to the current clock time.
                    val dateLong = tokens.getOrNull(0)?.toLongOrNull() ?: System.currentTimeMillis()

                    calendar.timeInMillis = dateLong
                    val isIntra = CompInfoUtil.isIntraday(code)
                    var pointTime = dateLong
                    // Shifting applies only to adjusted intervals on codes that are not special,
                    // and for intraday codes only when the time is off the step grid. Example:
                    // with stepMillis 60000, a time of 90000 leaves remainder 30000 and is
                    // shifted, while 120000 is not.
                    if (interval.isAdjusted && !CompInfoUtil.isSpecial(code) && (!isIntra || isIntra && dateLong % interval.stepMillis != 0L)) {
                        val adjustSuffix = CompInfoUtil.getTimeText(code)
                        val adjust = adjustSuffix?.toLongOrNull()
                        if (adjust != null) {
                            var adjustedTime = dateSdf.format(Date(dateLong))
                            if (!isIntra) {
                                adjustedTime = CompInfoUtil.adjustFormat(dateSdf, adjustedTime)
                            }
                            // The first eight characters of the formatted date are read as a
                            // number; the shift applies only when that number is at least the
                            // numeric time text. A formatted date shorter than eight characters
                            // throws to the caller.
                            val headerLong = adjustedTime.substring(0, "yyyyMMdd".length).toLongOrNull()
                            if (headerLong != null && headerLong >= adjust) {
                                // If the rewritten text fails to parse, the point time becomes 0.
                                pointTime =
                                    dateSdf.parse(CompInfoUtil.rewriteDate(code, dateSdf.format(Date(dateLong)), formatPattern), ParsePosition(0))?.time ?: 0L
                            }
                        }
                    }

                    // A line with fewer tokens than one time token plus one per requested column
                    // is ignored entirely, leaving lastDate and timeLong unchanged.
                    if (tokens.size >= columns.size + 1) {
                        // token 0 is the time, values follow in field order for the requested columns
                        var column = 0
                        // The order of the columns list does not matter. column never exceeds the
                        // number of requested fields, so the size check above keeps tokens[column]
                        // in range.
                        OhlcField.values().forEach { ohlcField ->
                            if (columns.contains(ohlcField)) {
                                column++
                                when (ohlcField) {
                                    OhlcField.OPEN -> openPrice = tokens.getOrNull(column)?.toDoubleOrNull() ?: Double.NaN
                                    OhlcField.HIGH -> highPrice = tokens.getOrNull(column)?.toDoubleOrNull() ?: Double.NaN
                                    OhlcField.LOW -> lowPrice = tokens.getOrNull(column)?.toDoubleOrNull() ?: Double.NaN
                                    OhlcField.CLOSE -> closePrice = tokens.getOrNull(column)?.toDoubleOrNull() ?: Double.NaN
                                    // Only the digits before a decimal point are kept, so "12.7"
                                    // becomes 12; non-numeric text gives 0.
                                    OhlcField.VOLUME -> lotSize = tokens[column].run {
                                        if (contains(".")) split(".")[0] else this
                                    }.toLongOrNull() ?: 0L
                                }
                            } else {
                                when(ohlcField) {
                                    OhlcField.OPEN -> openPrice = Double.NaN
                                    OhlcField.HIGH -> highPrice = Double.NaN
                                    OhlcField.LOW -> lowPrice = Double.NaN
                                    OhlcField.CLOSE -> closePrice = Double.NaN
                                    OhlcField.VOLUME -> lotSize = 0L
                                }
                            }
                        }

                        // Only the previous line's bar time is compared, so a time that recurs
                        // after a different one replaces the earlier entry, which keeps its
                        // original position in the LinkedHashMap.
                        if (lastDate != pointTime) {
                            // The newest line keeps its raw time inside the point, while its map
                            // key stays the shifted time.
                            tempMap[pointTime] = PricePoint(if (isLast) dateLong else pointTime, openPrice, highPrice, lowPrice, closePrice, lotSize)
                        } else {
                            tempMap[pointTime]?.let { curPoint ->
                                curPoint.high = maxOf(curPoint.high, highPrice)
                                curPoint.low = minOf(curPoint.low, lowPrice)
                                curPoint.close = closePrice
                                // Volume is summed only for the newest line on a mergeable
                                // interval while not logged in; otherwise the later line's volume
                                // replaces it.
                                curPoint.volume = if (interval.isMergeable && !AppStateHelper.isLogin && isLast) {
                                    lotSize + curPoint.volume
                                } else {
                                    lotSize
                                }
                                tempMap[pointTime] = curPoint
                            }
                        }
                        lastDate = pointTime
                        timeLong = dateLong
                    }

                }
            }
            // selectedTime is the raw time of the last accepted line, or 0 when no line was
            // accepted.
            ChartDataSet(tempMap).apply { selectedTime = timeLong }
        }
    }
}
