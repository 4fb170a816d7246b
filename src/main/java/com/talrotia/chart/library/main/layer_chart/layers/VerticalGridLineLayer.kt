/*
 * Draws vertical grid lines by installing a VerticalGridLineDrawer; data handling is inherited
 * from AbstractDrawerDataLayer.
 */
package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import drawers.VerticalGridLineDrawer

/**
 * Layer to draw the vertical grid lines.
 */
class VerticalGridLineLayer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractDrawerDataLayer(context, attrs, defStyleAttr) {

    override val layerName: String
        get() = "VerticalGridLineLayer"

    init {
        setDrawer(VerticalGridLineDrawer())
    }
}
