package com.talrotia.chart.library.main.layer_chart.layers.ti

import android.content.Context
import android.util.AttributeSet
import app.chart.option.TiOption
import com.talrotia.chart.library.main.layer_chart.layers.DrawerLayer
import app.indicator.Observer2
import contract.DataUpdater
import datasource.ChartDataSource
import series.BaseLineRenderer

/**
 * A technical indicator layer: its renderer computes the indicator from the chart's default data
 * set whenever the data or the option changes, and draws its lines.
 */
abstract class BaseTiLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DrawerLayer(context, attrs, defStyleAttr), DataUpdater, Observer2 {

    abstract fun getTiOption(): TiOption

    abstract fun setTiOption(option: TiOption)

    override fun updateData(data: ChartDataSource, callback: DataUpdater.Callback?) {
        val dataSet = synchronized(data) { data.container?.getDefaultData()?.dataSet }
        (drawer as? BaseLineRenderer)?.setData(dataSet)
        invalidateLayer()
    }
}
