/*
 * Shows a title, two labels and two numeric fields bound to an SARState. The constructor inflates
 * the layout, chains focus from the first field to the second and registers this view for focus
 * and click events on both fields. setState writes the state's two Double values into the fields,
 * and applyChartStyle recolors the widgets from the theme. validateInput checks both fields, and
 * readState parses the text back into a state object the caller supplies.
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
import app.chart.option.states.SARState
import focus.FocusTag

/**
 * DoubleInputView
 * ------------------------------------------------------------
 * Setting view implementation for two Double inputs.
 *
 * Automatically wires focus navigation between the two inputs.
 */
class DoubleInputView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSettingView<SARState>(context, attrs, defStyleAttr) {

    private var label: TextView? = null
    private var subLabel: TextView? = null
    private var firstInput: EditText? = null
    private var secondInput: EditText? = null

    init {
        LayoutInflater.from(context)
            .inflate(ResIds.double_input_view, this, true)
        tvTitle = findViewById(IdRes.tv_title)
        label = findViewById(IdRes.tv_double_label)
        subLabel = findViewById(IdRes.tv_double_sub_label)
        firstInput = findViewById(IdRes.et_first_double)
        secondInput = findViewById(IdRes.et_second_double)

        // The first field's FocusTag holds the second field, and the second field's holds null,
        // which marks it as the end of the chain; both tags also pass true as their second
        // argument.
        firstInput?.tag = FocusTag(secondInput, true)
        secondInput?.tag = FocusTag(null, true)
        firstInput?.onFocusChangeListener = this
        secondInput?.onFocusChangeListener = this
        firstInput?.setOnClickListener(this)
        secondInput?.setOnClickListener(this)
        disableSoftInput(firstInput, secondInput)
        clearFocus()
    }

    override fun setState(state: SARState?) {
        // A null state leaves whatever text the fields already show. The two fields pass different
        // second arguments, 3 and 2, to formatDouble.
        state?.let {
            firstInput?.setText(formatDouble(it.firstValue, 3))
            secondInput?.setText(formatDouble(it.secondValue, 2))
        }
    }

    override fun applyChartStyle(themeProvider: ThemeProvider?) {
        // If any link in the style chain is null, the method returns at once and the widgets keep
        // their previous colors.
        val settingContentStyle = themeProvider?.configurationStyle?.settingContentStyle ?: return
        label?.setTextColor(settingContentStyle.textColor)
        subLabel?.setTextColor(settingContentStyle.textColor)
        firstInput?.setTextColor(settingContentStyle.textColor)
        secondInput?.setTextColor(settingContentStyle.textColor)
        firstInput?.background?.colorFilter =
            PorterDuffColorFilter(
                settingContentStyle.highlightColor,
                PorterDuff.Mode.MULTIPLY
            )
        secondInput?.background?.colorFilter =
            PorterDuffColorFilter(
                settingContentStyle.highlightColor,
                PorterDuff.Mode.MULTIPLY
            )
    }

    override fun validateInput(): Boolean {
        // && short-circuits, so the second field is not checked when the first one fails; both
        // calls pass null where the integer views pass a range.
        return validateDoubleRange(firstInput, null) && validateDoubleRange(secondInput, null)
    }

    fun readState(defaultState: SARState): SARState {
        // Mutates and returns the object passed in. Text that does not parse, such as an empty
        // field or "1.2.3", keeps the existing value, while "0.02" becomes 0.02.
        defaultState.firstValue =
            firstInput?.text?.toString()?.toDoubleOrNull() ?: defaultState.firstValue
        defaultState.secondValue =
            secondInput?.text?.toString()?.toDoubleOrNull() ?: defaultState.secondValue
        return defaultState
    }
}
