package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import ema.EmaRenderer
import app.chart.option.EmaTiOption
import app.chart.option.TiOption

/**
 * Exponential Moving Average (EMA) Technical Indicator Layer.
 */
class ExponentialMovingAverageTiLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TiLayer(context, attrs, defStyleAttr) {

    // Holds the EMA-specific configuration.
    private var option: EmaTiOption = EmaTiOption()

    override val layerName: String
        get() = "EMATiLayer"

    override fun getTiOption(): EmaTiOption {
        return option
    }

    /**
     * Passing a non-EMA option throws ClassCastException.
     */
    override fun setTiOption(option: TiOption) {
        setTiOption(option as EmaTiOption)
    }

    /**
     * Sets the specific EMA option and syncs with the renderer.
     */
    fun setTiOption(value: EmaTiOption) {
        this.option = value
        (drawer as EmaRenderer).setOption(value)
    }

    /**
     * Runs after option is initialized, since Kotlin runs initializers in declaration order;
     * otherwise the renderer would receive null.
     */
    init {
        setDrawer(EmaRenderer(option))
    }
}
