/*
 * Edits four integer values of an EMAState, each with an on/off check box and a label.
 * Construction inflates the layout into this view, looks up the twelve widgets, chains the inputs
 * through FocusTag tags and sends their focus and click events to this view. setState copies a
 * state into the widgets, applyChartStyle recolors them from the theme, validateInput checks the
 * inputs, and readState writes widget contents back into a caller-supplied state.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.EditText
import androidx.core.widget.CompoundButtonCompat
import com.talrotia.library.mq.chart.configuration_popup.view.setting.DelegateTextView
import focus.FocusTag
import app.res.IdRes
import app.res.ResIds
import app.chart.option.states.EMAState
import theme.ThemeProvider

internal class QuadCheckEditView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSettingView<EMAState>(context, attrs, defStyleAttr) {

    /**
     * Widget references are nullable because findViewById yields null for an id missing from the
     * inflated layout; every later access uses a safe call, so a missing widget is skipped instead
     * of throwing.
     */
    private var firstCheckBox: CheckBox? = null
    private var secondCheckBox: CheckBox? = null
    private var thirdCheckBox: CheckBox? = null
    private var fourthCheckBox: CheckBox? = null

    private var firstLabel: DelegateTextView? = null
    private var secondLabel: DelegateTextView? = null
    private var thirdLabel: DelegateTextView? = null
    private var fourthLabel: DelegateTextView? = null

    private var firstInput: EditText? = null
    private var secondInput: EditText? = null
    private var thirdInput: EditText? = null
    private var fourthInput: EditText? = null

    init {
        // Inflating with attachToRoot true puts the layout's children under this view, which is
        // what lets the findViewById calls below find them, so it must run first.
        LayoutInflater.from(context).inflate(ResIds.quadCheckEditLayout, this, true)

        tvTitle = findViewById(IdRes.titleId)


        firstCheckBox = findViewById(IdRes.firstCheckBoxId)
        firstLabel = findViewById(IdRes.firstLabelId)
        firstInput = findViewById(IdRes.firstInputId)

        secondCheckBox = findViewById(IdRes.secondCheckBoxId)
        secondLabel = findViewById(IdRes.secondLabelId)
        secondInput = findViewById(IdRes.secondInputId)

        thirdCheckBox = findViewById(IdRes.thirdCheckBoxId)
        thirdLabel = findViewById(IdRes.thirdLabelId)
        thirdInput = findViewById(IdRes.thirdInputId)

        fourthCheckBox = findViewById(IdRes.fourthCheckBoxId)
        fourthLabel = findViewById(IdRes.fourthLabelId)
        fourthInput = findViewById(IdRes.fourthInputId)

        // Each input's tag points to the next input in the focus chain
        firstInput?.tag = FocusTag(secondInput)
        secondInput?.tag = FocusTag(thirdInput)
        thirdInput?.tag = FocusTag(fourthInput)
        // The fourth input gets a FocusTag with no successor, ending the chain.
        fourthInput?.tag = FocusTag(null)

        // Passing this requires the view, through BaseSettingView, to implement the focus-change
        // and click listener interfaces, so one set of handlers serves all four fields.
        firstInput?.onFocusChangeListener = this
        secondInput?.onFocusChangeListener = this
        thirdInput?.onFocusChangeListener = this
        fourthInput?.onFocusChangeListener = this

        firstInput?.setOnClickListener(this)
        secondInput?.setOnClickListener(this)
        thirdInput?.setOnClickListener(this)
        fourthInput?.setOnClickListener(this)

        firstLabel?.setDelegateView(firstCheckBox)
        secondLabel?.setDelegateView(secondCheckBox)
        thirdLabel?.setDelegateView(thirdCheckBox)
        fourthLabel?.setDelegateView(fourthCheckBox)

        disableSoftInput(firstInput, secondInput, thirdInput, fourthInput)
        // clearFocus runs after every input is wired, dropping any focus a child picked up during
        // setup.
        clearFocus()
    }


    override fun setState(state: EMAState?) {
        // A null state leaves every widget unchanged; otherwise each row's flag and value are
        // copied, a value of 20 showing as the text "20".
        state?.let {
            firstCheckBox?.isChecked = it.firstChecked
            secondCheckBox?.isChecked = it.secondChecked
            thirdCheckBox?.isChecked = it.thirdChecked
            fourthCheckBox?.isChecked = it.fourthChecked

            firstInput?.setText(it.firstValue.toString())
            secondInput?.setText(it.secondValue.toString())
            thirdInput?.setText(it.thirdValue.toString())
            fourthInput?.setText(it.fourthValue.toString())
        }
    }

    override fun applyChartStyle(chart: ThemeProvider?) {
        // A null anywhere in the theme chain skips all styling and keeps the widgets' current
        // colors.
        chart?.configurationStyle?.settingContentStyle?.let {
            firstLabel?.setTextColor(it.textColor)
            secondLabel?.setTextColor(it.textColor)
            thirdLabel?.setTextColor(it.textColor)
            fourthLabel?.setTextColor(it.textColor)

            // Tint the check boxes only when no button drawable was applied
            if (it.buttonDrawableRes?.let { res ->
                    firstCheckBox?.setButtonDrawable(res)
                    secondCheckBox?.setButtonDrawable(res)
                    thirdCheckBox?.setButtonDrawable(res)
                    fourthCheckBox?.setButtonDrawable(res)
                } == null) {
                // The let above yields the result of the last setButtonDrawable call, which is
                // compared with null; a null buttonDrawableRes makes the whole expression null and
                // leads here, and a null buttonTintList then leaves the boxes untinted.
                it.buttonTintList?.let { tintList ->
                    firstCheckBox?.let { CompoundButtonCompat.setButtonTintList(it, tintList) }
                    secondCheckBox?.let { CompoundButtonCompat.setButtonTintList(it, tintList) }
                    thirdCheckBox?.let { CompoundButtonCompat.setButtonTintList(it, tintList) }
                    fourthCheckBox?.let { CompoundButtonCompat.setButtonTintList(it, tintList) }
                }
            }

            firstInput?.setTextColor(it.textColor)
            secondInput?.setTextColor(it.textColor)
            thirdInput?.setTextColor(it.textColor)
            fourthInput?.setTextColor(it.textColor)

            // MULTIPLY multiplies each background pixel by highlightColor, so a white pixel
            // becomes exactly highlightColor and darker pixels stay darker.
            firstInput?.background?.colorFilter =
                PorterDuffColorFilter(it.highlightColor, PorterDuff.Mode.MULTIPLY)
            secondInput?.background?.colorFilter =
                PorterDuffColorFilter(it.highlightColor, PorterDuff.Mode.MULTIPLY)
            thirdInput?.background?.colorFilter =
                PorterDuffColorFilter(it.highlightColor, PorterDuff.Mode.MULTIPLY)
            fourthInput?.background?.colorFilter =
                PorterDuffColorFilter(it.highlightColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    override fun validateInput(): Boolean {
        val intRange = intArrayOf(1, 9999)

        // && short-circuits: if the first input fails, validateIntRange is not called for the
        // other three and the result is false.
        return validateIntRange(editText = firstInput, range = intRange) &&
            validateIntRange(editText = secondInput, range = intRange) &&
            validateIntRange(editText = thirdInput, range = intRange) &&
            validateIntRange(editText = fourthInput, range = intRange)
    }

    /**
     * Mutates and returns the given object. Text toIntOrNull cannot parse, such as an empty field,
     * "abc" or a number beyond Int range, keeps the old value; no range check is done here, so "0"
     * is stored as 0.
     */
    fun readState(defaultState: EMAState): EMAState {
        defaultState.firstValue =
            firstInput?.text?.toString()?.toIntOrNull() ?: defaultState.firstValue
        defaultState.secondValue =
            secondInput?.text?.toString()?.toIntOrNull() ?: defaultState.secondValue
        defaultState.thirdValue =
            thirdInput?.text?.toString()?.toIntOrNull() ?: defaultState.thirdValue
        defaultState.fourthValue =
            fourthInput?.text?.toString()?.toIntOrNull() ?: defaultState.fourthValue

        // A missing check box counts as unchecked, whereas a missing input keeps the old value.
        defaultState.firstChecked = firstCheckBox?.isChecked ?: false
        defaultState.secondChecked = secondCheckBox?.isChecked ?: false
        defaultState.thirdChecked = thirdCheckBox?.isChecked ?: false
        defaultState.fourthChecked = fourthCheckBox?.isChecked ?: false

        return defaultState
    }
}
