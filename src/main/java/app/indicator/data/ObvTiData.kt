/*
 * Holds one OBV line, which may be null, both as a field and in the lines map under OBVKeys.
 * withTimeList creates a new instance from the line found by key.
 */
package app.indicator.data

import app.indicator.key.OBVKeys
import app.indicator.line.TiLine

class ObvTiData(val obvLine: TiLine? = null) : TwoLineTiData() {
    init {
        lines.putAll(
            listOf(
                OBVKeys.ObvLine to obvLine
            )
        )
    }

    /**
     * If the map has no OBV line, the copy's obvLine is null.
     */
    override fun withTimeList(timeList: List<Long>): ObvTiData {
        return ObvTiData(
            getLine(OBVKeys.ObvLine)?.withTimeList(timeList)
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ObvTiData) return false

        if (obvLine != other.obvLine) return false

        return true
    }

    /**
     * The hash is the line's own hash, or 0 when it is null.
     */
    override fun hashCode(): Int {
        return obvLine?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "OBVTiData(obvLine=$obvLine)"
    }
}
