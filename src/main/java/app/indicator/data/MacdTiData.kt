/*
 * Holds three MACD lines, macdLine1, macdLine2 and diffLine, any of which may be null. They are
 * kept as fields and in the lines map under MACDKeys. withTimeList reads them back by key and
 * builds a new instance. equals and hashCode depend only on the three fields.
 */
package app.indicator.data

import app.indicator.key.MACDKeys
import app.indicator.line.TiLine

class MacdTiData(
    val macdLine1: TiLine? = null,
    val macdLine2: TiLine? = null,
    val diffLine: TiLine? = null
) : TwoLineTiData() {
    /**
     * The keys mirror the fields one to one, so getLine(MACDKeys.DiffLine) returns diffLine.
     */
    init {
        lines.putAll(
            listOf(
                MACDKeys.MacdLine1 to macdLine1,
                MACDKeys.MacdLine2 to macdLine2,
                MACDKeys.DiffLine to diffLine
            )
        )
    }

    /**
     * Keeps the constructor order; swapping two arguments would move a line into the wrong slot.
     */
    override fun withTimeList(timeList: List<Long>): MacdTiData {
        return MacdTiData(
            getLine(MACDKeys.MacdLine1)?.withTimeList(timeList),
            getLine(MACDKeys.MacdLine2)?.withTimeList(timeList),
            getLine(MACDKeys.DiffLine)?.withTimeList(timeList)
        )
    }

    /**
     * Compares the fields in constructor order and stops at the first one that differs.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MacdTiData) return false

        if (macdLine1 != other.macdLine1) return false
        if (macdLine2 != other.macdLine2) return false
        if (diffLine != other.diffLine) return false

        return true
    }

    /**
     * Combines macdLine1, macdLine2 and diffLine with the multiplier 31, with null counting as 0.
     */
    override fun hashCode(): Int {
        var result = macdLine1?.hashCode() ?: 0
        result = 31 * result + (macdLine2?.hashCode() ?: 0)
        result = 31 * result + (diffLine?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MACDTiData(macdLine1=$macdLine1, macdLine2=$macdLine2, diffLine=$diffLine)"
    }
}
