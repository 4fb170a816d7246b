/*
 * Panel editing a VOLState through one numeric field and a checkbox toggled via a
 * DelegateTextView. The constructor inflates the layout, hooks the field to the base click and
 * focus handlers and blocks its soft keyboard. setState fills the widgets, validateInput checks
 * the field against 1..9999, and collectState writes the widgets back.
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
import app.chart.option.states.VOLState
import focus.FocusTag

/**
 * Single Input Setting View. Provide 1 {@link EditText} and 1 {@link CheckBox}.
 *
 * layout is [singleInputLayout][ResIds.singleInputLayout]
 *
 */
class SingleInputSettingView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        BaseSettingView<SettingState>(context, attrs, defStyleAttr) {

    private var tvLabel: TextView? = null
    private var editText: EditText? = null
    private var checkBox: CheckBox? = null
    private var delegateTextView: DelegateTextView? = null

    init {
        LayoutInflater.from(context).inflate(ResIds.singleInputLayout, this, true).also {
            tvTitle = findViewById(IdRes.title)
            tvLabel = findViewById(IdRes.label)
            editText = findViewById(IdRes.valueInput)
            checkBox = findViewById(IdRes.valueCheckBox)
            delegateTextView = findViewById(IdRes.delegateText)
            editText?.tag = FocusTag(null)
            editText?.onFocusChangeListener = this
            editText?.setOnClickListener(this)
            delegateTextView?.setDelegateView(checkBox)
        }
        disableSoftInput(editText)
        // Drops any focus the field took during inflation.
        clearFocus()
    }

    override fun setState(state: SettingState?) {
        // Non-null states of any other type throw ClassCastException, while null leaves the
        // widgets as they are.
        setState(state as VOLState?)
    }

    fun setState(volState: VOLState?) {
        volState?.also {
            editText?.setText("${it.value}")
            checkBox?.isChecked = it.isEnabled
        }
    }

    override fun applyChartStyle(style: ThemeProvider?) {
        style?.configurationStyle?.settingContentStyle?.also {
            tvLabel?.setTextColor(it.textColor)
            editText?.setTextColor(it.textColor)
            editText?.background?.colorFilter = PorterDuffColorFilter(it.highlightColor, PorterDuff.Mode.MULTIPLY)
            delegateTextView?.setTextColor(it.textColor)
            // A drawable resource wins over the tint list, which is used only when no resource is
            // given.
            it.buttonDrawableRes?.let { checkBox?.setButtonDrawable(it) } ?: it.buttonTintList?.let { tint ->
                checkBox?.let { box -> CompoundButtonCompat.setButtonTintList(box, tint) }
            }
        }
    }

    /**
     * For example, 0 or 10000 fail the bound check and show the out-of-range toast on this field,
     * while abc shows the invalid-number toast.
     */
    override fun validateInput(): Boolean = intArrayOf(1, 9999).let {
        validateIntRange(editText, it)
    }

    /**
     * Mutates and returns the passed object. Unparsable text such as abc keeps the previous value,
     * and without a checkbox isEnabled becomes false.
     */
    fun collectState(defaultState: VOLState): VOLState = defaultState.apply {
        value = editText?.text?.toString()?.toIntOrNull() ?: value
        isEnabled = checkBox?.isChecked ?: false
    }
}
