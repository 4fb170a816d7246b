package app.chart.option.states

import com.google.gson.annotations.Expose

/**
 * Four moving-average periods, each with its own on/off switch (SMA, EMA, WMA). The setting
 * views read the same values under their own names.
 */
abstract class CheckableFourValueState(
    active: Boolean,
    @Expose var ma1: Int = 10,
    @Expose var ma2: Int = 20,
    @Expose var ma3: Int = 50,
    @Expose var ma4: Int = 100,
    @Expose var ma1Enabled: Boolean = true,
    @Expose var ma2Enabled: Boolean = true,
    @Expose var ma3Enabled: Boolean = true,
    @Expose var ma4Enabled: Boolean = true,
) : FullState(active) {

    override fun values(): List<Any?> =
        listOf(ma1, ma2, ma3, ma4, ma1Enabled, ma2Enabled, ma3Enabled, ma4Enabled)

    /** A new state of the same kind holding the same values. */
    abstract fun duplicate(): CheckableFourValueState

    protected fun <T : CheckableFourValueState> fill(target: T): T = target.also {
        it.setActive(isActive())
        it.ma1 = ma1; it.ma2 = ma2; it.ma3 = ma3; it.ma4 = ma4
        it.ma1Enabled = ma1Enabled; it.ma2Enabled = ma2Enabled
        it.ma3Enabled = ma3Enabled; it.ma4Enabled = ma4Enabled
    }

    fun getValue1(): Int = ma1
    fun getValue2(): Int = ma2
    fun getValue3(): Int = ma3
    fun getValue4(): Int = ma4
    fun setValue1(value: Int) { ma1 = value }
    fun setValue2(value: Int) { ma2 = value }
    fun setValue3(value: Int) { ma3 = value }
    fun setValue4(value: Int) { ma4 = value }
    fun isChecked1(): Boolean = ma1Enabled
    fun isChecked2(): Boolean = ma2Enabled
    fun isChecked3(): Boolean = ma3Enabled
    fun isChecked4(): Boolean = ma4Enabled
    fun setChecked1(checked: Boolean) { ma1Enabled = checked }
    fun setChecked2(checked: Boolean) { ma2Enabled = checked }
    fun setChecked3(checked: Boolean) { ma3Enabled = checked }
    fun setChecked4(checked: Boolean) { ma4Enabled = checked }

    var firstValue: Int get() = ma1; set(value) { ma1 = value }
    var secondValue: Int get() = ma2; set(value) { ma2 = value }
    var thirdValue: Int get() = ma3; set(value) { ma3 = value }
    var fourthValue: Int get() = ma4; set(value) { ma4 = value }
    var firstChecked: Boolean get() = ma1Enabled; set(value) { ma1Enabled = value }
    var secondChecked: Boolean get() = ma2Enabled; set(value) { ma2Enabled = value }
    var thirdChecked: Boolean get() = ma3Enabled; set(value) { ma3Enabled = value }
    var fourthChecked: Boolean get() = ma4Enabled; set(value) { ma4Enabled = value }
    var firstPeriod: Int get() = ma1; set(value) { ma1 = value }
    var secondPeriod: Int get() = ma2; set(value) { ma2 = value }
    var thirdPeriod: Int get() = ma3; set(value) { ma3 = value }
    var fourthPeriod: Int get() = ma4; set(value) { ma4 = value }
    var firstEnabled: Boolean get() = ma1Enabled; set(value) { ma1Enabled = value }
    var secondEnabled: Boolean get() = ma2Enabled; set(value) { ma2Enabled = value }
    var thirdEnabled: Boolean get() = ma3Enabled; set(value) { ma3Enabled = value }
    var fourthEnabled: Boolean get() = ma4Enabled; set(value) { ma4Enabled = value }
}

/** Simple moving averages. */
class SMAState(active: Boolean = false) : CheckableFourValueState(active) {
    override fun duplicate(): SMAState = fill(SMAState())
    fun copy(): SMAState = duplicate()

    companion object {
        @JvmStatic
        fun create(active: Boolean = false) = SMAState(active)

        @JvmStatic
        fun createDefault() = create()
    }
}

/** Exponential moving averages. */
class EMAState(active: Boolean = false) : CheckableFourValueState(active) {
    override fun duplicate(): EMAState = fill(EMAState())
    fun copy(): EMAState = duplicate()

    companion object {
        @JvmStatic
        fun create(active: Boolean = false) = EMAState(active)

        @JvmStatic
        fun createDefault() = create()
    }
}

/** Weighted moving averages. */
class WMAState(active: Boolean = false) : CheckableFourValueState(active) {
    override fun duplicate(): WMAState = fill(WMAState())
    fun copy(): WMAState = duplicate()

    companion object {
        @JvmStatic
        fun create(active: Boolean = false) = WMAState(active)

        @JvmStatic
        fun createDefault() = create()
    }
}
