/*
 * Holds the three Bollinger lines, upper, middle and lower, each of which may be null. It also
 * registers them in the inherited lines map under BBKeys, so generic code can look them up by key.
 * withTimeList returns a new instance and leaves this one unchanged.
 */
package app.indicator.data

import app.indicator.key.BBKeys
import app.indicator.line.TiLine

class BBTiData(
    val upperLine: TiLine? = null,
    val middleLine: TiLine? = null,
    val lowerLine: TiLine? = null
) : LineData() {
    /**
     * Runs after the constructor properties are set, so the map gets the values that were passed
     * in, nulls included.
     */
    init {
        lines.putAll(
            listOf(
                BBKeys.UpperLine to upperLine,
                BBKeys.MiddleLine to middleLine,
                BBKeys.LowerLine to lowerLine
            )
        )
    }

    /**
     * Reads each line back through getLine by key; a missing line stays null in the copy.
     */
    override fun withTimeList(timeList: List<Long>): BBTiData {
        return BBTiData(
            getLine(BBKeys.UpperLine)?.withTimeList(timeList),
            getLine(BBKeys.MiddleLine)?.withTimeList(timeList),
            getLine(BBKeys.LowerLine)?.withTimeList(timeList)
        )
    }

    /**
     * Compares only the three line fields and nothing else from the base class.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BBTiData) return false

        if (upperLine != other.upperLine) return false
        if (middleLine != other.middleLine) return false
        if (lowerLine != other.lowerLine) return false

        return true
    }

    /**
     * A null line adds 0, which keeps this consistent with equals.
     */
    override fun hashCode(): Int {
        var result = upperLine?.hashCode() ?: 0
        result = 31 * result + (middleLine?.hashCode() ?: 0)
        result = 31 * result + (lowerLine?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BBTiData(upperLine=$upperLine, middleLine=$middleLine, lowerLine=$lowerLine)"
    }
}
