package app.chart.option

import com.google.gson.annotations.Expose
import app.chart.data.TiOptionKeys
import app.chart.option.states.SMAState

data class SmaOption(
    @Expose override val state: SMAState = SMAState.createDefault(),
) : DerivedStateTiOption(state) {
    override val titleRes: Int = TiOptionKeys.SMA_DESCRIPTION
    override val textRes: Int = TiOptionKeys.SMA_NAME

    override val name: String
        get() = "SMA"

    /**
     * Builds the copy from state.copy(); passing state itself would leave both options
     * holding one object.
     */
    override fun copy(): SmaOption = SmaOption(state.copy())

    override fun toString(): String = "SMATiOption(state=$state)"

    companion object
}
