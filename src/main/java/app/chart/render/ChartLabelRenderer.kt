/*
 * Builds the text labels for the K and D lines of a slow STC indicator. It lists the K entry
 * before the D entry, picks each line's color from the current theme, and turns a line's formatted
 * value into a labelled string.
 */
package app.chart.render

import app.chart.option.StcSlowOption
import app.indicator.data.StcSlowTiData
import linekey.StcLine
import tiline.TiLine
import renderer.BaseLabelRenderer
import renderer.LabelEntry
import renderer.ValueHolder
import java.util.LinkedList

class ChartLabelRenderer(option: StcSlowOption) : BaseLabelRenderer<StcSlowTiData, StcLine>(option) {

    override val container = ValueHolder(StcSlowTiData())

    override var numberFormat = "#,##0.000"

    override fun resolveValue(key: StcLine): Int? {
        val colors = theme?.style?.colors ?: return null
        return when (key) {
            StcLine.K -> colors.kColor
            StcLine.D -> colors.dColor
        }
    }

    override fun buildEntries(data: StcSlowTiData): LinkedList<LabelEntry.Item> {
        return LinkedList(
            mutableListOf(
                createItem(StcLine.K, data.kLine),
                createItem(StcLine.D, data.dLine),
            )
        )
    }

    override fun formatLabel(line: TiLine): String {
        val valueText = formatValue(line, precision)
        if (valueText.isEmpty()) return ""
        val opt = option as StcSlowOption
        // Lines without an STC key get no label
        val prefix = when (line.key as? StcLine ?: return "") {
            StcLine.K -> "${opt.state.kPeriod}%SK: "
            StcLine.D -> "${opt.state.dPeriod}%SD: "
        }
        // Only the D label gets the indicator name appended; with kPeriod 5 and dPeriod 3, a K
        // label reads "5%SK: <value>" and a D label "3%SD: <value> STC(Slow)".
        val suffix = if (line.key == StcLine.D) " STC(Slow)" else ""
        return "$prefix$valueText$suffix"
    }
}
