package drawers

import app.chart.data.ChartDataContainer
import app.chart.data.PricePoint
import app.chart3.AxisScale
import com.talrotia.chart.library.main.layer_chart.layers.LayerDrawer
import core.AbstractHandler
import mapper.ShapeMapping

/**
 * A drawer of the chart's data: it keeps the data container a layer hands it and maps its bars
 * (of the default data set, in time order) onto the x axis.
 */
abstract class ChartDrawer : AbstractHandler(), LayerDrawer {

    protected var container: ChartDataContainer? = null

    open fun setData(container: ChartDataContainer?) {
        this.container = container
    }

    /** The bars of the default data set in time order. */
    protected fun bars(): List<PricePoint> {
        val set = container?.getDefaultData()?.dataSet ?: return emptyList()
        return set.getTimeKeys().mapNotNull { set.getDataByTime(it) }
    }

    override fun mapXAxis(xMapper: AxisScale): ShapeMapping = ShapeMapping(xMapper, bars().size)

    override fun get(): Any? = container
}
