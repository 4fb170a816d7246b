/*
 * Saves and loads technical-indicator option lists and selections in one private SharedPreferences
 * file named "TI_OPTION". MainChartStorage and SubChartStorage each build a Gson that handles only
 * @Expose fields and registers a fixed set of option subtypes. Each stores its list inside an
 * InternalData wrapper tagged version 1, under its own key. Loading reads that key, parses it and
 * returns the list only when the version is 1, and the public getters turn any failure into null.
 * The sub chart also keeps a separate list of selected indicator names, which toggleSubTi edits in
 * place.
 */
package app.chart4

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import serialize.TiTypeAdapterFactory
import app.chart.option.BollingerBandsTiOption
import app.chart.option.DmiTiOption
import app.chart.option.EmaTiOption
import app.chart.option.KdjTiOption
import app.chart.option.MacdTiOption
import app.chart.option.ObvTiOption
import app.chart.option.ParabolicSarOption
import app.chart.option.RocTiOption
import app.chart.option.RsiTiOption
import app.chart.option.SmaOption
import app.chart.option.StateTiOption
import app.chart.option.StcFastOption
import app.chart.option.StcSlowOption
import app.chart.option.TiOptionBase
import app.chart.option.VolOption
import app.chart.option.WillPrOption
import app.chart.option.WmaOption
import com.talrotia.library.android.util.MarketDataUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import java.io.Serializable

/**
 * a helper to load/save serialized TI option.
 */
object TiOptionStorage {
    /**
     * Every read and write goes through this one file, so main and sub data are told apart only by
     * their keys.
     */
    private fun openPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("TI_OPTION", Context.MODE_PRIVATE)

    object MainChartStorage {
        // A new Gson is built for every load and save. Only the five listed StateTiOption subtypes
        // are registered with TiTypeAdapterFactory, each under its label, with "key" as the field
        // name. excludeFieldsWithoutExposeAnnotation leaves every field without @Expose out of
        // both writing and parsing.
        private fun buildGson(): Gson {
            return GsonBuilder()
                .serializeNulls()
                .setLenient()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapterFactory(
                    TiTypeAdapterFactory.of(StateTiOption::class.java, "key")
                        .withSubtype(SmaOption::class.java, "SMA")
                        .withSubtype(WmaOption::class.java, "WMA")
                        .withSubtype(EmaTiOption::class.java, "EMA")
                        .withSubtype(BollingerBandsTiOption::class.java, "BB")
                        .withSubtype(ParabolicSarOption::class.java, "SAR")
                )
                .create()
        }

        // Returns null when nothing is stored, when Gson yields null or when the stored version is
        // not 1. A malformed string throws here, and the caller catches it.
        private fun loadMainTiOptions(context: Context): List<StateTiOption>? {
            val text = openPreferences(context).getString("MAIN_TI_OPTION", null) ?: return null
            Log.d("MainChartTiOptionStorageHelper", "loaded: $text")

            val d = buildGson().fromJson(text, InternalData::class.java)
            return d?.takeIf { it.version == 1 }?.mainTiOptionList
        }

        // runCatching turns any exception from reading or parsing into null, so callers get the
        // same null for missing, outdated and unreadable data.
        @JvmStatic
        fun getMainTiOptionList(context: Context) = runCatching { loadMainTiOptions(context) }.getOrNull()

        @JvmStatic
        fun saveMainTiOptionList(context: Context, mainTiOptionList: List<StateTiOption>) {
            // Always writes version 1, the only version the loader accepts.
            val text = buildGson().toJson(InternalData(1, mainTiOptionList))

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a following load in the same process sees the new text.
            openPreferences(context).edit().putString("MAIN_TI_OPTION", text).apply()

            Log.d("MainChartTiOptionStorageHelper", "saved: $text")
        }

        @JvmStatic
        fun saveMainSelectedTi(context: Context, selectedTi: String) {
            openPreferences(context).edit().putString("MAIN_SELECTED_TI", selectedTi).apply()
        }

        // Both fields need @Expose because the Gson skips unannotated fields. Their property names
        // become the JSON keys, so renaming one makes stored data read back without that field.
        data class InternalData(
            @Expose val version: Int,
            @Expose val mainTiOptionList: List<StateTiOption>
        ) : Serializable
    }

    object SubChartStorage {
        /**
         * Same settings as the main Gson, but built on TiOptionBase with ten sub-chart subtypes
         * registered.
         */
        private fun buildGson(): Gson {
            return GsonBuilder()
                .serializeNulls()
                .setLenient()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapterFactory(
                    TiTypeAdapterFactory.of(TiOptionBase::class.java, "key")
                        .withSubtype(DmiTiOption::class.java, "DMI")
                        .withSubtype(KdjTiOption::class.java, "KDJ")
                        .withSubtype(MacdTiOption::class.java, "MACD")
                        .withSubtype(ObvTiOption::class.java, "OBV")
                        .withSubtype(RocTiOption::class.java, "ROC")
                        .withSubtype(RsiTiOption::class.java, "RSI")
                        .withSubtype(StcFastOption::class.java, "STC_FAST")
                        .withSubtype(StcSlowOption::class.java, "STC_SLOW")
                        .withSubtype(VolOption::class.java, "VOL")
                        .withSubtype(WillPrOption::class.java, "WILL_R")
                )
                .create()
        }

        private fun loadSubTiOptions(context: Context): List<TiOptionBase>? {
            val text = openPreferences(context).getString("SUB_TI_OPTION", null) ?: return null
            Log.d("SubChartTiOptionStorageHelper", "loaded: $text")

            val d = buildGson().fromJson(text, InternalData::class.java)
            return d?.takeIf { it.version == 1 }?.subTiOptionList
        }

        @JvmStatic
        fun getSubTiOptionList(context: Context): List<TiOptionBase>? {
            return runCatching { loadSubTiOptions(context) }.getOrNull()
        }

        /**
         * Reads the names stored under SUB_TI_SELECTED, split on ",", and passes null to the
         * converter when nothing has been saved.
         */
        @JvmStatic
        fun getSubSelectedTiList(context: Context): MutableList<String> {
            return MarketDataUtils.convertStringToList(
                openPreferences(context).getString("SUB_TI_SELECTED", null),
                ","
            )
        }

        @JvmStatic
        fun saveSubTiOptionList(context: Context, subTiOptionList: List<TiOptionBase>) {
            val text = buildGson().toJson(InternalData(1, subTiOptionList))

            openPreferences(context).edit().putString("SUB_TI_OPTION", text).apply()

            Log.d("SubChartTiOptionStorageHelper", "saved: $text")
        }

        /**
         * Re-reads the stored names, removes changeTi's name, then adds it back at the end only
         * when its state is active. For example, with RSI,MACD stored, toggling an active RSI
         * gives MACD,RSI, and toggling an inactive RSI gives MACD.
         */
        @JvmStatic
        fun toggleSubTi(context: Context, changeTi: TiOptionBase) {
            val currentTis = MarketDataUtils.convertStringToList(
                openPreferences(context).getString("SUB_TI_SELECTED", null),
                ","
            )

            val name = changeTi.name
            if (currentTis.contains(name)) {
                // remove drops only the first match, so a name stored twice keeps one copy.
                currentTis.remove(name)
            }
            if (changeTi.baseState.isActive) {
                currentTis.add(name)
            }

            openPreferences(context)
                .edit()
                .putString("SUB_TI_SELECTED", MarketDataUtils.convertListToString(currentTis))
                .apply()
        }

        @JvmStatic
        fun saveSubSelectedTiList(context: Context, selectedTiList: List<String>) {
            openPreferences(context)
                .edit()
                .putString("SUB_TI_SELECTED", MarketDataUtils.convertListToString(selectedTiList))
                .apply()
        }

        /**
         * The property is named subTiOptionList, so its JSON key differs from the main wrapper's
         * mainTiOptionList and the two stored formats cannot be swapped.
         */
        data class InternalData(
            @Expose val version: Int,
            @Expose val subTiOptionList: List<TiOptionBase>
        ) : Serializable
    }
}
