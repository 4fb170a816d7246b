/*
 * MACD oscillator layer that holds a MacdTiOption and feeds it to a MacdRenderer. The generic
 * setter casts and then defers to the typed one, which stores and forwards.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import macd.MacdRenderer
import app.chart.option.MacdTiOption
import app.chart.option.TiOption

/**
 * Moving Average Convergence Divergence (MACD) Technical Indicator Layer.
 */
class MACDTiLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : OscillatorTiLayer(context, attrs, defStyleAttr) {

    private var option: MacdTiOption = MacdTiOption()

    override val layerName: String
        get() = "MACDTiLayer"

    override fun getTiOption(): MacdTiOption {
        return option
    }

    /**
     * Passing a TiOption of another kind throws ClassCastException; the cast also steers the call
     * to the typed overload rather than back here.
     */
    override fun setTiOption(option: TiOption) {
        setTiOption(option as MacdTiOption)
    }

    fun setTiOption(value: MacdTiOption) {
        this.option = value
        (drawer as MacdRenderer).setOption(value)
    }

    init {
        setDrawer(MacdRenderer(option))
    }
}
