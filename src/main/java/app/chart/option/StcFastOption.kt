package app.chart.option

import app.chart.data.TiOptionKeys
import app.chart.state.STCFastState

data class StcFastOption(
    override val state: STCFastState = STCFastState.createDefault(),
) : TiOptionBase(state) {
    override val titleRes: Int = TiOptionKeys.STC_FAST_DESCRIPTION
    override val textRes: Int = TiOptionKeys.STC_FAST_NAME

    override val name: String
        get() = "STC_FAST"

    /**
     * The copy wraps state.duplicate(); handing over state directly would make both options hold
     * the same object.
     */
    override fun duplicate(): StcFastOption = StcFastOption(state.duplicate())

    override fun toString(): String = "STCFastTiOption(state=$state)"

    companion object
}
