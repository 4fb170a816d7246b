package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import app.indicator.Observer2
import contract.DataUpdater
import datasource.ChartDataSource
import drawers.ChartDrawer

/** A layer whose drawer draws from the chart's data container (axes, grid, indicators). */
abstract class AbstractDataLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DrawerLayer(context, attrs, defStyleAttr), DataUpdater, Observer2 {

    override fun updateData(data: ChartDataSource, callback: DataUpdater.Callback?) {
        synchronized(data) {
            (drawer as? ChartDrawer)?.setData(data.container)
        }
        invalidateLayer()
    }
}
