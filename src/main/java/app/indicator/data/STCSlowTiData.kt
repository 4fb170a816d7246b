/*
 * Holds the slow stochastic K and D lines, both optional, stored by key in the inherited lines
 * map.
 */
package app.indicator.data

import app.indicator.key.StcSlowDLineKey
import app.indicator.key.StcSlowKLineKey
import app.indicator.line.TiLine

/**
 * Slow Stochastic Oscillator data.
 */
internal data class STCSlowTiData(
    val kLine: TiLine? = null,
    val dLine: TiLine? = null
) : TwoLineTiData() {

    /**
     * Data class equality compares only the two constructor lines, not the map filled here.
     */
    init {
        lines.putAll(
            listOf(
                StcSlowKLineKey to kLine,
                StcSlowDLineKey to dLine
            )
        )
    }

    override fun withTimeList(timeList: List<Long>): STCSlowTiData = STCSlowTiData(
        kLine = getLine(StcSlowKLineKey)?.withTimeList(timeList),
        dLine = getLine(StcSlowDLineKey)?.withTimeList(timeList)
    )
}
