package app.chart.option

import app.chart.option.states.BaseState

sealed class TiOptionBase(private val tiBaseState: BaseState) : TiOption() {
    /**
     * Subclasses narrow this to their own state type, as VolOption does with VOLState.
     */
    abstract override val state: BaseState

    /** The state as the sub-chart settings read it; the same object as state. */
    open val baseState: BaseState
        get() = state
}
