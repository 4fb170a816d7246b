package app.chart.option

import t0.TiState

/**
 * Options backed by a TiState, which optionState exposes to callers.
 */
sealed class StateTiOption(private val tiState: TiState) : TiOption() {
    abstract val optionState: TiState
}
