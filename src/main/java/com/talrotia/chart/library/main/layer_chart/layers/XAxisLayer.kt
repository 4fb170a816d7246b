/*
 * Draws the x axis with an XAxisDrawer set in init; everything else is inherited from
 * AbstractDataLayer.
 */
package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import drawers.XAxisDrawer

/**
 * Layer for the X Axis.
 */
class XAxisLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractDataLayer(context, attrs, defStyleAttr) {

    override val layerName: String
        get() = "XAxisLayer"

    init {
        setDrawer(XAxisDrawer())
    }
}
