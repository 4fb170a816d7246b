/*
 * Maps each chart option type to a new, empty indicator data object whose lines are all null. The
 * when expression has no else branch, so it compiles only if every TiOption subtype has a branch.
 * Adding a new option type therefore breaks this method at compile time until a matching branch is
 * added.
 */
package app.indicator

import app.chart.option.BollingerBandsTiOption
import app.chart.option.DmiTiOption
import app.chart.option.EmaTiOption
import app.chart.option.KdjTiOption
import app.chart.option.MacdTiOption
import app.chart.option.ObvTiOption
import app.chart.option.ParabolicSarOption
import app.chart.option.RocTiOption
import app.chart.option.RsiTiOption
import app.chart.option.SmaOption
import app.chart.option.StcFastOption
import app.chart.option.StcSlowOption
import app.chart.option.TiOption
import app.chart.option.VolOption
import app.chart.option.WillPrOption
import app.chart.option.WmaOption
import app.indicator.data.BBTiData
import app.indicator.data.DmiTiData
import app.indicator.data.EmaTiData
import app.indicator.data.KdjTiData
import app.indicator.data.MacdTiData
import app.indicator.data.ObvTiData
import app.indicator.data.RocTiData
import app.indicator.data.RSITiData
import app.indicator.data.SARTiData
import app.indicator.data.SMATiData
import app.indicator.data.STCFastTiData
import app.indicator.data.STCSlowTiData
import app.indicator.data.TiData
import app.indicator.data.VOLTiData
import app.indicator.data.WMATiData
import app.indicator.data.WillPRTiData

interface Indicator {
    /**
     * This is a default method, so an implementer inherits it unless it overrides it.
     */
    fun create(
        option: TiOption
    ): TiData {
        // For example, a MacdTiOption gives MacdTiData() with macdLine1, macdLine2 and diffLine
        // all null, and a VolOption gives VOLTiData() built the same way.
        return when (option) {
            is SmaOption -> SMATiData()
            is WmaOption -> WMATiData()
            is EmaTiOption -> EmaTiData()
            is BollingerBandsTiOption -> BBTiData()
            is ParabolicSarOption -> SARTiData()
            is VolOption -> VOLTiData()
            is ObvTiOption -> ObvTiData()
            is DmiTiOption -> DmiTiData()
            is WillPrOption -> WillPRTiData()
            is RsiTiOption -> RSITiData()
            is RocTiOption -> RocTiData()
            is MacdTiOption -> MacdTiData()
            is StcFastOption -> STCFastTiData()
            is StcSlowOption -> STCSlowTiData()
            is KdjTiOption -> KdjTiData()
        }
    }
}
