package app.chart.option

import t0.FullState

/**
 * Narrows the backing state to FullState, exposed through fullState.
 */
sealed class DerivedStateTiOption(private val fullTiState: FullState) : StateTiOption(fullTiState) {
    abstract val fullState: FullState
}
