package app.chart.option.states

import com.google.gson.annotations.Expose

/**
 * Settings of one technical indicator: whether it is shown, and its own values. Only fields
 * marked @Expose are stored (TiOptionStorage).
 */
abstract class SettingState(@Expose private var active: Boolean = false) {

    fun isActive(): Boolean = active

    fun setActive(active: Boolean) {
        this.active = active
    }

    /** The values that make two states of one kind equal. */
    protected abstract fun values(): List<Any?>

    override fun equals(other: Any?): Boolean =
        other != null && other.javaClass == javaClass && (other as SettingState).active == active &&
            other.values() == values()

    override fun hashCode(): Int = 31 * active.hashCode() + values().hashCode()

    override fun toString(): String = "${javaClass.simpleName}(active=$active, ${values()})"
}

/** State of an indicator drawn on the main (price) chart. */
abstract class TiState(active: Boolean) : SettingState(active)

/** A main-chart state with four moving-average lines. */
abstract class FullState(active: Boolean) : TiState(active)

/** State of an indicator drawn in a sub chart. */
abstract class BaseState(active: Boolean) : SettingState(active)
