/*
 * Edits the two whole-number values of an STCSlowState, one labelled field for each, inside the
 * BaseSettingView frame. init inflates the layout and chains focus from the first field to the
 * second. setState fills the fields, and applyChartStyle recolors the labels and fields.
 * validateInput and readState then write the parsed text back into the state that is passed in.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import focus.FocusTag
import app.res.ResIds
import resources.ViewIds
import app.chart.option.states.SettingState
import app.chart.option.states.STCSlowState
import theme.ThemeProvider

class TwoRowEditAltView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BaseSettingView<SettingState>(context, attrs, defStyle) {

    private var tv1: TextView? = null
    private var et1: EditText? = null
    private var tv2: TextView? = null
    private var et2: EditText? = null

    init {
        LayoutInflater.from(context)
            .inflate(ResIds.two_row_edit_alt, this, true)

        tvTitle = findViewById(ViewIds.tv_title)

        tv1 = findViewById(ViewIds.tv_two_row_alt_1)
        et1 = findViewById(ViewIds.et_two_row_alt_1)

        tv2 = findViewById(ViewIds.tv_two_row_alt_2)
        et2 = findViewById(ViewIds.et_two_row_alt_2)

        // The first field's FocusTag names the second field, and the second field's tag names
        // null, which closes the two-step chain.
        et1?.tag = FocusTag(et2)
        et2?.tag = FocusTag(null)

        et1?.onFocusChangeListener = this
        et2?.onFocusChangeListener = this

        et1?.setOnClickListener(this)
        et2?.setOnClickListener(this)

        disableSoftInput(et1, et2)
        clearFocus()
    }

    override fun setState(state: SettingState?) {
        // A null state passes the cast and is then ignored, while a state of any other type throws
        // ClassCastException.
        setState(state as STCSlowState?)
    }

    fun setState(state: STCSlowState?) {
        if (state != null) {
            et1?.setText(state.getFirstValue().toString())
            et2?.setText(state.getSecondValue().toString())
        }
    }

    override fun applyChartStyle(themeProvider: ThemeProvider?) {
        themeProvider?.configurationStyle?.settingContentStyle?.apply {
            tv1?.setTextColor(textColor)
            tv2?.setTextColor(textColor)

            et1?.setTextColor(textColor)
            et2?.setTextColor(textColor)
            et1?.background?.colorFilter = PorterDuffColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY)
            et2?.background?.colorFilter = PorterDuffColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    override fun validateInput(): Boolean {
        // Both values must fall within the bounds 1 and 9999, and the second field is checked only
        // if the first one passes.
        val range = intArrayOf(1, 9999)

        return validateIntRange(et1, range) &&
                validateIntRange(et2, range)
    }

    /**
     * Text that does not parse, such as "" or "7.5", keeps the value already in defaultState,
     * while "30" stores 30. The same object is returned.
     */
    fun readState(defaultState: STCSlowState): STCSlowState {

        defaultState.setFirstValue(
            et1?.text?.toString()?.toIntOrNull() ?: defaultState.getFirstValue()
        )

        defaultState.setSecondValue(
            et2?.text?.toString()?.toIntOrNull() ?: defaultState.getSecondValue()
        )

        return defaultState
    }

}
