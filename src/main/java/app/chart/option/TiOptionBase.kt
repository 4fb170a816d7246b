package app.chart.option

import app.chart.state.BaseState

sealed class TiOptionBase(private val baseState: BaseState) : TiOption() {
    /**
     * Subclasses narrow this to their own state type, as VolOption does with VOLState.
     */
    abstract override val state: BaseState
}
