/*
 * Defines the MACD option, which carries fixed string resource ids, the name "MACD" and a
 * MACDState that baseState also returns. Only state has @Expose, so Gson configured for exposed
 * fields serializes the state alone.
 */
package app.chart.option

import com.google.gson.annotations.Expose
import androidx.annotation.StringRes
import app.chart.data.TiStringIds
import app.chart.option.states.BaseState
import app.chart.option.states.MACDState

data class MacdTiOption(@Expose override val state: MACDState = MACDState.create()) :
    TiOptionBase(state) {
    @get:StringRes
    override val titleRes: Int = TiStringIds.MACD_TITLE

    @get:StringRes
    override val textRes: Int = TiStringIds.MACD_TEXT

    override val name: String = "MACD"

    override val baseState: BaseState
        get() = state

    /**
     * Builds a new option around state.copy() rather than reusing this state reference.
     */
    override fun copy(): MacdTiOption {
        return MacdTiOption(state = state.copy())
    }

    override fun toString(): String = "MACDTiOption(state=$state)"
}
