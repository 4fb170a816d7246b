package app.indicator.data

/**
 * Base class for indicator data that stores exactly two lines (e.g., RSI/STC/VOL).
 */
sealed class TwoLineTiData : TiData()
