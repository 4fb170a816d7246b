/*
 * Holds up to four EMA lines and overrides the line1 to line4 slots of FourLineTiData. The
 * constructor values fill both the typed properties and the lines map under EMAKeys, so access by
 * position and access by key return the same lines. withTimeList returns a new instance and does
 * not change this one.
 */
package app.indicator.data

import app.indicator.key.EMAKeys
import app.indicator.line.TiLine

/**
 * These overrides give FourLineTiData its positional values; the init block below also puts them
 * into the map.
 */
class EmaTiData(
    override val line1: TiLine? = null,
    override val line2: TiLine? = null,
    override val line3: TiLine? = null,
    override val line4: TiLine? = null,
) : FourLineTiData() {

    /**
     * EMAKeys.Line1 to Line4 match the positions line1 to line4 one to one.
     */
    init {
        lines.putAll(
            listOf(
                EMAKeys.Line1 to line1,
                EMAKeys.Line2 to line2,
                EMAKeys.Line3 to line3,
                EMAKeys.Line4 to line4,
            )
        )
    }

    /**
     * Looks each line up by key and shifts its time list, so a missing line stays null.
     */
    override fun withTimeList(timeList: List<Long>): EmaTiData {
        return EmaTiData(
            getLine(EMAKeys.Line1)?.withTimeList(timeList),
            getLine(EMAKeys.Line2)?.withTimeList(timeList),
            getLine(EMAKeys.Line3)?.withTimeList(timeList),
            getLine(EMAKeys.Line4)?.withTimeList(timeList)
        )
    }

    /**
     * Equality is decided by the four line slots alone.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmaTiData) return false

        if (line1 != other.line1) return false
        if (line2 != other.line2) return false
        if (line3 != other.line3) return false
        if (line4 != other.line4) return false

        return true
    }

    /**
     * Uses the same fields in the same order as equals.
     */
    override fun hashCode(): Int {
        var result = line1?.hashCode() ?: 0
        result = 31 * result + (line2?.hashCode() ?: 0)
        result = 31 * result + (line3?.hashCode() ?: 0)
        result = 31 * result + (line4?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "EMATiData(line1=$line1, line2=$line2, line3=$line3, line4=$line4)"
    }
}
