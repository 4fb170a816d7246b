package app.indicator.calc

import app.chart.data.ChartDataSet
import app.chart.data.PricePoint
import app.indicator.data.TiData
import app.indicator.key.LineKey
import app.indicator.line.TiLine

/**
 * Computes one technical indicator over a chart's bars, in time order. Values are NaN where the
 * indicator is not defined yet (before its first full period) and on empty bars.
 */
abstract class IndicatorCalculator(protected val chart: ChartDataSet) {

    /** The indicator's lines, or null when the chart has no bars. */
    abstract fun compute(): TiData?

    protected val times: List<Long> by lazy { chart.getTimeKeys() }
    private val bars: List<PricePoint?> by lazy { times.map { chart.getDataByTime(it) } }

    protected val closes: DoubleArray by lazy { DoubleArray(bars.size) { bars[it]?.close ?: Double.NaN } }
    protected val highs: DoubleArray by lazy { DoubleArray(bars.size) { bars[it]?.high ?: Double.NaN } }
    protected val lows: DoubleArray by lazy { DoubleArray(bars.size) { bars[it]?.low ?: Double.NaN } }
    protected val volumes: DoubleArray by lazy {
        DoubleArray(bars.size) { bars[it]?.takeUnless { p -> p.isEmpty }?.volume?.toDouble() ?: Double.NaN }
    }

    protected fun isEmpty(): Boolean = times.isEmpty()

    fun lineFor(key: LineKey, values: DoubleArray): TiLine =
        TiLine(key, times.indices.map { TiLine.Point(times[it], values[it]) })

    companion object {
        /** Simple moving average over n values; NaN until n valid values in a row are seen. */
        @JvmStatic
        fun sma(values: DoubleArray, n: Int): DoubleArray {
            val out = DoubleArray(values.size) { Double.NaN }
            if (n <= 0) return out
            var sum = 0.0
            var count = 0
            for (i in values.indices) {
                val v = values[i]
                if (v.isNaN()) {
                    sum = 0.0
                    count = 0
                    continue
                }
                sum += v
                count++
                if (count > n) {
                    sum -= values[i - n]
                    count = n
                }
                if (count == n) out[i] = sum / n
            }
            return out
        }

        /**
         * Exponential moving average with weight 2 / (n + 1), seeded with the simple average of
         * the first n values.
         */
        @JvmStatic
        fun ema(values: DoubleArray, n: Int): DoubleArray = smoothed(values, n, 2.0 / (n + 1))

        /** Wilder's smoothing: weight 1 / n, seeded with the simple average of the first n values. */
        @JvmStatic
        fun wilder(values: DoubleArray, n: Int): DoubleArray = smoothed(values, n, 1.0 / n)

        private fun smoothed(values: DoubleArray, n: Int, k: Double): DoubleArray {
            val out = DoubleArray(values.size) { Double.NaN }
            if (n <= 0) return out
            val seed = sma(values, n)
            var prev = Double.NaN
            for (i in values.indices) {
                val v = values[i]
                prev = when {
                    v.isNaN() -> Double.NaN
                    prev.isNaN() -> seed[i]
                    else -> prev + k * (v - prev)
                }
                out[i] = prev
            }
            return out
        }

        /** Weighted moving average: weights 1..n, the newest value weighing n. */
        @JvmStatic
        fun wma(values: DoubleArray, n: Int): DoubleArray {
            val out = DoubleArray(values.size) { Double.NaN }
            if (n <= 0) return out
            val denominator = n * (n + 1) / 2.0
            for (i in n - 1 until values.size) {
                var sum = 0.0
                var valid = true
                for (j in 0 until n) {
                    val v = values[i - j]
                    if (v.isNaN()) {
                        valid = false
                        break
                    }
                    sum += v * (n - j)
                }
                if (valid) out[i] = sum / denominator
            }
            return out
        }

        /** Highest of the last n values (NaN until n values are seen). */
        @JvmStatic
        fun highest(values: DoubleArray, n: Int): DoubleArray = window(values, n) { a, b -> maxOf(a, b) }

        /** Lowest of the last n values (NaN until n values are seen). */
        @JvmStatic
        fun lowest(values: DoubleArray, n: Int): DoubleArray = window(values, n) { a, b -> minOf(a, b) }

        private fun window(values: DoubleArray, n: Int, pick: (Double, Double) -> Double): DoubleArray {
            val out = DoubleArray(values.size) { Double.NaN }
            if (n <= 0) return out
            for (i in n - 1 until values.size) {
                var r = values[i]
                for (j in 1 until n) r = pick(r, values[i - j])
                out[i] = r
            }
            return out
        }
    }
}
