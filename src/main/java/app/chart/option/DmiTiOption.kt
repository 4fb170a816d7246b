/*
 * Defines the DMI option, which carries fixed string resource ids, the name "DMI" and a
 * BooleanState that baseState also returns. Only state has @Expose, so Gson configured for exposed
 * fields serializes the state alone.
 */
package app.chart.option

import com.google.gson.annotations.Expose
import androidx.annotation.StringRes
import app.chart.data.TiStringIds
import app.chart.option.states.BaseState
import app.chart.option.states.BooleanState

data class DmiTiOption(@Expose override val state: BooleanState = BooleanState.create()) :
    TiOptionBase(state) {
    @get:StringRes
    override val titleRes: Int = TiStringIds.DMI_TITLE

    @get:StringRes
    override val textRes: Int = TiStringIds.DMI_TEXT

    override val name: String = "DMI"

    override val baseState: BaseState
        get() = state

    /**
     * Builds a new option around state.copy() rather than reusing this state reference.
     */
    override fun copy(): DmiTiOption {
        return DmiTiOption(state = state.copy())
    }

    override fun toString(): String = "DMITiOption(state=$state)"
}
