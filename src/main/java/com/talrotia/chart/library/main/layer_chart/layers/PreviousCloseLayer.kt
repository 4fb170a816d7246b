/*
 * Draws a previous-close line by delegating to the PreviousCloseDrawer installed in init. Both
 * updateData and createShapeMapping cast the drawer back to that type, so replacing it with
 * another drawer makes them throw ClassCastException.
 */
package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import contract.ChartLayer
import contract.DataUpdater
import app.indicator.Observer2
import datasource.ChartDataSource
import drawers.PreviousCloseDrawer
import app.chart3.AxisScale
import mapper.ShapeMapping

/**
 * Layer to draw the Previous Close line.
 */
open class PreviousCloseLayer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : DrawerLayer(context, attrs, defStyleAttr), Observer2, DataUpdater, ChartLayer {

    override val layerName: String
        get() = "PreviousCloseLayer"

    init {
        setDrawer(PreviousCloseDrawer())
    }

    override fun createShapeMapping(xMapper: AxisScale): ShapeMapping? {
        return (drawer as PreviousCloseDrawer).createShapeMapping(xMapper)
    }

    override fun updateData(data: ChartDataSource, callback: DataUpdater.Callback?) {
        // The previous close is read while holding the data source's lock; the callback is ignored
        // and no redraw is requested here.
        synchronized(data) {
            (drawer as PreviousCloseDrawer).setPreviousClose(data.previousClose)
        }
    }
}
