package app.indicator.data

import app.chart.data.ChartDataSet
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
import app.indicator.calc.BollingerBandsCalculator
import app.indicator.calc.DmiCalculator
import app.indicator.calc.EmaCalculator
import app.indicator.calc.IndicatorCalculator
import app.indicator.calc.KdjCalculator
import app.indicator.calc.MacdCalculator
import app.indicator.calc.ObvCalculator
import app.indicator.calc.ParabolicSarCalculator
import app.indicator.calc.RocCalculator
import app.indicator.calc.RsiCalculator
import app.indicator.calc.SmaCalculator
import app.indicator.calc.StcFastCalculator
import app.indicator.calc.StcSlowCalculator
import app.indicator.calc.VolCalculator
import app.indicator.calc.WillPrCalculator
import app.indicator.calc.WmaCalculator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object IndicatorFactory {

    /**
     * Creates appropriate calculator instance based on the given option.
     *
     * @param chart The chart data set containing candlesticks.
     * @param option The TI option specifying which indicator to calculate.
     * @return An indicator calculator instance.
     */
    private fun createCalculator(chart: ChartDataSet, option: TiOption): IndicatorCalculator {
        // There is no else branch, so this when must cover every TiOption subtype; a new option
        // fails to compile until it gets a calculator here.
        return when (option) {
            is BollingerBandsTiOption -> BollingerBandsCalculator(chart, option)
            is EmaTiOption -> EmaCalculator(chart, option)
            is SmaOption -> SmaCalculator(chart, option)
            is WmaOption -> WmaCalculator(chart, option)
            is ParabolicSarOption -> ParabolicSarCalculator(chart, option)
            is DmiTiOption -> DmiCalculator(chart, option)
            is KdjTiOption -> KdjCalculator(chart, option)
            is MacdTiOption -> MacdCalculator(chart, option)
            is ObvTiOption -> ObvCalculator(chart, option)
            is RocTiOption -> RocCalculator(chart, option)
            is RsiTiOption -> RsiCalculator(chart, option)
            is StcFastOption -> StcFastCalculator(chart, option)
            is StcSlowOption -> StcSlowCalculator(chart, option)
            is VolOption -> VolCalculator(chart, option)
            is WillPrOption -> WillPrCalculator(chart, option)
        }
    }

    /**
     * Calculates and returns a TI instance based on the given option.
     *
     * @param chart The chart data set containing candlesticks.
     * @param option The TI option containing parameters.
     * @return The calculated TI data or null.
     */
    internal fun calculate(chart: ChartDataSet, option: TiOption): TiData? {
        val calculator = createCalculator(chart, option)
        // A null result means nothing to show; calculateAll leaves such options out of the map.
        return calculator.compute()
    }


    /**
     * Calculates all technical indicators concurrently.
     * @param chart The chart data set containing candlesticks.
     * @return A map with [TiOption] as keys and their corresponding [TiData] instances as values.
     */
    suspend fun calculateAll(chart: ChartDataSet?, list: List<TiOption>): HashMap<TiOption, TiData> = coroutineScope {
        // Options whose calculation returns null are absent from this map, and it stays empty when
        // chart is null.
        val map = HashMap<TiOption, TiData>()

        chart?.let {
            launch {
                // One child coroutine per option; if any calculation throws, the others are
                // cancelled and the exception leaves calculateAll.
                list.forEach { option ->
                    launch {
                        // Only the calculation runs on Dispatchers.Default; the map write below
                        // happens back in the launching coroutine's context.
                        withContext(Dispatchers.Default) {
                            calculate(chart, option)
                        }?.let {
                            // A duplicate option in list overwrites its earlier entry; which
                            // result wins depends on completion order.
                            map[option] = it
                        }
                    }
                }
            }.join()
        }
        // Returned only after coroutineScope has waited for every child to finish.
        map
    }
}
