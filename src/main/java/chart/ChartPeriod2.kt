package chart

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * The time zone a chart's times are read and shown in: the exchange's own. Codes starting with "US" trade
 * in New York; all others (HK, and the A-shares quoted here) in Hong Kong time.
 */
enum class ChartPeriod2(zoneId: String) {
    HK("Asia/Hong_Kong"),
    US("America/New_York");

    val timeZone: TimeZone = TimeZone.getTimeZone(zoneId)

    /** A new calendar in this zone, set to now. */
    val calendar: Calendar
        get() = Calendar.getInstance(timeZone)

    /** A formatter of the pattern in this zone. */
    fun formatterFor(pattern: String): SimpleDateFormat =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = this@ChartPeriod2.timeZone }

    companion object {
        @JvmStatic
        fun fromCode(code: String?): ChartPeriod2 = if (code != null && code.startsWith("US")) US else HK
    }
}
