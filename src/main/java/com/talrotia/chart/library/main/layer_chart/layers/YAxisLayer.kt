/*
 * Draws y-axis labels through a YAxisDrawer set in init and exposes that drawer's formatting and
 * label calculations to callers. Format settings go straight into the drawer. Of the methods here,
 * only setNumberFormat can trigger a redraw, and only when refresh is true.
 */
package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import contract.NumberFormatListener
import drawers.YAxisDrawer
import layout.LayoutModel

/**
 * Layer to draw the Y Axis labels.
 */
class YAxisLayer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractDataLayer(context, attrs, defStyleAttr), NumberFormatListener {

    override val layerName: String
        get() = "YAxisLayer"

    init {
        setDrawer(YAxisDrawer())
    }

    /**
     * With refresh false the new format shows on the next redraw that something else triggers.
     */
    override fun setNumberFormat(numberFormat: String, refresh: Boolean) {
        (drawer as YAxisDrawer).setNumberFormat(numberFormat)
        if (refresh) invalidateLayer()
    }

    fun getMaximumLabelHeight(): Float {
        return (drawer as YAxisDrawer).maximumLabelHeight
    }

    /**
     * The caller's mutable list is passed to the drawer unchanged, and the untyped result is
     * returned as the drawer gives it.
     */
    fun calculateYAxisLabels(layoutModel: LayoutModel, yAxisValues: MutableList<Double?>): List<*> {
        return (drawer as YAxisDrawer).calculateYAxisLabels(layoutModel, yAxisValues)
    }

    fun setUseKBMFormat(useKBMFormat: Boolean) {
        (drawer as YAxisDrawer).setUseKBMFormat(useKBMFormat)
    }
}
