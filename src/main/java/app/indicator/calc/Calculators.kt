package app.indicator.calc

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
import app.chart.option.VolOption
import app.chart.option.WillPrOption
import app.chart.option.WmaOption
import app.chart.option.states.CheckableFourValueState
import app.indicator.data.BBTiData
import app.indicator.data.DmiTiData
import app.indicator.data.EmaTiData
import app.indicator.data.KdjTiData
import app.indicator.data.MacdTiData
import app.indicator.data.ObvTiData
import app.indicator.data.RSITiData
import app.indicator.data.RocTiData
import app.indicator.data.SARTiData
import app.indicator.data.SMATiData
import app.indicator.data.STCFastTiData
import app.indicator.data.STCSlowTiData
import app.indicator.data.TiData
import app.indicator.data.VOLTiData
import app.indicator.data.WMATiData
import app.indicator.data.WillPRTiData
import app.indicator.key.BBKeys
import app.indicator.key.DMIKeys
import app.indicator.key.EMAKeys
import app.indicator.key.KDJKeys
import app.indicator.key.LineKey
import app.indicator.key.MACDKeys
import app.indicator.key.OBVKeys
import app.indicator.key.ROCKeys
import app.indicator.key.RsiLineKey
import app.indicator.key.RsiSmaLineKey
import app.indicator.key.SarLineKey
import app.indicator.key.SmaLine1Key
import app.indicator.key.SmaLine2Key
import app.indicator.key.SmaLine3Key
import app.indicator.key.SmaLine4Key
import app.indicator.key.StcFastDLineKey
import app.indicator.key.StcFastKLineKey
import app.indicator.key.StcSlowDLineKey
import app.indicator.key.StcSlowKLineKey
import app.indicator.key.VolLineKey
import app.indicator.key.VolSmaLineKey
import app.indicator.key.WillPrLineKey
import app.indicator.key.WillPrSmaLineKey
import app.indicator.key.WmaLine1Key
import app.indicator.key.WmaLine2Key
import app.indicator.key.WmaLine3Key
import app.indicator.key.WmaLine4Key
import app.indicator.line.TiLine
import kotlin.math.abs
import kotlin.math.sqrt

/** The four moving averages of a CheckableFourValueState; a switched-off one is null. */
private fun IndicatorCalculator.fourLines(
    state: CheckableFourValueState,
    keys: List<LineKey>,
    average: (Int) -> DoubleArray,
): List<TiLine?> {
    val periods = listOf(state.ma1, state.ma2, state.ma3, state.ma4)
    val enabled = listOf(state.ma1Enabled, state.ma2Enabled, state.ma3Enabled, state.ma4Enabled)
    return periods.indices.map { i -> if (enabled[i]) lineFor(keys[i], average(periods[i])) else null }
}

/** Simple moving averages of the close. */
class SmaCalculator(chart: ChartDataSet, private val option: SmaOption) : IndicatorCalculator(chart) {
    override fun compute(): TiData? {
        if (isEmpty()) return null
        val l = fourLines(option.state, listOf(SmaLine1Key, SmaLine2Key, SmaLine3Key, SmaLine4Key), { sma(closes, it) })
        return SMATiData(l[0], l[1], l[2], l[3])
    }
}

/** Weighted moving averages of the close. */
class WmaCalculator(chart: ChartDataSet, private val option: WmaOption) : IndicatorCalculator(chart) {
    override fun compute(): TiData? {
        if (isEmpty()) return null
        val l = fourLines(option.state, listOf(WmaLine1Key, WmaLine2Key, WmaLine3Key, WmaLine4Key), { wma(closes, it) })
        return WMATiData(l[0], l[1], l[2], l[3])
    }
}

/** Exponential moving averages of the close. */
class EmaCalculator(chart: ChartDataSet, private val option: EmaTiOption) : IndicatorCalculator(chart) {
    override fun compute(): TiData? {
        if (isEmpty()) return null
        val l = fourLines(option.state, listOf(EMAKeys.Line1, EMAKeys.Line2, EMAKeys.Line3, EMAKeys.Line4), { ema(closes, it) })
        return EmaTiData(l[0], l[1], l[2], l[3])
    }
}

/** Bollinger Bands: the n-bar average of the close, and k standard deviations above and below. */
class BollingerBandsCalculator(chart: ChartDataSet, private val option: BollingerBandsTiOption) :
    IndicatorCalculator(chart) {
    override fun compute(): TiData? {
        if (isEmpty()) return null
        val n = option.state.interval
        val k = option.state.noStdDev
        val middle = sma(closes, n)
        val upper = DoubleArray(closes.size) { Double.NaN }
        val lower = DoubleArray(closes.size) { Double.NaN }
        for (i in closes.indices) {
            if (middle[i].isNaN()) continue
            var sq = 0.0
            for (j in 0 until n) {
                val d = closes[i - j] - middle[i]
                sq += d * d
            }
            val sd = sqrt(sq / n)
            upper[i] = middle[i] + k * sd
            lower[i] = middle[i] - k * sd
        }
        return BBTiData(lineFor(BBKeys.UpperLine, upper), lineFor(BBKeys.MiddleLine, middle), lineFor(BBKeys.LowerLine, lower))
    }
}

/**
 * Parabolic SAR: the stop trails the trend, its acceleration starting at minSpeed, growing by
 * minSpeed at each new extreme up to maxSpeed, and flipping when price crosses it.
 */
class ParabolicSarCalculator(chart: ChartDataSet, private val option: ParabolicSarOption) :
    IndicatorCalculator(chart) {
    override fun compute(): TiData? {
        if (isEmpty()) return null
        val step = option.state.minSpeed
        val max = option.state.maxSpeed
        val sar = DoubleArray(closes.size) { Double.NaN }
        val start = closes.indices.firstOrNull { !highs[it].isNaN() && !lows[it].isNaN() } ?: return SARTiData(lineFor(SarLineKey, sar))
        if (start + 1 >= closes.size) return SARTiData(lineFor(SarLineKey, sar))
        var up = closes[start + 1] >= closes[start]
        var af = step
        var ep = if (up) highs[start] else lows[start]
        var value = if (up) lows[start] else highs[start]
        for (i in start + 1 until closes.size) {
            if (highs[i].isNaN() || lows[i].isNaN()) continue
            value += af * (ep - value)
            if (up) {
                value = minOf(value, lows[i - 1].takeUnless { it.isNaN() } ?: value)
                if (lows[i] < value) {
                    up = false
                    value = ep
                    ep = lows[i]
                    af = step
                } else if (highs[i] > ep) {
                    ep = highs[i]
                    af = minOf(af + step, max)
                }
            } else {
                value = maxOf(value, highs[i - 1].takeUnless { it.isNaN() } ?: value)
                if (highs[i] > value) {
                    up = true
                    value = ep
                    ep = highs[i]
                    af = step
                } else if (lows[i] < ep) {
                    ep = lows[i]
                    af = minOf(af + step, max)
                }
            }
            sar[i] = value
        }
        return SARTiData(lineFor(SarLineKey, sar))
    }
}

/** DMI: +DI and -DI from Wilder-smoothed directional movement, ADX, and ADXR when shown. */
class DmiCalculator(chart: ChartDataSet, private val option: DmiTiOption) : IndicatorCalculator(chart) {
    override fun compute(): TiData? {
        if (isEmpty()) return null
        val n = option.state.interval
        val size = closes.size
        val tr = DoubleArray(size) { Double.NaN }
        val plusDm = DoubleArray(size) { Double.NaN }
        val minusDm = DoubleArray(size) { Double.NaN }
        for (i in 1 until size) {
            val upMove = highs[i] - highs[i - 1]
            val downMove = lows[i - 1] - lows[i]
            plusDm[i] = if (upMove > downMove && upMove > 0) upMove else 0.0
            minusDm[i] = if (downMove > upMove && downMove > 0) downMove else 0.0
            tr[i] = maxOf(highs[i] - lows[i], abs(highs[i] - closes[i - 1]), abs(lows[i] - closes[i - 1]))
            if (upMove.isNaN() || downMove.isNaN()) {
                plusDm[i] = Double.NaN
                minusDm[i] = Double.NaN
            }
        }
        val atr = wilder(tr, n)
        val plus = wilder(plusDm, n)
        val minus = wilder(minusDm, n)
        val pdi = DoubleArray(size) { if (atr[it] > 0) 100 * plus[it] / atr[it] else Double.NaN }
        val mdi = DoubleArray(size) { if (atr[it] > 0) 100 * minus[it] / atr[it] else Double.NaN }
        val dx = DoubleArray(size) {
            val s = pdi[it] + mdi[it]
            if (s > 0) 100 * abs(pdi[it] - mdi[it]) / s else Double.NaN
        }
        val adx = wilder(dx, n)
        val adxr = DoubleArray(size) { if (it >= n && !adx[it - n].isNaN()) (adx[it] + adx[it - n]) / 2 else Double.NaN }
        return DmiTiData(
            lineFor(DMIKeys.PositiveDiLine, pdi),
            lineFor(DMIKeys.NegativeDiLine, mdi),
            lineFor(DMIKeys.AdxLine, adx),
            if (option.state.showAdxr) lineFor(DMIKeys.AdxrLine, adxr) else null
        )
    }
}

/**
 * KDJ: RSV over the first period; K and D smooth it over the second and third periods (K = (m-1)/m
 * K' + RSV/m, starting at 50); J = 3K - 2D.
 */
class KdjCalculator(chart: ChartDataSet, private val option: KdjTiOption) : IndicatorCalculator(chart) {
    override fun compute(): TiData? {
        if (isEmpty()) return null
        val n = option.state.firstValue
        val m1 = option.state.secondValue.coerceAtLeast(1)
        val m2 = option.state.thirdValue.coerceAtLeast(1)
        val hh = highest(highs, n)
        val ll = lowest(lows, n)
        val size = closes.size
        val k = DoubleArray(size) { Double.NaN }
        val d = DoubleArray(size) { Double.NaN }
        val j = DoubleArray(size) { Double.NaN }
        var prevK = 50.0
        var prevD = 50.0
        for (i in 0 until size) {
            if (hh[i].isNaN() || ll[i].isNaN() || closes[i].isNaN()) continue
            val range = hh[i] - ll[i]
            val rsv = if (range == 0.0) 50.0 else (closes[i] - ll[i]) / range * 100
            prevK = (m1 - 1.0) / m1 * prevK + rsv / m1
            prevD = (m2 - 1.0) / m2 * prevD + prevK / m2
            k[i] = prevK
            d[i] = prevD
            j[i] = 3 * prevK - 2 * prevD
        }
        return KdjTiData(lineFor(KDJKeys.KLine, k), lineFor(KDJKeys.DLine, d), lineFor(KDJKeys.JLine, j))
    }
}

/** MACD: DIF = fast EMA - slow EMA of the close, DEA = EMA of DIF, and the bar DIF - DEA. */
class MacdCalculator(chart: ChartDataSet, private val option: MacdTiOption) : IndicatorCalculator(chart) {
    override fun compute(): TiData? {
        if (isEmpty()) return null
        val fast = ema(closes, option.state.macd1)
        val slow = ema(closes, option.state.macd2)
        val dif = DoubleArray(closes.size) { fast[it] - slow[it] }
        val firstDif = dif.indexOfFirst { !it.isNaN() }
        val dea = DoubleArray(closes.size) { Double.NaN }
        if (firstDif >= 0) {
            val tail = ema(dif.copyOfRange(firstDif, dif.size), option.state.diff)
            tail.copyInto(dea, firstDif)
        }
        val bar = DoubleArray(closes.size) { dif[it] - dea[it] }
        return MacdTiData(lineFor(MACDKeys.MacdLine1, dif), lineFor(MACDKeys.MacdLine2, dea), lineFor(MACDKeys.DiffLine, bar))
    }
}

/**
 * On-balance volume: the running total of volume, added on bars that close higher and taken off on
 * bars that close lower. With bwc, the weighted close (high + low + 2 close) / 4 is compared.
 */
class ObvCalculator(chart: ChartDataSet, private val option: ObvTiOption) : IndicatorCalculator(chart) {
    override fun compute(): TiData? {
        if (isEmpty()) return null
        val price = if (option.state.bwc) {
            DoubleArray(closes.size) { (highs[it] + lows[it] + 2 * closes[it]) / 4 }
        } else closes
        val obv = DoubleArray(closes.size) { Double.NaN }
        var total = 0.0
        var prev = Double.NaN
        for (i in closes.indices) {
            if (price[i].isNaN() || volumes[i].isNaN()) continue
            if (!prev.isNaN()) {
                if (price[i] > prev) total += volumes[i] else if (price[i] < prev) total -= volumes[i]
            }
            prev = price[i]
            obv[i] = total
        }
        return ObvTiData(lineFor(OBVKeys.ObvLine, obv))
    }
}

/** Rate of change: the close's change over n bars, in percent. */
class RocCalculator(chart: ChartDataSet, private val option: RocTiOption) : IndicatorCalculator(chart) {
    override fun compute(): TiData? {
        if (isEmpty()) return null
        val n = option.state.interval
        val roc = DoubleArray(closes.size) {
            if (it >= n && closes[it - n] != 0.0) (closes[it] - closes[it - n]) / closes[it - n] * 100 else Double.NaN
        }
        return RocTiData(lineFor(ROCKeys.RocLine, roc))
    }
}

/** RSI (Wilder, over the period), and its simple average when switched on. */
class RsiCalculator(chart: ChartDataSet, private val option: RsiTiOption) : IndicatorCalculator(chart) {
    override fun compute(): TiData? {
        if (isEmpty()) return null
        val n = option.state.interval
        val gains = DoubleArray(closes.size) { Double.NaN }
        val losses = DoubleArray(closes.size) { Double.NaN }
        for (i in 1 until closes.size) {
            val change = closes[i] - closes[i - 1]
            if (change.isNaN()) continue
            gains[i] = maxOf(change, 0.0)
            losses[i] = maxOf(-change, 0.0)
        }
        val avgGain = wilder(gains, n)
        val avgLoss = wilder(losses, n)
        val rsi = DoubleArray(closes.size) {
            when {
                avgGain[it].isNaN() || avgLoss[it].isNaN() -> Double.NaN
                avgLoss[it] == 0.0 -> if (avgGain[it] == 0.0) 50.0 else 100.0
                else -> 100 - 100 / (1 + avgGain[it] / avgLoss[it])
            }
        }
        val average = if (option.state.smaEnabled) lineFor(RsiSmaLineKey, sma(rsi, option.state.sma)) else null
        return RSITiData(lineFor(RsiLineKey, rsi), average)
    }
}

/** Fast stochastic %K over kPeriod bars, in percent of the high-low range. */
private fun fastK(n: Int, highs: DoubleArray, lows: DoubleArray, closes: DoubleArray): DoubleArray {
    val hh = IndicatorCalculator.highest(highs, n)
    val ll = IndicatorCalculator.lowest(lows, n)
    return DoubleArray(closes.size) {
        val range = hh[it] - ll[it]
        if (range.isNaN()) Double.NaN else if (range == 0.0) 50.0 else (closes[it] - ll[it]) / range * 100
    }
}

/** Fast stochastic: %K, and %D its dPeriod average. */
class StcFastCalculator(chart: ChartDataSet, private val option: StcFastOption) : IndicatorCalculator(chart) {
    override fun compute(): TiData? {
        if (isEmpty()) return null
        val k = fastK(option.state.kPeriod, highs, lows, closes)
        return STCFastTiData(lineFor(StcFastKLineKey, k), lineFor(StcFastDLineKey, sma(k, option.state.dPeriod)))
    }
}

/** Slow stochastic: the fast %D as %K, and its dPeriod average as %D. */
class StcSlowCalculator(chart: ChartDataSet, private val option: StcSlowOption) : IndicatorCalculator(chart) {
    override fun compute(): TiData? {
        if (isEmpty()) return null
        val slowK = sma(fastK(option.state.kPeriod, highs, lows, closes), option.state.dPeriod)
        return STCSlowTiData(lineFor(StcSlowKLineKey, slowK), lineFor(StcSlowDLineKey, sma(slowK, option.state.dPeriod)))
    }
}

/** Volume bars, and their simple average when switched on. */
class VolCalculator(chart: ChartDataSet, private val option: VolOption) : IndicatorCalculator(chart) {
    override fun compute(): TiData? {
        if (isEmpty()) return null
        val average = if (option.state.smaEnabled) lineFor(VolSmaLineKey, sma(volumes, option.state.sma)) else null
        return VOLTiData(lineFor(VolLineKey, volumes), average)
    }
}

/** Williams %R over the period (0 at the high, -100 at the low), and its simple average. */
class WillPrCalculator(chart: ChartDataSet, private val option: WillPrOption) : IndicatorCalculator(chart) {
    override fun compute(): TiData? {
        if (isEmpty()) return null
        val n = option.state.interval
        val hh = highest(highs, n)
        val ll = lowest(lows, n)
        val r = DoubleArray(closes.size) {
            val range = hh[it] - ll[it]
            if (range.isNaN()) Double.NaN else if (range == 0.0) -50.0 else (hh[it] - closes[it]) / range * -100
        }
        val average = if (option.state.smaEnabled) lineFor(WillPrSmaLineKey, sma(r, option.state.sma)) else null
        return WillPRTiData(lineFor(WillPrLineKey, r), average)
    }
}
