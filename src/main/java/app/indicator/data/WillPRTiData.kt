package app.indicator.data

import app.indicator.key.WillPrLineKey
import app.indicator.key.WillPrSmaLineKey
import app.indicator.line.TiLine

/**
 * Williams %R indicator data: the %R line and its moving average.
 */
internal data class WillPRTiData(
    val willPrLine: TiLine? = null,
    val smaLine: TiLine? = null
) : TwoLineTiData() {

    init {
        lines.putAll(
            listOf(
                WillPrLineKey to willPrLine,
                WillPrSmaLineKey to smaLine
            )
        )
    }

    override fun withTimeList(timeList: List<Long>): WillPRTiData = WillPRTiData(
        willPrLine = getLine(WillPrLineKey)?.withTimeList(timeList),
        smaLine = getLine(WillPrSmaLineKey)?.withTimeList(timeList)
    )
}
