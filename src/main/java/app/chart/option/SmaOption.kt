package app.chart.option

import app.chart.data.TiOptionKeys
import app.chart.state.CheckableFourValueState

data class SmaOption(
    override val state: CheckableFourValueState = CheckableFourValueState.createDefault(),
) : DerivedStateTiOption(state) {
    override val titleRes: Int = TiOptionKeys.SMA_DESCRIPTION
    override val textRes: Int = TiOptionKeys.SMA_NAME

    override val name: String
        get() = "SMA"

    /**
     * Builds the copy from state.duplicate(); passing state itself would leave both options
     * holding one object.
     */
    override fun duplicate(): SmaOption = SmaOption(state.duplicate())

    override fun toString(): String = "SMATiOption(state=$state)"

    companion object
}
