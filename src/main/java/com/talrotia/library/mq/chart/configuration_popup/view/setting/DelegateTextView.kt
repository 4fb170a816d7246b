package com.talrotia.library.mq.chart.configuration_popup.view.setting

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * The label beside a check box or radio button: a click on the label clicks its delegate view.
 */
class DelegateTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var delegateView: View? = null

    fun setDelegateView(view: View?) {
        delegateView = view
        setOnClickListener { delegateView?.performClick() }
    }
}
