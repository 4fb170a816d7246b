/*
 * Defines the Bollinger Bands option, which carries fixed string resource ids, the name "BB" and a
 * BBState that optionState also returns. Only state has @Expose, so a Gson instance that skips
 * unexposed fields writes just the state.
 */
package app.chart.option

import com.google.gson.annotations.Expose
import androidx.annotation.StringRes
import app.chart.data.TiStringIds
import app.chart.option.states.BBState
import app.chart.option.states.TiState

data class BollingerBandsTiOption(@Expose override val state: BBState = BBState.create()) :
    StateTiOption(state) {
    @get:StringRes
    override val titleRes: Int = TiStringIds.BB_TITLE

    @get:StringRes
    override val textRes: Int = TiStringIds.BB_TEXT

    override val name: String = "BB"

    override val optionState: TiState
        get() = state

    /**
     * Gives TiOption its no-argument copy, built around state.copy() instead of this instance's
     * state reference.
     */
    override fun copy(): BollingerBandsTiOption {
        return BollingerBandsTiOption(state = state.copy())
    }

    override fun toString(): String = "BBTiOption(state=$state)"
}
