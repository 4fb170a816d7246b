package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet

/**
 * Abstract Layer for Technical Indicators (TI).
 */
sealed class TiLayer(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : BaseTiLayer(
    context,
    attrs,
    defStyleAttr
)
