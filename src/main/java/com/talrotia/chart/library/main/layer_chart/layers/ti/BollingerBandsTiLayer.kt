/*
 * Bollinger Bands layer that keeps a BollingerBandsTiOption and gives the same instance to a
 * BollingerBandsRenderer. The typed setter updates both, so getTiOption matches what the renderer
 * was last given.
 */
package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import bollinger.BollingerBandsRenderer
import app.chart.option.BollingerBandsTiOption
import app.chart.option.TiOption

class BollingerBandsTiLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TiLayer(context, attrs, defStyleAttr) {

    private var option: BollingerBandsTiOption = BollingerBandsTiOption()

    override val layerName: String get() = "BBTiLayer"

    override fun getTiOption(): BollingerBandsTiOption {
        return option
    }

    override fun setTiOption(option: TiOption) {
        // The cast makes the compiler pick the typed overload below instead of recursing into this
        // one. Any other TiOption subtype throws ClassCastException.
        setTiOption(option as BollingerBandsTiOption)
    }

    fun setTiOption(value: BollingerBandsTiOption) {
        this.option = value
        (drawer as BollingerBandsRenderer).setOption(value)
    }

    init {
        setDrawer(BollingerBandsRenderer(option))
    }
}
