/*
 * Defines the ROC option, which carries fixed string resource ids, the name "ROC" and a ROCState
 * that baseState also returns. Only state has @Expose, so Gson configured for exposed fields
 * writes only the state.
 */
package app.chart.option

import com.google.gson.annotations.Expose
import androidx.annotation.StringRes
import app.chart.data.TiStringIds
import app.chart.option.states.BaseState
import app.chart.option.states.ROCState

data class RocTiOption(@Expose override val state: ROCState = ROCState.create()) :
    TiOptionBase(state) {
    @get:StringRes
    override val titleRes: Int = TiStringIds.ROC_TITLE

    @get:StringRes
    override val textRes: Int = TiStringIds.ROC_TEXT

    override val name: String = "ROC"

    override val baseState: BaseState
        get() = state

    /**
     * Builds a new option around state.copy() rather than reusing this state reference.
     */
    override fun copy(): RocTiOption {
        return RocTiOption(state = state.copy())
    }

    override fun toString(): String = "ROCTiOption(state=$state)"
}
