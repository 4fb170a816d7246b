/*
 * ROC oscillator layer that holds a RocTiOption and forwards it to a RocRenderer. The generic
 * setter casts to RocTiOption, and other types throw.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import app.chart.option.RocTiOption
import app.chart.option.TiOption
import roc.RocRenderer

/**
 * Rate of Change (ROC) Technical Indicator Layer.
 */
class RateOfChangeTiLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : OscillatorTiLayer(context, attrs, defStyleAttr) {

    private var option: RocTiOption = RocTiOption()

    override val layerName: String
        get() = "ROCTiLayer"

    override fun getTiOption(): RocTiOption {
        return option
    }

    override fun setTiOption(option: TiOption) {
        setTiOption(option as RocTiOption)
    }

    /**
     * The renderer is updated right after the field, so the two never drift apart through this
     * setter.
     */
    fun setTiOption(value: RocTiOption) {
        this.option = value
        (drawer as RocRenderer).setOption(value)
    }

    init {
        setDrawer(RocRenderer(option))
    }
}
