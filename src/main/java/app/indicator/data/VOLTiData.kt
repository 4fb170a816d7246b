/*
 * Holds a volume result as a volume line and an SMA line, each optional, registered under its key
 * in the inherited lines map.
 */
package app.indicator.data

import app.indicator.key.VolLineKey
import app.indicator.key.VolSmaLineKey
import app.indicator.line.TiLine

/**
 * Volume indicator data.
 */
internal data class VOLTiData(
    val volLine: TiLine? = null,
    val smaLine: TiLine? = null
) : TwoLineTiData() {

    init {
        lines.putAll(
            listOf(
                VolLineKey to volLine,
                VolSmaLineKey to smaLine
            )
        )
    }

    /**
     * Returns a new instance and writes nothing to this instance's map; absent lines stay null.
     */
    override fun withTimeList(timeList: List<Long>): VOLTiData = VOLTiData(
        volLine = getLine(VolLineKey)?.withTimeList(timeList),
        smaLine = getLine(VolSmaLineKey)?.withTimeList(timeList)
    )
}
