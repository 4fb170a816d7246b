/*
 * Binds a WillPRState, by default WillPRState.createDefault(), to its title and text resource
 * keys. Only the @Expose state is serialized by Gson.
 */
package app.chart.option

import com.google.gson.annotations.Expose
import app.chart.data.TiOptionKeys
import app.chart.option.states.WillPRState

data class WillPrOption(
    @Expose override val state: WillPRState = WillPRState.createDefault(),
) : TiOptionBase(state) {
    override val titleRes: Int = TiOptionKeys.WILL_PR_DESCRIPTION
    override val textRes: Int = TiOptionKeys.WILL_PR_NAME

    /**
     * name returns "WILL_R", which differs from both the class name and the toString label.
     */
    override val name: String
        get() = "WILL_R"

    /**
     * The copy wraps state.copy() rather than this option's own state reference.
     */
    override fun copy(): WillPrOption = WillPrOption(state.copy())

    override fun toString(): String = "WillPRTiOption(state=$state)"

    companion object
}
