/*
 * Holds one ROC line, which may be null, both as a field and in the lines map under ROCKeys.
 * withTimeList returns a new instance built from the keyed line.
 */
package app.indicator.data

import app.indicator.key.ROCKeys
import app.indicator.line.TiLine

class RocTiData(
    val rocLine: TiLine? = null
) : TwoLineTiData() {
    init {
        lines.putAll(
            listOf(
                ROCKeys.RocLine to rocLine
            )
        )
    }

    /**
     * Looks up the line by key; a null entry gives a null line in the copy.
     */
    override fun withTimeList(timeList: List<Long>): RocTiData {
        return RocTiData(
            getLine(ROCKeys.RocLine)?.withTimeList(timeList)
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RocTiData) return false

        if (rocLine != other.rocLine) return false

        return true
    }

    /**
     * This matches equals, since both depend only on rocLine.
     */
    override fun hashCode(): Int {
        return rocLine?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "ROCTiData(rocLine=$rocLine)"
    }
}
