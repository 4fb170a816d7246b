/*
 * SMA layer, a direct TiLayer subtype, that holds an SmaOption and gives it to an SmaRenderer. The
 * setter keeps the two in step.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import app.chart.option.SmaOption
import app.chart.option.TiOption
import sma.SmaRenderer

/**
 * Simple Moving Average (SMA) Technical Indicator Layer.
 */
class SimpleMovingAverageTiLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TiLayer(context, attrs, defStyleAttr) {

    private var option: SmaOption = SmaOption()

    override val layerName: String
        get() = "SMATiLayer"

    override fun getTiOption(): SmaOption {
        return option
    }

    override fun setTiOption(option: TiOption) {
        setTiOption(option as SmaOption)
    }

    fun setTiOption(value: SmaOption) {
        this.option = value
        (drawer as SmaRenderer).setOption(value)
    }

    /**
     * The option property above is already set when this block runs, because initializers run in
     * declaration order.
     */
    init {
        setDrawer(SmaRenderer(option))
    }
}
