package series

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.chart.data.ChartDataSet
import app.chart.option.TiOption
import app.chart3.ChartMapper
import app.chart3.ChartRenderer
import app.chart3.PaintFactory
import app.indicator.data.IndicatorFactory
import app.indicator.data.TiData
import app.indicator.key.LineKey
import com.talrotia.chart.library.main.layer_chart.layers.LayerDrawer
import indicator.IndicatorStyle
import layout.LayoutModel
import theme.ThemeProvider

/**
 * Draws one technical indicator's lines. The indicator is computed (IndicatorFactory) from the
 * data set the layer hands over and kept in [seriesData]; setting a new option recomputes it.
 */
abstract class BaseLineRenderer(private var option: TiOption) : LayerDrawer {

    abstract val seriesData: TiOptionStore

    abstract val data: TiData

    private var dataSet: ChartDataSet? = null
    private var theme: ThemeProvider? = null

    /** One paint for the lines; its colour is set before each line. */
    protected val strokePaint: Paint = PaintFactory.createScaledStrokePaint(Color.BLACK, true, null, true)

    fun option(): TiOption = option

    fun setOption(option: TiOption) {
        this.option = option
        recompute()
    }

    fun setData(dataSet: ChartDataSet?) {
        this.dataSet = dataSet
        recompute()
    }

    fun setTheme(theme: ThemeProvider?) {
        this.theme = theme
    }

    fun themeProvider(): ThemeProvider? = theme

    /** The palette of the current theme (the dark one when there is none). */
    protected fun palette(): IndicatorStyle = IndicatorStyle.of(theme?.styleName)

    private fun recompute() {
        val set = dataSet ?: return
        IndicatorFactory.calculate(set, option)?.let { seriesData.value = it }
    }

    abstract fun drawLines(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper)

    override fun draw(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        drawLines(canvas, layoutModel, mappers)
    }

    /** Runs block with drawing clipped to the layout's content rectangle. */
    fun drawInLayout(canvas: Canvas, layoutModel: LayoutModel, block: () -> Unit) {
        val count = canvas.save()
        canvas.clipRect(layoutModel.contentRect)
        try {
            block()
        } finally {
            canvas.restoreToCount(count)
        }
    }

    /** Draws each line of data that colorOf gives a colour. */
    protected fun drawColoredLines(
        canvas: Canvas,
        layoutModel: LayoutModel,
        mappers: ChartMapper,
        colorOf: (LineKey) -> Int?,
    ) {
        drawInLayout(canvas, layoutModel) {
            for (line in data.values.filterNotNull()) {
                val color = colorOf(line.key) ?: continue
                strokePaint.color = color
                ChartRenderer.drawLineSeries(canvas, mappers, line.points.map { it.value }, strokePaint)
            }
        }
    }
}
