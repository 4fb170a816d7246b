/*
 * Builds ThemeProvider objects for the chart in two ways. The two fixed themes are keyed "Dark"
 * and "Light", and their series, area, volume, plot and element styles come from an IndicatorStyle
 * looked up by that key. The small-chart theme reads its colors from the host activity's theme
 * attributes. ChartThemes sends its three static entry points to one private ThemeFactory. Each
 * entry point runs a fresh Builder chain and returns the result of build(). In buildTheme, the
 * light and dark configuration popups are both built on every call, and the key decides which one
 * is attached.
 */
package app.chart4

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.DashPathEffect
import app.res.AttrRes
import app.res.DrawableIds
import theme.ThemeProvider
import theme.ThemeProvider.Builder
import theme.ThemeProvider.Paint
import style.ButtonStyle
import style.ChartPadding
import style.ColorTriple
import r1.ConfigurationPopupStyle
import style.ElementStyles
import style.PanelBorderStyle
import style.PanelStyle
import style.PointStyle
import style.PlotStyle
import style.RadiusStyle
import style.SizeStyle
import style.StateColorsPair
import style.StateColorsTriple
import r1.ThemeColors
import style.TickStyle
import style.VolumeStyle
import style.AreaStyle
import style.ArrowStyle
import style.BarStyle
import style.CandleStyle
import style.DmiStyle
import style.ExtraStyle
import style.LabelStyle
import style.MarkerStyle
import style.OrderStyle
import style.SeriesStyle
import com.talrotia.library.android.util.AppStateHelper
import indicator.IndicatorStyle

object ChartThemes {
    /**
     * One factory serves all three entry points. ThemeFactory has no fields, so sharing it only
     * gives access to its methods and carries no state between calls.
     */
    private val factory = ThemeFactory()

    @JvmStatic
    fun darkTheme(): ThemeProvider = factory.darkTheme()

    @JvmStatic
    fun lightTheme(): ThemeProvider = factory.lightTheme()

    /**
     * Reads AppStateHelper.hostActivity at call time, so the colors follow whatever theme that
     * activity has when this is called.
     */
    @JvmStatic
    fun appTheme(): ThemeProvider = factory.themeFromResources()

    private class ThemeFactory {
        fun darkTheme(): ThemeProvider = buildTheme("Dark")

        fun lightTheme(): ThemeProvider = buildTheme("Light")

        // The key goes both to Builder and to IndicatorStyle.of, so both must understand the same
        // string. Any key other than "Light" gets the dark popup in the final step.
        private fun buildTheme(key: String): ThemeProvider {
            // Most colors and widths in the series, area, volume, plot and element groups come
            // from this per-key style. Only the popups and a few fixed colors are defined in this
            // method.
            val indicator = IndicatorStyle.of(key)
            // accent and lightGridLine feed only the light popup. darkPopupColors repeats the same
            // hex literal in its tint list instead of reusing accent, so changing one does not
            // change the other.
            val accent = Color.parseColor("#30617F")
            val lightGridLine = Color.parseColor("#E7E7E7")
            val black = Color.BLACK
            // Active and disabled hold the same three colors, so light main-menu items look alike
            // in either state. Each triple must be edited on its own.
            val lightButtonState = StateColorsTriple(
                active = ColorTriple(
                    on = Color.parseColor("#235579"),
                    off = Color.parseColor("#7F7F7F"),
                    accent = Color.parseColor("#BEBEBE")
                ),
                disabled = ColorTriple(
                    on = Color.parseColor("#235579"),
                    off = Color.parseColor("#7F7F7F"),
                    accent = Color.parseColor("#BEBEBE")
                ),
                separator = ColorTriple(
                    on = Color.parseColor("#E5F5FE"),
                    off = Color.parseColor("#FFFFFF"),
                    accent = Color.parseColor("#F3F3F3")
                )
            )
            // The pair form has no separator entry, and unlike the button triple its active and
            // disabled colors differ.
            val lightElementState = StateColorsPair(
                active = ColorTriple(
                    on = Color.parseColor("#1A1A1A"),
                    off = Color.parseColor("#4D4D4D"),
                    accent = Color.parseColor("#CFCFCF")
                ),
                disabled = ColorTriple(
                    on = Color.parseColor("#E6E6E6"),
                    off = Color.parseColor("#FFFFFF"),
                    accent = Color.parseColor("#F3F3F3")
                )
            )
            // The light popup has no ColorStateList, unlike the dark one. Whatever reads
            // buttonTintList must cope with null here.
            val lightPopupColors = ThemeColors(
                titleTextColor = Color.BLACK,
                textColor = Color.BLACK,
                backgroundColor = Color.WHITE,
                highlightColor = Color.WHITE,
                buttonDrawableRes = DrawableIds.lightPopupBackground,
                buttonTintList = null,
                strokeDrawableRes = DrawableIds.lightPopupStroke
            )
            // panelText and stroke take DrawableIds entries, while panelBg, panelBorder and
            // panelFill take colors.
            val lightPopupButtons = ButtonStyle(
                panelBg = Color.parseColor("#E7E7E7"),
                panelBorder = Color.BLACK,
                panelText = DrawableIds.lightButtonText,
                panelFill = Color.WHITE,
                stroke = DrawableIds.lightButtonStroke
            )
            // Assembled from the light pieces above: lightButtonState drives the main menu,
            // lightElementState the setting menu, lightPopupColors the setting content, and
            // lightPopupButtons the keypad.
            val lightPopup = ConfigurationPopupStyle(
                textColor = Color.BLACK,
                buttonTextColor = accent,
                backgroundColor = Color.WHITE,
                dividerColor = lightGridLine,
                backButtonColor = black,
                mainMenuItemStyle = lightButtonState,
                settingMenuItemStyle = lightElementState,
                settingContentStyle = lightPopupColors,
                keypadStyle = lightPopupButtons
            )
            // The dark values from here to darkPopup are used only through darkPopup, which
            // buildTheme attaches only when the key is not "Light".
            val darkGridLine = Color.parseColor("#383838")
            val darkAnnotationText = Color.WHITE
            val darkAnnotationBorder = Color.parseColor("#00D3EF")
            val darkAnnotationFill = Color.parseColor("#292E34")
            val darkAnnotationAlt = Color.WHITE
            val darkButtonState = StateColorsTriple(
                active = ColorTriple(
                    on = Color.parseColor("#00D3EF"),
                    off = Color.parseColor("#B5C7D1"),
                    accent = Color.parseColor("#666666")
                ),
                disabled = ColorTriple(
                    on = Color.parseColor("#00D3EF"),
                    off = Color.parseColor("#B5C7D1"),
                    accent = Color.parseColor("#666666")
                ),
                separator = ColorTriple(
                    on = Color.parseColor("#214C80"),
                    off = Color.parseColor("#4D5055"),
                    accent = Color.parseColor("#474747")
                )
            )
            val darkElementState = StateColorsPair(
                active = ColorTriple(
                    on = Color.WHITE,
                    off = Color.parseColor("#838383"),
                    accent = Color.parseColor("#666666")
                ),
                disabled = ColorTriple(
                    on = Color.parseColor("#5B5B5B"),
                    off = Color.parseColor("#2B2B2B"),
                    accent = Color.parseColor("#474747")
                )
            )
            // The tint list is matched top to bottom. A checked button takes the first color, and
            // the empty state set that follows matches every other state and gives Color.GRAY.
            // Putting the empty set first would make every button gray, checked or not.
            val darkPopupColors = ThemeColors(
                titleTextColor = Color.WHITE,
                textColor = Color.WHITE,
                backgroundColor = Color.parseColor("#383838"),
                highlightColor = Color.parseColor("#282E35"),
                buttonDrawableRes = DrawableIds.darkPopupBackground,
                buttonTintList = ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf()
                    ),
                    intArrayOf(Color.parseColor("#30617F"), Color.GRAY)
                ),
                strokeDrawableRes = DrawableIds.darkPopupStroke
            )
            val darkPopupButtons = ButtonStyle(
                panelBg = Color.parseColor("#292E34"),
                panelBorder = Color.WHITE,
                panelText = DrawableIds.darkButtonText,
                panelFill = Color.WHITE,
                stroke = DrawableIds.darkButtonStroke
            )
            // The dark annotation and grid values go in by position: textColor takes
            // darkAnnotationText (white) and backgroundColor takes darkGridLine.
            val darkPopup = ConfigurationPopupStyle(
                textColor = darkAnnotationText,
                buttonTextColor = darkAnnotationBorder,
                backgroundColor = darkGridLine,
                dividerColor = darkAnnotationFill,
                backButtonColor = darkAnnotationAlt,
                mainMenuItemStyle = darkButtonState,
                settingMenuItemStyle = darkElementState,
                settingContentStyle = darkPopupColors,
                keypadStyle = darkPopupButtons
            )
            // Each builder step takes one style group, and the key passed here names the built
            // theme. The dash effects use intervals of 2 on and 3 off with phase 1. The pattern
            // repeats every 5 pixels, and drawing starts 1 pixel into the first dash, so that dash
            // is 1 pixel long. The area divider is an eight-digit AARRGGBB string whose alpha 0xAA
            // is 170 of 255, about 67 percent opacity. The popup choice compares the key with
            // "Light" exactly, so "light" gets the dark popup.
            return Builder(key)
                .line(
                    SeriesStyle(
                        weightA = indicator.strokeA,
                        weightB = indicator.strokeB,
                        candle = null,
                        line = Paint(
                            indicator.dashColor,
                            DashPathEffect(floatArrayOf(2f, 3f), 1f)
                        ),
                        fill = indicator.accentColor,
                        accent = indicator.accentColor,
                        gridLine = Paint(
                            Color.rgb(255, 0, 0),
                            DashPathEffect(floatArrayOf(2f, 3f), 1f)
                        )
                    )
                )
                .area(
                    AreaStyle(
                        lineColor = indicator.candleUp,
                        fillColor = indicator.candleDown,
                        up = indicator.candleUp,
                        down = indicator.candleDown,
                        textPaint = Paint(indicator.textColor),
                        gradientColors = intArrayOf(indicator.volumeUp, indicator.volumeDown),
                        text = Paint(indicator.textColor),
                        accent = Color.rgb(255, 125, 0),
                        divider = Color.parseColor("#AA787878"),
                        gridLine = null
                    )
                )
                .volume(
                    VolumeStyle(
                        gridColor = indicator.gridColor,
                        axisLine = null,
                        line = Paint(indicator.gridColorAlt),
                        fill = indicator.gridWidth
                    )
                )
                .plot(
                    PlotStyle(
                        text = TickStyle(
                            panelBg = indicator.textTickA,
                            panelBorder = indicator.textTickB,
                            panelText = indicator.textTickC,
                            panelFill = indicator.textTickD
                        ),
                        axis = PanelStyle(
                            panelBg = indicator.textTickA,
                            panelBorder = indicator.textTickB,
                            panelText = indicator.textTickC,
                            panelFill = indicator.textTickD
                        ),
                        grid = PanelBorderStyle(
                            panelBg = indicator.textTickA,
                            panelBorder = indicator.textTickB,
                            panelText = indicator.textTickC,
                            panelFill = indicator.textTickD
                        ),
                        globalGrid = ChartPadding(
                            top = indicator.axisX,
                            right = indicator.axisY
                        ),
                        corner = RadiusStyle(
                            radius = indicator.markerColor
                        )
                    )
                )
                .elements(
                    ElementStyles(
                        dimen = SizeStyle(
                            textStrokeA = indicator.indicatorA,
                            textStrokeB = indicator.indicatorB,
                            textStrokeC = indicator.indicatorC
                        ),
                        dmi = DmiStyle(
                            text = indicator.dmiPlus,
                            textA = indicator.dmiMinus,
                            textB = indicator.dmiExtra,
                            textC = indicator.dmiExtra2,
                            gridLine = indicator.dmiAdx
                        ),
                        payload = LabelStyle(
                            textOff = indicator.boxA,
                            textOn = indicator.boxB
                        ),
                        path = BarStyle(
                            fillA = indicator.stcA,
                            fillB = indicator.stcB
                        ),
                        directionTop = ArrowStyle(
                            fillA = indicator.rsiA,
                            fillB = indicator.rsiB
                        ),
                        directionBottom = MarkerStyle(
                            fillA = indicator.volA,
                            fillB = indicator.volB,
                            fillC = indicator.volC,
                            fillD = indicator.volD
                        ),
                        text = OrderStyle(
                            line = indicator.volE
                        ),
                        selectionStart = PointStyle(
                            pointA = indicator.maA,
                            pointB = indicator.maB
                        ),
                        marker = ExtraStyle(
                            pointA = indicator.sarA,
                            pointB = indicator.sarB,
                            pointC = indicator.sarC
                        )
                    )
                )
                .popup(if (key == "Light") lightPopup else darkPopup)
                .build()
        }

        // Reads six colors from the host activity's theme and builds a theme that sets only the
        // line and area groups. Volume, plot, elements and popup are not set on this Builder.
        fun themeFromResources(): ThemeProvider {
            // The index passed to each getColor below is the position in this array. Reordering
            // the array without changing those indices swaps colors between the chart parts.
            val attrs = AppStateHelper.hostActivity.obtainStyledAttributes(
                intArrayOf(
                    AttrRes.miniChartLine,
                    AttrRes.miniChartText,
                    AttrRes.miniChartTickText,
                    AttrRes.miniChartTickMajor,
                    AttrRes.miniChartTickMinor,
                    AttrRes.miniChartCorner
                )
            )
            // Each read falls back to white when the theme gives the attribute no value.
            val miniLine = attrs.getColor(0, Color.WHITE)
            val miniText = attrs.getColor(1, Color.WHITE)
            val miniTickText = attrs.getColor(2, Color.WHITE)
            val miniTickMajor = attrs.getColor(3, Color.WHITE)
            val miniTickMinor = attrs.getColor(4, Color.WHITE)
            val miniCorner = attrs.getColor(5, Color.WHITE)
            // Every getColor must come before recycle, since a TypedArray must not be read after
            // it has been recycled.
            attrs.recycle()
            // All four CandleStyle slots below refer to this one Paint object.
            val lineStyle = Paint(miniLine)
            // Built under the key "smallChart" with both weights 0. The area group uses 0 for
            // accent, for divider and as the second gradient color; as an ARGB int, 0 is fully
            // transparent, so the gradient fades from miniCorner to nothing. Its gridLine alpha of
            // 100 out of 255 gives about 39 percent opacity.
            return Builder("smallChart")
                .line(
                    SeriesStyle(
                        weightA = 0,
                        weightB = 0,
                        candle = CandleStyle(lineStyle, lineStyle, lineStyle, lineStyle),
                        line = Paint(
                            miniTickMajor,
                            DashPathEffect(floatArrayOf(2f, 3f), 1f)
                        ),
                        fill = miniTickMinor,
                        accent = miniTickMinor,
                        gridLine = Paint(miniTickText)
                    )
                )
                .area(
                    AreaStyle(
                        lineColor = Color.rgb(204, 0, 0),
                        fillColor = Color.rgb(16, 84, 169),
                        up = Color.rgb(204, 0, 0),
                        down = Color.rgb(16, 84, 169),
                        textPaint = Paint(Color.rgb(0, 161, 189)),
                        gradientColors = intArrayOf(miniCorner, 0),
                        text = Paint(miniText),
                        accent = 0,
                        divider = 0,
                        gridLine = Color.argb(100, 209, 209, 209)
                    )
                )
                .build()
        }
    }
}
