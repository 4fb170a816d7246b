/*
 * Shows a title, a label and one integer field bound to an ROCState. The constructor inflates the
 * layout and registers this view for the field's focus and click events. setState fills the field,
 * applyChartStyle recolors it, validateInput checks it, and readState parses it back into a state
 * the caller supplies.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import app.res.IdRes
import app.res.ResIds
import theme.ThemeProvider
import app.chart.option.states.ROCState
import focus.FocusTag

/**
 * IntegerInputView
 * ------------------------------------------------------------
 * Setting view implementation for single Int input.
 */
class IntegerInputView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSettingView<ROCState>(context, attrs, defStyleAttr) {

    private var label: TextView? = null
    private var input: EditText? = null

    init {
        LayoutInflater.from(context)
            .inflate(ResIds.integer_input_view, this, true)
        tvTitle = findViewById(IdRes.tv_title)
        label = findViewById(IdRes.tv_label)
        input = findViewById(IdRes.et_input)
        // The single field is the end of the focus chain, so its FocusTag holds null.
        input?.tag = FocusTag(null)
        input?.onFocusChangeListener = this
        input?.setOnClickListener(this)
        disableSoftInput(input)
        clearFocus()
    }

    override fun setState(state: ROCState?) {
        state?.let {
            input?.setText(it.value.toString())
        }
    }

    override fun applyChartStyle(themeProvider: ThemeProvider?) {
        val settingContentStyle = themeProvider?.configurationStyle?.settingContentStyle ?: return
        label?.setTextColor(settingContentStyle.textColor)
        input?.setTextColor(settingContentStyle.textColor)
        input?.background?.colorFilter =
            PorterDuffColorFilter(
                settingContentStyle.highlightColor,
                PorterDuff.Mode.MULTIPLY
            )
    }

    override fun validateInput(): Boolean {
        // The field is checked against the pair {1, 9999} passed to validateIntRange.
        return validateIntRange(input, intArrayOf(1, 9999))
    }

    fun readState(defaultState: ROCState): ROCState {
        // An empty or non-integer entry keeps the existing value. The object passed in is mutated
        // and returned.
        defaultState.value = input?.text?.toString()?.toIntOrNull() ?: defaultState.value
        return defaultState
    }
}
