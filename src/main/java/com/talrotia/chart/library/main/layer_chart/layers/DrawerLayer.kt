package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.chart3.ChartMapper
import layout.LayoutModel

/** What a chart layer draws with. */
interface LayerDrawer {
    fun draw(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper)
}

/**
 * One layer of the chart view: a transparent view that its drawer paints within the padding, on
 * the axes (mappers) the chart gives it.
 */
abstract class DrawerLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    abstract val layerName: String

    private var layerDrawer: LayerDrawer? = null
    private var layerMappers: ChartMapper? = null

    val drawer: LayerDrawer?
        get() = layerDrawer

    fun setDrawer(drawer: LayerDrawer) {
        layerDrawer = drawer
        invalidateLayer()
    }

    /** The index (x) and value (y) axes to draw on. */
    fun setMappers(mappers: ChartMapper) {
        layerMappers = mappers
        invalidateLayer()
    }

    fun invalidateLayer() {
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val mappers = layerMappers ?: return
        val rect = RectF(
            paddingLeft.toFloat(), paddingTop.toFloat(),
            (width - paddingRight).toFloat(), (height - paddingBottom).toFloat()
        )
        layerDrawer?.draw(canvas, LayoutModel(rect), mappers)
    }
}
