/*
 * Defines the KDJ option, which carries fixed string resource ids, the name "KDJ" and a
 * TripleEditState that baseState also returns. Only state has @Expose, so Gson configured for
 * exposed fields serializes the state alone.
 */
package app.chart.option

import com.google.gson.annotations.Expose
import androidx.annotation.StringRes
import app.chart.data.TiStringIds
import app.chart.option.states.BaseState
import app.chart.option.states.TripleEditState

data class KdjTiOption(@Expose override val state: TripleEditState = TripleEditState.create()) :
    TiOptionBase(state) {
    @get:StringRes
    override val titleRes: Int = TiStringIds.KDJ_TITLE

    @get:StringRes
    override val textRes: Int = TiStringIds.KDJ_TEXT

    override val name: String = "KDJ"

    override val baseState: BaseState
        get() = state

    /**
     * Builds a new option around state.copy() rather than reusing this state reference.
     */
    override fun copy(): KdjTiOption {
        return KdjTiOption(state = state.copy())
    }

    override fun toString(): String = "KDJTiOption(state=$state)"
}
