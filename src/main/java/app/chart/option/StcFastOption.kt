package app.chart.option

import com.google.gson.annotations.Expose
import app.chart.data.TiOptionKeys
import app.chart.option.states.STCFastState

data class StcFastOption(
    @Expose override val state: STCFastState = STCFastState.createDefault(),
) : TiOptionBase(state) {
    override val titleRes: Int = TiOptionKeys.STC_FAST_DESCRIPTION
    override val textRes: Int = TiOptionKeys.STC_FAST_NAME

    override val name: String
        get() = "STC_FAST"

    /**
     * The copy wraps state.copy(); handing over state directly would make both options hold
     * the same object.
     */
    override fun copy(): StcFastOption = StcFastOption(state.copy())

    override fun toString(): String = "STCFastTiOption(state=$state)"

    companion object
}
