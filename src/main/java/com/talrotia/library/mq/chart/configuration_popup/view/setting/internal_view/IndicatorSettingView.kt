/*
 * Shows four setting rows, each a check box, a label and a numeric period input, and moves their
 * values to and from a WMAState. The init block inflates the layout, looks up the twelve views,
 * chains the inputs through their tags and links each label to its check box. setState fills the
 * rows, applyChartStyle colours them from the theme, validateInput checks every period, and
 * collectState writes the rows back into a given state. Every view reference is nullable and each
 * use is null-safe, so a view missing from the layout is skipped rather than failing.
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

import app.res.IdRes
import app.res.ResIds

import com.talrotia.library.mq.chart.configuration_popup.view.setting.DelegateTextView

import theme.ThemeProvider

import app.chart.option.states.SettingState
import app.chart.option.states.WMAState

import focus.FocusTag

class IndicatorSettingView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseSettingView<SettingState>(context, attrs, defStyleAttr) {

    /**
     * Declared without initializers and set only in init from findViewById, so each may be null if
     * the layout lacks that id.
     */
    private var firstCheckBox: CheckBox?
    private var firstLabel: DelegateTextView?
    private var firstInput: EditText?
    private var secondCheckBox: CheckBox?
    private var secondLabel: DelegateTextView?
    private var secondInput: EditText?
    private var thirdCheckBox: CheckBox?
    private var thirdLabel: DelegateTextView?
    private var thirdInput: EditText?
    private var fourthCheckBox: CheckBox?
    private var fourthLabel: DelegateTextView?
    private var fourthInput: EditText?

    init {
        LayoutInflater.from(context).inflate(ResIds.indicatorSetting, this, true)

        tvTitle = findViewById(IdRes.title)
        firstCheckBox = findViewById(IdRes.firstCheckBox)
        firstLabel = findViewById(IdRes.firstLabel)
        firstInput = findViewById(IdRes.firstInput)

        secondCheckBox = findViewById(IdRes.secondCheckBox)
        secondLabel = findViewById(IdRes.secondLabel)
        secondInput = findViewById(IdRes.secondInput)

        thirdCheckBox = findViewById(IdRes.thirdCheckBox)
        thirdLabel = findViewById(IdRes.thirdLabel)
        thirdInput = findViewById(IdRes.thirdInput)

        fourthCheckBox = findViewById(IdRes.fourthCheckBox)
        fourthLabel = findViewById(IdRes.fourthLabel)
        fourthInput = findViewById(IdRes.fourthInput)

        // Each input's tag wraps the following input in a FocusTag, from first through fourth. The
        // fourth's tag wraps null, ending the chain.
        firstInput?.tag = FocusTag(secondInput)
        secondInput?.tag = FocusTag(thirdInput)
        thirdInput?.tag = FocusTag(fourthInput)
        fourthInput?.tag = FocusTag(null)

        firstInput?.onFocusChangeListener = this
        secondInput?.onFocusChangeListener = this
        thirdInput?.onFocusChangeListener = this
        fourthInput?.onFocusChangeListener = this

        firstInput?.setOnClickListener(this)
        secondInput?.setOnClickListener(this)
        thirdInput?.setOnClickListener(this)
        fourthInput?.setOnClickListener(this)

        // Each label gets its own row's check box as its delegate view.
        firstLabel?.setDelegateView(firstCheckBox)
        secondLabel?.setDelegateView(secondCheckBox)
        thirdLabel?.setDelegateView(thirdCheckBox)
        fourthLabel?.setDelegateView(fourthCheckBox)

        disableSoftInput(firstInput, secondInput, thirdInput, fourthInput)
        clearFocus()
    }

    /**
     * The cast passes null through but throws ClassCastException for any SettingState that is not
     * a WMAState.
     */
    override fun setState(state: SettingState?) {
        setState(state as WMAState?)
    }

    /**
     * A null state leaves every row as it is. Otherwise periods are shown through toString, so 14
     * becomes the text 14.
     */
    fun setState(state: WMAState?) {
        state?.let {
            firstCheckBox?.isChecked = it.firstEnabled
            secondCheckBox?.isChecked = it.secondEnabled
            thirdCheckBox?.isChecked = it.thirdEnabled
            fourthCheckBox?.isChecked = it.fourthEnabled
            firstInput?.setText(it.firstPeriod.toString())
            secondInput?.setText(it.secondPeriod.toString())
            thirdInput?.setText(it.thirdPeriod.toString())
            fourthInput?.setText(it.fourthPeriod.toString())
        }
    }

    override fun applyChartStyle(themeProvider: ThemeProvider?) {
        val popupStyle = themeProvider?.configurationStyle
        // Returns before changing any view when the provider, its configuration style or its
        // setting content style is null.
        val colors = popupStyle?.settingContentStyle ?: return

        firstLabel?.setTextColor(colors.textColor)
        secondLabel?.setTextColor(colors.textColor)
        thirdLabel?.setTextColor(colors.textColor)
        fourthLabel?.setTextColor(colors.textColor)

        // The let block returns Unit, so handledByResource is true exactly when buttonDrawableRes
        // is non-null, even if some check boxes are missing.
        val handledByResource = colors.buttonDrawableRes?.let { checkboxIcon ->
            val iconRes = checkboxIcon.toInt()
            firstCheckBox?.setButtonDrawable(iconRes)
            secondCheckBox?.setButtonDrawable(iconRes)
            thirdCheckBox?.setButtonDrawable(iconRes)
            fourthCheckBox?.setButtonDrawable(iconRes)
        } != null

        // Tinting is the fallback when no check box drawable could be applied
        if (!handledByResource) {
            colors.buttonTintList?.let { checkboxTint ->
                firstCheckBox?.let { CompoundButtonCompat.setButtonTintList(it, checkboxTint) }
                secondCheckBox?.let { CompoundButtonCompat.setButtonTintList(it, checkboxTint) }
                thirdCheckBox?.let { CompoundButtonCompat.setButtonTintList(it, checkboxTint) }
                fourthCheckBox?.let { CompoundButtonCompat.setButtonTintList(it, checkboxTint) }
            }
        }

        firstInput?.setTextColor(colors.textColor)
        secondInput?.setTextColor(colors.textColor)
        thirdInput?.setTextColor(colors.textColor)
        fourthInput?.setTextColor(colors.textColor)

        // Each input background is multiplied by the highlight colour. A null background is
        // skipped.
        firstInput?.background?.setColorFilter(
            PorterDuffColorFilter(colors.highlightColor, PorterDuff.Mode.MULTIPLY),
        )
        secondInput?.background?.setColorFilter(
            PorterDuffColorFilter(colors.highlightColor, PorterDuff.Mode.MULTIPLY),
        )
        thirdInput?.background?.setColorFilter(
            PorterDuffColorFilter(colors.highlightColor, PorterDuff.Mode.MULTIPLY),
        )
        fourthInput?.background?.setColorFilter(
            PorterDuffColorFilter(colors.highlightColor, PorterDuff.Mode.MULTIPLY),
        )
    }

    override fun validateInput(): Boolean {
        // validateIntRange gets the bounds 1 and 9999, and the && chain stops at the first input
        // that fails.
        val range = intArrayOf(1, 9999)
        return validateIntRange(firstInput, range) &&
            validateIntRange(secondInput, range) &&
            validateIntRange(thirdInput, range) &&
            validateIntRange(fourthInput, range)
    }

    fun collectState(defaultState: WMAState): WMAState {
        // apply changes defaultState and returns that same object. Text that is empty or not an
        // integer, such as abc, keeps the state's existing period, while 20 sets it to 20. No
        // range check happens here; that is left to validateInput.
        return defaultState.apply {
            firstPeriod = firstInput?.text?.toString()?.toIntOrNull() ?: firstPeriod
            secondPeriod = secondInput?.text?.toString()?.toIntOrNull() ?: secondPeriod
            thirdPeriod = thirdInput?.text?.toString()?.toIntOrNull() ?: thirdPeriod
            fourthPeriod = fourthInput?.text?.toString()?.toIntOrNull() ?: fourthPeriod
            // A missing check box counts as unchecked, since null == true is false.
            firstEnabled = firstCheckBox?.isChecked == true
            secondEnabled = secondCheckBox?.isChecked == true
            thirdEnabled = thirdCheckBox?.isChecked == true
            fourthEnabled = fourthCheckBox?.isChecked == true
        }
    }
}
