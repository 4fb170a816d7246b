/*
 * Binds a SARState, by default SARState.createDefault(), to its SAR title and text resource keys.
 * Gson serializes only the state, since it alone carries @Expose. Through StateTiOption it joins
 * the chart's indicator options.
 */
package app.chart.option

import com.google.gson.annotations.Expose
import app.chart.data.TiOptionKeys
import app.chart.option.states.SARState

data class ParabolicSarOption(
    @Expose override val state: SARState = SARState.createDefault(),
) : StateTiOption(state) {
    override val titleRes: Int = TiOptionKeys.SAR_DESCRIPTION
    override val textRes: Int = TiOptionKeys.SAR_NAME

    /**
     * name returns "SAR", while toString labels the object SARTiOption.
     */
    override val name: String
        get() = "SAR"

    /**
     * The copy gets state.copy() rather than reusing this option's state object.
     */
    override fun copy(): ParabolicSarOption = ParabolicSarOption(state.copy())

    override fun toString(): String = "SARTiOption(state=$state)"

    companion object
}
