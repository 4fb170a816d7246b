package app.chart.option.states

import com.google.gson.annotations.Expose

/** Bollinger Bands: the period and the number of standard deviations. */
class BBState(
    active: Boolean = false,
    @Expose var interval: Int = 20,
    @Expose var noStdDev: Double = 2.0,
) : TiState(active) {
    override fun values(): List<Any?> = listOf(interval, noStdDev)

    fun copy(): BBState = BBState(isActive(), interval, noStdDev)
    fun duplicate(): BBState = copy()

    var period: Int get() = interval; set(value) { interval = value }
    var multiplier: Double get() = noStdDev; set(value) { noStdDev = value }

    companion object {
        @JvmStatic
        fun create(active: Boolean = false) = BBState(active)

        @JvmStatic
        fun createDefault() = create()
    }
}

/** Parabolic SAR: the starting and the largest acceleration step. */
class SARState(
    active: Boolean = false,
    @Expose var minSpeed: Double = 0.02,
    @Expose var maxSpeed: Double = 0.2,
) : TiState(active) {
    override fun values(): List<Any?> = listOf(minSpeed, maxSpeed)

    fun copy(): SARState = SARState(isActive(), minSpeed, maxSpeed)
    fun duplicate(): SARState = copy()

    var firstValue: Double get() = minSpeed; set(value) { minSpeed = value }
    var secondValue: Double get() = maxSpeed; set(value) { maxSpeed = value }

    companion object {
        @JvmStatic
        fun create(active: Boolean = false) = SARState(active)

        @JvmStatic
        fun createDefault() = create()
    }
}
