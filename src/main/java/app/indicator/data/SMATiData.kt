/*
 * Holds up to four optional SMA lines, overriding line1 to line4 of FourLineTiData and mirroring
 * each into the inherited lines map under its own key.
 */
package app.indicator.data

import app.indicator.key.SmaLine1Key
import app.indicator.key.SmaLine2Key
import app.indicator.key.SmaLine3Key
import app.indicator.key.SmaLine4Key
import app.indicator.line.TiLine

/**
 * SMA indicator data.
 */
internal data class SMATiData(
    override val line1: TiLine? = null,
    override val line2: TiLine? = null,
    override val line3: TiLine? = null,
    override val line4: TiLine? = null
) : FourLineTiData() {

    /**
     * Runs after the superclass has created the map, so entries can be added here; a null line is
     * stored as a null value, not skipped.
     */
    init {
        lines.putAll(
            listOf(
                SmaLine1Key to line1,
                SmaLine2Key to line2,
                SmaLine3Key to line3,
                SmaLine4Key to line4
            )
        )
    }

    /**
     * Each copied line comes from a map lookup by key.
     */
    override fun withTimeList(timeList: List<Long>): SMATiData = SMATiData(
        line1 = getLine(SmaLine1Key)?.withTimeList(timeList),
        line2 = getLine(SmaLine2Key)?.withTimeList(timeList),
        line3 = getLine(SmaLine3Key)?.withTimeList(timeList),
        line4 = getLine(SmaLine4Key)?.withTimeList(timeList)
    )
}
