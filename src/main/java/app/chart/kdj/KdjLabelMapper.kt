/*
 * Maps KDJ indicator series to chart labels and colours. buildSeries turns a KdjData into three
 * items in K, D, J order, and valueFor picks each key's colour from the theme's kdj palette.
 * formatLabel puts a per-line tag, which the KdjTiOption setting can switch off, in front of a
 * formatted value.
 */
package app.chart.kdj

import app.chart.option.KdjTiOption
import indicators.KdjData
import app.indicator.data.TiData
import keys.KDJKeys
import keys.TiKey
import lines.TiLine
import series.BaseLabelMapper
import series.TiOptionStore
import series.TiSeriesBase
import java.util.LinkedList

class KdjLabelMapper(option: KdjTiOption) : BaseLabelMapper(option) {
    override val seriesData: TiOptionStore = TiOptionStore(KdjData())
    override var numberFormat: String = "#,##0.000"

    /**
     * Casts to KDJKeys, so any other TiKey throws ClassCastException. A missing theme provider,
     * chart style or kdj palette yields null instead of a colour.
     */
    override fun valueFor(key: TiKey): Int? = valueForKey(key as KDJKeys)

    protected fun valueForKey(key: KDJKeys): Int? {
        val providerStyle = themeProvider()?.chartStyle ?: return null
        val palette = providerStyle.kdjColors ?: return null
        return when (key) {
            KDJKeys.K -> palette.kColor
            KDJKeys.D -> palette.dColor
            KDJKeys.J -> palette.jColor
        }
    }

    override fun buildSeries(data: TiData): LinkedList<TiSeriesBase.Item> = buildDataSeries(data as KdjData)

    protected fun buildDataSeries(data: KdjData): LinkedList<TiSeriesBase.Item> =
        LinkedList(
            listOf(
                createItem(KDJKeys.K, data.kLine),
                createItem(KDJKeys.D, data.dLine),
                createItem(KDJKeys.J, data.jLine),
            ),
        )

    override fun formatLabel(line: TiLine): String {
        // An empty formatted value, a key that is not KDJKeys, or a hidden line all give an empty
        // label. With showK true and value text 12.345, the result is the K prefix followed by "
        // K: 12.345". J has no configurable prefix.
        val dataText = formatValue(line, valueFormatter()).takeIf { it.isNotEmpty() } ?: return ""
        val prefix = when (line.key as? KDJKeys) {
            KDJKeys.K -> if ((option() as KdjTiOption).setting.showK) "${(option() as KdjTiOption).setting.kPrefix} K: " else null
            KDJKeys.D -> if ((option() as KdjTiOption).setting.showD) "${(option() as KdjTiOption).setting.dPrefix} D: " else null
            KDJKeys.J -> if ((option() as KdjTiOption).setting.showJ) "J: " else null
            null -> null
        } ?: return ""
        return prefix + dataText
    }
}
