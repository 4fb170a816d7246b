/*
 * Holds the fast stochastic K and D lines, both optional, and puts each into the inherited lines
 * map under its own key.
 */
package app.indicator.data

import app.indicator.key.StcFastDLineKey
import app.indicator.key.StcFastKLineKey
import app.indicator.line.TiLine

/**
 * Fast Stochastic Oscillator data.
 */
internal data class STCFastTiData(
    val kLine: TiLine? = null,
    val dLine: TiLine? = null
) : TwoLineTiData() {

    init {
        lines.putAll(
            listOf(
                StcFastKLineKey to kLine,
                StcFastDLineKey to dLine
            )
        )
    }

    /**
     * Makes a new instance whose lines have each gone through the line's own withTimeList.
     */
    override fun withTimeList(timeList: List<Long>): STCFastTiData = STCFastTiData(
        kLine = getLine(StcFastKLineKey)?.withTimeList(timeList),
        dLine = getLine(StcFastDLineKey)?.withTimeList(timeList)
    )
}
