/*
 * Shows two integer fields, a checkbox and a delegate text bound to an RSIState. The constructor
 * inflates the layout, chains focus from the first field to the second, registers this view for
 * focus and click events on both fields and hands the checkbox to the delegate text view. setState
 * copies the state's two Int values and its checked flag into the widgets. applyChartStyle applies
 * theme colors and the checkbox button look, validateInput checks both fields against one range,
 * and readState writes the parsed values back into a state the caller supplies.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.CompoundButtonCompat
import app.res.IdRes
import app.res.ResIds
import com.talrotia.library.mq.chart.configuration_popup.view.setting.DelegateTextView
import theme.ThemeProvider
import app.chart.option.states.RSIState
import focus.FocusTag

/**
 * DualInputCheckView
 * ------------------------------------------------------------
 * Setting view implementation for:
 * - Two integer inputs
 * - Optional delegate text
 * - Optional checkbox
 *
 * This view automatically wires focus switching between two inputs.
 */
class DualInputCheckView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSettingView<RSIState>(context, attrs, defStyleAttr) {

    private var label: TextView? = null
    private var subLabel: TextView? = null
    private var firstInput: EditText? = null
    private var secondInput: EditText? = null
    private var checkBox: CheckBox? = null
    private var delegateView: DelegateTextView? = null

    init {
        LayoutInflater.from(context)
            .inflate(ResIds.dual_input_check_view, this, true)
        tvTitle = findViewById(IdRes.tv_title)
        label = findViewById(IdRes.tv_label)
        subLabel = findViewById(IdRes.tv_sub_label)
        firstInput = findViewById(IdRes.et_first_input)
        secondInput = findViewById(IdRes.et_second_input)
        checkBox = findViewById(IdRes.cb_check)
        delegateView = findViewById(IdRes.tv_delegate)

        // Unlike DoubleInputView, these FocusTags take only the next field: the second input for
        // the first field, and null for the last one.
        firstInput?.tag = FocusTag(secondInput)
        secondInput?.tag = FocusTag(null)
        firstInput?.onFocusChangeListener = this
        secondInput?.onFocusChangeListener = this
        firstInput?.setOnClickListener(this)
        secondInput?.setOnClickListener(this)
        delegateView?.setDelegateView(checkBox)
        disableSoftInput(firstInput, secondInput)
        clearFocus()
    }

    override fun setState(state: RSIState?) {
        // A null state leaves the fields and the checkbox unchanged.
        state?.let {
            firstInput?.setText(it.firstValue.toString())
            secondInput?.setText(it.secondValue.toString())
            checkBox?.isChecked = it.checked
        }
    }

    override fun applyChartStyle(themeProvider: ThemeProvider?) {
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
        delegateView?.setTextColor(settingContentStyle.textColor)
        // A drawable resource takes precedence. The tint list is applied only when
        // buttonDrawableRes is null, and then only if both the tint list and the checkbox exist.
        settingContentStyle.buttonDrawableRes?.let { checkBox?.setButtonDrawable(it) } ?: run {
            settingContentStyle.buttonTintList?.let { tintList ->
                checkBox?.let { cb ->
                    CompoundButtonCompat.setButtonTintList(cb, tintList)
                }
            }
        }
    }

    override fun validateInput(): Boolean {
        // Both fields are checked against the same pair {1, 9999}, and && skips the second check
        // once the first one fails.
        val range = intArrayOf(1, 9999)
        return validateIntRange(firstInput, range) &&
                validateIntRange(secondInput, range)
    }

    fun readState(defaultState: RSIState): RSIState {
        // Text that fails toIntOrNull, such as "" or "12.5", keeps the existing value, while "14"
        // becomes 14. The same object is mutated and returned.
        defaultState.firstValue = firstInput?.text?.toString()?.toIntOrNull() ?: defaultState.firstValue
        defaultState.secondValue =
            secondInput?.text?.toString()?.toIntOrNull() ?: defaultState.secondValue
        // Unlike the numbers, the flag never falls back to the default: a missing checkbox yields
        // false.
        defaultState.checked = checkBox?.isChecked == true
        return defaultState
    }
}
