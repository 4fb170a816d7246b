/*
 * Holds the K, D and J lines of a KDJ indicator, each of which may be null. They are stored as
 * fields and also in the lines map under KDJKeys, and withTimeList uses the map to build a new
 * instance. equals and hashCode compare the fields.
 */
package app.indicator.data

import app.indicator.key.KDJKeys
import app.indicator.line.TiLine

class KdjTiData(
    val kLine: TiLine? = null,
    val dLine: TiLine? = null,
    val jLine: TiLine? = null,
) : TwoLineTiData() {
    /**
     * Puts all three entries into the map, including the ones whose value is null.
     */
    init {
        lines.putAll(
            listOf(
                KDJKeys.KLine to kLine,
                KDJKeys.DLine to dLine,
                KDJKeys.JLine to jLine,
            )
        )
    }

    /**
     * Passes the lines in K, D, J order to match the constructor.
     */
    override fun withTimeList(timeList: List<Long>): KdjTiData {
        return KdjTiData(
            getLine(KDJKeys.KLine)?.withTimeList(timeList),
            getLine(KDJKeys.DLine)?.withTimeList(timeList),
            getLine(KDJKeys.JLine)?.withTimeList(timeList)
        )
    }

    /**
     * Two objects are equal only when all three lines are equal in pairs.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KdjTiData) return false

        if (kLine != other.kLine) return false
        if (dLine != other.dLine) return false
        if (jLine != other.jLine) return false

        return true
    }

    override fun hashCode(): Int {
        var result = kLine?.hashCode() ?: 0
        result = 31 * result + (dLine?.hashCode() ?: 0)
        result = 31 * result + (jLine?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "KDJTiData(kLine=$kLine, dLine=$dLine, jLine=$jLine)"
    }
}
