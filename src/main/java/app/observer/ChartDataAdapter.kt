package app.observer

import app.chart.data.ChartDataContainer
import app.chart.option.TiOption
import app.indicator.Observer2
import common.ValuePair
import contract.DataUpdater
import datasource.ChartDataSource
import model.TiOptionStore
import timeaxis.TimePoint

/**
 * Feeds a chart's layers: holds what they draw (a ChartDataSource) and, when a setter is told to
 * refresh, hands it to every registered layer that takes data. The chart view sets rangeCallback
 * to hear of a new visible range.
 */
class ChartDataAdapter : ObserverRegistry() {

    override val listeners: ArrayList<Observer2> = ArrayList()

    val dataSource = ChartDataSource()

    var rangeCallback: DataUpdater.Callback? = null

    fun setSessionZones(zones: TiOptionStore?, refresh: Boolean) {
        dataSource.sessionZones = zones
        if (refresh) notifyLayers()
    }

    /** resetRange false keeps the visible range (the data is not marked as new). */
    fun setChartData(data: ChartDataContainer?, refresh: Boolean, resetRange: Boolean) {
        synchronized(dataSource) {
            dataSource.container = data
            if (!resetRange) dataSource.isDirty = false
        }
        if (refresh) notifyLayers()
    }

    fun setItems(items: List<TimePoint>?, refresh: Boolean) {
        dataSource.items = items
        if (refresh) notifyLayers()
    }

    fun setLastPrice(price: Double?, refresh: Boolean) {
        dataSource.lastPrice = price ?: Double.NaN
        if (refresh) notifyLayers()
    }

    fun setIndicators(indicators: List<TiOption>?, refresh: Boolean) {
        dataSource.indicators = indicators
        if (refresh) notifyLayers()
    }

    /**
     * Lets update change the current data: it returns the new data and whether to refresh the
     * layers (ValuePair of ChartDataContainer and Boolean). The range is kept.
     */
    fun updateChartData(update: (ChartDataContainer?) -> ValuePair) {
        val result = synchronized(dataSource) { update(dataSource.container) }
        setChartData(result.first as ChartDataContainer?, result.second == true, false)
    }

    fun notifyLayers() {
        for (layer in listeners.toList()) {
            (layer as? DataUpdater)?.updateData(dataSource, rangeCallback)
        }
    }
}
