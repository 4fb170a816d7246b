package app.chart.option

import com.google.gson.annotations.Expose
import app.chart.data.TiOptionKeys
import app.chart.option.states.VOLState

data class VolOption(
    @Expose override val state: VOLState = VOLState.createDefault(),
) : TiOptionBase(state) {
    override val titleRes: Int = TiOptionKeys.VOL_DESCRIPTION
    override val textRes: Int = TiOptionKeys.VOL_NAME

    override val name: String
        get() = "VOL"

    /**
     * copy() pairs the new option with state.copy(), not with this option's own state.
     */
    override fun copy(): VolOption = VolOption(state.copy())

    override fun toString(): String = "VOLTiOption(state=$state)"

    companion object
}
