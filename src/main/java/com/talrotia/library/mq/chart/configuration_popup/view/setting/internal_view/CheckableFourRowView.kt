/*
 * Shows one setting as four rows, each with a check box, a label tied to that box and a numeric
 * field, inside the BaseSettingView frame. The constructor inflates the layout, links the fields
 * into a focus chain and turns off soft input. setState copies a CheckableFourValueState into the
 * widgets, and applyChartStyle recolors them from the theme. validateInput and readState turn the
 * edited text and check marks back into a state object, which readState updates and returns.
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
import app.res.ResIds
import resources.ViewIds
import app.chart.option.states.CheckableFourValueState
import app.chart.option.states.SettingState
import theme.ThemeProvider

class CheckableFourRowView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BaseSettingView<SettingState>(context, attrs, defStyle) {

    /**
     * Row widgets stay null until init looks them up, and every later use goes through ?. so a
     * layout without one of these ids skips that widget instead of throwing.
     */
    private var cb1: CheckBox? = null
    private var dt1: DelegateTextView? = null
    private var et1: EditText? = null

    private var cb2: CheckBox? = null
    private var dt2: DelegateTextView? = null
    private var et2: EditText? = null

    private var cb3: CheckBox? = null
    private var dt3: DelegateTextView? = null
    private var et3: EditText? = null

    private var cb4: CheckBox? = null
    private var dt4: DelegateTextView? = null
    private var et4: EditText? = null

    init {
        // The layout is attached to this view (attachToRoot true), which is what lets the
        // findViewById calls below find the rows.
        LayoutInflater.from(context)
            .inflate(ResIds.checkable_four_row, this, true)

        tvTitle = findViewById(ViewIds.tv_title)

        cb1 = findViewById(ViewIds.cb_value_1)
        dt1 = findViewById(ViewIds.tv_value_1)
        et1 = findViewById(ViewIds.et_value_1)

        cb2 = findViewById(ViewIds.cb_value_2)
        dt2 = findViewById(ViewIds.tv_value_2)
        et2 = findViewById(ViewIds.et_value_2)

        cb3 = findViewById(ViewIds.cb_value_3)
        dt3 = findViewById(ViewIds.tv_value_3)
        et3 = findViewById(ViewIds.et_value_3)

        cb4 = findViewById(ViewIds.cb_value_4)
        dt4 = findViewById(ViewIds.tv_value_4)
        et4 = findViewById(ViewIds.et_value_4)

        // Each field's tag is a FocusTag naming the next field, et1 through et4, and the last one
        // names null to end the chain.
        et1?.tag = FocusTag(et2)
        et2?.tag = FocusTag(et3)
        et3?.tag = FocusTag(et4)
        et4?.tag = FocusTag(null)

        // The focus and click handlers come from BaseSettingView, since this class overrides
        // neither.
        et1?.onFocusChangeListener = this
        et2?.onFocusChangeListener = this
        et3?.onFocusChangeListener = this
        et4?.onFocusChangeListener = this

        et1?.setOnClickListener(this)
        et2?.setOnClickListener(this)
        et3?.setOnClickListener(this)
        et4?.setOnClickListener(this)

        dt1?.setDelegateView(cb1)
        dt2?.setDelegateView(cb2)
        dt3?.setDelegateView(cb3)
        dt4?.setDelegateView(cb4)

        // Soft input is disabled on all four fields first, and then any focus taken during
        // inflation is cleared.
        disableSoftInput(et1, et2, et3, et4)
        clearFocus()
    }

    /**
     * The cast lets null through, and the overload then ignores it; any other SettingState subtype
     * throws ClassCastException.
     */
    override fun setState(state: SettingState?) {
        setState(state as CheckableFourValueState?)
    }

    /**
     * A null state leaves the widgets unchanged; otherwise each value is shown as its toString, so
     * 14 becomes the text "14".
     */
    fun setState(state: CheckableFourValueState?) {
        if (state != null) {
            cb1?.isChecked = state.isChecked1()
            cb2?.isChecked = state.isChecked2()
            cb3?.isChecked = state.isChecked3()
            cb4?.isChecked = state.isChecked4()
            et1?.setText(state.getValue1().toString())
            et2?.setText(state.getValue2().toString())
            et3?.setText(state.getValue3().toString())
            et4?.setText(state.getValue4().toString())
        }
    }

    override fun applyChartStyle(themeProvider: ThemeProvider?) {
        // If the provider, its configuration style or the content style is null, nothing is
        // restyled.
        themeProvider?.configurationStyle?.settingContentStyle?.apply {
            dt1?.setTextColor(textColor)
            dt2?.setTextColor(textColor)
            dt3?.setTextColor(textColor)
            dt4?.setTextColor(textColor)
            // The tint list is used when no button drawable could be set on the last check box
            buttonDrawableRes?.let { resId ->

                cb1?.setButtonDrawable(resId)
                cb2?.setButtonDrawable(resId)
                cb3?.setButtonDrawable(resId)
                cb4?.setButtonDrawable(resId)

            } ?: buttonTintList?.let { colorStateList ->
                cb1?.let { CompoundButtonCompat.setButtonTintList(it, colorStateList) }
                cb2?.let { CompoundButtonCompat.setButtonTintList(it, colorStateList) }
                cb3?.let { CompoundButtonCompat.setButtonTintList(it, colorStateList) }
                cb4?.let { CompoundButtonCompat.setButtonTintList(it, colorStateList) }
            }

            et1?.setTextColor(textColor)
            et2?.setTextColor(textColor)
            et3?.setTextColor(textColor)
            et4?.setTextColor(textColor)
            // MULTIPLY blends highlightColor into the existing background, so transparent parts of
            // the drawable stay transparent.
            et1?.background?.colorFilter = PorterDuffColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY)
            et2?.background?.colorFilter = PorterDuffColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY)
            et3?.background?.colorFilter = PorterDuffColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY)
            et4?.background?.colorFilter = PorterDuffColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    override fun validateInput(): Boolean {
        // All four fields share the bounds 1 and 9999, and && stops at the first field that fails,
        // so the fields after it are not checked.
        val range = intArrayOf(1, 9999)
        return validateIntRange(et1, range) &&
                validateIntRange(et2, range) &&
                validateIntRange(et3, range) &&
                validateIntRange(et4, range)
    }

    /**
     * Text that is empty, not a number or beyond Int range, such as "" or "12a", makes toIntOrNull
     * return null, so the old value is kept, while "25" stores 25. No bounds are checked here.
     */
    fun readState(defaultState: CheckableFourValueState): CheckableFourValueState {

        defaultState.setValue1(
            et1?.text?.toString()?.toIntOrNull() ?: defaultState.getValue1()
        )

        defaultState.setValue2(
            et2?.text?.toString()?.toIntOrNull() ?: defaultState.getValue2()
        )

        defaultState.setValue3(
            et3?.text?.toString()?.toIntOrNull() ?: defaultState.getValue3()
        )

        defaultState.setValue4(
            et4?.text?.toString()?.toIntOrNull() ?: defaultState.getValue4()
        )

        // A missing check box reads as unchecked, because null == true is false.
        defaultState.setChecked1(cb1?.isChecked == true)
        defaultState.setChecked2(cb2?.isChecked == true)
        defaultState.setChecked3(cb3?.isChecked == true)
        defaultState.setChecked4(cb4?.isChecked == true)

        return defaultState
    }

}
