/*
 * DMI oscillator layer that pairs a DmiTiOption with a DmiRenderer built from the same instance.
 * setTiOption keeps the stored option and the renderer in step.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import dmi.DmiRenderer
import app.chart.option.DmiTiOption
import app.chart.option.TiOption

/**
 * Directional Movement Index (DMI) Technical Indicator Layer.
 */
class DirectionalMovementTiLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : OscillatorTiLayer(context, attrs, defStyleAttr) {

    private var option: DmiTiOption = DmiTiOption()

    override val layerName: String
        get() = "DMITiLayer"

    override fun getTiOption(): DmiTiOption {
        return option
    }

    override fun setTiOption(option: TiOption) {
        setTiOption(option as DmiTiOption)
    }

    /**
     * The field is assigned before the renderer is told, so a throwing setOption still leaves
     * getTiOption returning the new value.
     */
    fun setTiOption(value: DmiTiOption) {
        this.option = value
        (drawer as DmiRenderer).setOption(value)
    }

    init {
        setDrawer(DmiRenderer(option))
    }
}
