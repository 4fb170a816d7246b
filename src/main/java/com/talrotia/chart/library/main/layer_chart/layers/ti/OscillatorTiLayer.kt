package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet

/**
 * An indicator drawn in its own sub chart, on a value axis of its own (DMI, KDJ, MACD, OBV, ROC,
 * RSI, ...), rather than over the prices.
 */
abstract class OscillatorTiLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseTiLayer(context, attrs, defStyleAttr)
