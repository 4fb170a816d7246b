/*
 * Base for layers whose drawer is an AbstractHandler. It maps the x axis through that handler and,
 * when the data source is dirty, works out a new visible x range and reports it through the
 * callback.
 */
package com.talrotia.chart.library.main.layer_chart.layers.data_layer

import android.content.Context
import android.util.AttributeSet
import com.talrotia.chart.library.main.layer_chart.layers.DrawerLayer
import contract.ChartLayer
import contract.DataUpdater
import app.indicator.Observer2
import datasource.ChartDataSource
import core.AbstractHandler
import app.chart3.AxisScale
import mapper.ShapeMapping

abstract class DataLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : DrawerLayer(context, attrs, defStyleAttr), Observer2, DataUpdater, ChartLayer {

    override fun createShapeMapping(xMapper: AxisScale): ShapeMapping? {
        return (drawer as AbstractHandler).mapXAxis(xMapper)
    }

    /**
     * Key used to look up this layer's data set in the container; subclasses can override it to
     * read another entry.
     */
    protected open val refreshDataKey: String
        get() = "default"

    // Recomputes the visible x range once the data has been marked dirty.
    override fun updateData(data: ChartDataSource, callback: DataUpdater.Callback?) {
        // A clean source is left alone; otherwise the dirty flag is cleared even when callback is
        // null, so each marking reports at most once.
        if (data.isDirty) {
            val startX: Double
            val endX: Double
            if (data.items.isEmpty()) {
                // With no items, the range ends at the data set size, or at 50 if anything is
                // null, and starts 50.5 earlier but not below -1. For example, size 120 gives 69.5
                // to 120, and size 3 gives -1 to 10.
                val currentSize = data.container?.getData(refreshDataKey)?.dataSet?.size() ?: DEFAULT_VISIBLE_SIZE
                endX = currentSize.toDouble().coerceAtLeast(MIN_VISIBLE_SIZE.toDouble())
                startX = (endX - DEFAULT_VISIBLE_SIZE - 0.5).coerceAtLeast(-1.0)
            } else {
                // With items the whole set is shown from -1, never ending below 10; for example, 4
                // items give -1 to 10 and 200 give -1 to 200.
                endX = data.items.size.toDouble().coerceAtLeast(MIN_VISIBLE_SIZE.toDouble())
                startX = -1.0
            }
            callback?.onRangeChanged(startX, endX)
            data.setDirty(false)
        }
    }

    companion object {
        const val DEFAULT_VISIBLE_SIZE: Int = 50
        const val MIN_VISIBLE_SIZE: Int = 10
    }
}
