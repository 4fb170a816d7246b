/*
 * Wraps the single optional Parabolic SAR line and exposes it through the inherited lines map
 * under SarLineKey.
 */
package app.indicator.data

import app.indicator.key.SarLineKey
import app.indicator.line.TiLine

/**
 * Parabolic SAR indicator data.
 */
internal data class SARTiData(
    val sarLine: TiLine? = null
) : LineData() {

    init {
        lines.putAll(listOf(SarLineKey to sarLine))
    }

    /**
     * A null line is carried over as null.
     */
    override fun withTimeList(timeList: List<Long>): SARTiData = SARTiData(
        sarLine = getLine(SarLineKey)?.withTimeList(timeList)
    )
}
