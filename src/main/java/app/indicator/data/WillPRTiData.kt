package app.indicator.data

import app.indicator.key.WillPrLineKey
import app.indicator.line.TiLine

/**
 * Williams %R indicator data.
 */
internal data class WillPRTiData(
    val willPrLine: TiLine? = null
) : LineData() {

    init {
        lines.putAll(listOf(WillPrLineKey to willPrLine))
    }

    override fun withTimeList(timeList: List<Long>): WillPRTiData = WillPRTiData(
        willPrLine = getLine(WillPrLineKey)?.withTimeList(timeList)
    )
}
