/*
 * Parabolic SAR layer, a direct TiLayer subtype, that keeps a ParabolicSarOption and drives a
 * SarRenderer with it. The stored option and the renderer's option change together.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import app.chart.option.ParabolicSarOption
import app.chart.option.TiOption
import sar.SarRenderer

/**
 * Parabolic SAR Technical Indicator Layer.
 */
class ParabolicSarTiLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TiLayer(context, attrs, defStyleAttr) {

    private var option: ParabolicSarOption = ParabolicSarOption()

    override val layerName: String
        get() = "SARTiLayer"

    override fun getTiOption(): ParabolicSarOption {
        return option
    }

    override fun setTiOption(option: TiOption) {
        setTiOption(option as ParabolicSarOption)
    }

    fun setTiOption(value: ParabolicSarOption) {
        this.option = value
        (drawer as SarRenderer).setOption(value)
    }

    /**
     * The renderer is built from the default option declared above, so this block has to stay
     * after that declaration.
     */
    init {
        setDrawer(SarRenderer(option))
    }
}
