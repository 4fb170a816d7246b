package app.indicator.data

/**
 * Base class for indicator data with its own set of lines, parallel to [TwoLineTiData] and
 * [FourLineTiData].
 * A sealed class: a when over its subclasses can be exhaustive without an else branch.
 */
sealed class LineData : TiData() {
}
