/*
 * Setting row for a BBState, holding an integer period and a decimal multiplier, each edited in
 * its own text field. setState fills both fields, validateInput checks both ranges, and readState
 * copies the parsed values back into a given state. Focus and click events of both fields go to
 * this view's base-class handlers, and their soft keyboard is disabled through a base helper.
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
import resources.Layouts
import resources.ViewIds
import app.chart.option.states.BBState
import theme.ThemeProvider

class NumericPairInputView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSettingView<BBState>(context, attrs, defStyleAttr) {

    private var titleText: TextView? = null

    private var valueLabel: TextView? = null

    private var intInput: EditText? = null
    private var doubleInput: EditText? = null

    init {
        LayoutInflater.from(context).inflate(Layouts.numericPairInputView, this, true)

        tvTitle = this.findViewById(ViewIds.settingTitle)

        titleText = this.findViewById(ViewIds.settingLabel)
        valueLabel = this.findViewById(ViewIds.settingValueLabel)
        intInput = this.findViewById(ViewIds.pairIntInput)
        doubleInput = this.findViewById(ViewIds.pairDoubleInput)

        // Each field carries a FocusTag for the base class's focus handling: the period field's
        // tag refers to the multiplier field, and the multiplier field's tag refers to none.
        intInput?.tag = FocusTag(doubleInput)

        doubleInput?.tag = FocusTag(null, true)

        intInput?.onFocusChangeListener = this
        doubleInput?.onFocusChangeListener = this

        intInput?.setOnClickListener(this)
        doubleInput?.setOnClickListener(this)

        disableSoftInput(intInput, doubleInput)

        clearFocus()
    }

    override fun setState(state: BBState?) {
        state?.let {
            intInput?.setText(it.period.toString())

            // The multiplier is shown through the base formatDouble helper with 2 as its second
            // argument.
            doubleInput?.setText(formatDouble(it.multiplier, 2))
        }
    }

    override fun applyChartStyle(style: ThemeProvider?) {
        style?.configurationStyle?.settingContentStyle?.let {
            titleText?.setTextColor(it.textColor)
            valueLabel?.setTextColor(it.textColor)
            intInput?.setTextColor(it.textColor)
            doubleInput?.setTextColor(it.textColor)

            intInput?.background?.colorFilter =
                PorterDuffColorFilter(it.highlightColor, PorterDuff.Mode.MULTIPLY)
            doubleInput?.background?.colorFilter =
                PorterDuffColorFilter(it.highlightColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    /**
     * The period must lie in 1 to 9999 and the multiplier in 0.01 to 10.0. The multiplier is not
     * checked once the period fails.
     */
    override fun validateInput(): Boolean {
        return validateIntRange(intInput, intArrayOf(1, 9999))
                && validateDoubleRange(doubleInput, doubleArrayOf(0.01, 10.0))
    }

    /**
     * Writes into and returns the given state. A field that does not parse, such as an empty one,
     * keeps the state's existing value.
     */
    fun readState(defaultState: BBState): BBState {
        defaultState.period = intInput?.text?.toString()?.toIntOrNull() ?: defaultState.period
        defaultState.multiplier = doubleInput?.text?.toString()?.toDoubleOrNull() ?: defaultState.multiplier
        return defaultState
    }
}
