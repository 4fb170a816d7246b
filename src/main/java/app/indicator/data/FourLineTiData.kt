package app.indicator.data

import app.indicator.line.TiLine

/**
 * Base class for indicator data that stores exactly four lines.
 * Provides typed access to the four lines by position.
 * A sealed class, so every subclass must be declared in this package and module.
 */
sealed class FourLineTiData : TiData() {
    /**
     * Each subclass supplies its own four nullable lines, and must also put them into lines,
     * which getLine and values read.
     */
    abstract val line1: TiLine?
    abstract val line2: TiLine?
    abstract val line3: TiLine?
    abstract val line4: TiLine?
}
