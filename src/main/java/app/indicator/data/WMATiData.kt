package app.indicator.data

import app.indicator.key.WmaLine1Key
import app.indicator.key.WmaLine2Key
import app.indicator.key.WmaLine3Key
import app.indicator.key.WmaLine4Key
import app.indicator.line.TiLine

/**
 * WMA indicator data.
 */
internal data class WMATiData(
    override val line1: TiLine? = null,
    override val line2: TiLine? = null,
    override val line3: TiLine? = null,
    override val line4: TiLine? = null
) : FourLineTiData() {

    init {
        lines.putAll(
            listOf(
                WmaLine1Key to line1,
                WmaLine2Key to line2,
                WmaLine3Key to line3,
                WmaLine4Key to line4
            )
        )
    }

    override fun withTimeList(timeList: List<Long>): WMATiData = WMATiData(
        line1 = getLine(WmaLine1Key)?.withTimeList(timeList),
        line2 = getLine(WmaLine2Key)?.withTimeList(timeList),
        line3 = getLine(WmaLine3Key)?.withTimeList(timeList),
        line4 = getLine(WmaLine4Key)?.withTimeList(timeList)
    )
}
