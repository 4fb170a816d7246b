/*
 * KDJ oscillator layer that holds a KdjTiOption and drives a KdjLineRenderer with it. Options
 * arrive through either setTiOption overload and are mirrored into the renderer.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import app.chart.kdj.KdjLineRenderer
import app.chart.option.KdjTiOption
import app.chart.option.TiOption

/**
 * KDJ Technical Indicator Layer.
 */
class KDJTiLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : OscillatorTiLayer(context, attrs, defStyleAttr) {

    private var option: KdjTiOption = KdjTiOption()

    override val layerName: String
        get() = "KDJTiLayer"

    override fun getTiOption(): KdjTiOption {
        return option
    }

    override fun setTiOption(option: TiOption) {
        setTiOption(option as KdjTiOption)
    }

    fun setTiOption(value: KdjTiOption) {
        this.option = value
        (drawer as KdjLineRenderer).setOption(value)
    }

    /**
     * This block must stay below the option property: initializers run in declaration order, and
     * option is read here.
     */
    init {
        setDrawer(KdjLineRenderer(option))
    }
}
