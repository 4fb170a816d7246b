package com.talrotia.library.mq.chart.configuration_popup.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import app.chart.option.TiOption
import app.chart.option.TiOptionBase
import app.chart.option.VolOption
import app.chart.option.WillPrOption
import app.chart.option.WmaOption
import app.chart.option.states.SettingState
import com.talrotia.library.mq.chart.configuration_popup.view.main.ChartTiConfigurationMainView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.SettingItemAdapter
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.BaseSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.CheckableFourRowView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.CheckableInputView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.DoubleInputView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.DualInputCheckView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.IndicatorSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.IntegerInputView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.NumericPairInputView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.QuadCheckEditView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.RadioSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.RangeInputSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.SingleInputSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.TripleEditAltSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.TripleEditSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.TwoRowEditAltView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.TwoRowEditView
import focus.FocusTag
import theme.ThemeProvider

/**
 * The technical indicator configuration screen of the chart. Its main page
 * ([ChartTiConfigurationMainView]) switches main- and sub-chart indicators on and off; its main
 * action opens the setting page, where each indicator's parameters are edited with a number
 * keypad. Leaving the setting page reports the edited options. Dismissing while the setting page
 * is open returns to the main page first ([isReadyToDismiss], [dismissView]).
 */
class ConfigurationPopupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), ChartTiConfigurationMainView.MainActionListener,
    SettingItemAdapter.ItemActionListener, BaseSettingView.TiSettingViewListener {

    interface ConfigurationViewActionListener {
        fun onMainChartTiChanged(mainChartTiOptions: MutableList<TiOption>, changeTi: StateTiOption)
        fun onSubChartTiOptionsChanged(subChartTiOptions: MutableList<TiOption>)
        fun getSelectedTiOptions(): Pair<List<TiOption>, List<TiOption>>
        fun onMainChartTiOptionsChanged(mainChartTiOptions: List<TiOption>)
        fun onSubChartTiChanged(subChartTiOptions: MutableList<TiOption>, changeTi: TiOptionBase)
    }

    interface InternalActionListener {
        fun onDismiss()
    }

    var configurationViewActionListener: ConfigurationViewActionListener? = null
    var internalActionListener: InternalActionListener? = null

    var chartStyle: ThemeProvider? = null
        set(value) {
            field = value
            mainView.chartStyle = value
            settingAdapter.updateChartStyle(value)
            currentSettingView?.chartStyle = value
            value?.configurationStyle?.let {
                settingPage.setBackgroundColor(it.backgroundColor)
                backButton.setTextColor(it.buttonTextColor)
            }
            value?.configurationStyle?.keypadStyle?.let { keys ->
                keypadButtons.forEach {
                    it.setBackgroundColor(keys.panelBg)
                    it.setTextColor(keys.panelBorder)
                }
            }
        }

    /** False while the setting page is shown: a dismiss then only goes back to the main page. */
    val isReadyToDismiss: Boolean
        get() = settingPage.visibility != View.VISIBLE

    private val mainOptions = mutableListOf<TiOption>()
    private val subOptions = mutableListOf<TiOption>()
    private val disabledOptions = mutableListOf<TiOption>()

    private val mainView = ChartTiConfigurationMainView(context)
    private val settingPage = LinearLayout(context)
    private val settingList = RecyclerView(context)
    private val settingContainer = FrameLayout(context)
    private val settingAdapter = SettingItemAdapter(context)
    private val backButton = Button(context)
    private val keypadButtons = mutableListOf<Button>()

    private var settingOptions: List<TiOption> = emptyList()
    private var currentOption: TiOption? = null
    private var currentSettingView: BaseSettingView<*>? = null
    private var activeField: EditText? = null

    init {
        mainView.mainActionListener = this
        addView(mainView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        settingPage.orientation = LinearLayout.VERTICAL
        settingPage.visibility = View.GONE
        val body = LinearLayout(context)
        body.orientation = LinearLayout.HORIZONTAL
        settingList.layoutManager = LinearLayoutManager(context)
        settingList.adapter = settingAdapter
        settingAdapter.setItemActionListener(this)
        body.addView(settingList, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        body.addView(settingContainer, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2f))
        settingPage.addView(body, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        settingPage.addView(buildKeypad())
        backButton.text = context.getString(android.R.string.ok)
        backButton.setOnClickListener { dismissView() }
        settingPage.addView(backButton, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(settingPage, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * mainColumnCount main-chart indicators are shown at a time (at least and at most), and up to
     * maxItemCount sub charts. The column counts of the grids and the spacing follow the screen
     * (ChartTiConfigurationMainView).
     */
    fun setLayoutOptions(mainColumnCount: Int, subColumnCount: Int, spacing: Int, maxItemCount: Int) {
        mainView.updateCounts(mainColumnCount, mainColumnCount, 0, maxItemCount)
    }

    fun setTiOptions(main: List<TiOption>, sub: List<TiOption>, indicator: List<TiOption>) {
        mainOptions.clear()
        mainOptions.addAll(main)
        subOptions.clear()
        subOptions.addAll(sub)
        disabledOptions.clear()
        disabledOptions.addAll(indicator)
        mainView.setTiOptions(mainOptions, subOptions, disabledOptions)
    }

    /** Leaves the setting page (keeping valid edits) or, on the main page, asks to be dismissed. */
    fun dismissView() {
        if (settingPage.visibility == View.VISIBLE) {
            if (!isDataValid()) return
            saveCurrentSetting()
            settingPage.visibility = View.GONE
            mainView.visibility = View.VISIBLE
            mainView.setTiOptions(mainOptions, subOptions, disabledOptions)
            configurationViewActionListener?.onMainChartTiOptionsChanged(mainOptions.toList())
            configurationViewActionListener?.onSubChartTiOptionsChanged(subOptions.toMutableList())
        } else {
            internalActionListener?.onDismiss()
        }
    }

    // region ChartTiConfigurationMainView.MainActionListener
    override fun onMainOptionsChanged(selectedMainTiOptions: List<TiOption>, defaultMainTiOption: StateTiOption) {
        // The whole list is reported (and so stored) first, as on leaving the setting page; the
        // popup's dismiss reapplies the stored lists.
        configurationViewActionListener?.onMainChartTiOptionsChanged(mainOptions.toList())
        configurationViewActionListener?.onMainChartTiChanged(mainOptions, defaultMainTiOption)
    }

    override fun onSubOptionsChanged(selectedSubTiOptions: List<TiOption>, defaultSubTiOption: TiOptionBase) {
        configurationViewActionListener?.onSubChartTiOptionsChanged(subOptions.toMutableList())
        configurationViewActionListener?.onSubChartTiChanged(subOptions, defaultSubTiOption)
    }

    override fun onResetRequested() {
        settingOptions = mainOptions + subOptions
        currentOption = null
        settingAdapter.setItems(settingOptions)
        settingAdapter.setDisabledItems(emptyList())
        settingAdapter.notifyDataSetChanged()
        mainView.visibility = View.GONE
        settingPage.visibility = View.VISIBLE
    }

    override fun dismiss() {
        dismissView()
    }
    // endregion

    // region SettingItemAdapter.ItemActionListener
    override fun isDataValid(): Boolean = currentSettingView?.validateInput() ?: true

    override fun onItemSelected(option: TiOption?) {
        saveCurrentSetting()
    }

    override fun onSelectedItemBound(option: TiOption) {
        if (option === currentOption) return
        currentOption = option
        val view = createSettingView(option)
        view.chartStyle = chartStyle
        view.tiSettingViewListener = this
        @Suppress("UNCHECKED_CAST")
        (view as BaseSettingView<SettingState>).setState(option.state)
        settingContainer.removeAllViews()
        settingContainer.addView(view)
        currentSettingView = view
        activeField = null
    }
    // endregion

    override fun onTextFieldActivated(editText: EditText) {
        activeField = editText
    }

    /** Writes the shown setting view into its option's state. */
    private fun saveCurrentSetting() {
        val option = currentOption ?: return
        when (val view = currentSettingView) {
            is CheckableFourRowView -> view.readState((option as SmaOption).state)
            is IndicatorSettingView -> view.collectState((option as WmaOption).state)
            is QuadCheckEditView -> view.readState((option as EmaTiOption).state)
            is NumericPairInputView -> view.readState((option as BollingerBandsTiOption).state)
            is DoubleInputView -> view.readState((option as ParabolicSarOption).state)
            is CheckableInputView -> view.readState((option as DmiTiOption).state)
            is TripleEditAltSettingView -> view.readState((option as MacdTiOption).state)
            is TripleEditSettingView -> view.readState((option as KdjTiOption).state)
            is RadioSettingView -> view.readState((option as ObvTiOption).state)
            is IntegerInputView -> view.readState((option as RocTiOption).state)
            is DualInputCheckView -> view.readState((option as RsiTiOption).state)
            is TwoRowEditView -> view.readState((option as StcFastOption).state)
            is TwoRowEditAltView -> view.readState((option as StcSlowOption).state)
            is SingleInputSettingView -> view.collectState((option as VolOption).state)
            is RangeInputSettingView -> view.collectState((option as WillPrOption).state)
            else -> Unit
        }
    }

    private fun createSettingView(option: TiOption): BaseSettingView<*> = when (option) {
        is SmaOption -> CheckableFourRowView(context)
        is WmaOption -> IndicatorSettingView(context)
        is EmaTiOption -> QuadCheckEditView(context)
        is BollingerBandsTiOption -> NumericPairInputView(context)
        is ParabolicSarOption -> DoubleInputView(context)
        is DmiTiOption -> CheckableInputView(context)
        is MacdTiOption -> TripleEditAltSettingView(context)
        is KdjTiOption -> TripleEditSettingView(context)
        is ObvTiOption -> RadioSettingView(context)
        is RocTiOption -> IntegerInputView(context)
        is RsiTiOption -> DualInputCheckView(context)
        is StcFastOption -> TwoRowEditView(context)
        is StcSlowOption -> TwoRowEditAltView(context)
        is VolOption -> SingleInputSettingView(context)
        is WillPrOption -> RangeInputSettingView(context)
    }

    /**
     * Digits, a decimal point (only for fields whose FocusTag allows it), delete, and enter, which
     * moves to the field's FocusTag.next.
     */
    private fun buildKeypad(): View {
        val grid = GridLayout(context)
        grid.columnCount = 5
        val keys = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "0", ".", "\u232B", "\u21B5")
        val height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 40f, resources.displayMetrics
        ).toInt()
        for (key in keys) {
            val button = Button(context)
            button.text = key
            button.gravity = Gravity.CENTER
            button.setOnClickListener { onKey(key) }
            val params = GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f)
            )
            params.width = 0
            params.height = height
            grid.addView(button, params)
            keypadButtons.add(button)
        }
        return grid
    }

    private fun onKey(key: String) {
        val field = activeField ?: return
        val tag = field.tag as? FocusTag
        val text = field.text
        when (key) {
            "\u232B" -> if (text.isNotEmpty()) text.delete(text.length - 1, text.length)
            "\u21B5" -> tag?.next?.let {
                it.requestFocus()
                it.setSelection(it.text.length)
                activeField = it
            }
            "." -> if (tag?.allowDecimal == true && !text.contains('.')) text.append(key)
            else -> text.append(key)
        }
    }
}
