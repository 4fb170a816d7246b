package app.chart.option

import app.chart.data.TiOptionKeys
import app.chart.state.WMAState

data class WmaOption(
    override val state: WMAState = WMAState.createDefault(),
) : DerivedStateTiOption(state) {
    override val titleRes: Int = TiOptionKeys.WMA_DESCRIPTION
    override val textRes: Int = TiOptionKeys.WMA_NAME

    override val name: String
        get() = "WMA"

    /**
     * Builds the copy from state.duplicate() instead of passing this state reference along.
     */
    override fun duplicate(): WmaOption = WmaOption(state.duplicate())

    override fun toString(): String = "WMATiOption(state=$state)"

    companion object
}
