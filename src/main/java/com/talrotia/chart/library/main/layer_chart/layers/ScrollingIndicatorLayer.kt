/*
 * Draws a scrolling indicator and hit-tests its two ends, all through the ScrollingIndicatorDrawer
 * set in init. Data updates and the visibility switch push state into the drawer and then call
 * invalidateLayer. The hit tests only read from the drawer, using the layout, mappers and touch
 * point that the caller supplies.
 */
package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import contract.ChartLayer
import contract.DataUpdater
import datasource.ChartDataSource
import drawers.ScrollingIndicatorDrawer
import layout.LayoutModel
import app.chart3.ChartMapper

/**
 * Layer to draw the Scrolling Indicator.
 */
class ScrollingIndicatorLayer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : DrawerLayer(context, attrs, defStyleAttr), DataUpdater, ChartLayer {

    override val layerName: String
        get() = "ScrollingIndicatorLayer"

    init {
        setDrawer(ScrollingIndicatorDrawer())
    }

    override fun updateData(data: ChartDataSource, callback: DataUpdater.Callback?) {
        // Only the container read happens under the data source's lock; invalidateLayer is called
        // after the lock is released.
        synchronized(data) {
            (drawer as ScrollingIndicatorDrawer).setData(data.container)
        }
        invalidateLayer()
    }

    /**
     * Returns whatever the drawer decides for the touch point against the indicator's start; the
     * end test below works the same way against the other end.
     */
    fun isTouchOnIndicatorStart(layoutModel: LayoutModel, mappers: ChartMapper, touch: PointF): Boolean {
        return (drawer as ScrollingIndicatorDrawer).hitTestStart(layoutModel, mappers, touch)
    }

    fun isTouchOnIndicatorEnd(layoutModel: LayoutModel, mappers: ChartMapper, touch: PointF): Boolean {
        return (drawer as ScrollingIndicatorDrawer).hitTestEnd(layoutModel, mappers, touch)
    }

    /**
     * Stores the flag in the drawer and then invalidates, so turning the indicator on or off shows
     * at once.
     */
    fun setDrawScrollingIndicator(drawScrollingIndicator: Boolean) {
        (drawer as ScrollingIndicatorDrawer).isDrawScrollingIndicator = drawScrollingIndicator
        invalidateLayer()
    }
}
