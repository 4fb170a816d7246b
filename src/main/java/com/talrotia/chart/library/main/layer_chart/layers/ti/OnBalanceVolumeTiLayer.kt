/*
 * OBV oscillator layer that pairs an ObvTiOption with an ObvRenderer created from the same
 * instance. Later options replace the field and are pushed to the renderer together.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import obv.ObvRenderer
import app.chart.option.ObvTiOption
import app.chart.option.TiOption

/**
 * On-Balance Volume (OBV) Technical Indicator Layer.
 */
class OnBalanceVolumeTiLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : OscillatorTiLayer(context, attrs, defStyleAttr) {

    private var option: ObvTiOption = ObvTiOption()

    override val layerName: String
        get() = "OBVTiLayer"

    override fun getTiOption(): ObvTiOption {
        return option
    }

    override fun setTiOption(option: TiOption) {
        setTiOption(option as ObvTiOption)
    }

    /**
     * Both steps are needed: the field answers getTiOption, while the renderer only sees options
     * passed through setOption.
     */
    fun setTiOption(value: ObvTiOption) {
        this.option = value
        (drawer as ObvRenderer).setOption(value)
    }

    init {
        setDrawer(ObvRenderer(option))
    }
}
