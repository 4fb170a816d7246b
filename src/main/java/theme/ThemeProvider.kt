package theme

import android.graphics.PathEffect
import r1.ConfigurationPopupStyle
import style.AreaStyle
import style.ElementStyles
import style.PlotStyle
import style.SeriesStyle
import style.VolumeStyle

/**
 * One chart theme ("Light", "Dark", "smallChart", ...): the styles of the series, area, volume,
 * plot and indicator layers, and of the indicator configuration popup. Parts a theme leaves out
 * are null.
 */
class ThemeProvider private constructor(builder: Builder) {
    val styleName: String = builder.key
    val lineStyle: SeriesStyle? = builder.line
    val areaStyle: AreaStyle? = builder.area
    val volumeStyle: VolumeStyle? = builder.volume
    val plotStyle: PlotStyle? = builder.plot
    val elementStyles: ElementStyles? = builder.elements
    val configurationStyle: ConfigurationPopupStyle? = builder.popup

    override fun toString(): String = "ThemeProvider($styleName)"

    class Builder(internal val key: String) {
        internal var line: SeriesStyle? = null
        internal var area: AreaStyle? = null
        internal var volume: VolumeStyle? = null
        internal var plot: PlotStyle? = null
        internal var elements: ElementStyles? = null
        internal var popup: ConfigurationPopupStyle? = null

        fun line(style: SeriesStyle) = apply { line = style }
        fun area(style: AreaStyle) = apply { area = style }
        fun volume(style: VolumeStyle) = apply { volume = style }
        fun plot(style: PlotStyle) = apply { plot = style }
        fun elements(style: ElementStyles) = apply { elements = style }
        fun popup(style: ConfigurationPopupStyle) = apply { popup = style }
        fun build() = ThemeProvider(this)
    }

    /** An anti-aliased paint of one colour, optionally dashed. */
    class Paint @JvmOverloads constructor(color: Int, pathEffect: PathEffect? = null) :
        android.graphics.Paint(ANTI_ALIAS_FLAG) {
        init {
            this.color = color
            this.pathEffect = pathEffect
        }
    }
}
