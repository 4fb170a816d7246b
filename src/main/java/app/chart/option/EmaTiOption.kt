/*
 * Defines the EMA option on top of DerivedStateTiOption. It carries fixed string resource ids, the
 * name "EMA" and an EMAState that is returned unchanged as state, optionState and fullState. Only
 * state has @Expose for Gson.
 */
package app.chart.option

import com.google.gson.annotations.Expose
import androidx.annotation.StringRes
import app.chart.data.TiStringIds
import app.chart.option.states.EMAState
import app.chart.option.states.FullState
import app.chart.option.states.TiState

data class EmaTiOption(@Expose override val state: EMAState = EMAState.create()) :
    DerivedStateTiOption(state) {
    @get:StringRes
    override val titleRes: Int = TiStringIds.EMA_TITLE

    @get:StringRes
    override val textRes: Int = TiStringIds.EMA_TEXT

    override val name: String = "EMA"

    override val optionState: TiState
        get() = state

    override val fullState: FullState
        get() = state

    /**
     * Builds a new option around state.copy(). The copy holds a different state reference, and its
     * three state views all point to that one reference.
     */
    override fun copy(): EmaTiOption {
        return EmaTiOption(state = state.copy())
    }

    override fun toString(): String = "EMATiOption(state=$state)"
}
