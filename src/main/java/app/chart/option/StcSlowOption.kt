/*
 * Binds an STCSlowState, by default STCSlowState.createDefault(), to its STC slow title and text
 * resource keys. Gson serializes only the state, as it alone carries @Expose. The option sits
 * directly under TiOptionBase.
 */
package app.chart.option

import com.google.gson.annotations.Expose
import app.chart.data.TiOptionKeys
import app.chart.option.states.STCSlowState

data class StcSlowOption(
    @Expose override val state: STCSlowState = STCSlowState.createDefault(),
) : TiOptionBase(state) {
    override val titleRes: Int = TiOptionKeys.STC_SLOW_DESCRIPTION
    override val textRes: Int = TiOptionKeys.STC_SLOW_NAME

    /**
     * name returns "STC_SLOW", while toString labels the object STCSlowTiOption.
     */
    override val name: String
        get() = "STC_SLOW"

    /**
     * The copy is built on state.copy() rather than on this option's state reference.
     */
    override fun copy(): StcSlowOption = StcSlowOption(state.copy())

    override fun toString(): String = "STCSlowTiOption(state=$state)"

    companion object
}
