/*
 * Holds the index mapper (xMapper) and the value mapper (yMapper) that ChartRenderer draws with.
 */
package app.chart3

data class ChartMapper(
    val xMapper: StandardChartStyle, // index
    val yMapper: FilledChartStyle     // value
)
