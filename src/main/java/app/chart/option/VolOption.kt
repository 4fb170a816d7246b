package app.chart.option

import app.chart.data.TiOptionKeys
import app.chart.state.VOLState

data class VolOption(
    override val state: VOLState = VOLState.createDefault(),
) : TiOptionBase(state) {
    override val titleRes: Int = TiOptionKeys.VOL_DESCRIPTION
    override val textRes: Int = TiOptionKeys.VOL_NAME

    override val name: String
        get() = "VOL"

    /**
     * duplicate() pairs the new option with state.duplicate(), not with this option's own state.
     */
    override fun duplicate(): VolOption = VolOption(state.duplicate())

    override fun toString(): String = "VOLTiOption(state=$state)"

    companion object
}
