/*
 * Forms the sealed root of the indicator options. Each option supplies resource ids, a name, a
 * SettingState and a copy.
 */
package app.chart.option

import android.content.Context
import androidx.annotation.StringRes
import app.chart.option.states.SettingState

sealed class TiOption {
    @get:StringRes
    abstract val titleRes: Int

    @get:StringRes
    abstract val textRes: Int

    abstract val name: String

    abstract val state: SettingState
    /**
     * Resolves the ids through the given Context, so the text follows that Context's locale and
     * configuration.
     */
    fun getText(context: Context): String = context.getString(textRes)
    fun getTitle(context: Context): String = context.getString(titleRes)

    abstract fun copy(): TiOption
}
