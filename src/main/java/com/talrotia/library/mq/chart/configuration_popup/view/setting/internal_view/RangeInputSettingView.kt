/*
 * Panel editing a WillPRState through a minimum field, a maximum field and a checkbox toggled via
 * a DelegateTextView. The constructor inflates the layout, wires both fields to the base click and
 * focus handlers and blocks the soft keyboard on them. setState writes the state into the widgets
 * and validateInput checks both fields against 1..9999. collectState copies the widgets back into
 * a state object.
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
import theme.ThemeProvider
import app.res.IdRes
import app.res.ResIds
import app.chart.option.states.SettingState
import app.chart.option.states.WillPRState
import focus.FocusTag

/**
 * Range Input Setting View. Provide 2 {@link EditText} and 1 {@link CheckBox}.
 *
 * layout is [rangeInputLayout][ResIds.rangeInputLayout]
 *
 */
class RangeInputSettingView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        BaseSettingView<SettingState>(context, attrs, defStyleAttr) {

    private var tvLabel: TextView? = null
    private var tvSubLabel: TextView? = null
    private var editTextMin: EditText? = null
    private var editTextMax: EditText? = null
    private var checkBox: CheckBox? = null
    private var delegateTextView: DelegateTextView? = null

    init {
        LayoutInflater.from(context).inflate(ResIds.rangeInputLayout, this, true).also {
            tvTitle = findViewById(IdRes.title)
            tvLabel = findViewById(IdRes.label)
            tvSubLabel = findViewById(IdRes.subLabel)
            editTextMin = findViewById(IdRes.firstValueInput)
            editTextMax = findViewById(IdRes.secondValueInput)
            checkBox = findViewById(IdRes.rangeCheckBox)
            delegateTextView = findViewById(IdRes.delegateText)
            // The minimum field is tagged with a FocusTag holding the maximum field, and the
            // maximum field with one holding null.
            editTextMin?.tag = FocusTag(editTextMax)
            editTextMax?.tag = FocusTag(null)
            editTextMin?.onFocusChangeListener = this
            editTextMax?.onFocusChangeListener = this
            editTextMin?.setOnClickListener(this)
            editTextMax?.setOnClickListener(this)
            delegateTextView?.setDelegateView(checkBox)
        }
        disableSoftInput(editTextMin,editTextMax)
        // Drops any focus a child field took during inflation.
        clearFocus()
    }


    override fun setState(state: SettingState?) {
        // The cast throws ClassCastException for any non-null state that is not a WillPRState.
        // Null passes through and leaves the widgets unchanged.
        setState(state as WillPRState?)
    }

    fun setState(willPRState: WillPRState?) {
        willPRState?.also {
            editTextMin?.setText("${it.firstValue}")
            editTextMax?.setText("${it.secondValue}")
            checkBox?.isChecked = it.isEnabled
        }
    }

    override fun applyChartStyle(style: ThemeProvider?) {
        style?.configurationStyle?.settingContentStyle?.also {
            tvLabel?.setTextColor(it.textColor)
            tvSubLabel?.setTextColor(it.textColor)
            editTextMin?.setTextColor(it.textColor)
            editTextMax?.setTextColor(it.textColor)
            editTextMin?.background?.colorFilter = PorterDuffColorFilter(it.highlightColor, PorterDuff.Mode.MULTIPLY)
            editTextMax?.background?.colorFilter = PorterDuffColorFilter(it.highlightColor, PorterDuff.Mode.MULTIPLY)
            delegateTextView?.setTextColor(it.textColor)
            // A checkbox drawable resource takes precedence, and the tint list is applied only
            // when no drawable resource is set.
            it.buttonDrawableRes?.let { checkBox?.setButtonDrawable(it) } ?: it.buttonTintList?.let { tint ->
                checkBox?.let { box -> CompoundButtonCompat.setButtonTintList(box, tint) }
            }
        }
    }

    /**
     * The && stops at the first failing field. For a minimum of 0 and a maximum of 50000, only the
     * minimum field is focused and reported.
     */
    override fun validateInput(): Boolean = intArrayOf(1, 9999).let { range ->
        validateIntRange(editTextMin, range) && validateIntRange(editTextMax, range)
    }

    /**
     * Mutates and returns the given object. Text that is not an integer, such as 12.5 or empty
     * text, keeps the old value, while a missing checkbox sets isEnabled to false.
     */
    fun collectState(defaultState: WillPRState) : WillPRState = defaultState.apply {
        firstValue = editTextMin?.text?.toString()?.toIntOrNull() ?: firstValue
        secondValue = editTextMax?.text?.toString()?.toIntOrNull() ?: secondValue
        isEnabled = checkBox?.isChecked ?: false
    }
}
