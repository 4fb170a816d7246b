package app.indicator.data

import app.indicator.line.TiLine

/**
 * Base class for indicator data that stores exactly four lines.
 * Provides typed access to the four lines by position.
 */
sealed class FourLineTiData : TiData() {
    /**
     * Subclasses must also put these into lines, which getLine and values read.
     */
    abstract val line1: TiLine?
    abstract val line2: TiLine?
    abstract val line3: TiLine?
    abstract val line4: TiLine?
}
