/*
 * Abstract base for chart setting panels built from numeric text fields. Subclasses inflate their
 * layout, fill the fields in setState, check them in validateInput and read them back, and this
 * class supplies the shared pieces. On a failed range check the field is focused and a short toast
 * is shown, built from a string resource with the bounds filled in. Field clicks and focus gains
 * both go to one TiSettingViewListener.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import java.math.RoundingMode
import java.util.regex.Pattern
import theme.ThemeProvider
import app.res.StringRes
import app.chart.option.states.SettingState

abstract class BaseSettingView<T : SettingState>(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, View.OnFocusChangeListener {
    protected var view: View? = null
    protected var tvTitle: TextView? = null
    /**
     * Setting this colors view and tvTitle from settingContentStyle, then calls applyChartStyle,
     * and stores the value last. During applyChartStyle the getter therefore still returns the
     * previous theme. A null theme skips the coloring but still reaches applyChartStyle.
     */
    var chartStyle: ThemeProvider? = null
        set(value) {
            value?.configurationStyle?.settingContentStyle?.let {
                view?.setBackgroundColor(it.backgroundColor)
                tvTitle?.setTextColor(it.titleTextColor)
            }
            applyChartStyle(value)
            field = value
        }

    abstract fun setState(state: T?)

    protected abstract fun applyChartStyle(style: ThemeProvider?)

    abstract fun validateInput(): Boolean

    var tiSettingViewListener: TiSettingViewListener? = null

    /**
     * Accepts an optional sign, digits and at most one dot, with the digits on either side
     * optional. Null and empty text are rejected before the regex runs.
     */
    private fun isNumeric(string: String?): Boolean {
        return if ( string == null || string.isEmpty()) {
            false
        } else {
            Pattern.compile("^[-+]?\\d*\\.?\\d*$").matcher(string).matches()
        }
    }

    private fun showErrorAndFocus(context: Context, editText: EditText, message: String) {
        editText.selectAll()
        editText.requestFocus()
        editText.setSelection(editText.text.length)
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns true when the field is null or its text lies in range[0]..range[1] inclusive, so
     * range needs at least two entries. The value is compared as a Double. With range 1..9999, the
     * text 0 fails the bound check and abc fails the pattern, and each case shows its own message.
     */
    protected fun validateIntRange(editText: EditText?, range: IntArray): Boolean {
        var isValid = true
        editText?.also {
            val value = it.text?.toString() ?: ""
            if (isNumeric(value)) {
                val intValue = value.toDoubleOrNull() ?: Double.NaN
                if (intValue < range[0] || intValue > range[1]) {
                    val error = it.context.getString(StringRes.integerOutOfRange)
                        .replace("@(1)", "${range[0]}")
                        .replace("@(2)", "${range[1]}")
                    showErrorAndFocus(it.context, it, error)
                    isValid = false
                }
            } else {
                showErrorAndFocus(it.context, it, it.context.getString(StringRes.integerInvalid))
                isValid = false
            }
        }
        return isValid
    }

    /**
     * Follows the same flow as validateIntRange with the decimal messages. A null range checks
     * only the text format.
     */
    protected fun validateDoubleRange(editText: EditText?, range: DoubleArray?): Boolean {
        var isValid = true
        editText?.also {
            val value = it.text?.toString() ?: ""
            if (isNumeric(value)) {
                val doubleValue = value.toDoubleOrNull() ?: Double.NaN
                if (range != null) {
                    if (doubleValue < range[0] || doubleValue > range[1]) {
                        val error = it.context.getString(StringRes.decimalOutOfRange)
                            .replace("@(1)", "${range[0]}")
                            .replace("@(2)", "${range[1]}")
                        showErrorAndFocus(it.context, it, error)
                        isValid = false
                    }
                }
            } else {
                showErrorAndFocus(it.context, it, it.context.getString(StringRes.decimalInvalid))
                isValid = false
            }
        }
        return isValid
    }

    /**
     * Rounds half up to exactly maxDigits decimals through BigDecimal, so 1.005 with 2 gives 1.01
     * and 2.0 with 3 gives 2.000. Null, NaN and any exception, such as the unparsable text of
     * Infinity, yield an empty string.
     */
    protected fun formatDouble(value: Double?, maxDigits: Int): String = runCatching {
        if (value == null || value.isNaN()) ""
        else value.toString().toBigDecimal().setScale(maxDigits, RoundingMode.HALF_UP).toString()
    }.getOrNull() ?: ""

    // region OnClickListener
    override fun onClick(view: View?) {
        (view as? EditText)?.also {
            it.tag
            // Focus is requested only when it is missing, and the cursor then moves to the end.
            // The listener is told on every click, even when the field already had focus.
            if (!it.isFocused) {
                it.requestFocus()
                it.setSelection(it.text?.length ?: 0)
            }
            tiSettingViewListener?.onTextFieldActivated(it)
        }
    }
    // endregion

    // region OnFocusChangeListener
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (view is EditText && hasFocus) {
            tiSettingViewListener?.onTextFieldActivated(view)
        }
    }
    // endregion

    protected fun disableSoftInput(vararg editText: EditText?) {
        // Each reflective call is tried on its own, and any failure, such as a method not found,
        // is swallowed by runCatching.
        editText.filterNotNull().forEach {
            // Keep the soft keyboard from showing when the field takes focus
            runCatching {
                EditText::class.java.getMethod("setSoftInputShownOnFocus", Boolean::class.java)
                    .apply {
                        isAccessible = true
                        invoke(it, false)
                    }
            }
            runCatching {
                EditText::class.java.getMethod("setShowSoftInputOnFocus", Boolean::class.java)
                    .apply {
                        isAccessible = true
                        invoke(it, false)
                    }
            }
        }

    }

    interface TiSettingViewListener {
        fun onTextFieldActivated(editText: EditText)
    }
}
