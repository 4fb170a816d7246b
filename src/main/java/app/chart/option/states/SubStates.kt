package app.chart.option.states

import com.google.gson.annotations.Expose

/** DMI: the period, and whether the ADXR line is shown. */
class DMIState(
    active: Boolean = false,
    @Expose var interval: Int = 14,
    @Expose var showAdxr: Boolean = true,
) : BaseState(active) {
    override fun values(): List<Any?> = listOf(interval, showAdxr)

    fun copy(): DMIState = DMIState(isActive(), interval, showAdxr)
    fun duplicate(): DMIState = copy()

    var period: Int get() = interval; set(value) { interval = value }
    var checked: Boolean get() = showAdxr; set(value) { showAdxr = value }

    companion object {
        @JvmStatic
        fun create(active: Boolean = false) = DMIState(active)

        @JvmStatic
        fun createDefault() = create()
    }
}

/** A period with an on/off switch, as DMI keeps it. */
typealias BooleanState = DMIState

/** MACD: the fast and slow EMA periods and the signal (difference) period. */
class MACDState(
    active: Boolean = false,
    @Expose var macd1: Int = 12,
    @Expose var macd2: Int = 26,
    @Expose var diff: Int = 9,
) : BaseState(active) {
    override fun values(): List<Any?> = listOf(macd1, macd2, diff)

    fun copy(): MACDState = MACDState(isActive(), macd1, macd2, diff)
    fun duplicate(): MACDState = copy()

    var firstValue: Int get() = macd1; set(value) { macd1 = value }
    var secondValue: Int get() = macd2; set(value) { macd2 = value }
    var thirdValue: Int get() = diff; set(value) { diff = value }

    companion object {
        @JvmStatic
        fun create(active: Boolean = false) = MACDState(active)

        @JvmStatic
        fun createDefault() = create()
    }
}

/** OBV: whether the volume is weighted by the close (bwc). */
class OBVState(
    active: Boolean = false,
    @Expose var bwc: Boolean = false,
) : BaseState(active) {
    override fun values(): List<Any?> = listOf(bwc)

    fun copy(): OBVState = OBVState(isActive(), bwc)
    fun duplicate(): OBVState = copy()

    var checked: Boolean get() = bwc; set(value) { bwc = value }

    companion object {
        @JvmStatic
        fun create(active: Boolean = false) = OBVState(active)

        @JvmStatic
        fun createDefault() = create()
    }
}

/** Rate of change: the period. */
class ROCState(
    active: Boolean = false,
    @Expose var interval: Int = 12,
) : BaseState(active) {
    override fun values(): List<Any?> = listOf(interval)

    fun copy(): ROCState = ROCState(isActive(), interval)
    fun duplicate(): ROCState = copy()

    var value: Int get() = interval; set(v) { interval = v }

    companion object {
        @JvmStatic
        fun create(active: Boolean = false) = ROCState(active)

        @JvmStatic
        fun createDefault() = create()
    }
}

/** RSI: the period, and the period of its moving average with its on/off switch. */
class RSIState(
    active: Boolean = false,
    @Expose var interval: Int = 14,
    @Expose var sma: Int = 6,
    @Expose var smaEnabled: Boolean = true,
) : BaseState(active) {
    override fun values(): List<Any?> = listOf(interval, sma, smaEnabled)

    fun copy(): RSIState = RSIState(isActive(), interval, sma, smaEnabled)
    fun duplicate(): RSIState = copy()

    var firstValue: Int get() = interval; set(value) { interval = value }
    var secondValue: Int get() = sma; set(value) { sma = value }
    var checked: Boolean get() = smaEnabled; set(value) { smaEnabled = value }

    companion object {
        @JvmStatic
        fun create(active: Boolean = false) = RSIState(active)

        @JvmStatic
        fun createDefault() = create()
    }
}

/** Stochastic (fast): the %K and %D periods. */
class STCFastState(
    active: Boolean = false,
    @Expose var kPeriod: Int = 14,
    @Expose var dPeriod: Int = 3,
) : BaseState(active) {
    override fun values(): List<Any?> = listOf(kPeriod, dPeriod)

    fun copy(): STCFastState = STCFastState(isActive(), kPeriod, dPeriod)
    fun duplicate(): STCFastState = copy()

    fun getFirstValue(): Int = kPeriod
    fun getSecondValue(): Int = dPeriod
    fun setFirstValue(value: Int) { kPeriod = value }
    fun setSecondValue(value: Int) { dPeriod = value }

    companion object {
        @JvmStatic
        fun create(active: Boolean = false) = STCFastState(active)

        @JvmStatic
        fun createDefault() = create()
    }
}

/** Stochastic (slow): the %K and %D periods. */
class STCSlowState(
    active: Boolean = false,
    @Expose var kPeriod: Int = 14,
    @Expose var dPeriod: Int = 3,
) : BaseState(active) {
    override fun values(): List<Any?> = listOf(kPeriod, dPeriod)

    fun copy(): STCSlowState = STCSlowState(isActive(), kPeriod, dPeriod)
    fun duplicate(): STCSlowState = copy()

    fun getFirstValue(): Int = kPeriod
    fun getSecondValue(): Int = dPeriod
    fun setFirstValue(value: Int) { kPeriod = value }
    fun setSecondValue(value: Int) { dPeriod = value }

    companion object {
        @JvmStatic
        fun create(active: Boolean = false) = STCSlowState(active)

        @JvmStatic
        fun createDefault() = create()
    }
}

/** Volume: the period of its moving average, with its on/off switch. */
class VOLState(
    active: Boolean = false,
    @Expose var sma: Int = 20,
    @Expose var smaEnabled: Boolean = true,
) : BaseState(active) {
    override fun values(): List<Any?> = listOf(sma, smaEnabled)

    fun copy(): VOLState = VOLState(isActive(), sma, smaEnabled)
    fun duplicate(): VOLState = copy()

    var value: Int get() = sma; set(v) { sma = v }
    var isEnabled: Boolean get() = smaEnabled; set(v) { smaEnabled = v }

    companion object {
        @JvmStatic
        fun create(active: Boolean = false) = VOLState(active)

        @JvmStatic
        fun createDefault() = create()
    }
}

/** Williams %R: the period, and the period of its moving average with its on/off switch. */
class WillPRState(
    active: Boolean = false,
    @Expose var interval: Int = 14,
    @Expose var sma: Int = 6,
    @Expose var smaEnabled: Boolean = true,
) : BaseState(active) {
    override fun values(): List<Any?> = listOf(interval, sma, smaEnabled)

    fun copy(): WillPRState = WillPRState(isActive(), interval, sma, smaEnabled)
    fun duplicate(): WillPRState = copy()

    var firstValue: Int get() = interval; set(value) { interval = value }
    var secondValue: Int get() = sma; set(value) { sma = value }
    var isEnabled: Boolean get() = smaEnabled; set(value) { smaEnabled = value }

    companion object {
        @JvmStatic
        fun create(active: Boolean = false) = WillPRState(active)

        @JvmStatic
        fun createDefault() = create()
    }
}

/** KDJ: the %K, %D and %J periods. */
class TripleEditState(
    active: Boolean = false,
    @Expose var firstValue: Int = 9,
    @Expose var secondValue: Int = 3,
    @Expose var thirdValue: Int = 3,
) : BaseState(active) {
    override fun values(): List<Any?> = listOf(firstValue, secondValue, thirdValue)

    fun copy(): TripleEditState = TripleEditState(isActive(), firstValue, secondValue, thirdValue)
    fun duplicate(): TripleEditState = copy()

    companion object {
        @JvmStatic
        fun create(active: Boolean = false) = TripleEditState(active)

        @JvmStatic
        fun createDefault() = create()
    }
}
