/*
 * RSI oscillator layer that pairs an RsiTiOption with an RsiRenderer built from the same instance.
 * Every option change goes through the typed setter.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import app.chart.option.RsiTiOption
import app.chart.option.TiOption
import rsi.RsiRenderer

/**
 * Relative Strength Index (RSI) Technical Indicator Layer.
 */
class RelativeStrengthIndexTiLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : OscillatorTiLayer(context, attrs, defStyleAttr) {

    private var option: RsiTiOption = RsiTiOption()

    override val layerName: String
        get() = "RSITiLayer"

    override fun getTiOption(): RsiTiOption {
        return option
    }

    /**
     * The cast routes the call to the typed overload; an option of another kind throws
     * ClassCastException.
     */
    override fun setTiOption(option: TiOption) {
        setTiOption(option as RsiTiOption)
    }

    fun setTiOption(value: RsiTiOption) {
        this.option = value
        (drawer as RsiRenderer).setOption(value)
    }

    init {
        setDrawer(RsiRenderer(option))
    }
}
