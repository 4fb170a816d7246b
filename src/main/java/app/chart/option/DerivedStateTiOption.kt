/*
 * Narrows the option state to FullState and publishes it again as the overridable fullState.
 */
package app.chart.option

import app.chart.option.states.FullState

sealed class DerivedStateTiOption(private val fullTiState: FullState) : StateTiOption(fullTiState) {
    abstract override val state: FullState

    open val fullState: FullState
        get() = state
}
