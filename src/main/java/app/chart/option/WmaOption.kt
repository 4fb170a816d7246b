/*
 * Binds a WMAState, by default WMAState.createDefault(), to its WMA title and text resource keys.
 * Gson serializes only the @Expose state. The option extends DerivedStateTiOption, as SmaOption
 * does.
 */
package app.chart.option

import com.google.gson.annotations.Expose
import app.chart.data.TiOptionKeys
import app.chart.option.states.WMAState

data class WmaOption(
    @Expose override val state: WMAState = WMAState.createDefault(),
) : DerivedStateTiOption(state) {
    override val titleRes: Int = TiOptionKeys.WMA_DESCRIPTION
    override val textRes: Int = TiOptionKeys.WMA_NAME

    override val name: String
        get() = "WMA"

    /**
     * Builds the copy from state.copy() instead of passing this state reference along.
     */
    override fun copy(): WmaOption = WmaOption(state.copy())

    override fun toString(): String = "WMATiOption(state=$state)"

    companion object
}
