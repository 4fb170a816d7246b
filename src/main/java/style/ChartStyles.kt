package style

import android.graphics.Paint

/*
 * The parts of a chart theme (theme.ThemeProvider). Colours are packed ARGB ints; fields named for
 * drawables hold drawable resource ids.
 */

/** One colour for each state of an item: on (selected), off and accent (pressed or border). */
data class ColorTriple(val on: Int, val off: Int, val accent: Int)

/** Item colours when enabled (active) and disabled, and for the separators between items. */
data class StateColorsTriple(val active: ColorTriple, val disabled: ColorTriple, val separator: ColorTriple)

/** Item colours when enabled (active) and disabled. */
data class StateColorsPair(val active: ColorTriple, val disabled: ColorTriple)

/** Keypad keys: background, text colour, text drawable, fill and stroke drawable. */
data class ButtonStyle(val panelBg: Int, val panelBorder: Int, val panelText: Int, val panelFill: Int, val stroke: Int)

/** The four paints of a candle: up body, down body, up wick, down wick. */
data class CandleStyle(val upBody: Paint, val downBody: Paint, val upWick: Paint, val downWick: Paint)

/** Price series: line weights, candle paints, the line paint, fill, accent and grid line paint. */
data class SeriesStyle(
    val weightA: Int,
    val weightB: Int,
    val candle: CandleStyle?,
    val line: Paint,
    val fill: Int,
    val accent: Int,
    val gridLine: Paint,
)

/** Area chart: line and fill, up and down colours, text paints, gradient, accent and divider. */
data class AreaStyle(
    val lineColor: Int,
    val fillColor: Int,
    val up: Int,
    val down: Int,
    val textPaint: Paint,
    val gradientColors: IntArray,
    val text: Paint,
    val accent: Int,
    val divider: Int,
    val gridLine: Int?,
)

/** Volume bars: grid colour, axis line, bar paint and fill. */
data class VolumeStyle(val gridColor: Int, val axisLine: Paint?, val line: Paint, val fill: Int)

/** Tick label colours. */
data class TickStyle(val panelBg: Int, val panelBorder: Int, val panelText: Int, val panelFill: Int)

/** Axis colours. */
data class PanelStyle(val panelBg: Int, val panelBorder: Int, val panelText: Int, val panelFill: Int)

/** Grid colours. */
data class PanelBorderStyle(val panelBg: Int, val panelBorder: Int, val panelText: Int, val panelFill: Int)

/** Space kept free at the top and right of the plot. */
data class ChartPadding(val top: Int, val right: Int)

/** Corner radius of markers. */
data class RadiusStyle(val radius: Int)

/** Plot area: ticks, axis, grid, padding and corners. */
data class PlotStyle(
    val text: TickStyle,
    val axis: PanelStyle,
    val grid: PanelBorderStyle,
    val globalGrid: ChartPadding,
    val corner: RadiusStyle,
)

/** Line colours of the three KDJ-like lines. */
data class SizeStyle(val textStrokeA: Int, val textStrokeB: Int, val textStrokeC: Int)

/** DMI line colours: +DI, -DI, ADX, ADXR, and the grid line. */
data class DmiStyle(val text: Int, val textA: Int, val textB: Int, val textC: Int, val gridLine: Int)

/** Two label colours (MACD line and signal). */
data class LabelStyle(val textOff: Int, val textOn: Int)

/** Two fills (stochastic %K and %D). */
data class BarStyle(val fillA: Int, val fillB: Int)

/** Two fills (RSI and its average). */
data class ArrowStyle(val fillA: Int, val fillB: Int)

/** Four fills (volume up, down, average and level). */
data class MarkerStyle(val fillA: Int, val fillB: Int, val fillC: Int, val fillD: Int)

/** One line colour (OBV / ROC). */
data class OrderStyle(val line: Int)

/** Two point colours (moving averages). */
data class PointStyle(val pointA: Int, val pointB: Int)

/** Three point colours (SAR). */
data class ExtraStyle(val pointA: Int, val pointB: Int, val pointC: Int)

/** Colours of the indicator layers. */
data class ElementStyles(
    val dimen: SizeStyle,
    val dmi: DmiStyle,
    val payload: LabelStyle,
    val path: BarStyle,
    val directionTop: ArrowStyle,
    val directionBottom: MarkerStyle,
    val text: OrderStyle,
    val selectionStart: PointStyle,
    val marker: ExtraStyle,
)
