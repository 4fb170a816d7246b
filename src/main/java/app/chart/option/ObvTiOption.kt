/*
 * Defines the OBV option, which carries fixed string resource ids, the name "OBV" and an OBVState
 * that baseState also returns. Only state has @Expose, so Gson configured for exposed fields
 * writes only the state.
 */
package app.chart.option

import com.google.gson.annotations.Expose
import androidx.annotation.StringRes
import app.chart.data.TiStringIds
import app.chart.option.states.BaseState
import app.chart.option.states.OBVState

data class ObvTiOption(@Expose override val state: OBVState = OBVState.create()) :
    TiOptionBase(state) {
    @get:StringRes
    override val titleRes: Int = TiStringIds.OBV_TITLE

    @get:StringRes
    override val textRes: Int = TiStringIds.OBV_TEXT

    override val name: String = "OBV"

    override val baseState: BaseState
        get() = state

    /**
     * Builds a new option around state.copy() rather than reusing this state reference.
     */
    override fun copy(): ObvTiOption {
        return ObvTiOption(state = state.copy())
    }

    override fun toString(): String = "OBVTiOption(state=$state)"
}
