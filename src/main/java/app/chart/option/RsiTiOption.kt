/*
 * Defines the RSI option, which carries fixed string resource ids, the name "RSI" and an RSIState
 * that baseState also returns. Only state has @Expose, so Gson configured for exposed fields
 * writes only the state.
 */
package app.chart.option

import com.google.gson.annotations.Expose
import androidx.annotation.StringRes
import app.chart.data.TiStringIds
import app.chart.option.states.BaseState
import app.chart.option.states.RSIState

data class RsiTiOption(@Expose override val state: RSIState = RSIState.create()) :
    TiOptionBase(state) {
    @get:StringRes
    override val titleRes: Int = TiStringIds.RSI_TITLE

    @get:StringRes
    override val textRes: Int = TiStringIds.RSI_TEXT

    override val name: String = "RSI"

    override val baseState: BaseState
        get() = state

    /**
     * Builds a new option around state.copy() rather than reusing this state reference.
     */
    override fun copy(): RsiTiOption {
        return RsiTiOption(state = state.copy())
    }

    override fun toString(): String = "RSITiOption(state=$state)"
}
