package app.indicator.data

/**
 * A sealed class: a when over its subclasses can be exhaustive without an else branch.
 */
sealed class LineData : TiData() {
}
