/*
 * Base result type whose lines map links each key to a possibly null line; subclasses fill it, and
 * withTimeList yields a retimed copy.
 */
package app.indicator.data

import app.indicator.key.LineKey
import app.indicator.line.TiLine

/**
 * Technical indicator calculation result data.
 */
sealed class TiData(val lines: HashMap<LineKey, TiLine?> = HashMap()) {

    fun getLine(key: LineKey): TiLine? = lines[key]

    /**
     * Follows HashMap order, not the order in which lines were added.
     */
    val values: List<TiLine?> get() = lines.values.toList()

    abstract fun withTimeList(timeList: List<Long>): TiData
}
