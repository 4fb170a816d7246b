package app.indicator.data

/**
 * Base class for indicator data that stores exactly one line.
 * Parallel to [TwoLineTiData] and [FourLineTiData].
 */
sealed class LineData : TiData()
