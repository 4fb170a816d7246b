/*
 * Holds an RSI result as two optional lines and registers each one in the inherited lines map
 * under its own key, so lookups go by key.
 */
package app.indicator.data

import app.indicator.key.RsiLineKey
import app.indicator.key.RsiSmaLineKey
import app.indicator.line.TiLine

/**
 * RSI indicator data.
 */
internal data class RSITiData(
    val rsiLine: TiLine? = null,
    val smaLine: TiLine? = null
) : TwoLineTiData() {

    init {
        lines.putAll(
            listOf(
                RsiLineKey to rsiLine,
                RsiSmaLineKey to smaLine
            )
        )
    }

    /**
     * Builds a fresh instance from key lookups, so a line that is absent stays null in the copy.
     */
    override fun withTimeList(timeList: List<Long>): RSITiData = RSITiData(
        rsiLine = getLine(RsiLineKey)?.withTimeList(timeList),
        smaLine = getLine(RsiSmaLineKey)?.withTimeList(timeList)
    )
}
