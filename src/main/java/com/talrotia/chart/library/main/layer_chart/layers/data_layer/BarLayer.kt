/*
 * Draws bars through a BarDrawer and lets callers add extra shapes to it, with a redraw after each
 * one.
 */
package com.talrotia.chart.library.main.layer_chart.layers.data_layer

import android.content.Context
import android.util.AttributeSet
import contract.DataUpdater
import contract.ShapeAdder
import datasource.ChartDataSource
import drawers.BarDrawer
import shape.Shape

/**
 * BarLayer - Specific layer for Bar charts, drawn by BarDrawer.
 */
class BarLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DataLayer(context, attrs, defStyleAttr), ShapeAdder {

    override val layerName: String
        get() = "BarLayer"

    init {
        setDrawer(BarDrawer())
    }

    override fun addShape(shape: Shape) {
        (drawer as BarDrawer).addShape(shape)
        invalidateLayer()
    }

    override fun updateData(data: ChartDataSource, callback: DataUpdater.Callback?) {
        // If the container, the keyed entry, its data set or its map is null, the drawer gets an
        // empty list.
        synchronized(data) {
            (drawer as BarDrawer).setData(data.container?.getData(refreshDataKey)?.dataSet?.chartDataMap?.values?.toList().orEmpty())
            // Runs after setData and inside the same lock, so the range is worked out against the
            // data the drawer just received.
            super.updateData(data, callback)
        }
    }
}
