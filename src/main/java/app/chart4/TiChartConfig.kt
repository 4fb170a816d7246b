/*
 * Holds the default main chart and sub chart technical indicator option lists, and serves the
 * current lists from TiOptionStorage. When storage has no list yet, getMainOptions and
 * getSubOptions call loadPreferences once. It reads the older flat preference keys into the
 * default options' state objects and restores the old selections through restoreSelections. It
 * then writes both lists to storage and deletes the old keys. Every step depends on a fixed list
 * order: main is SMA, EMA, WMA, BB, SAR, and sub is DMI, MACD, OBV, ROC, RSI, STC Fast, STC Slow,
 * VOL, Williams %R. The casts and code-to-index tables use those positions.
 */
package app.chart4

import android.content.Context
import app.chart.option.BollingerBandsTiOption
import app.chart.option.DmiTiOption
import app.chart.option.EmaTiOption
import app.chart.option.MacdTiOption
import app.chart.option.StateTiOption
import app.chart.option.ObvTiOption
import app.chart.option.ParabolicSarOption
import app.chart.option.RocTiOption
import app.chart.option.RsiTiOption
import app.chart.option.SmaOption
import app.chart.option.StcFastOption
import app.chart.option.StcSlowOption
import app.chart.option.TiOptionBase
import app.chart.option.VolOption
import app.chart.option.WillPrOption
import app.chart.option.WmaOption
import app.chart.option.states.BBState
import app.chart.option.states.DMIState
import app.chart.option.states.EMAState
import app.chart.option.states.MACDState
import app.chart.option.states.OBVState
import app.chart.option.states.ROCState
import app.chart.option.states.RSIState
import app.chart.option.states.SARState
import app.chart.option.states.SMAState
import app.chart.option.states.STCFastState
import app.chart.option.states.STCSlowState
import app.chart.option.states.VOLState
import app.chart.option.states.WMAState
import app.chart.option.states.WillPRState
import com.talrotia.library.android.util.AppStateHelper
import indicator.settings.IndicatorPrefs

/**
 * Keeps the default main and sub chart technical indicator options and reads,
 * migrates and saves their settings.
 */
class TiChartConfig(
    defaultMainTiOptionList: List<StateTiOption>,
    defaultSubTiOptionList: List<TiOptionBase>
) {

    /**
     * Positions are a contract. loadPreferences casts optionState at indexes 0 to 4, and
     * restoreSelections maps codes to the same indexes, so reordering the defaults breaks both.
     */
    private val mainTiOptions = defaultMainTiOptionList
    private val subTiOptions = defaultSubTiOptionList
    /**
     * Compared by exact name in getVisibleSubOptions, so an option shows up there only if its name
     * is exactly "VOL" or "OBV".
     */
    private val alwaysOnTiNames = arrayOf("VOL", "OBV")

    /**
     * While false, getVisibleSubOptions returns an empty list without reading storage.
     */
    var filterEnabled = false

    /**
     * Rebuilds the active flags from the old selection keys. The main chart keeps one code and the
     * sub chart keeps a comma-separated list. Each known code is turned into a list index. For
     * example, the sub value "rsi,vol" activates indexes 4 and 7, deactivates the other seven and
     * saves those two names.
     */
    private fun restoreSelections(
        context: Context,
        main: List<StateTiOption>,
        sub: List<TiOptionBase>
    ) {
        // === MAIN CHART (single selection) ===
        val whichMainTi = AppStateHelper.getChartPrefs()
            .getString("whichChartUpTiSelect", null)

        // If the old main key is absent, the main options keep whatever active flags they already
        // had and no main selection is saved.
        if (whichMainTi != null) {
            val selectedTi = ArrayList<String>()

            val index = when (whichMainTi) {
                "sma" -> 0
                "ema" -> 1
                "wma" -> 2
                "bb" -> 3
                "sar" -> 4
                else -> -1
            }

            // An unknown code leaves selectedTi empty, so nothing is activated, nothing is
            // deactivated and nothing is saved for the main chart.
            if (index != -1) {
                main[index].optionState.setActive(true)
                selectedTi.add(main[index].name)
                TiOptionStorage.MainChartStorage.saveMainSelectedTi(context, main[index].name)
            }

            // Turn off all main chart tis except the selected one
            if (selectedTi.isNotEmpty()) {
                // Matching is by name, so another option with the same name as the selected one
                // would also stay active.
                for (ti in main) {
                    if (ti.name !in selectedTi) {
                        ti.optionState.setActive(false)
                    }
                }
            }
        }

        val whichSubTi = AppStateHelper.getChartPrefs()
            .getString("whichChartDownTiSelectOld", null)

        // The split does no trimming, so "rsi, vol" yields " vol", which maps to -1 and is
        // skipped. A repeated code adds its name twice to selectedTi.
        if (!whichSubTi.isNullOrEmpty()) {
            val tis = whichSubTi.split(",").toTypedArray()
            val selectedTi = ArrayList<String>()

            for (ti in tis) {
                val index = when (ti) {
                    "dmi" -> 0
                    "macd" -> 1
                    "obv" -> 2
                    "roc" -> 3
                    "rsi" -> 4
                    "stc" -> 5
                    "stcl" -> 6
                    "vol" -> 7
                    "will" -> 8
                    else -> -1
                }

                if (index != -1) {
                    sub[index].baseState.setActive(true)
                    selectedTi.add(sub[index].name)
                }
            }

            // Turn off all sub chart tis except selected ones
            if (selectedTi.isNotEmpty()) {
                // The options to turn off are collected first and then switched off from the front
                // of the list. The loop only deactivates, so the set of affected options is the
                // same as doing it inline.
                val offRemoveTi = ArrayList<TiOptionBase>()
                for (ti in sub) {
                    if (ti.name !in selectedTi) {
                        offRemoveTi.add(ti)
                    }
                }

                while (!offRemoveTi.isEmpty()) {
                    offRemoveTi.removeAt(0).baseState.setActive(false)
                }
            }

            // Runs whenever the old sub key is non-empty, even if every code was unknown, in which
            // case an empty list is saved.
            TiOptionStorage.SubChartStorage.saveSubSelectedTiList(context, selectedTi)
        }
    }

    /**
     * Migrates the old per-field keys into the default state objects. Each read uses the state's
     * current value as its fallback, so a missing key keeps the default value.
     */
    private fun loadPreferences(context: Context) {
        // Old keys are matched with contains, not startsWith, so any key holding this prefix
        // anywhere counts as an old setting and is later removed.
        val prefix = IndicatorPrefs.chartPrefix(chartKeyPrefix)

        val prefs = AppStateHelper.getChartPrefs()

        // check if there is any Ti setting at all in preferences
        val listKey = prefs?.all?.keys?.filter {
            it.contains(prefix) ||
            it == "whichChartUpTiSelect" || it == "whichChartDownTiSelectOld"
        }
        // Returns without saving when preferences are null or hold no old keys. The callers then
        // fall back to copies of the defaults.
        if (listKey.isNullOrEmpty()) return

        // Load Main Chart Tis

        // SMA
        val sma = this.mainTiOptions[0].optionState as SMAState
        sma.ma1 = prefs.getInt(prefix + "MA_ma1", sma.ma1)
        sma.ma2 = prefs.getInt(prefix + "MA_ma2", sma.ma2)
        sma.ma3 = prefs.getInt(prefix + "MA_ma3", sma.ma3)
        sma.ma4 = prefs.getInt(prefix + "MA_ma4", sma.ma4)
        sma.ma1Enabled = prefs.getBoolean(prefix + "MA_en_ma1", sma.ma1Enabled)
        sma.ma2Enabled = prefs.getBoolean(prefix + "MA_en_ma2", sma.ma2Enabled)
        sma.ma3Enabled = prefs.getBoolean(prefix + "MA_en_ma3", sma.ma3Enabled)
        sma.ma4Enabled = prefs.getBoolean(prefix + "MA_en_ma4", sma.ma4Enabled)

        // EMA
        val ema = this.mainTiOptions[1].optionState as EMAState
        ema.ma1 = prefs.getInt(prefix + "EMA_ma1", ema.ma1)
        ema.ma2 = prefs.getInt(prefix + "EMA_ma2", ema.ma2)
        ema.ma3 = prefs.getInt(prefix + "EMA_ma3", ema.ma3)
        ema.ma4 = prefs.getInt(prefix + "EMA_ma4", ema.ma4)
        ema.ma1Enabled = prefs.getBoolean(prefix + "EMA_en_ma1", ema.ma1Enabled)
        ema.ma2Enabled = prefs.getBoolean(prefix + "EMA_en_ma2", ema.ma2Enabled)
        ema.ma3Enabled = prefs.getBoolean(prefix + "EMA_en_ma3", ema.ma3Enabled)
        ema.ma4Enabled = prefs.getBoolean(prefix + "EMA_en_ma4", ema.ma4Enabled)

        // WMA
        val wma = this.mainTiOptions[2].optionState as WMAState
        wma.ma1 = prefs.getInt(prefix + "WMA_ma1", wma.ma1)
        wma.ma2 = prefs.getInt(prefix + "WMA_ma2", wma.ma2)
        wma.ma3 = prefs.getInt(prefix + "WMA_ma3", wma.ma3)
        wma.ma4 = prefs.getInt(prefix + "WMA_ma4", wma.ma4)
        wma.ma1Enabled = prefs.getBoolean(prefix + "WMA_en_ma1", wma.ma1Enabled)
        wma.ma2Enabled = prefs.getBoolean(prefix + "WMA_en_ma2", wma.ma2Enabled)
        wma.ma3Enabled = prefs.getBoolean(prefix + "WMA_en_ma3", wma.ma3Enabled)
        wma.ma4Enabled = prefs.getBoolean(prefix + "WMA_en_ma4", wma.ma4Enabled)

        // BB
        val bb = this.mainTiOptions[3].optionState as BBState
        bb.interval = prefs.getInt(prefix + "BB_interval", bb.interval)
        // Stored as a Float, so the Double is narrowed on the way in and widened back. A value
        // like 2.1 comes back as the nearest float, not exactly 2.1.
        bb.noStdDev = prefs.getFloat(prefix + "BB_noStdDev", bb.noStdDev.toFloat()).toDouble()

        // SAR
        val sar = this.mainTiOptions[4].optionState as SARState
        // Same Float round trip as BB, applied to both SAR speeds.
        sar.minSpeed = prefs.getFloat(prefix + "SAR_minSpeed", sar.minSpeed.toFloat()).toDouble()
        sar.maxSpeed = prefs.getFloat(prefix + "SAR_maxSpeed", sar.maxSpeed.toFloat()).toDouble()

        // Load Sub Chart Tis

        // DMI
        val dmi = this.subTiOptions[0].baseState as DMIState
        dmi.interval = prefs.getInt(prefix + "DMI_interval", dmi.interval)
        dmi.showAdxr = prefs.getBoolean(prefix + "DMI_showAdxr", dmi.showAdxr)

        // MACD
        val macd = this.subTiOptions[1].baseState as MACDState
        macd.macd1 = prefs.getInt(prefix + "MACD_macd1", macd.macd1)
        macd.macd2 = prefs.getInt(prefix + "MACD_macd2", macd.macd2)
        macd.diff = prefs.getInt(prefix + "MACD_diff", macd.diff)

        // OBV
        val obv = this.subTiOptions[2].baseState as OBVState
        obv.bwc = prefs.getBoolean(prefix + "OBV_bwc", obv.bwc)

        // ROC
        val roc = this.subTiOptions[3].baseState as ROCState
        roc.interval = prefs.getInt(prefix + "ROC_interval", roc.interval)

        // RSI
        val rsi = this.subTiOptions[4].baseState as RSIState
        rsi.interval = prefs.getInt(prefix + "RSI_interval", rsi.interval)
        rsi.sma = prefs.getInt(prefix + "RSI_sma", rsi.sma)

        // STC Fast
        val stc = this.subTiOptions[5].baseState as STCFastState
        stc.kPeriod = prefs.getInt(prefix + "STC_K", stc.kPeriod)
        stc.dPeriod = prefs.getInt(prefix + "STC_D", stc.dPeriod)

        // STC Slow
        val stcl = this.subTiOptions[6].baseState as STCSlowState
        stcl.kPeriod = prefs.getInt(prefix + "STCL_K", stcl.kPeriod)
        stcl.dPeriod = prefs.getInt(prefix + "STCL_D", stcl.dPeriod)

        // VOL
        val vol = this.subTiOptions[7].baseState as VOLState
        vol.sma = prefs.getInt(prefix + "VOL_sma", vol.sma)

        // Williams %R
        val willPr = this.subTiOptions[8].baseState as WillPRState
        willPr.interval = prefs.getInt(prefix + "WILL_interval", willPr.interval)
        willPr.sma = prefs.getInt(prefix + "WILL_sma", willPr.sma)

        // Restore main and sub chart tis selections from data before
        val mainTis = listOf<StateTiOption>(
            SmaOption(sma),
            EmaTiOption(ema),
            WmaOption(wma),
            BollingerBandsTiOption(bb),
            ParabolicSarOption(sar)
        )

        val subTis = listOf<TiOptionBase>(
            DmiTiOption(dmi),
            MacdTiOption(macd),
            ObvTiOption(obv),
            RocTiOption(roc),
            RsiTiOption(rsi),
            StcFastOption(stc),
            StcSlowOption(stcl),
            VolOption(vol),
            WillPrOption(willPr)
        )

        // Runs before the two saves so the lists written to storage include the active flags set
        // there.
        restoreSelections(context, mainTis, subTis)

        // save options
        saveMainOptions(context, mainTis)
        saveSubOptions(context, subTis)

        // erase the loaded keys after saving
        val editor = prefs.edit()
        if (editor != null) {
            for (key in prefs.all.keys) {
                if (key.contains(prefix) ||
                    key == "whichChartUpTiSelect" || key == "whichChartDownTiSelectOld"
                ) {
                    editor.remove(key)
                }
            }
            editor.apply()
        }
    }

    // copy main option list with same data as previous one
    fun copyMainOptions(): List<StateTiOption> {
        // Each option is copied with copy() and cast back. A wrong copy() return type fails here
        // with a ClassCastException, which getMainOptions would catch.
        val ti = ArrayList<StateTiOption>(mainTiOptions.size)
        for (o in mainTiOptions) {
            ti.add(o.copy() as StateTiOption)
        }
        return ti
    }

    fun copySubOptions(): List<TiOptionBase> {
        val ti = ArrayList<TiOptionBase>(subTiOptions.size)
        for (o in subTiOptions) {
            ti.add(o.copy() as TiOptionBase)
        }
        return ti
    }

    /**
     * get the always-on sub chart tis when filtering is enabled
     */
    fun getVisibleSubOptions(context: Context): List<TiOptionBase> {
        // Goes through getSubOptions, so the first call may trigger the preference migration.
        val visibleSubList = ArrayList<TiOptionBase>()

        if (this.filterEnabled) {
            for (ti in getSubOptions(context)) {
                if (ti.name in this.alwaysOnTiNames) {
                    visibleSubList.add(ti)
                }
            }
        }
        return visibleSubList
    }

    /**
     * get current main chart tis
     */
    fun getMainOptions(context: Context): List<StateTiOption> {
        try {
            // Tries stored list, then migration followed by a second read, then a copy of the
            // defaults. Any exception along the way is printed and answered with a fresh default
            // copy, so the result is never null.
            var mainTiList = TiOptionStorage.MainChartStorage.getMainTiOptionList(context)
            if (mainTiList == null) {
                loadPreferences(context)

                mainTiList = TiOptionStorage.MainChartStorage.getMainTiOptionList(context)

                if (mainTiList == null) mainTiList = copyMainOptions()
            }

            return mainTiList
        } catch (e: Exception) {
            e.printStackTrace()
            return copyMainOptions()
        }
    }

    /**
     * get current sub chart tis
     */
    fun getSubOptions(context: Context): List<TiOptionBase> {
        try {
            // Same fallback chain as getMainOptions, but for the sub chart list and its defaults.
            var subTiList = TiOptionStorage.SubChartStorage.getSubTiOptionList(context)
            if (subTiList == null) {
                loadPreferences(context)

                subTiList = TiOptionStorage.SubChartStorage.getSubTiOptionList(context)

                if (subTiList == null) subTiList = copySubOptions()
            }

            return subTiList
        } catch (e: Exception) {
            e.printStackTrace()
            return copySubOptions()
        }
    }

    /**
     * get selected sub chart tis
     */
    fun getSavedSubOptions(context: Context): List<String> {
        // Reads back the names stored by saveSubSelectedTiList, including those written during
        // migration.
        return TiOptionStorage.SubChartStorage.getSubSelectedTiList(context)
    }

    /**
     * save main chart ti option
     */
    fun saveMainOption(context: Context, mainTiOption: StateTiOption?) {
        if (null != mainTiOption) {
            // Only the name is persisted, not the option's state, and a null option is ignored.
            TiOptionStorage.MainChartStorage.saveMainSelectedTi(context, mainTiOption.name)
        }
    }

    /**
     * save main chart ti option list
     */
    fun saveMainOptions(context: Context, mainTiOptionList: List<StateTiOption>) {
        TiOptionStorage.MainChartStorage.saveMainTiOptionList(context, mainTiOptionList)
    }

    /**
     * save sub chart ti option
     */
    fun saveSubOption(context: Context, subTiOption: TiOptionBase?) {
        if (null != subTiOption) {
            // A null option is ignored; otherwise the option itself is handed to toggleSubTi.
            TiOptionStorage.SubChartStorage.toggleSubTi(context, subTiOption)
        }
    }

    /**
     * save sub chart ti option list
     */
    fun saveSubOptions(context: Context, subTiOptionList: List<TiOptionBase>) {
        TiOptionStorage.SubChartStorage.saveSubTiOptionList(context, subTiOptionList)
    }

    companion object Defaults {
        /**
         * Private to the companion but used by instances in loadPreferences to build the prefix of
         * the old keys.
         */
        private val chartKeyPrefix = "TI-Chart1"

        fun createDefaults(): TiChartConfig {
            // The order here fixes the indexes used by loadPreferences and restoreSelections. SMA,
            // RSI and VOL are built from states created with true, and the rest use their
            // no-argument constructors.
            val mainTiOptions = listOf<StateTiOption>(
                SmaOption(SMAState.create(true)),
                EmaTiOption(),
                WmaOption(),
                BollingerBandsTiOption(),
                ParabolicSarOption()
            )

            val subTiOptions = listOf<TiOptionBase>(
                DmiTiOption(),
                MacdTiOption(),
                ObvTiOption(),
                RocTiOption(),
                RsiTiOption(RSIState.create(true)),
                StcFastOption(),
                StcSlowOption(),
                VolOption(VOLState.create(true)),
                WillPrOption()
            )

            return TiChartConfig(mainTiOptions, subTiOptions)
        }
    }
}
