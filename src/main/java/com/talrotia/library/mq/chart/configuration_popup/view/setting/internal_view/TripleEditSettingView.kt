/*
 * Edits three integer values of a TripleEditState through labelled text inputs. The init block
 * inflates the layout into this view, chains the inputs through FocusTag tags and routes their
 * focus and click events to this view. setState shows a state's values, applyChartStyle applies
 * the theme's colors, validateInput checks all three fields, and readState parses the inputs back
 * into a supplied state.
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
import app.res.IdRes
import app.res.ResIds
import app.chart.option.states.TripleEditState
import theme.ThemeProvider

internal class TripleEditSettingView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSettingView<TripleEditState>(context, attrs, defStyleAttr) {


    private var labelOne: TextView? = null
    private var labelTwo: TextView? = null
    private var labelThree: TextView? = null

    private var inputOne: EditText? = null
    private var inputTwo: EditText? = null
    private var inputThree: EditText? = null

    init {
        // Inflation with attachToRoot true must precede the lookups below, since findViewById
        // searches only this view's own children.
        LayoutInflater.from(context).inflate(ResIds.tripleEditLayout, this, true)
        tvTitle = findViewById(IdRes.titleId)

        labelOne = findViewById(IdRes.labelOneId)
        labelTwo = findViewById(IdRes.labelTwoId)
        labelThree = findViewById(IdRes.labelThreeId)

        inputOne = findViewById(IdRes.inputOneId)
        inputTwo = findViewById(IdRes.inputTwoId)
        inputThree = findViewById(IdRes.inputThreeId)

        // Each input's tag points to the next input in the focus chain
        inputOne?.tag = FocusTag(inputTwo)
        inputTwo?.tag = FocusTag(inputThree)
        // A FocusTag with no successor marks the third input as the end of the chain.
        inputThree?.tag = FocusTag(null)

        inputOne?.onFocusChangeListener = this
        inputTwo?.onFocusChangeListener = this
        inputThree?.onFocusChangeListener = this

        inputOne?.setOnClickListener(this)
        inputTwo?.setOnClickListener(this)
        inputThree?.setOnClickListener(this)

        disableSoftInput(inputOne, inputTwo, inputThree)
        clearFocus()
    }

    override fun setState(state: TripleEditState?) {
        // With a null state the inputs keep their text; otherwise each value is shown as its
        // toString form, so 14 appears as "14".
        state?.let {
            inputOne?.setText(it.firstValue.toString())
            inputTwo?.setText(it.secondValue.toString())
            inputThree?.setText(it.thirdValue.toString())
        }
    }

    override fun applyChartStyle(chart: ThemeProvider?) {
        // Nothing is restyled unless the theme, its configurationStyle and its settingContentStyle
        // are all non-null.
        chart?.configurationStyle?.settingContentStyle?.let {
            labelOne?.setTextColor(it.textColor)
            labelTwo?.setTextColor(it.textColor)
            labelThree?.setTextColor(it.textColor)

            inputOne?.setTextColor(it.textColor)
            inputTwo?.setTextColor(it.textColor)
            inputThree?.setTextColor(it.textColor)

            // Each input's background drawable is multiplied by highlightColor, so white areas
            // take that color exactly.
            inputOne?.background?.colorFilter =
                PorterDuffColorFilter(it.highlightColor, PorterDuff.Mode.MULTIPLY)
            inputTwo?.background?.colorFilter =
                PorterDuffColorFilter(it.highlightColor, PorterDuff.Mode.MULTIPLY)
            inputThree?.background?.colorFilter =
                PorterDuffColorFilter(it.highlightColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    override fun validateInput(): Boolean {
        val intRange = intArrayOf(1, 9999)
        // The && chain returns false at the first input that fails and calls validateIntRange on
        // no later input.
        return validateIntRange(editText = inputOne, range = intRange) &&
            validateIntRange(editText = inputTwo, range = intRange) &&
            validateIntRange(editText = inputThree, range = intRange)
    }

    /**
     * Mutates the argument in place and returns it. Text that toIntOrNull rejects, such as "",
     * "7.5" or "99999999999", leaves the old value, and parsed numbers are stored without a range
     * check.
     */
    fun readState(defaultState: TripleEditState): TripleEditState {
        defaultState.firstValue = inputOne?.text?.toString()?.toIntOrNull() ?: defaultState.firstValue
        defaultState.secondValue = inputTwo?.text?.toString()?.toIntOrNull() ?: defaultState.secondValue
        defaultState.thirdValue = inputThree?.text?.toString()?.toIntOrNull() ?: defaultState.thirdValue
        return defaultState
    }
}
