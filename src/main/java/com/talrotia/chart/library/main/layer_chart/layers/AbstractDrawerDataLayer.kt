package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet

/** A data layer drawn behind the bars (the grid). */
abstract class AbstractDrawerDataLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractDataLayer(context, attrs, defStyleAttr)
