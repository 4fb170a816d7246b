package timeaxis

/**
 * One slot of the chart's time axis: the time (ms) a bar is shown at.
 */
data class TimePoint(val time: Long) {
    /** Set on the slots the time axis labels (a new hour, month or year). */
    var marked: Boolean = false
}
