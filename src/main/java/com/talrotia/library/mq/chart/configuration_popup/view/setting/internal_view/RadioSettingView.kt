/*
 * Shows a title and two radio buttons that stand for the boolean checked flag of an OBVState.
 * Unlike the input views, it wires no focus or click handling, and validateInput always passes.
 * setState selects one button, applyChartStyle styles both, and readState reads the flag back from
 * the true button.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RadioButton
import app.res.IdRes
import app.res.ResIds
import theme.ThemeProvider
import app.chart.option.states.OBVState

/**
 * RadioSettingView
 * ------------------------------------------------------------
 * Setting view implementation for a radio-based boolean setting.
 */
class RadioSettingView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSettingView<OBVState>(context, attrs, defStyleAttr) {

    private var trueRadio: RadioButton? = null
    private var falseRadio: RadioButton? = null

    init {
        LayoutInflater.from(context)
            .inflate(ResIds.radio_setting_view, this, true)
        tvTitle = findViewById(IdRes.tv_title)
        trueRadio = findViewById(IdRes.rb_true)
        falseRadio = findViewById(IdRes.rb_false)
    }

    override fun setState(state: OBVState?) {
        // Both buttons are set explicitly so that exactly one is selected. A null state, or
        // checked == false, selects the false button.
        if (state?.checked == true) {
            trueRadio?.isChecked = true
            falseRadio?.isChecked = false
        } else {
            trueRadio?.isChecked = false
            falseRadio?.isChecked = true
        }
    }
    override fun applyChartStyle(themeProvider: ThemeProvider?) {
        val settingContentStyle = themeProvider?.configurationStyle?.settingContentStyle ?: return
        // 1. 文字顏色
        trueRadio?.setTextColor(settingContentStyle.textColor)
        falseRadio?.setTextColor(settingContentStyle.textColor)
       // 2. RadioButton icon 樣式
        settingContentStyle.buttonDrawableRes?.let {
            trueRadio?.setButtonDrawable(it)
            falseRadio?.setButtonDrawable(it)
        }
    }

    override fun validateInput() = true

    fun readState(defaultState: OBVState): OBVState {
        // Only the true button decides the flag, so if the true button is missing the flag reads
        // as false.
        defaultState.checked = trueRadio?.isChecked == true
        return defaultState
    }
}
