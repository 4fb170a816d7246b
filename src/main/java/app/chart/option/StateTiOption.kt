/*
 * Narrows the option state to TiState and publishes it through the overridable optionState.
 */
package app.chart.option

import app.chart.option.states.TiState

sealed class StateTiOption(private val tiState: TiState) : TiOption() {
    abstract override val state: TiState

    open val optionState: TiState
        get() = state
}
