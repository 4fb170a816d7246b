package app.indicator.data

import app.indicator.line.TiLine

/**
 * A sealed class, so every subclass must be declared in this package and module.
 */
sealed class FourLineTiData: LineData() {
    /**
     * Each subclass supplies its own four nullable lines.
     */
    abstract val line1: TiLine?
    abstract val line2: TiLine?
    abstract val line3: TiLine?
    abstract val line4: TiLine?
}
