/*
 * Setting row for a BooleanState: one integer field for the period and a checkbox. setState copies
 * a state into the widgets, and validateInput checks the period. readState writes the widgets back
 * into a given state, so validation is meant to run before readState. The field's focus changes
 * and clicks are routed to this view's base-class handlers, and its soft keyboard is disabled
 * through a base helper.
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
import com.talrotia.library.mq.chart.configuration_popup.view.setting.DelegateTextView
import focus.FocusTag
import resources.Layouts
import resources.ViewIds
import app.chart.option.states.BooleanState
import theme.ThemeProvider

class CheckableInputView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSettingView<BooleanState>(context, attrs, defStyleAttr) {

    private var titleText: TextView? = null

    private var intInput: EditText? = null

    private var checkBox: CheckBox? = null

    private var delegateLabel: DelegateTextView? = null

    init {
        LayoutInflater.from(context).inflate(Layouts.checkableInputView, this, true)

        // tvTitle is inherited from the base class; this layout supplies the view for it.
        tvTitle = this.findViewById(ViewIds.settingTitle)

        titleText = this.findViewById(ViewIds.settingLabel)
        intInput = this.findViewById(ViewIds.checkableIntInput)
        checkBox = this.findViewById(ViewIds.checkBox)

        delegateLabel = this.findViewById(ViewIds.checkBoxLabel)

        intInput?.tag = FocusTag(null)

        intInput?.onFocusChangeListener = this

        intInput?.setOnClickListener(this)

        delegateLabel?.setDelegateView(checkBox)

        disableSoftInput(intInput)

        clearFocus()
    }

    override fun setState(state: BooleanState?) {
        // A null state leaves the widgets as they are.
        state?.let {
            intInput?.setText(it.period.toString())
            checkBox?.isChecked = it.checked
        }
    }

    override fun applyChartStyle(style: ThemeProvider?) {
        style?.configurationStyle?.settingContentStyle?.let {
            titleText?.setTextColor(it.textColor)
            intInput?.setTextColor(it.textColor)

            // The field background is tinted by multiplying it with the highlight color.
            intInput?.background?.colorFilter =
                PorterDuffColorFilter(it.highlightColor, PorterDuff.Mode.MULTIPLY)

            delegateLabel?.setTextColor(it.textColor)

            // A drawable resource takes precedence over a tint list.
            if (it.buttonDrawableRes != null) {
                checkBox?.setButtonDrawable(it.buttonDrawableRes!!.toInt())
            } else if (it.buttonTintList != null) {
                checkBox?.let { cb ->
                    CompoundButtonCompat.setButtonTintList(
                        cb,
                        it.buttonTintList
                    )
                }
            }
        }
    }

    override fun validateInput(): Boolean {
        // Only the period is checked, against 1 and 9999 through the base helper; the checkbox
        // needs no check.
        return validateIntRange(intInput, intArrayOf(1, 9999))
    }

    /**
     * Mutates and returns the passed state. Empty or unparsable period text keeps the old period,
     * so "abc" leaves a period of 14 as 14. A missing checkbox reads as unchecked.
     */
    fun readState(defaultState: BooleanState): BooleanState {
        defaultState.period = intInput?.text?.toString()?.toIntOrNull() ?: defaultState.period
        defaultState.checked = checkBox?.isChecked == true
        return defaultState
    }
}
